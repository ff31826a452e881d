/*
 * Type-30 message payload that describes a call record as a record type and a duration, which
 * getDisplayText turns into a localized line. Two constructors derive the record type. One works
 * from a CallInfo, based on whether the current master id is the caller or the receiver. The other
 * works from a CallLog, based on its direction, status and read state. The pair is serialized
 * under "s" and "d" and compared by equals on both values.
 */
package message.data;

import call.model.CallLog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import message.manager.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordData extends AbstractMessageData {

    private int duration; // 通话时长
    private int recordType; // 通话记录类型：1未接，2、3显示时长，4已取消，5拒绝

    public CallRecordData() {
        super(30);
    }

    public CallRecordData(CallInfo callInfo) {
        super(30);
        this.duration = callInfo.getDuration();
        // isCaller compares against MasterManager.getMasterId, so the same CallInfo yields
        // different record types on the two sides of the call.
        boolean isCaller = callInfo.getCallerId() == MasterManager.getMasterId();
        // For example, status 1 gives 5 for the caller and 2 for the receiver. A status outside 0
        // to 4 leaves recordType at 0, which getDisplayText shows as a missed call.
        switch (callInfo.getStatus()) {
            case 0:
                recordType = isCaller ? 3 : 1;
                break;
            case 1:
                recordType = isCaller ? 5 : 2;
                break;
            case 2:
                // Status 2 checks the receiver rather than the caller: the result is 1 when the
                // master received the call and 5 otherwise.
                if (callInfo.getReceiverId() == MasterManager.getMasterId()) {
                    recordType = 1;
                } else {
                    recordType = 5;
                }
                break;
            case 3:
                recordType = 5;
                break;
            case 4:
                recordType = 5;
                break;
        }
    }

    public CallRecordData(CallLog callLog) {
        super(30);
        // Direction 1 always yields 2, and direction 3 yields 1. Direction 2 yields 3 when status
        // is non-zero; otherwise it yields 4 when read state is 7 and 5 in any other case. Any
        // other direction leaves recordType at 0.
        switch (callLog.getDirection()) {
            case 1:
                recordType = 2;
                break;
            case 2:
                if (callLog.getStatus() == 0) {
                    if (callLog.getReadState() == 7) {
                        recordType = 4;
                    } else {
                        recordType = 5;
                    }
                } else {
                    recordType = 3;
                }
                break;
            case 3:
                recordType = 1;
                break;
        }
        this.duration = callLog.getStatus();
    }

    public String getDisplayText() {
        String text;
        // Types 2 and 3 share the duration text built by MessageManager.formatDuration, and 4 and
        // 5 use their own strings. Type 1 or any unknown value shows the missed-call string.
        switch (recordType) {
            case 1:
                text = AppUtils.getContext().getString(R.string.message_call_missed);
                break;
            case 2:
                text = AppUtils.getContext().getString(R.string.message_call_duration,
                        MessageManager.formatDuration(duration));
                break;
            case 3:
                text = AppUtils.getContext().getString(R.string.message_call_duration,
                        MessageManager.formatDuration(duration));
                break;
            case 4:
                text = AppUtils.getContext().getString(R.string.message_call_canceled);
                break;
            case 5:
                text = AppUtils.getContext().getString(R.string.message_call_refuse);
                break;
            default:
                text = AppUtils.getContext().getString(R.string.message_call_missed);
                break;
        }
        return text;
    }

    public int getRecordType() {
        return recordType;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt turns a missing key into 0, so only a malformed JSON string reaches the
            // catch.
            recordType = jsonObject.optInt("s");
            duration = jsonObject.optInt("d");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TextData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("s", recordType);
            jsonObject.put("d", duration);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build CallRecordData Error", false);
        }
        return "";
    }

    /**
     * Objects of another type fall back to Object.equals, while two CallRecordData instances are
     * equal when both duration and recordType match.
     */
    @Override
    public boolean equals(Object other) {
        // The check and the cast are both against CallRecordData.
        if (!(other instanceof CallRecordData)) {
            return super.equals(other);
        }
        return duration == ((CallRecordData) other).duration &&
                recordType == ((CallRecordData) other).recordType;
    }
}
