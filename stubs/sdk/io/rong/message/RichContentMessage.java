// Stand-in for the RongCloud IM SDK (not served by any registry): a kind of message content.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
}
