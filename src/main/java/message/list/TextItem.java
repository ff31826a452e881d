/*
 * An ImageItem with a fixed title taken from a string resource. Its time asks DraftBoxManager with
 * 3 instead of 1, and everything else is inherited.
 */
package message.list;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import message.data.Message2;
import message.manager.DraftBoxManager;

public class TextItem extends ImageItem {
    public TextItem(Message2 message, int count) {
        super(message, count);
    }

    public TextItem(Message2 message) {
        super(message);
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getContext().getString(R.string.friends_torvedor_official);
    }

    @Override
    public long getTime() {
        return DraftBoxManager.getLatestTime(3, getMessage());
    }
}
