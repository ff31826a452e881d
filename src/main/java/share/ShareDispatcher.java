/*
 * Base class for one share channel. dispatch turns a ShareMessage into channel content via the
 * abstract fillContent, then hands the result to the abstract deliver, optionally gated by a
 * ShareCondition. TextShareDispatcher builds a plain-text ACTION_SEND intent and opens the system
 * chooser on the owning activity.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.jiubanapp.android.R;

import share.item.ShareMessage;

public abstract class ShareDispatcher {

    private static String defaultTitle = "";
    private static String defaultText = "";
    protected FragmentActivity activity;

    private int requestCode = -1;

    protected ShareListener shareListener;

    private ShareCondition interceptor;

    protected boolean contextReady = false;

    public ShareDispatcher() {
    }

    public ShareDispatcher(FragmentActivity activity) {
        this.activity = activity;
    }

    public ShareDispatcher(FragmentActivity activity, ShareListener shareListener) {
        this(activity);
        this.shareListener = shareListener;
    }


    public void dispatch(ShareMessage shareMessage, ShareListener sl) {
        // onContextReady runs once, on the first dispatch, with the activity given to the
        // constructor; subclasses can override it for setup.
        if (!contextReady) {
            onContextReady(activity);
        }
        // A null listener keeps the one already set, so callers passing null, such as BaseShareUI,
        // do not clear it.
        if (sl != null) {
            shareListener = sl;
        }
        Object result = buildResult(shareMessage);
        handleResult(result);
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public ShareListener getShareListener() {
        return shareListener;
    }

    public void shareText(String title, String text, String imageUrl, String url) {
        ShareMessage msg = new ShareMessage();
        msg.setContent(text);
        msg.setTargetUrl(url);
        msg.setThumbImage(imageUrl);
        msg.setTitle(title);
        dispatch(msg, shareListener);
    }


    public void onContextReady(Context context) {
        contextReady = true;
    }

    public Object buildResult(ShareMessage msg) {
        fillContent(msg.getTitle(), msg.getContent(), msg.getThumbImage(), msg.getTargetUrl());
        // Always returns null in this base class, so deliver receives null unless a subclass
        // overrides buildResult.
        return null;
    }

    public abstract void fillContent(String title, String text, String imageUrl, String url);

    protected void handleResult(Object output) {
        // With a ShareCondition present, content is delivered only when it accepts this
        // dispatcher; without one it is always delivered.
        if (null != interceptor) {
            if (interceptor.accept(this)) {
                deliver(output);
            }
        } else {
            deliver(output);
        }

    }

    protected abstract void deliver(Object output);

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class TextShareDispatcher extends ShareDispatcher {
        private Intent sendIntent;

        public TextShareDispatcher(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void fillContent(String title, String text, String imageUrl, String url) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(title)) {
                builder.append("#");
                builder.append(title);
                builder.append("#");
            }
            // Example: title Hi, text Look and url u give #Hi#Looku. A null text or url is
            // appended as the word null by StringBuilder.
            builder.append(text).append(url);
            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        }

        @Override
        public void deliver(Object output) {
            // Relies on fillContent having built sendIntent, which dispatch guarantees by calling
            // buildResult first.
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_selector)));
        }
    }

}
