/*
 * Fills in the share message for an invite-friend link and lets a share go ahead only after a
 * server round trip. onPrepareShareData sets the app icon, invite URL, title and content.
 * onItemAdded reports the share type and entry when shareParams is set. canShare hands the item's
 * message type, shareParams and inviteCode to InvitationShareHelper.share and returns false. The
 * callback then stores the returned string as the target URL and dispatches the item on the UI
 * thread. The requesting flag is shared by canShare and both callback paths, so further taps are
 * ignored until the request answers or times out.
 */
package invitation.ui;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import api.request.InviteApi;

import common.ui.BaseActivity;

import invitation.listener.InvitationShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import share.AppIconCache;
import share.InviteCodeProvider;
import share.base.ShareItemBuilder;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

/**
 * 分享好友
 */
public class InvitationLinkShareAdapter extends SharePresenter {

    /**
     * When non-null, this map must hold int values under "share_type" and "share_entry":
     * onItemAdded unboxes both, and a missing key throws NullPointerException. It is also passed
     * unchanged to InvitationShareHelper.share.
     */
    HashMap<String, Object> shareParams;
    String inviteCode;

    /** 入口类型 */
    private int entryType;

    /** 控制重复请求 */
    private boolean requesting = false;

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setShareParams(HashMap<String, Object> shareParams) {
        this.shareParams = shareParams;
    }

    public InvitationLinkShareAdapter(BaseActivity activity, int entry_) {
        super(activity);
        this.entryType = entry_;

    }

    @Override
    public void onPrepareShareData() {
        // The icon file comes from the raw app_icon resource, and its path serves as both the full
        // image and the thumbnail.
        String shareIcon = AppIconCache.getOrCreateIconFile(getActivity(),
                R.raw.app_icon,
                null);
        getShareData().setImagePath(shareIcon);
        getShareData().setThumbImage(shareIcon);

        getShareData().setExtendData(InviteCodeProvider.getInviteFriendUrl());
        getShareData().setMessageType(1);
        getShareData().setTitle(String.format(getActivity().getString(R.string.invitation_share_title)));
        getShareData().setContent(getActivity().getString(R.string.invitation_share_content));
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder c_) {
        return c_.addSeparator().addSpacer().withDefaults().withHeader().withFooter().build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder c_) {
        return new ArrayList<>();
    }

    @Override
    protected void onItemAdded(ShareItem item) {
        // 上报分享
        if (shareParams != null) {
            // The two empty strings are passed as they stand; only the type, entry and the item's
            // message type vary per call.
            InviteApi.insertUserShareInfo((int) shareParams.get("share_type"),
                    (int) shareParams.get("share_entry"),
                    item.getMessageType(),
                    "",
                    "");
        }
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage message) {
        // Drops any tap made while a request is still pending.
        if (requesting) return false;
        requesting = true;
        InvitationShareHelper.share(item.getMessageType(), new cn.velmeria.common.torvedor.base.model.Callback<String>() {

            @Override
            public void onCallback(int type, int result, String object) {
                handleResult(type, result, object);
            }

            @Override
            public void onTimeout(int type) {
                // Clearing the flag here as well as in handleResult lets the user try again after
                // a timeout.
                requesting = false;
                AppUtils.showToast(R.string.common_network_poor);
            }

            public void handleResult(int type, int result, String object) {
                requesting = false;
                // The target URL is set before the UI-thread hop, so dispatchContent sends the
                // link the server just returned.
                getShareData().setTargetUrl(object);
                Dispatcher.runOnUiThread(() -> handleItem(item));
            }

            private void handleItem(ShareItem item) {
                dispatchContent(item);
            }

        }, shareParams, inviteCode);
        // This always returns false. The item is sent only later, through dispatchContent, once
        // the callback has supplied the target URL.
        return false;
    }
}
