/*
 * Runs the app's started worker through OfficialStart.run, with a RecordingServerLink catching
 * each outgoing request and answer handing replies to the callback that PpcpInterface opened, as
 * the server would. Every step waits for its request before answering, so the test follows the
 * app's own order of requests. For sign-in that order is regThirdAccount, setPesInfo, a
 * session-connected event, then login. Screens are built through open so that tearDown can destroy
 * them. Local HttpServers and a ServerSocket take the web and download traffic.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;
import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;
import common.util.VersionManager;
import common.widget.UpdateNoticeDialog;

import home.FrameworkUI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import login.flow.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import profile.ModifyPasswordUI;
import profile.SetPasswordUI;

import setting.AboutUI;
import setting.AccountSafetyUI;

/**
 * The account answers behind the started worker, handed to the CallbackInterface that the worker
 * opened as the server sends them: they sign a user in through LoginUI (the session event leads
 * to the login request), and they reach the register, code and password screens and the account
 * safety and about pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInWorkerTest {
    /**
     * Every screen built by open, in opening order, so tearDown can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The local web server of the current test, if it started one; only the second and third tests
     * set it, and tearDown stops it with no delay.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // The screens let go of their messages, and the user is signed out again with no sign-in
        // pending, as the other worker tests expect the app.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        LoginManager.logout();
        LoginManager.releaseLoginLock();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theSignInAnswersOpenTheHomeScreen() throws Exception {
        // startWorker comes first, because answer depends on the callback that the start-up opens.
        RecordingServerLink link = startWorker();
        LoginUI ui = open(LoginUI.class, null);
        ((EditText) ui.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) ui.findViewById(R.id.et_pwd)).setText("secret7");
        ui.findViewById(R.id.btn_login).performClick();
        // Each answer is sent only after its request has been recorded, which keeps the replies in
        // the order the app asks for them.
        link.await("regThirdAccount");
        answer("onRegThirdAccount", "{\"_userID\":10001,\"_loginAuthKey\":\"k1\"}");
        link.await("setPesInfo");
        answer("onPesSessionConnected", "{}");
        String login = link.await("login");
        // The login request must carry the user id and auth key from the regThirdAccount answer,
        // 10001 and k1.
        assertTrue(login, login.contains("\"_userID\":10001") && login.contains("\"_loginAuthKey\":\"k1\""));
        answer("onLogin", "{\"_sessionID\":\"s1\"}");

        // The onLogin answer with a session id ends the chain: FrameworkUI starts, and the master
        // is online as user 10001.
        assertEquals(FrameworkUI.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(MasterManager.isUserOnline());
        assertEquals(10001, MasterManager.getMasterId());
    }

    @Test
    public void registerCodeAndPasswordAnswersReachTheirScreens() throws Exception {
        RecordingServerLink link = startWorker();
        List<String> invites = new ArrayList<>();
        // The invite check goes to a local server that answers code 0, and the list collects the
        // decoded query of each request for the check further down.
        server = TestDevice.serve("/invite/check", "{\"code\":0}", invites);
        // Points the ws host at the local server's port, so a check requested under /invite/check
        // there gets the canned answer.
        ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());

        RequestVerifyCodeUI register = open(RequestVerifyCodeUI.class, null);
        ((EditText) register.findViewById(R.id.et_input_phone)).setText("13900000001");
        ((CheckBox) register.findViewById(R.id.check_read_and_agree_user_agreement)).setChecked(true);
        register.findViewById(R.id.btn_request_verify_code).performClick();
        link.await("queryAccountEx");
        // The code request follows the answer to the account query, so queryAccountEx is answered
        // first, with an empty object.
        answer("onQueryAccountEx", "{}");
        link.await("requestVerifyCode");
        answer("onRequestVerifyCode", "{\"_phoneNum\":\"+8613900000001\",\"_requestType\":0}");
        Intent confirm = nextStarted();
        // The phone number from the answer, already carrying +86, is what the confirm screen
        // receives as extra_phone_number.
        assertEquals("+8613900000001", confirm.getStringExtra("extra_phone_number"));

        ConfirmVerifyCodeUI code = open(ConfirmVerifyCodeUI.class, confirm);
        ((EditText) code.findViewById(R.id.real_input_verify_code)).setText("5678");
        // No button is clicked: setting the four digits is enough for checkVerifyCode to go out.
        link.await("checkVerifyCode");
        answer("onCheckVerifyCode", "{\"_phoneNum\":\"+8613900000001\",\"_verifyCode\":\"5678\",\"_requestType\":0}");
        Intent passwordSet = nextStarted();
        assertEquals("5678", passwordSet.getStringExtra("extra_verify_code"));

        // The new account's sign-in sends the invite code found on the clipboard.
        PasswordSetUI set = open(PasswordSetUI.class, passwordSet);
        ((EditText) set.findViewById(R.id.password_edit_text)).setText("secret8");
        ((EditText) set.findViewById(R.id.confirm_password_edit_text)).setText("secret8");
        set.findViewById(R.id.btn_done).performClick();
        link.await("regAccount");
        answer("onRegAccount", "{\"_userID\":10002,\"_loginAuthKey\":\"k2\"}");
        // The invite check arrives asynchronously, so the test polls until the local server has
        // recorded a query; the op_type value is fixed by the app.
        TestDevice.waitFor(() -> !invites.isEmpty());
        assertTrue(invites.get(0).contains("\"op_type\":1244"));

        ModifyPasswordUI password = open(ModifyPasswordUI.class, null);
        ((EditText) password.findViewById(R.id.edit_old_pwd)).setText("secret8");
        ((EditText) password.findViewById(R.id.edit_new_pwd)).setText("secret9");
        ((EditText) password.findViewById(R.id.edit_confirm_pwd)).setText("secret9");
        // The password change is sent from the header's right text button, not from a button in
        // the layout.
        password.getHeader().getRightTextButton().performClick();
        link.await("setPasswd");
        answer("onSetPasswd", "{\"_userID\":10002}");
        // Once the screen is finishing, the success toast is expected to have been shown.
        TestDevice.waitFor(password::isFinishing);
        assertEquals(password.getString(R.string.profile_toast_modify_pwd_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePasswordAndVersionAnswersReachTheSettingPages() throws Exception {
        RecordingServerLink link = startWorker();
        // The account safety page is opened for signed-in user 10003 with a bound phone, without
        // going through LoginUI.
        TestDevice.signIn(10003);
        MasterManager.getMaster().setBindPhone("13800000003");
        AccountSafetyUI safety = open(AccountSafetyUI.class, null);
        link.await("hasPasswd");
        answer("onHasPasswd", "{\"_hasPasswd\":0}");
        TextView row = safety.findViewById(R.id.text_modify_password);
        String set = safety.getString(R.string.profile_set_password);
        // With _hasPasswd 0 the row is expected to switch to the set-password text, and tapping it
        // then starts SetPasswordUI.
        TestDevice.waitFor(() -> set.contentEquals(row.getText()));
        safety.findViewById(R.id.layout_modify_password).performClick();
        assertEquals(SetPasswordUI.class.getName(), nextStarted().getComponent().getClassName());

        AboutUI about = open(AboutUI.class, null);
        about.findViewById(R.id.layout_update).performClick();
        link.await("getLatestVersion");
        // Answering with the app's minimum version code is expected to give the latest-version
        // toast rather than an update.
        answer("onGetLatestVersion", "{\"_versionLimit\":0,\"_lastestClientVersion\":" + VersionManager.getMinVersionCode() + "}");
        String latest = about.getString(R.string.update_version_latest_version_toast);
        TestDevice.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        // A newer version: the app fetches its version file, the update dialog tells of it, and
        // its update button starts the download behind the download dialog (the package's host
        // takes the request and keeps it waiting), whose buttons pause and close it.
        try (ServerSocket apkHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept waits at most 30 s, so a download that never connects fails the test instead
            // of hanging it.
            apkHost.setSoTimeout(30000);
            // The version file gives a size of 4096 and a package URL on apkHost's port, so the
            // download connects to the socket above.
            server = TestDevice.serve("/7008/1/", "<android><size>4096</size><url>http://localhost:"
                    + apkHost.getLocalPort() + "/new.apk</url></android>", new ArrayList<>());
            ApiUrls.getHostConfig().setCdnHost("localhost:" + server.getAddress().getPort());
            // Registers StatFs figures of 100 blocks for the external and data directories, which
            // space queries on these paths then read.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
            // 100000 above the minimum code gives a version the app must treat as newer, and its
            // formatted form must appear in the notice.
            int newer = VersionManager.getMinVersionCode() + 100000;
            about.findViewById(R.id.layout_update).performClick();
            // No await here: await returns the first matching request, and the earlier click
            // already left one, so it would not wait for this new request.
            answer("onGetLatestVersion", "{\"_versionLimit\":0,\"_lastestClientVersion\":" + newer + "}");
            TestDevice.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateNoticeDialog);
            Dialog notice = ShadowDialog.getLatestDialog();
            String message = ((TextView) notice.findViewById(R.id.message)).getText().toString();
            assertTrue(message, message.contains(VersionManager.formatVersion("", newer)));
            notice.findViewById(R.id.positiveButton).performClick();
            Dialog download = ShadowDialog.getLatestDialog();
            // The update button must close the notice and show a different dialog, the download
            // one.
            assertTrue(download != notice && download.isShowing() && !notice.isShowing());
            try (Socket request = apkHost.accept()) {
                // The request is read but never answered, so the download stays in progress while
                // pause and close are pressed.
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                assertTrue(line, line.startsWith("GET /new.apk"));
                Button pause = download.findViewById(R.id.pauseButton);
                pause.performClick();
                // After a pause, the same button is expected to read the continue text.
                assertEquals(about.getString(R.string.update_dialog_download_continue_btn), pause.getText().toString());
                download.findViewById(R.id.closeButton).performClick();
                assertTrue(!download.isShowing());
            }
        }
    }

    /**
     * Builds and sets up the screen with the given intent, which may be null, and records its
     * controller so tearDown can destroy it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static RecordingServerLink startWorker() throws InterruptedException {
        // The start-up runs first; the device is prepared with LoginUI as the top activity, and
        // the recording link is installed after both.
        OfficialStart.run();
        TestDevice.prepare(LoginUI.class);
        return RecordingServerLink.install();
    }

    private static void answer(String method, String json) {
        // Delivers the reply as if the server had sent it for this method, through the callback
        // the started worker opened.
        PpcpInterface.getOpenedCallback().OnRecvData(0, method, json);
    }

    private static Intent nextStarted() throws InterruptedException {
        // Waits with peek, which leaves the intent queued, then takes it with
        // getNextStartedActivity, so each call consumes exactly one started screen.
        TestDevice.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
