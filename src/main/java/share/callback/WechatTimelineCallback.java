/*
 * Adds no behavior: the constructor passes the activity and listener unchanged to
 * ShareBridge.WechatTimelineCallback, which does every share step.
 */
package share.callback;

import android.support.v4.app.FragmentActivity;

import share.ShareBridge;
import share.ShareListener;

/**
 * The share channel ShareBridge.WechatTimelineCallback, for pages that pick channels by this name.
 */
public class WechatTimelineCallback extends ShareBridge.WechatTimelineCallback {

    public WechatTimelineCallback(FragmentActivity activity, ShareListener shareListener) {
        super(activity, shareListener);
    }
}
