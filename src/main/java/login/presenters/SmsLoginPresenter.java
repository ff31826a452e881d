/*
 * Handles the SMS-login branch of the verification-code screen. ConfirmVerifyCodePresenter calls
 * loginWithCode after a type 4 code check succeeds; it waits 500 ms on the UI thread, then logs in
 * through LoginManager2 with type 4. Message 40020009 closes the waiting dialog, hides the
 * keyboard and opens FrameworkUI. Message 40020001 with arg1 0 drops the stored type 4 session.
 */
package login.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.util.Pair;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import home.FrameworkUI;

import java.util.List;

import login.ConfirmVerifyCodeUI;
import login.flow.LoginManager;
import login.flow.LoginManager2;

/**
 * 短信快速登录界面的控制器。
 */
public class SmsLoginPresenter extends SubPresenter<ConfirmVerifyCodeUI> {

    public SmsLoginPresenter(ConfirmVerifyCodeUI ui) {
        super(ui);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder messages) {
        return messages.add(40020009, new MessageHandler() {
                    @Override
                    public void handle(Message obj) {
                        onLoginSuccess(obj);
                    }

                    public void onLoginSuccess(Message message) {
                        getContainer().dismissWaitingDialog();
                        // Casts the container to Activity in order to hide the keyboard.
                        ActivityHelper.hideSoftInput((Activity)getContainer());
                        Intent intent = new Intent(getContainer(), FrameworkUI.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContainer().startActivity(intent);
                        // Finishes every activity of this affinity below the new FrameworkUI, so
                        // Back does not return to the login screens.
                        getContainer().finishAffinity();
                    }
                }
        ).add(40020001, new MessageHandler() {
            @Override
            public void handle(Message obj) {
                onSessionResult(obj);
            }

            public void onSessionResult(Message message) {
                if (message.arg1 == 0) {

                    // Without the session, the next type 4 request always asks the server for a
                    // new code instead of reusing the 60-second window.
                    LoginManager.removeSession(4);
                }
            }
        }).getMessages();
    }

    public void loginWithCode(String phoneNumber, String verifyCode) {
        // 延迟 500 毫秒后再执行登录
        Dispatcher.delayRunOnUiThread(() -> doSmsLogin(phoneNumber, verifyCode), 500);
    }

    private void doSmsLogin(String phoneNumber, String verifyCode) {
        new LoginManager2(getContainer()).loginWithAccount(phoneNumber, verifyCode, 4, false);
    }
}
