/*
 * Base for senders that go through the Tencent QQ SDK. buildResult turns a ShareMessage into a
 * parameter Bundle, lets the subclass adjust it in fillBundle, and stores it in the shared bundle
 * field that deliver later hands to the SDK with uiListener. SDK callbacks come back through
 * QqShareListener, which holds its bridge weakly and maps them onto ShareListener; activity
 * results must be passed to handleActivityResult so the SDK can reach that listener. The two
 * nested classes create the Tencent instance and set shareType in onContextReady; one sends to
 * Qzone and the other to a QQ chat.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import share.item.ShareMessage;
import torvedor.base.R;

public abstract class ShareBridge extends ShareDispatcher {
    protected static String logTag = "TencentQQShare";

    protected Tencent tencent;
    protected int shareType;
    /**
     * Created with the bridge and holding it only weakly, so it does not keep the bridge alive.
     */
    protected IUiListener uiListener = new QqShareListener(this);

    /**
     * Written by buildResult or fillContent and read by deliver, so it must be set before deliver
     * runs.
     */
    protected Bundle bundle;

    public void shareText(Context context, String text) {
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, text);
        textIntent.setType("text/plain");
        try {
            // Targets the QQ JumpActivity explicitly inside a chooser; if that throws, the plain
            // ACTION_SEND intent is started instead.
            textIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent it = Intent.createChooser(textIntent, "选择分享途径");
            if (it == null)
                return;
            context.startActivity(it);
        } catch (Exception e) {
            context.startActivity(textIntent);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the SDK, which calls uiListener when the request is its
        // own; the SDK's boolean answer is returned.
        return Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }


    public ShareBridge(FragmentActivity activity) {
        super(activity);
    }

    public ShareBridge(FragmentActivity activity, ShareListener shareListener) {
        super(activity, shareListener);
    }

    public static class QqShareListener implements IUiListener {
        /**
         * Weak so that a pending SDK callback does not hold on to the bridge and its activity.
         */
        private WeakReference<ShareBridge> owner;

        public QqShareListener(ShareBridge owner) {
            this.owner = new WeakReference<>(owner);
        }


        @Override
        public void onError(UiError error) {
            AppLogger.d(" QQ Share  onComplete " + error.errorMessage);

            ShareBridge bridgeOwner = owner.get();
            // Error code -6 only shows the SDK's message as a toast; any other error reports
            // failure to the listener, if the bridge and listener still exist.
            if (error.errorCode == -6) {
                AppUtils.showToast(error.errorMessage);
            } else {
                if (bridgeOwner != null && bridgeOwner.shareListener != null) {
                    bridgeOwner.shareListener.onShareFailed();
                }
            }
        }

        @Override
        public void onCancel() {
            AppLogger.d(" QQ Share  onCancel ");

            ShareBridge bridgeOwner = owner.get();
            if (bridgeOwner != null && bridgeOwner.shareListener != null) {
                bridgeOwner.shareListener.onShareCancelled();
            }
        }

        @Override
        public void onComplete(Object o) {
            AppLogger.d(" QQ Share  onComplete " + o.toString());
            ShareBridge bridgeOwner = owner.get();
            if (bridgeOwner != null) {
                try {
                    // The response is read as JSON: ret 0 is reported as code 0 and any other ret
                    // as -3, both with the raw response, while unparsable JSON is only logged and
                    // no result is sent.
                    JSONObject res = new JSONObject(o.toString());
                    if (bridgeOwner.shareListener != null) {
                        if (res.getInt("ret") == 0) {
                            bridgeOwner.shareListener.onShareResult(bridgeOwner.shareType, 0, o);
                        } else {
                            bridgeOwner.shareListener.onShareResult(bridgeOwner.shareType, -3, o);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    @Override
    public Object buildResult(ShareMessage data) {
        Bundle params = new Bundle();
        // req_type starts at 1 and is set per message type: type 1 keeps 1 with the thumbnail as
        // imageUrl, 2 becomes 5, 4 becomes 2 with the audio URL, and others keep 1.
        params.putInt("req_type", 1);


        params.putString("title", data.getTitle());
        params.putString("summary", data.getContent());
        params.putString("targetUrl", data.getTargetUrl());

        switch (data.getMessageType()) {
            case 1:
                params.putInt("req_type", 1);
                params.putString("imageUrl", data.getThumbImage());

                break;
            case 2:
                if (data.getImagePath() != null) {
                    // Paths starting with "http" go as imageUrl and anything else as
                    // imageLocalUrl, e.g. "/sdcard/x.jpg" is sent as a local image.
                    if (data.getImagePath().startsWith("http")) {
                        params.putString("imageUrl", data.getImagePath());
                    } else {
                        params.putString("imageLocalUrl", data.getImagePath());
                    }
                }

                params.putInt("req_type", 5);
                break;
            case 4:
                params.putInt("req_type", 2);
                params.putString("audio_url", data.getExtendData());
                break;
            default:
                if (!TextUtils.isEmpty(data.getThumbImage())) {
                    params.putString("imageUrl", data.getThumbImage());
                }
                break;
        }
        params.putString("appName", "语玩");
        params.putInt("cflag", 2);
        // fillBundle runs after the common keys, so a subclass can override any of them, as the
        // Qzone sender does with req_type.
        fillBundle(params, data);
        bundle = params;
        // Returns null because the result is kept in bundle.
        return null;
    }

    abstract void fillBundle(Bundle bundle, ShareMessage data);



    @Override
    public void fillContent(String title, String content, String imgUrl, String targetUrl) {

    }


    /**
     * Sends to Qzone, reporting results under shareType 8.
     */
    public static class WechatTimelineCallback extends ShareBridge implements OnActivityResultListener {

        public WechatTimelineCallback(FragmentActivity activity) {
            super(activity);
        }

        public WechatTimelineCallback(FragmentActivity activity, ShareListener shareListener) {
            super(activity, shareListener);
        }

        @Override
        public void onContextReady(Context context) {
            if (tencent == null && context != null){
                // Created once per bridge and only when a context is given; deliver depends on it.
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            }
            shareType = 8;
            super.onContextReady(context);
        }

        @Override
        void fillBundle(Bundle bundle, ShareMessage data) {
            ArrayList<String> imgs = new ArrayList<>(0);
            if (!TextUtils.isEmpty(data.getThumbImage())) {
                imgs.add(data.getThumbImage());
            }

            PackageInfo info = null;
            try {
                // Checks whether the QQ app is installed: without it the images go under
                // imageLocalUrl, otherwise under imageUrl, and req_type is then forced to 1.
                info = activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info == null) {
                // 没有安装qq
                bundle.putStringArrayList("imageLocalUrl", imgs);
            } else {
                bundle.putStringArrayList("imageUrl", imgs);
            }

            bundle.putInt("req_type", 1);
        }

        @Override
        public Object buildResult(ShareMessage data) {
            Bundle params = new Bundle();
            // Message type 2 takes its own path with req_type 3, a fixed summary and target URL,
            // and the image path as the only image, skipping the base keys; other types use the
            // base bundle plus fillBundle.
            if (data.getMessageType() == 2) {
                params.putInt("req_type", 3);
                params.putString("summary", "语玩心情");
                params.putString("targetUrl", "http://www.share.example");

                ArrayList<String> imageUrls = new ArrayList<String>();
                if (data.getImagePath() != null) {
                    imageUrls.add(data.getImagePath());
                    params.putStringArrayList("imageUrl", imageUrls);

                }

                bundle = params;
                return null;
            } else {
                return super.buildResult(data);
            }
        }

        @Override
        public void fillContent(String title, String content, String imgUrl, String targetUrl) {
            // Replaces any bundle from buildResult; an empty content falls back to the app name,
            // and an empty target URL is left out.
            bundle = new Bundle();

            bundle.putInt("req_type", 1);
            bundle.putString("title", title);

            content = TextUtils.isEmpty(content) ? getActivity().getString(R.string.app_name) : content;

            bundle.putString("summary", content);

            if (!TextUtils.isEmpty(targetUrl)) {
                bundle.putString("targetUrl", targetUrl);
            }
            ArrayList<String> imgs = new ArrayList<>(0);
            if (imgUrl != null) {
                imgs.add(imgUrl);

            }

            PackageInfo info = null;
            try {
                info = activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info == null) {
                // 没有安装qq
                bundle.putStringArrayList("imageLocalUrl", imgs);
            } else {
                bundle.putStringArrayList("imageUrl", imgs);
            }
            bundle.putString("appName", "语玩");
        }

        @Override
        public void deliver(Object data) {
            // req_type 3, the image-only case from buildResult, goes to publishToQzone and
            // anything else to shareToQzone.
            if (bundle.getInt("req_type") == 3) {
                tencent.publishToQzone(activity, bundle, uiListener);
            } else {
                tencent.shareToQzone(activity, bundle, uiListener);
            }
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends to a QQ chat under shareType 5; its fillBundle adds nothing, so the base bundle goes
     * out as built.
     */
    public static class WechatFriendsCallback extends ShareBridge implements OnActivityResultListener {

        public WechatFriendsCallback(FragmentActivity activity) {
            super(activity);
        }

        public WechatFriendsCallback(FragmentActivity activity, ShareListener shareListener) {
            super(activity, shareListener);
        }

        @Override
        public void onContextReady(Context context) {
            if (tencent == null && context != null){
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            }
            shareType = 5;
            super.onContextReady(context);
        }

        private void shareToQq(){
            tencent.shareToQQ(activity, bundle, uiListener);
        }

        @Override
        public void deliver(Object data) {
            // The SDK call is posted to the UI thread through Dispatcher.
            Dispatcher.runOnUiThread(this::shareToQq);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            handleActivityResult(requestCode, resultCode, data);
        }

        @Override
        void fillBundle(Bundle bundle, ShareMessage data) {

        }
    }
}
