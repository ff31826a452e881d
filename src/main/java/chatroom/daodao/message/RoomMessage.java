/*
 * Message data of type 29 wrapping one AccompanyItemInfo set through the constructor; fromJson
 * ignores its input and toJson returns an empty string.
 */
package chatroom.daodao.message;

import chatroom.accompanyroom.model.AccompanyItemInfo;

import message.data.AbstractMessageData;

public class RoomMessage extends AbstractMessageData {

    private AccompanyItemInfo room;

    public RoomMessage() {
        super(29);
    }

    public RoomMessage(AccompanyItemInfo room) {
        super(29);
        this.room = room;
    }

    public AccompanyItemInfo getRoom() {
        return room;
    }

    @Override
    public void fromJson(String rawData) {
    }

    @Override
    public String toJson() {
        return "";
    }
}
