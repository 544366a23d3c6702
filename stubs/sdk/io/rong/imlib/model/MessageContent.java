// Stand-in for the RongCloud IM SDK (not served by any registry): the content of a message; the io.rong.message types extend it.
package io.rong.imlib.model;

public abstract class MessageContent {
}
