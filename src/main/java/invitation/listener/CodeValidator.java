/*
 * Submits invitation codes to the server and reports the outcome through CodeRedeemCallback.
 * checkCode wraps each submission in a "checkInvitation" transaction, ends it when the server
 * answers, and reports onTimeout if the transaction times out first. onLogin reads the clipboard
 * on a background dispatcher thread, replaces text that fails isValidCode with an empty code,
 * submits it, and records a preference flag when binding succeeds.
 */
package invitation.listener;

import android.content.Context;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.InviteApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import common.util.ClipboardHelper;

public class CodeValidator {

    /**
     * onFailed receives the server's error code, or -1, plus a string resource id for the message
     * to show.
     */
    public interface CodeRedeemCallback {
        void onSkipped();
        void onSuccess();
        void onFailed(int state, int prompt);
        void onTimeout();
    }

    /**
     * After login: reads the clipboard on a common thread and sends its text as an invitation
     * code.
     */
    public static void onLogin() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                String text = ClipboardHelper.getClipboardText();
                AppLogger.e("bindByClipboard Clipboard content: " + text);
                if (!isValidCode(text)) {
                    //如果不是合法的邀请邀请码 赋值为空
                    text = "";
                }
                // bindCode passes skipEmpty false, so even the empty code is sent to the server.
                bindCode(text, new CodeRedeemCallback() {
                    @Override
                    public void onSkipped() {
                    }

                    @Override
                    public void onSuccess() {
                        // 绑定成功 显示界面
                        AppUtils.getContext()
                                .getSharedPreferences("invitationSp", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("showInvitationDialog", true)
                                .apply();
                    }

                    @Override
                    public void onFailed(int i, int i2) {
                    }

                    @Override
                    public void onTimeout() {
                    }
                });
            }
        });
    }

    public static void bindCode(String code, CodeRedeemCallback callback) {
        checkCode(code, callback, false, false);
    }

    public static void checkCode(final String code, final CodeRedeemCallback callback, boolean forceRefresh, boolean skipEmpty) {
        // Skips only an exactly empty code with skipEmpty set; a null code goes on to the server.
        if ("".equals(code) && skipEmpty) {
            callback.onSkipped();
            return;
        }
        // 5000 is the transaction timeout handed to the manager; when it fires, only onTimeout is
        // called.
        if (TransactionManager.newTransaction("checkInvitation", null, 5000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object o, boolean b) {

            }

            @Override
            public void onTransactionTimeout(Object o) {
                callback.onTimeout();
            }

            @Override
            public void onTransactionCompleted(Object o, Object o1) {

            }
        }).isRepeated()) {
            // When the manager reports the transaction as repeated, nothing is submitted and no
            // callback runs.
            return;
        }

        InviteApi.submitInviteCode(code, new CompletionCallback<Integer>() {
            @Override
            public void onCompleted(ApiResult2<Integer> result) {
                AppLogger.e("checkInvitation", "checkInvitation:  " + code + "  " + String.valueOf(result.getData()));
                // Ended before any callback runs, so a callback may start a new check at once.
                TransactionManager.endTransaction("checkInvitation", null);
                if (result.isSuccess()) {
                    callback.onSuccess();
                } else {
                    // Defaults used when the server sends no code or an unmapped one. Example:
                    // data -4 gives onFailed(-4, invitation_code_error_d); data -7 gives
                    // onFailed(-7, invitation_code_error_b).
                    int errorCode = -1;
                    int errorMsg = R.string.invitation_code_error_b;
                    if (result.getData() != null) {
                        errorCode = result.getData();
                        switch (result.getData()) {
                            case -3:
                                errorMsg = R.string.invitation_code_error_c;
                                break;
                            case -4:
                                errorMsg = R.string.invitation_code_error_d;
                                break;
                            case -5:
                                errorMsg = R.string.invitation_code_time_out;
                                break;
                            case -8:
                                errorMsg = R.string.invitation_code_limited_to_invite;
                                break;
                        }
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }
        }, forceRefresh);
    }

    public static boolean isValidCode(String code) {
        if (code == null) {
            return false;
        }
        // 邀请码是6到10位
        if (code.length() < 6 || code.length() > 10) {
            return false;
        }
        // The first char must be Y and the last W, in either case. Example: "y1234w" passes;
        // "Y12345" fails on its last char.
        if (code.substring(0, 1).equalsIgnoreCase("Y") &&
                code.substring(code.length() - 1, code.length()).equalsIgnoreCase("W")) {
            return true;
        } else {
            return false;
        }
    }
}
