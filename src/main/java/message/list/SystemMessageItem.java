/*
 * An ImageItem whose title is always the system-message string resource. Content, priority and
 * time still come from the message.
 */
package message.list;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import message.data.Message2;

public class SystemMessageItem extends ImageItem {
    public SystemMessageItem(Message2 message, int count) {
        super(message, count);
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getContext().getString(R.string.message_list_system_message);
    }
}
