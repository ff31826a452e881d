/*
 * Routes push registration, alias binding and token lookup to one vendor push SDK per device. The
 * channel is chosen by checking for a Meizu device first and then the brand reported by
 * BrandDetector. register stores the application context, hands the PushCallback to the chosen
 * channel's receiver or handler, then starts that SDK. Results come back through those receivers,
 * through the anonymous listeners here, or for OPPO through oppoCallback. setAlias and
 * getPushToken repeat the same brand order, so they act on the channel register picked. The static
 * regId caches the first non-empty token found.
 */
package com.torvedor.pushlib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.coloros.mcssdk.e.e_2;
import com.huawei.android.hms.agent.EmuiReceiver;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.torvedor.pushlib.model.PushBrand;
import com.torvedor.pushlib.model.PushToken;
import com.torvedor.pushlib.b.UmengClickHandler;
import com.torvedor.pushlib.b.UmengMessageHandler;
import com.torvedor.pushlib.util.BrandDetector;
import com.torvedor.pushlib.flyme.FlymeReceiver;
import com.torvedor.pushlib.jpush.JpushReceiver;
import com.torvedor.pushlib.miui.MiuiReceiver;
import com.torvedor.pushlib.oppo.OppoPushService;
import com.torvedor.pushlib.vivo.VivoReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushHelper {

    /**
     * 推送服务token
     */
    public static String regId;
    /**
     * OPPO推送注册返回的id
     */
    public static String oppoRegId;
    /**
     * Set by register before any channel is started; oppoCallback drops every event while it is
     * still null, so OPPO results that arrive before register has run are not forwarded.
     */
    public static Context appContext;
    /**
     * OPPO推送SDK接口调用接口回调
     */
    private static com.coloros.mcssdk.d.c_2 oppoCallback = new com.coloros.mcssdk.d.b_2() {

        // A zero response code is treated as a successful registration: the string is kept in
        // oppoRegId, which getPushToken later copies into regId, and is passed to the listener
        // that register installed with OppoPushService.setListener.
        @Override
        public void a(int responseCode, String s) {
            if (responseCode == 0 && appContext != null) {
                Log.d("OppoPushService", "onRegister: " + s);
                oppoRegId = s;
                OppoPushService.getListener().onRegistered(appContext, s);
            }
        }

        // Unregister result. It is forwarded only on code 0, and only once register has set
        // appContext.
        @Override
        public void a(int responseCode) {
            if (responseCode == 0 && appContext != null) {
                OppoPushService.getListener().onUnregistered(appContext);
            }
        }

        // Only the first list entry is read. With a zero code, a non-empty first entry reaches
        // onAliasSet and an empty one is dropped silently; a non-zero code or an empty list is
        // only logged.
        @Override
        public void b(int code, List<e_2> list) {
            if (code == 0 && list.size() > 0 && appContext != null) {
                String content = list.get(0).a();
                if (!TextUtils.isEmpty(content)) {
                    Log.d("OppoPushService", "onSetAliases:" + "content=" + content);
                    OppoPushService.getListener().onAliasSet(appContext, content);
                }
            } else {
                Log.d("OppoPushService", "onSetAliases:" + code);
            }
        }

        // Keeps the superclass behaviour and only adds a log of both values.
        @Override
        public void a(int i, int i1) {
            super.a(i, i1);
            Log.d("OppoPushService", "onGetPushStatus:" + i + "  ----  " + i1);
        }
    };

    /**
     * Each listener is installed before its SDK is started, and a null callback skips that step.
     * MIUI, JPUSH, OPPO and VIVO start only in the main process, while FLYME, EMUI and UMENG start
     * in every process that calls this. Any exception from a vendor SDK is printed and otherwise
     * ignored, so a failed start leaves no token instead of reaching the caller.
     */
    public static void register(Application context, boolean isDebug, PushCallback callback) {
        if (context == null) {
            return;
        }
        appContext = context;
        try {
            // The Meizu system check comes first, so a Meizu device uses this channel even if
            // BrandDetector reports another brand.
            if (MzSystemUtils.isBrandMeizu(context) || BrandDetector.getBrand() == PushBrand.FLYME) {
                if (callback != null) {
                    FlymeReceiver.registerInterface(callback);
                }
                PushManager.register(context, PushConfig.getFlymeAppId(), PushConfig.getFlymeAppKey());
            } else if (BrandDetector.getBrand() == PushBrand.EMUI) {
                if (callback != null) {
                    EmuiReceiver.registerInterface(callback);
                }
                HMSAgent.init(context);
                // The result code passed to this handler is ignored, so a failed token request is
                // not reported from here.
                HMSAgent.Push.getToken(new GetTokenHandler() {
                    @Override
                    public void onResult(int rst) {
                    }
                });
            } else if (BrandDetector.getBrand() == PushBrand.MIUI) {
                if (callback != null) {
                    MiuiReceiver.registerInterface(callback);
                }
                // Only the main process registers; in a secondary process such as one named
                // pkg:push, isMainProcess returns false and only the callback is installed.
                if (isMainProcess(context)) {
                    MiPushClient.registerPush(context, PushConfig.getMiAppId(), PushConfig.getMiAppKey());
                }
            } else if (BrandDetector.getBrand() == PushBrand.JPUSH) {
                if (callback != null) {
                    JpushReceiver.setListener(callback);
                }
                if (isMainProcess(context)) {
                    JPushInterface.setDebugMode(isDebug);
                    JPushInterface.init(context);
                }
            } else if (BrandDetector.getBrand() == PushBrand.OPPO) {
                if (callback != null) {
                    OppoPushService.setListener(callback);
                }
                if (isMainProcess(context)) {
                    if (com.coloros.mcssdk.a_2.a(context.getApplicationContext())) {
                        // oppoCallback is passed in here; its methods forward results to the
                        // listener set just above, once appContext is non-null.
                        com.coloros.mcssdk.a_2.c().a(context, PushConfig.getOppoAppKey(), PushConfig.getOppoAppSecret(), oppoCallback);
                    }
                }
            } else if (BrandDetector.getBrand() == PushBrand.VIVO) {
                if (callback != null) {
                    VivoReceiver.setCallback(callback);
                }
                if (isMainProcess(context)) {
                    PushClient.getInstance(context).initialize();
                    PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(final int i) {
                            // State 0 counts as success. The registration id is then read back
                            // from the client and forwarded to VivoReceiver's stored callback, the
                            // one set above when callback was non-null. Other states are only
                            // logged.
                            if (i == 0) {
                                Log.d("VivoReceiver", " regid:" + PushClient.getInstance(context).getRegId());
                                VivoReceiver.getCallback().onRegistered(context, PushClient.getInstance(context).getRegId());
                            } else {
                                Log.d("VivoReceiver", "onStateChanged: register failed");
                            }
                        }
                    });
                }
            } else if (BrandDetector.getBrand() == PushBrand.UMENG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This is the last branch and needs API 21 or newer, so on older versions no
                // channel at all is registered for this brand.
                if (callback != null) {
                    UmengMessageHandler.setListener(callback);
                }
                UMConfigure.setLogEnabled(isDebug);
                //参数二设备类型：UMConfigure.DEVICE_TYPE_PHONE为手机或UMConfigure.DEVICE_TYPE_BOX为盒子
                UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, PushConfig.getUmengAppKey());
                // UmengMessageHandler received its listener through the static call above, whereas
                // the click handler gets the callback on this instance.
                UmengMessageHandler messageHandler = new UmengMessageHandler();
                UmengClickHandler clickHandler = new UmengClickHandler();
                if (callback != null) {
                    clickHandler.setListener(callback);
                }
                PushAgent.getInstance(context).setResourcePackageName("cn.velmeria.pengpeng");// 设置资源包名的代码
                PushAgent.getInstance(context).setMessageHandler(messageHandler);
                PushAgent.getInstance(context).setNotificationClickHandler(clickHandler);
                // On success the device token goes straight to the callback; failures are ignored,
                // and nothing is cached in regId here.
                PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String s) {
                        if (callback != null) {
                            callback.onRegistered(context, s);
                        }

                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises JPush without the brand check, main-process guard or listener setup that
     * register applies; exceptions are printed and swallowed.
     */
    public static void initJPush(Application application, boolean isDebug) {
        try {
            JPushInterface.setDebugMode(isDebug);
            JPushInterface.init(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是主进程
     */
    private static boolean isMainProcess(final Context context) {
        // A missing ActivityManager, process list or package name makes the method report false,
        // so channels guarded by it are not started.
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        final String packageName = context.getPackageName();
        final int myPid = android.os.Process.myPid();
        if (runningAppProcesses == null || packageName == null) {
            return false;
        }
        // True only when an entry has this process's pid and a name equal to the package name,
        // which is the default name of the main process; a process named com.example:push, for
        // example, differs and yields false.
        for (ActivityManager.RunningAppProcessInfo runningApp : runningAppProcesses) {
            if (runningApp.pid == myPid && packageName.equals(runningApp.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty alias returns at once and no channel is touched. Each brand then binds the
     * alias through its own SDK; VIVO and UMENG confirm through listeners defined below.
     */
    public static void setAlias(final Context context, String alias) {

        if (TextUtils.isEmpty(alias)) {
            return;
        }

        if (MzSystemUtils.isBrandMeizu(context) || BrandDetector.getBrand() == PushBrand.FLYME) {
            // On Flyme this needs getPushToken's result, which is null while no push id is
            // available yet, and then nothing is sent.
            PushToken pushToken = getPushToken(context);
            if (pushToken == null) {
                return;
            }
            PushManager.subScribeAlias(context, PushConfig.getFlymeAppId(), PushConfig.getFlymeAppKey(), pushToken.getToken(), alias);
        } else if (BrandDetector.getBrand() == PushBrand.EMUI) {
            Map<String, String> aliasMap = new HashMap<>();
            aliasMap.put("name", alias);
            //TODO 华为推送待完善
        } else if (BrandDetector.getBrand() == PushBrand.MIUI) {
            MiPushClient.setAlias(context, alias, null);
        } else if (BrandDetector.getBrand() == PushBrand.JPUSH) {
            // The 0 is the sequence number JPush passes back with the result, and every call here
            // uses the same one.
            JPushInterface.setAlias(context, 0, alias);
        } else if (BrandDetector.getBrand() == PushBrand.OPPO) {
            ArrayList<String> aliases = new ArrayList<>();
            aliases.add(alias);
            com.coloros.mcssdk.a_2.c().a(aliases);
        } else if (BrandDetector.getBrand() == PushBrand.VIVO) {
            // On state 0 the alias that was sent, not a value returned by the SDK, is forwarded to
            // VivoReceiver's stored callback.
            PushClient.getInstance(context).bindAlias(alias, new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {
                    if (i == 0) {
                        VivoReceiver.getCallback().onAliasSet(context, alias);
                    }
                }
            });
        } else if (BrandDetector.getBrand() == PushBrand.UMENG) {
            // Unlike the VIVO branch, onAliasSet receives the string the SDK returns, and only on
            // success and only while UmengMessageHandler holds a listener.
            PushAgent.getInstance(context).setAlias(alias, "", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    if (b) {
                        if (UmengMessageHandler.getListener() != null) {
                            UmengMessageHandler.getListener().onAliasSet(context, s);
                        }
                    }
                }
            });
        }


    }


    /**
     * 获取厂商推送 token
     */
    public static PushToken getPushToken(Context context) {
        if (context == null) {
            return null;
        }
        // A cached non-empty regId wins, so once any token has been found the vendor SDK is not
        // asked again for the life of the process.
        PushToken pushToken = new PushToken();
        if (!TextUtils.isEmpty(regId)) {
            pushToken.setToken(regId);
            return pushToken;
        }
        // Each branch overwrites regId with what its SDK reports now; a null or empty answer makes
        // the method return null below, and the next call asks again.
        if (MzSystemUtils.isBrandMeizu(context) || BrandDetector.getBrand() == PushBrand.FLYME) {
            regId = PushManager.getPushId(context);
        } else if (BrandDetector.getBrand() == PushBrand.EMUI) {
            // This branch does not assign regId, so the check below still sees the empty value and
            // the method returns null.
            HMSAgent.Push.getToken(null);
        } else if (BrandDetector.getBrand() == PushBrand.MIUI) {
            regId = MiPushClient.getRegId(context);
        } else if (BrandDetector.getBrand() == PushBrand.JPUSH) {
            regId = JPushInterface.getRegistrationID(context);
        } else if (BrandDetector.getBrand() == PushBrand.OPPO) {
            // The OPPO id comes only from oppoCallback's registration result; until that arrives
            // regId stays empty and null is returned.
            if (!TextUtils.isEmpty(oppoRegId)) {
                regId = oppoRegId;
            }
        } else if (BrandDetector.getBrand() == PushBrand.VIVO) {
            regId = com.vivo.push.PushManager.getInstance(context).getRegId();
        } else if (BrandDetector.getBrand() == PushBrand.UMENG) {
            regId = PushAgent.getInstance(context).getRegistrationId();
        }
        if (!TextUtils.isEmpty(regId)) {
            pushToken.setToken(regId);
            return pushToken;
        }
        return null;
    }
}
