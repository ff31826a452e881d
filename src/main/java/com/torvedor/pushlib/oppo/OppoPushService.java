/*
 * Receives OPPO push payloads as strings, sorts each one and forwards it to a static PushCallback
 * as a PushMessage branded OPPO. Both overridden a methods call the superclass first, then pass
 * the payload string to handleMessage. handleMessage tries three readings in a fixed order: an
 * intent URI that resolves to an activity, then a JSON object, then text starting with "command".
 * Every delivery goes through the Handler from MainThreadPoster and stores the whole payload as
 * the message extra, with no title or content set. Without a registered listener, payloads are
 * sorted and logged but delivered nowhere.
 */
package com.torvedor.pushlib.oppo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.e.a_2;
import com.coloros.mcssdk.e.d_2;
import com.huawei.android.hms.agent.common.ActivityMgr;
import com.torvedor.pushlib.PushCallback;
import com.torvedor.pushlib.model.PushBrand;
import com.torvedor.pushlib.model.PushMessage;
import com.torvedor.pushlib.util.MainThreadPoster;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoPushService extends PushService {

    private static PushCallback listener;

    public static void setListener(PushCallback listener) {
        OppoPushService.listener = listener;
    }

    public static PushCallback getListener() {
        return listener;
    }


    @Override
    public void a(Context context, final a_2 message) {
        super.a(context, message);
        Log.d("OppoPushService", "processMessage: " + message.toString());
        String content = message.a();
        handleMessage(context.getApplicationContext(), content);
    }

    @Override
    public void a(Context context, d_2 message) {
        super.a(context.getApplicationContext(), message);
        Log.d("OppoPushService", "processMessage: " + message.toString());
        String content = message.a();
        handleMessage(context, content);
    }

    public static void handleMessage(final Context context, String content) {
        Intent intent;
        // A URI that cannot be parsed leaves intent null, which makes canHandleIntent return
        // false, so handling moves on to the JSON check.
        try {
            intent = Intent.parseUri(content, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            intent = null;
            e.printStackTrace();
        }
        try {
            // The intent check runs first, so a payload that resolves to an activity is always
            // delivered through this branch, even if it would also read as JSON. When no listener
            // is set, this branch delivers nothing and the later branches are skipped.
            if (canHandleIntent(context, intent)) {
                if (listener != null) {
                    final PushMessage message = new PushMessage();
                    message.setMsgId("");
                    message.setBrand(PushBrand.OPPO);
                    message.setExtra(content);
                    MainThreadPoster.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMessageReceived(context, message);
                        }
                    });
                    return;
                }
            } else if (isJsonString(content)) {
                Log.d("OppoPushService", "json command:" + content);
                deliverJsonMessage(context, content);
            } else if (content.startsWith("command")) {
                Log.d("OppoPushService", "run command:" + content);
                dispatchCommand(context, content);
            } else {
                Log.d("OppoPushService", "unknow command:" + content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Command payloads are reported through onNotificationReceived rather than onMessageReceived,
     * with the full command text as the extra; an empty command is dropped.
     */
    private static void dispatchCommand(final Context context, String command) {
        if (!TextUtils.isEmpty(command)) {
            if (listener != null) {
                final PushMessage message = new PushMessage();
                message.setMsgId("");
                message.setExtra(command);
                message.setBrand(PushBrand.OPPO);
                MainThreadPoster.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNotificationReceived(context, message);
                    }
                });
            }
        }
    }

    private static void deliverJsonMessage(final Context context, String json) throws JSONException {
        // While ActivityMgr reports the application as in the background, a JSON payload is only
        // logged and is neither delivered nor kept for later.
        if (ActivityMgr.isApplicationInBackground(context)) {
            Log.d("OppoPushService", "应用在后台");
        } else {
            if (listener != null) {
                final PushMessage message = new PushMessage();
                message.setMsgId("");
                message.setBrand(PushBrand.OPPO);
                message.setExtra(json);
                MainThreadPoster.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessageReceived(context, message);
                    }
                });
            }
        }
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY; a null
     * intent, or a null or empty result list, gives false.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Only text that the JSONObject constructor accepts counts, so a JSON array such as "[1]"
     * returns false; parse failures are printed and then swallowed.
     */
    private static boolean isJsonString(String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
