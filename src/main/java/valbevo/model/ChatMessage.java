/*
 * Holds one chat message as a mutable bean: an int id, the message text, the sender string and an
 * int type, each with a plain getter and setter and no validation.
 */
package valbevo.model;

public class ChatMessage {
    private int messageId;
    private String text;
    private String sender;
    private int type;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
