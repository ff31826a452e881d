/*
 * Central checks for mutually exclusive activities: a system phone call, an active call, being in
 * a chat room, and single matching. Each is...Blocked method shows a toast and returns true while
 * its activity is in progress. isOperationBlocked combines three of them and stops at the first
 * match, so at most one toast appears. isBusy runs the same checks plus the system call without
 * any toast. The class also holds a synchronized int cache and a static guarded flag.
 */
package common.util;

import android.util.SparseIntArray;

import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;
import chatroom.core.manager.ChatRoomManager;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PhoneHelper;
import common.model.KeyValueModel;

/**
 * 执行互斥操作限制
 */
public class OperationGuard {

    /**
     * Integer values cached from server key/value notifications; every access is synchronized on
     * this map.
     */
    private static SparseIntArray valueMap = new SparseIntArray();
    /**
     * Plain static flag, written and read only through setGuarded and getGuarded.
     */
    private static boolean guarded;

    /**
     * 系统来电限制
     */
    public static boolean isSystemCallingBlocked() {
        if(PhoneHelper.isSystemCalling(AppUtils.getContext())) {
            AppUtils.showToast(R.string.common_toast_system_calling_not_operate);
            return true;
        }
        return false;
    }

    /**
     * 通用限制
     */
    public static boolean isOperationBlocked() {
        // Order decides which toast appears: an active call is reported before a chat room, and a
        // chat room before matching. The system-call check is not part of this combination.
        return isCallingBlocked()
                || isInChatRoomBlocked()
                || isSingleMatchingBlocked();
    }

    /**
     * 是否有互斥操作在进行 (系统来电、通话、房间、单匹配); 与上面的限制不同, 不弹提示
     */
    public static boolean isBusy() {
        // Short-circuits on the first true condition and shows no toast.
        return PhoneHelper.isSystemCalling(AppUtils.getContext())
                || CallManager.isCallActive()
                || ChatRoomManager.isSingleMatchBlocked()
                || SingleMatchManager.isMatching();
    }

    /**
     * 单匹配限制
     */
    public static boolean isSingleMatchingBlocked() {
        if(SingleMatchManager.isMatching()) {
            AppUtils.showToast(R.string.single_matching_prompt);
            return true;
        }

        return false;
    }

    /**
     * 通话限制
     */
    public static boolean isCallingBlocked() {
        if(CallManager.isCallActive()) {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
            return true;
        }
        return false;
    }

    /**
     * 房间限制
     */
    public static boolean isInChatRoomBlocked() {
        if(ChatRoomManager.isSingleMatchBlocked()) {
            AppUtils.showToast(R.string.common_toast_in_chat_room_not_operate);
            return true;
        }
        return false;
    }

    /**
     * Null models are ignored; a repeated key overwrites the earlier value.
     */
    public static void cacheValue(KeyValueModel valueModel) {
        if(valueModel != null) {
            synchronized (valueMap) {
                valueMap.put(valueModel.getKey(), valueModel.getValue());
            }
        }
    }

    /**
     * Returns 0 for a key that was never cached, as SparseIntArray does for missing keys.
     */
    public static int getValue(int key) {
        synchronized (valueMap) {
            return valueMap.get(key);
        }
    }

    public static boolean getGuarded() {
        return guarded;
    }

    public static void setGuarded(boolean isGuarded) {
        guarded = isGuarded;
    }
}
