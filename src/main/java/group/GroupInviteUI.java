/*
 * Invite screen for a group with two entries. The friends entry opens GroupInviteFriendUI, and the
 * SMS entry goes through inviteClickListener. That listener builds a ShareMessage on first use
 * from the group's share title, content, avatar cache path and invite link, then hands it to the
 * item's payload. Share outcomes arrive as message 40040005 and are routed to shareListener. The
 * invite link starts as the group join URL and is replaced on a background thread by a shortened
 * one.
 */
package group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import api.request.CommonWebApi;

import chatroom.invite.widget.RoomInviteView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.chat.GroupInfoManager;
import group.photo.GroupAvatarLoader;

import share.InviteCodeProvider;
import share.ShareBridge;
import share.ShareDispatcher;
import share.ShareListener;
import share.ShareSmsTarget;
import share.WechatShare;
import share.item.ShareItem;
import share.item.ShareMessage;

public class GroupInviteUI extends BaseActivity {

    private LinearLayout appInviteLayout;
    private LinearLayout thirdInviteLayout;

    private ShareMessage inviteModel;
    private int roomId;
    private String inviteLink;

    private ShareBridge.WechatFriendsCallback shareCallback;

    /**
     * For a pending group, the screen opens only when groupId equals the current user's id.
     * Otherwise a toast is shown and nothing starts.
     */
    public static void start(Context context, int groupId) {
        if (GroupInfoManager.getGroupInfoOrDefault(groupId).isPending()) {
            if (groupId != MasterManager.getMasterId()) {
                AppUtils.showToast(R.string.group_invite_setting_toast);
                return;
            }
        }
        Intent intent = new Intent(context, GroupInviteUI.class);
        intent.putExtra("GROUP_ROOM_ID", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_invite);
    }


    @Override
    protected void onPreInitView() {
        // Share outcomes for this screen arrive through this one message id.
        registerMessages(40040005);
        Intent intent = getIntent();
        roomId = intent.getIntExtra("GROUP_ROOM_ID", 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.chat_room_tools_invite));

        appInviteLayout = (LinearLayout) findViewById(R.id.app_invite_layout);
        thirdInviteLayout = (LinearLayout) findViewById(R.id.thrid_invite_layout);
        addFriendInviteView();
        addSmsInviteView();

        loadInviteLink();
    }

    private void loadInviteLink() {
        // The long join URL is stored first. A share message built before the background call
        // finishes keeps that long URL, because inviteModel is built only once.
        inviteLink = InviteCodeProvider.getGroupJoinUrl(roomId);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                inviteLink = CommonWebApi.shortenUrl(inviteLink);
            }
        });
    }

    private void addSmsInviteView() {
        addInviteView(new ShareItem(getString(R.string.share_invite_sms), R.drawable.share_room_sms_normal, new ShareSmsTarget(this)), thirdInviteLayout)
                .setClickInvite(inviteClickListener);
    }

    private void addFriendInviteView() {
        addInviteView(new ShareItem(getString(R.string.friends_mine), R.drawable.share_room_myfriend_normal, null), appInviteLayout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFriendInvite();
                    }
                });
    }

    private RoomInviteView addInviteView(ShareItem item, LinearLayout layout) {
        RoomInviteView inviteView = new RoomInviteView(this);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        layout.addView(inviteView, -1, -2);
        inviteView.setModel(item);
        return inviteView;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d(msg.toString());
        switch (msg.what) {
            case 40040005:
                // arg1 selects the outcome: -1 failed, 0 finished with the share type in arg2, -2
                // cancelled. The message is always reported as handled.
                switch (msg.arg1) {
                    case -1:
                        shareListener.onShareFailed();
                        break;
                    case 0:
                        shareListener.onShareResult(msg.arg2, 0, msg.obj);
                        break;
                    case -2:
                        shareListener.onShareCancelled();
                        break;
                }
                return true;

            default:
                break;
        }
        return false;
    }

    private RoomInviteView.InviteClickListener inviteClickListener = new RoomInviteView.InviteClickListener() {
        @Override
        public void onInvite(ShareItem share) {
            // Built once and reused by every later share, together with the link value it held at
            // that time.
            if (inviteModel == null) {
                String path = GroupAvatarLoader.getAvatarCachePath(roomId);
                String title = InviteCodeProvider.getGroupShareTitle();
                // The room id is formatted into the share content as a string.
                String text = String.format(InviteCodeProvider.getGroupShareContent(), roomId + "");
                inviteModel = new ShareMessage(title, text, inviteLink, path);
            }
            // Items without a payload do nothing here. The friends item has a null payload and
            // uses its own click listener instead.
            if (share.getPayload() != null) {
                if (share.getPayload() instanceof WechatShare.WechatSessionShare) {
                    // WeChat session shares get extra data built from the room id.
                    inviteModel.setExtendData(InviteCodeProvider.buildTidAddrJson(6,
                            String.valueOf(roomId)));
                } else if (share.getPayload() instanceof ShareSmsTarget) {
                    StatsHelper.onEvent(getContext(), "event_group_invite_to_sms", "群组邀请短信");
                } else if (share.getPayload() instanceof ShareDispatcher.TextShareDispatcher) {
                    StatsHelper.onEvent(getContext(), "event_group_invite_to_more", "群组邀请更多");
                }
                share.getPayload().dispatch(inviteModel, shareListener);
            }
        }
    };

    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onShareFailed() {
        }

        @Override
        public void onShareCancelled() {
            // A cancelled share shows the same toast as a successful one.
            showToast(R.string.share_invite_toast_success);
        }

        @Override
        public void onShareResult(int type, int errorCode, Object o) {
            if (errorCode == 0) {
                showToast(R.string.share_invite_toast_success);
                // Only types 5 and 6 record a stats event. Other types just show the toast.
                switch (type) {
                    case 5:
                        StatsHelper.onEvent(getContext(), "event_group_invite_to_qq", "群组邀请QQ好友");
                        break;
                    case 6:
                        StatsHelper.onEvent(getContext(), "event_group_invite_to_wx", "群组邀请微信好友");
                        break;
                }
            } else {
                // A non-zero error code also shows the success toast.
                showToast(R.string.share_invite_toast_success);
            }
        }
    };

    private void openFriendInvite() {
        GroupInviteFriendUI.start(this, roomId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on only when a callback has been set, before the base activity handles the
        // result.
        if (shareCallback != null) {
            shareCallback.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
