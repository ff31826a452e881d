/*
 * An ImageItem whose title is always the room-notify string resource. Content, priority and time
 * still come from the message.
 */
package message.list;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import message.data.Message2;

public class RoomNotifyItem extends ImageItem {
    public RoomNotifyItem(Message2 message, int count) {
        super(message, count);
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getContext().getString(R.string.message_room_notify);
    }

}
