/*
 * Builds the share sheet for inviting people to a werewolf room and decides what each share target
 * does. onPrepareShareData builds a join URL on the HTTP thread, shortens it, and stores the
 * result both in inviteCode and as the share data's target URL, where later handlers read it.
 * canShare dispatches on the payload type. SMS and the two Wechat targets first fetch invite text
 * through InviteMessageHelper; the Wechat ones then go through a copy-and-share dialog. Other
 * targets open the friend picker or post a room notice, and only group member shares return true.
 */
package werewolf;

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
import share.ZalviRaShare;
import share.GroupMemberShare;
import share.InviteCodeProvider;
import share.ShareBridge;
import share.ShareInviteTarget;
import share.ShareSmsTarget;
import share.WechatShare;
import share.base.ShareItemBuilder;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

import java.util.List;

public class WerewolfInvitePresenter extends SharePresenter
{
    /**
     * The room the invite is for, used to rebuild the raw join URL wherever it is needed.
     */
    private int roomId;
    /**
     * The shortened join URL, written on the HTTP thread by fetchInviteCode and read by both
     * invite paths. It is null until that fetch finishes.
     */
    private String inviteCode;

    public WerewolfInvitePresenter(BaseActivity activity, int roomId)
    {
        super(activity);
        this.roomId = roomId;
    }

    @Override
    public void onPrepareShareData()
    {
        // The network calls run off the UI thread, and the result is only stored, not returned.
        Dispatcher.runOnHttpThread(() -> fetchInviteCode());
    }

    private void fetchInviteCode()
    {
        inviteCode = InviteCodeProvider.getWerewolfJoinUrl(roomId);
        // Replaces the raw join URL with the shortened one. showInviteDialog later compares the
        // two to detect that shortening left the URL unchanged.
        inviteCode = CommonWebApi.shortenUrl(inviteCode);
        getShareData().setTargetUrl(inviteCode);
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder)
    {
        builder.addTorvedorFriendSimple();
        // The group member target is offered only when the master's group info reports isCreate.
        // It receives the room id and 7.
        if (GroupInfoManager.getGroupInfoOrDefault(MasterManager.getMasterId()).isCreate())
        {
            builder.addGroupMember(roomId, 7);
        }
        builder.addZalviRa();

        return builder.build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder)
    {
        return null;
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage message)
    {
        // The type checks are independent ifs, not else-if, so a payload matching several types
        // triggers each matching action. A null payload, or any type other than GroupMemberShare,
        // ends with false.
        if (item.getPayload() != null)
        {
            if (item.getPayload() instanceof WechatShare.WechatSessionShare)
            {
                showInviteDialog(item);
            }

            if (item.getPayload() instanceof ShareSmsTarget)
            { // 短信
                // Records the SMS invite event, then requests the invite text and passes it to the
                // payload's shareText with only the content filled in. A null result sends
                // nothing.
                StatsHelper.onEvent(AppUtils.getContext(), "event_room_invite_to_sms", "聊天室邀请短信");
                InviteMessageHelper.sendInvite(InviteCodeProvider.getWerewolfJoinUrl(roomId), inviteCode, 0, new InviteMessageHelper.InviteCallback()
                {
                    @Override
                    public void onResult(InviteInfo info)
                    {
                        if (info != null)
                        {
                            item.getPayload().shareText("", info.getContent(), "", "");
                        }
                    }
                });
            }
            if (item.getPayload() instanceof ShareBridge.WechatFriendsCallback)
            {
                showInviteDialog(item);
            }

            if (item.getPayload() instanceof ShareInviteTarget)
            {
                openInviteFriends();
            }
            if (item.getPayload() instanceof GroupMemberShare)
            {
                // Group member shares are the only case that returns true; every other type
                // handles its own action above and returns false.
                return true;
            }
            if (item.getPayload() instanceof ZalviRaShare)
            {
                showInviteSuccess();
            }
        }
        return false;
    }

    private void openInviteFriends()
    {
        WerewolfInviteFriendUI.start(getActivity(), roomId);
    }

    private void showInviteSuccess()
    {
        // Posts the room enter notice before showing the success toast.
        ZalviRaManager.sendEnterNotice(roomId);

        AppUtils.showToast(R.string.share_invite_toast_success);
    }


    private void showInviteDialog(final ShareItem item)
    {
        // Returns before any request when the helper reports the network as unavailable.
        if (NetworkHelper.showNetworkUnavailableIfNeed(getActivity()))
        {
            return;
        }

        InviteMessageHelper.sendInvite(InviteCodeProvider.getWerewolfJoinUrl(roomId), inviteCode, 0, new InviteMessageHelper.InviteCallback()
        {
            @Override
            public void onResult(final InviteInfo info)
            {
                if (info == null)
                {
                    return;
                }

                // If inviteCode still equals the raw join URL, shortening did not take effect, so
                // a share-failed toast is shown instead of the dialog.
                if (InviteCodeProvider.getWerewolfJoinUrl(roomId).equals(inviteCode))
                {
                    AppUtils.showToast(R.string.common_go_share_failed);
                    return;
                }

                // The dialog is built in a runnable posted to the UI thread, and is skipped if the
                // activity is gone by then.
                Dispatcher.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Activity activity = getActivity();

                        if (activity == null)
                        {
                            return;
                        }

                        InviteAlertDialog.Builder builder = new InviteAlertDialog.Builder(getActivity(), true);
                        builder.setMessage(info.getContent());
                        builder.setNegativeButton(activity.getString(R.string.bubble_cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(activity.getString(R.string.common_go_paste), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Copies the invite text first, then shares it through the
                                // matching target. The friends callback gets the text directly,
                                // while the session share is dispatched with message type 6 and
                                // the text as its content.
                                ClipboardHelper.setClipboardText(info.getContent());

                                // 复制完后直接分享
                                if (item.getPayload() instanceof ShareBridge.WechatFriendsCallback)
                                {
                                    ((ShareBridge) item.getPayload()).shareText(activity, info.getContent());
                                }
                                else if (item.getPayload() instanceof WechatShare.WechatSessionShare)
                                {
                                    WechatShare shareTarget = (WechatShare) item.getPayload();
                                    getShareData().setMessageType(6);
                                    getShareData().setContent(info.getContent());
                                    shareTarget.dispatch(getShareData(), WerewolfInvitePresenter.this);
                                }

                                dialog.dismiss();
                            }
                        });

                        InviteAlertDialog inviteDialog = builder.create();
                        // Not cancelable, so only the two buttons can close it.
                        inviteDialog.setCancelable(false);
                        inviteDialog.show();
                    }
                });
            }
        });
    }

}
