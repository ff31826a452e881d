// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent): HMS is not rebuilt; it never connects, there is no push token, and payment answers unpaid.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HMSAgent {
    /** The result code reported: HMS is not on the device. */
    static final int NO_HMS = -1005;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ConnectHandler {
        void onConnect(int result);
    }

    public interface CheckUpdateHandler {
        void onResult(int result);
    }

    public static boolean init(Context context) {
        // Always returns false, so the agent never counts as set up; the HMS agent's init returns
        // true once it has initialised itself.
        return false;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        mainHandler.post(() -> handler.onConnect(NO_HMS));
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        mainHandler.post(() -> handler.onResult(NO_HMS));
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                mainHandler.post(() -> handler.onResult(NO_HMS));
            }
        }
    }

    public static class Pay {
        private static int resultCode = NO_HMS;
        private static PayResultInfo resultInfo;

        public interface PayHandler {
            void onResult(int retCode, PayResultInfo payInfo);
        }

        /** Unpaid unless a test has set another result with setResult. */
        public static void pay(PayReq request, PayHandler handler) {
            final int code = resultCode;
            final PayResultInfo info = resultInfo;
            mainHandler.post(() -> handler.onResult(code, info));
        }

        /** For tests only: the result the next payments report. */
        public static void setResult(int retCode, PayResultInfo payInfo) {
            resultCode = retCode;
            resultInfo = payInfo;
        }
    }
}
