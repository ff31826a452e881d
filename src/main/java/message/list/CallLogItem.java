/*
 * Describes a call log row in the message list: a fixed title resource, a count line built from
 * the inherited count, and a time taken from the attached CallLog.
 */
package message.list;

import java.util.Locale;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import call.model.CallLog;

public class CallLogItem extends MessageListItem {

    private CallLog callLog;

    public CallLogItem(int count) {
        super(count);
    }

    public void setCallLog(CallLog callLog) {
        this.callLog = callLog;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getContext().getString(R.string.call_log);
    }

    @Override
    public CharSequence getContent() {
        // A count of 3 fills the resource format with 3 in the default locale. A count of zero or
        // below gives an empty string.
        if (getCount() > 0) {
            String format = AppUtils.getContext().getString(R.string.message_list_call_missed_count);
            return String.format(Locale.getDefault(), format, getCount());
        }
        return "";
    }

    @Override
    public long getTime() {
        // Without a CallLog the time is 0, which ranks the item after newer ones wherever
        // compareWith compares getTime.
        return callLog == null ? 0 : callLog.getTimeMillis();
    }

    @Override
    public int getType() {
        return 10032;
    }
}
