/*
 * Keeps a Toast from crashing on API 25 only, where showing it after its window token has expired
 * throws WindowManager.BadTokenException. hookToast uses reflection to reach the toast's mTN
 * object and replaces that object's mHandler with a SafeHandler. The SafeHandler passes every
 * message to the original handler and swallows only that exception.
 */
package cn.velmeria.common.torvedor.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Android 7.1 上 Toast 显示时窗口 token 已失效会抛出 BadTokenException 使应用崩溃;
 * hookToast 在该版本上包装 Toast 内部的 Handler, 吞掉这个异常.
 */
public class ToastUtils {

    public static void hookToast(Toast toast) {
        if (toast == null || Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            // The no-arg Handler constructor binds to the calling thread's Looper. On a thread
            // without a Looper it throws, and the catch below then leaves the toast unchanged.
            handlerField.set(tn, new SafeHandler((Handler) handlerField.get(tn)));
        } catch (Exception ignored) {
            // 取不到内部字段时保持原样
        }
    }

    private static class SafeHandler extends Handler {
        private final Handler impl;

        SafeHandler(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                impl.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException ignored) {
                // 窗口已不存在, 不再显示
            }
        }
    }
}
