/*
 * Shares text and an optional image through the Weibo SDK and turns its callbacks into listener
 * calls. buildResult stores the message's content, thumbnail path and URL through fillContent.
 * onContextReady must run before deliver, because it creates the SSO handler that deliver
 * requires. deliver shows a waiting dialog and posts the message. The host activity routes
 * authorization results through onActivityResult and share results through handleShareResult,
 * which lets the SDK call back onWbShareSuccess, onWbShareCancel or onWbShareFail. WeiboHandler
 * turns numeric message codes into toasts or listener calls.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.ImageUtil;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import common.ui.BaseActivity;

import java.lang.ref.WeakReference;

import share.item.ShareMessage;

public class ShareCopyChannel extends ShareDispatcher implements WbShareCallback, OnActivityResultListener {
    private final String tag = "SinaWeiboShare";
    private String imagePath;
    private String text;
    private String userName;
    /**
     * Messages posted to this handler are processed by WeiboHandler, which holds this object only
     * weakly.
     */
    public Handler handler;
    private Context context;
    private SsoHandler ssoHandler;
    private WbShareHandler shareHandler;

    public ShareCopyChannel(FragmentActivity activity) {
        super(activity);
        // context is the same activity as the base field; registerShareHandler casts it back to
        // Activity.
        context = this.activity;
        handler = new WeiboHandler(this);
    }

    public ShareCopyChannel(FragmentActivity activity, ShareListener listener) {
        this(activity);
        shareListener = listener;
        handler = new WeiboHandler(this);
    }

    @Override
    public void onContextReady(Context context) {
        // The SSO handler created here is what deliver checks before posting anything, and the
        // share handler is registered before the base class's onContextReady runs.
        ssoHandler = new SsoHandler(activity);
        registerShareHandler();
        super.onContextReady(context);
    }

    public void handleAuthorizeResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null)
        {    // SSO 授权回调
            AppLogger.d("===================authorizeCallBack, requestCode:" + requestCode + ", resultCode:" + resultCode);
            // Authorization results are handled only after onContextReady has created the SSO
            // handler; earlier results are dropped.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleAuthorizeResult(requestCode, resultCode, data);
    }

    private void shareText(String shareText) {

        // The user name, with spaces removed, is appended after a fixed mention; null text becomes
        // empty first, so a user name on its own still produces text.
        if(!TextUtils.isEmpty(userName)) {
            shareText = (shareText == null ? "" : shareText) + " @ShareOfficial " + userName.replace(" ", "");
        }

        // With no text and no user name the message text is the empty string rather than null.
        if (TextUtils.isEmpty(shareText)) {
            shareText = "";
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        //创建文本文件数据
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        weiboMessage.textObject = textObject;

        //创建图片对象
        ImageObject imageObject = new ImageObject();
        if (!TextUtils.isEmpty(imagePath)) {
            if(imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                imageObject.imagePath = imagePath;
            } else  if(imagePath.startsWith("file://")) {
                Bitmap bitmap = ImageUtil.decodeSampledFile(imagePath.substring(7), 2000, 2000, false);
                imageObject.setImageObject(bitmap);
            }
        }
        // The image object is set even when empty, for example when the path is blank or uses
        // another scheme.
        weiboMessage.imageObject = imageObject;

        //分享内容
        shareHandler.shareMessage(weiboMessage, false);

    }
    /**
     * Creates and registers the SDK handler only once, so later calls reuse it; the method returns
     * true in every case.
     */
    private boolean registerShareHandler() {
        if (shareHandler == null) {
            shareHandler = new WbShareHandler((Activity) context);
            shareHandler.registerApp();
        }
        return true;
    }



    @Override
    public void onWbShareSuccess() {
        if(shareListener != null){
            // Success is reported with 9 and null data, while WeiboHandler reports its own success
            // with an empty string.
            shareListener.onShareResult(9,0,null);
        }
    }

    @Override
    public void onWbShareCancel() {
        if(shareListener != null){
            shareListener.onShareCancelled();
        }
    }

    @Override
    public void onWbShareFail() {
        if(shareListener != null){
            shareListener.onShareFailed();
        }
    }

    @Override
    public Object buildResult(ShareMessage message) {
        // The thumbnail image is used here, not the message's full image path.
        fillContent(message.getTitle(),message.getContent(),message.getThumbImage(),message.getTargetUrl());
        return null;
    }

    @Override
    public void fillContent(String title, String text, String picturePath, String url) {
        imagePath = picturePath;
        this.text = text;
        this.userName = url; // the url slot carries a user name that is mentioned in the text
    }

    @Override
    public void deliver(Object data) {
        // Before onContextReady has run, deliver shows no dialog, sends nothing and makes no
        // listener call.
        if (ssoHandler == null || context == null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            // The dialog is posted to the UI thread, so it is shown there whichever thread calls
            // deliver.
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showWaitingDialog(R.string.shareing);
                }
            });
        }
        shareText(text);
    }

    public void handleShareResult(Intent intent) {
        // The waiting dialog is closed before the SDK handles the result, whatever that result
        // turns out to be.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissWaitingDialog();
        }
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    private static class WeiboHandler extends Handler {
        private WeakReference<ShareCopyChannel> owner;

        public WeiboHandler(ShareCopyChannel owner) {
            this.owner = new WeakReference<ShareCopyChannel>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareCopyChannel share = owner.get();
            // Codes 1 and 2 fall through with this default resource, so they still show a toast.
            int resId = R.string.OAUTH_RequestToken_ACCESS;
            switch (msg.what) {
                case 0:
                    resId = R.string.OAUTH_ERROR;
                    break;
                case 1:
                case 2:
                    break;
                case 3:
                    resId = R.string.OAUTH_AccessToken_ACCESS;
                    break;
                case 4:
                    resId = R.string.OAUTH_AccessToken_ERROR;
                    break;
                case 5:
                    resId = R.string.OAUTH_AccessToken_SXPIRED;
                    break;
                case 7:
                    resId = R.string.Weibo_Message_NULL;
                    break;
                case 8:
                    resId = R.string.Weibo_Message_LONG;
                    break;

                // Codes 9 and 10 return before the toast step: 9 reports success, and 10 reports
                // failure and clears the stored expiry.
                case 9:
                    if (share != null && share.shareListener != null) {
                        share.shareListener.onShareResult(9, 0, "");
                    }
                    return;// 成功不显示任何信息
                case 10:
                    if (share != null && share.shareListener != null) {
                        share.shareListener.onShareFailed();
                    }
                    ShareExpiryHelper.clearExpiry();
                    return;
                case 11:
                    resId = R.string.Weibo_Share_Repeat;
                    break;
                default:
                    // Unknown codes set the resource to 0, so no toast appears.
                    resId = 0;
                    break;
            }

            // No toast is shown once the owning channel has been collected.
            if (resId != 0 && share != null) {
                AppUtils.showToast(resId);
            }
        }
    }
}
