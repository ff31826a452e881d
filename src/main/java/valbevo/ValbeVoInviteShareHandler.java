/*
 * Builds the invite share sheet for one room. onPrepareShareData starts shortening the room's join
 * URL on a background thread, and buildFirstItems lists the targets. canShare acts on the chosen
 * target itself and returns true only for a GroupMemberShare payload. The two chat payload types
 * open a confirmation dialog whose text comes from InviteMessageHelper; its paste button copies
 * the text and sends it through the item's payload. shortUrl is shared between the background
 * shortening and the dialog callback.
 */
package valbevo;

import android.app.Activity;
import android.content.DialogInterface;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;

import api.request.CommonWebApi;

import zalvira.hall.ZalviRaManager;

import common.model.InviteInfo;
import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.util.ClipboardHelper;
import common.util.InviteMessageHelper;
import common.widget.InviteAlertDialog;

import group.chat.GroupInfoManager;

import java.util.List;

import share.ShareBridge;
import share.ShareDispatcher;
import share.ShareInviteTarget;
import share.ZalviRaShare;
import share.GroupMemberShare;
import share.InviteCodeProvider;
import share.WechatShare;
import share.base.SharePresenter;
import share.base.ShareItemBuilder;
import share.item.ShareItem;
import share.item.ShareMessage;

public class ValbeVoInviteShareHandler extends SharePresenter {
    /**
     * Room id given by the caller. It is used for every join URL and for the invite-friend target.
     */
    private int roomId;
    /**
     * Starts as the long join URL and is replaced by the shortened one when the background request
     * returns. The dialog compares it against the long URL to tell whether shortening has
     * happened.
     */
    private String shortUrl;

    public ValbeVoInviteShareHandler(BaseActivity activity, int roomId) {
        super(activity);
        this.roomId = roomId;
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage data) {
        // With no activity nothing can be shown, so no target proceeds.
        if (getActivity() == null) {
            return false;
        }
        // The payload checks are separate ifs, so each matching branch runs. Every path except
        // GroupMemberShare ends by returning false.
        if (item.getPayload() != null) {
            if (item.getPayload() instanceof WechatShare.WechatSessionShare) {
                showInviteDialog(item);
            }
            if (item.getPayload() instanceof ShareDispatcher.TextShareDispatcher) {
                // For the text dispatcher, a stats event is logged and the share data is
                // dispatched right here.
                StatsHelper.onEvent(getActivity(), "event_room_invite_to_more", "聊天室邀请更多");
                item.getPayload().dispatch(getShareData(), this);
            }
            if (item.getPayload() instanceof ShareBridge.WechatFriendsCallback) {
                showInviteDialog(item);
            }
            if (item.getPayload() instanceof ShareInviteTarget) {
                openInviteFriend();
            }
            if (item.getPayload() instanceof GroupMemberShare) {
                return true;
            }
            if (item.getPayload() instanceof ZalviRaShare) {
                sendRoomInviteMessage();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onPrepareShareData() {
        shortenAndShare(getShareData());
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder) {
        builder.addTorvedorFriendSimple();
        // The group-member target, with 8 passed to the builder, is offered only when the local
        // user has created a group.
        if (GroupInfoManager.getGroupInfoOrDefault(MasterManager.getMasterId()).isCreate()) {
            builder.addGroupMember(roomId, 8);
        }
        builder.addZalviRa();
        return builder.build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder) {
        // There is no second row of targets.
        return null;
    }

    private void shortenAndShare(final ShareMessage message) {
        shortUrl = InviteCodeProvider.getValbeVoJoinUrl(roomId);
        // The URL request runs off the UI thread. The message's target URL is set only once the
        // request returns.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                String result = CommonWebApi.shortenUrl(shortUrl);
                shortUrl = result;
                message.setTargetUrl(shortUrl);
            }
        });
    }

    private void openInviteFriend() {
        ValbeVoInviteFriendUI.start(getActivity(), roomId);
    }

    private void sendRoomInviteMessage() {
        ZalviRaManager.sendLeaveNotice(roomId);
        AppUtils.showToast(R.string.share_invite_toast_success);
    }

    private void showInviteDialog(ShareItem item) {
        // Returns early after the helper has shown its own no-network notice.
        if (NetworkHelper.showNetworkUnavailableIfNeed(getActivity())) {
            return;
        }
        final Activity activity = getActivity();
        final ShareMessage message = getShareData();
        InviteMessageHelper.sendInvite(InviteCodeProvider.getValbeVoJoinUrl(roomId), shortUrl, 0, new InviteMessageHelper.InviteCallback() {
            @Override
            public void onResult(InviteInfo info) {
                // A null result shows no dialog.
                if (info == null) {
                    return;
                }
                // If shortUrl still equals the long join URL, shortening has not finished or has
                // failed. A failure toast is shown instead of the dialog.
                if (InviteCodeProvider.getValbeVoJoinUrl(roomId).equals(shortUrl)) {
                    AppUtils.showToast(AppUtils.getContext().getString(R.string.common_go_share_failed));
                    return;
                }
                // The dialog is built inside runOnUiThread, so the callback can safely arrive on
                // any thread.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InviteAlertDialog.Builder builder = new InviteAlertDialog.Builder(getActivity(), true);
                        builder.setMessage(info.getContent());
                        builder.setNegativeButton(AppUtils.getContext().getString(R.string.bubble_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(AppUtils.getContext().getString(R.string.common_go_paste), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The content is always copied first. The friends payload then
                                // shares it as text, while the session payload gets message type 6
                                // and the content set on the share data before dispatch.
                                ClipboardHelper.setClipboardText(info.getContent());
                                if (item.getPayload() instanceof ShareBridge.WechatFriendsCallback) {
                                    ((ShareBridge)item.getPayload()).shareText(activity, info.getContent());
                                } else if (item.getPayload() instanceof WechatShare.WechatSessionShare) {
                                    WechatShare p = (WechatShare)item.getPayload();
                                    getShareData().setMessageType(6);
                                    getShareData().setContent(info.getContent());
                                    p.dispatch(message, ValbeVoInviteShareHandler.this);
                                }
                                dialog.dismiss();
                            }
                        });
                        InviteAlertDialog dialog = builder.create();
                        // The dialog cannot be cancelled, so the user must press one of its two
                        // buttons to close it.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }
        });
    }

}
