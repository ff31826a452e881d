/*
 * Drives the Umeng push SDK entry points after the app's start-up has registered its push
 * callback. A notification click sent through the SDK's proxy receiver must end in the app posting
 * a click log to a local HTTP server, whose host replaces the configured one. A custom message
 * given to the SDK's message handler must reach onPassThroughMessage of whatever listener is
 * installed. The handler's listener is static, so the test that swaps it keeps the app's listener
 * and restores it in tearDown.
 */
package com.torvedor.pushlib.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import booter.OfficialStart;

import com.sun.net.httpserver.HttpServer;
import com.torvedor.pushlib.PushCallback;
import com.torvedor.pushlib.model.PushMessage;
import com.umeng.message.NotificationProxyBroadcastReceiver;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import common.ApiUrls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import login.TestDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Umeng push behind the started worker, which registered the app's push callback (initPush): the
 * SDK's notification click reaches the app's onNotificationClicked, which logs the click, and a
 * custom message reaches onPassThroughMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengPushWorkerTest {
    /**
     * The click test starts this server, while the pass-through test leaves it null.
     */
    private HttpServer server;
    /**
     * Set only when a test replaces the handler's listener, so tearDown knows what to put back.
     */
    private PushCallback appCallback;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Restores the app's listener so that later tests do not see the recording one.
        if (appCallback != null) {
            UmengMessageHandler.setListener(appCallback);
        }
    }

    @Test
    public void aNotificationClickIsLoggedByTheApp() throws Exception {
        // Runs the app's start-up, which registers the app's push callback with the handler.
        OfficialStart.run();
        TestDevice.prepare(booter.SplashUI.class);
        List<String> queries = new CopyOnWriteArrayList<>();
        server = TestDevice.serve("/service/log/insert_log_push_notification.php", "{}", queries);
        // Points the log host at the local server, so the click log lands in queries.
        ApiUrls.getHostConfig().setPpwsHost("localhost:" + server.getAddress().getPort());

        // ACTION 10 together with a notification-type MSG is what the proxy receiver handles as a
        // click.
        Intent click = new Intent().putExtra("ACTION", 10).putExtra("MSG", "{\"msg_id\":\"m1\","
                + "\"display_type\":\"notification\",\"body\":{\"title\":\"t\",\"text\":\"hi\",\"after_open\":\"go_app\"}}");
        new NotificationProxyBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), click);
        // The click log is sent off the test thread, so the test polls until the server has seen a
        // request.
        TestDevice.waitFor(() -> !queries.isEmpty());
        // The request body is a form field json= followed by JSON, which must name the push
        // channel.
        assertEquals("umeng", new JSONObject(queries.get(0).substring("json=".length())).getString("notice_channel"));
    }

    @Test
    public void aCustomMessageIsPassedThrough() throws Exception {
        OfficialStart.run();
        Application app = RuntimeEnvironment.getApplication();
        // Saved before being replaced so that tearDown can restore it.
        appCallback = UmengMessageHandler.getListener();
        List<PushMessage> passed = new CopyOnWriteArrayList<>();
        // Records only pass-through messages, and all other callbacks are ignored.
        UmengMessageHandler.setListener(new PushCallback() {
            @Override
            public void onRegistered(Context context, String regId) {
            }

            @Override
            public void onUnregistered(Context context) {
            }

            @Override
            public void onAliasSet(Context context, String alias) {
            }

            @Override
            public void onMessageReceived(Context context, PushMessage message) {
            }

            @Override
            public void onPassThroughMessage(Context context, PushMessage message) {
                passed.add(message);
            }

            @Override
            public void onNotificationClicked(Context context, PushMessage message) {
            }
        });

        // A custom display type routes the message to the pass-through path. The inner custom
        // string is expected back unchanged as the extra.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(new JSONObject(
                "{\"msg_id\":\"m2\",\"display_type\":\"custom\",\"body\":{\"custom\":\"{\\\"type\\\":1}\"}}")));
        TestDevice.waitFor(() -> !passed.isEmpty());
        assertEquals("{\"type\":1}", passed.get(0).getExtra());
    }
}
