/*
 * Only a media type 8 message whose first data item is a TipsBoardData with tips type 14 is
 * hidden. Everything else is visible, and the message itself must not be null.
 */
package message.list;

import message.data.Message2;
import message.data.TipsBoardData;

public class MessageFilter {
    public static boolean isVisible(Message2 message) {
        return message.getMediaType() != 8
                || message.getDataList() == null
                || message.getDataList().isEmpty()
                || message.getDataList().get(0) == null
                || !(message.getDataList().get(0) instanceof TipsBoardData) // 如果消息十提示牌数据
                || ((TipsBoardData) message.getDataList().get(0)).getTipsType() != 14;
    }
}
