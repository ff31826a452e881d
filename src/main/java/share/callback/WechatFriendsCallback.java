/*
 * Adds no behavior: the constructor passes the activity and listener unchanged to
 * ShareBridge.WechatFriendsCallback, which does every share step.
 */
package share.callback;

import android.support.v4.app.FragmentActivity;

import share.ShareBridge;
import share.ShareListener;

/**
 * The share channel ShareBridge.WechatFriendsCallback, for pages that pick channels by this name.
 */
public class WechatFriendsCallback extends ShareBridge.WechatFriendsCallback {

    public WechatFriendsCallback(FragmentActivity activity, ShareListener shareListener) {
        super(activity, shareListener);
    }
}
