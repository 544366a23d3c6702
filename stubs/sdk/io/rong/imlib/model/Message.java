// Stand-in for the RongCloud IM SDK (not served by any registry): a message of a private conversation: the other side and its content.
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private MessageContent content;

    public static Message obtain(String targetId, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }
}
