// Stand-in for the RongCloud IM SDK (not served by any registry): a message and its content.
package io.rong.imlib.model;

public class Message {
    private MessageContent content;

    public MessageContent getContent() {
        return content;
    }
}
