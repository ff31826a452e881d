/*
 * Shows a grid of invite channels and shares the user's invite link through the one tapped.
 * onInitView fills the grid with SMS and copy-link items and loads the link. onItemClick hands the
 * tapped ShareItem to inviteListener, which picks a path by payload type: the SMS and WeChat paths
 * first fetch invite text with InviteMessageHelper, and the others dispatch shareContent directly.
 * Share outcomes reach shareCallback either from dispatch or through message 40040005 in
 * handleMessage. System results are forwarded to the remembered shareHandler from onNewIntent and
 * onActivityResult.
 */
package task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import chatroom.invite.widget.RoomInviteView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import api.request.CommonWebApi;

import common.model.InviteInfo;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.util.ClipboardHelper;
import common.util.InviteMessageHelper;
import common.widget.InviteAlertDialog;
import common.widget.WrapHeightGridView;
import common.stats.StatsHelper;

import java.util.ArrayList;
import java.util.List;

import share.InviteCodeProvider;
import share.InviteCopyShare;
import share.ShareBridge;
import share.ShareCopyChannel;
import share.ShareDispatcher;
import share.ShareListener;
import share.ShareSmsTarget;
import share.WechatShare;
import share.AppIconCache;
import share.item.ShareItem;
import share.item.ShareMessage;

import task.adapter.InviteAdapter;
import task.widget.InviteExplainPopwindow;

public class InviteTaskUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private WrapHeightGridView shareGrid;
    private InviteAdapter shareAdapter;
    /**
     * Taken from UserSettings, or built by InviteCodeProvider and later swapped for a shortened
     * form by loadInviteLink.
     */
    private String inviteLink;
    private ShareBridge.WechatFriendsCallback qqShareHandler;
    private ShareBridge.WechatTimelineCallback wechatShareHandler;
    /**
     * Created on the first tap and reused after that, so it keeps whatever inviteLink held at that
     * moment.
     */
    protected ShareMessage shareContent;
    /**
     * The ShareCopyChannel from the last tap that had one; it receives the results forwarded by
     * onNewIntent and onActivityResult.
     */
    ShareCopyChannel shareHandler;
    private RoomInviteView.InviteClickListener inviteListener = new RoomInviteView.InviteClickListener() {
        @Override
        public void onInvite(final ShareItem item) {
            // The message is built before the payload check, so a tap on an item without a payload
            // still creates it; its content formats the master id into the invite text.
            if (InviteTaskUI.this.shareContent == null) {
                String imagePath = AppIconCache.getOrCreateIconFile(InviteTaskUI.this, R.raw.app_icon, null);
                String title = InviteCodeProvider.getInviteFriendTitle();
                String content = String.format(InviteCodeProvider.getInviteFriendContent(), Integer.valueOf(MasterManager.getMasterId()));
                InviteTaskUI.this.shareContent = new ShareMessage(title, content, InviteTaskUI.this.inviteLink, imagePath);
            }
            if (item.getPayload() == null) {
                return;
            }
            // SMS fetches invite text asynchronously and sends only that text; a null InviteInfo
            // drops the share without notice.
            if (item.getPayload() instanceof ShareSmsTarget) {
                StatsHelper.onEvent(InviteTaskUI.this.getContext(), "event_friend_invite_to_sms", "好友邀请短信");
                InviteMessageHelper.sendInvite(InviteCodeProvider.getInviteFriendUrl(), InviteTaskUI.this.inviteLink, 0, new InviteMessageHelper.InviteCallback() {
                    @Override
                    public void onResult(InviteInfo info) {
                        if (info == null) {
                            return;
                        }
                        item.getPayload().shareText("", info.getContent(), "", "");
                    }
                });
            } else if (item.getPayload() instanceof ShareDispatcher.TextShareDispatcher) {
                // Plain text dispatchers get the cached message content and the link as separate
                // arguments.
                item.getPayload().shareText("", InviteTaskUI.this.shareContent.getContent(), "", InviteTaskUI.this.inviteLink);
            } else {
                // The checks in this branch are not exclusive: a copy-link payload copies the link
                // and shows the toast, then still reaches the final dispatch below unless it is
                // also one of the WeChat types.
                if (item.getPayload() instanceof ShareCopyChannel) {
                    InviteTaskUI.this.shareHandler = (ShareCopyChannel) item.getPayload();
                }
                if (item.getPayload() instanceof InviteCopyShare) {
                    ClipboardManager clipboard = (ClipboardManager) InviteTaskUI.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, InviteTaskUI.this.inviteLink);
                    clipboard.setPrimaryClip(clip);
                    InviteTaskUI.this.showToast(R.string.task_invite_copy_success);
                }
                // Both WeChat kinds go through shareInvite and the paste dialog instead of a
                // direct dispatch.
                if (item.getPayload() instanceof WechatShare.WechatSessionShare) {
                    InviteTaskUI.this.shareInvite(item);
                } else if (item.getPayload() instanceof ShareBridge.WechatTimelineCallback) {
                    InviteTaskUI.this.shareInvite(item);
                } else {
                    item.getPayload().dispatch(InviteTaskUI.this.shareContent, InviteTaskUI.this.shareCallback);
                }
            }
        }
    };
    private ShareListener shareCallback = new ShareListener() {
        @Override
        public void onShareResult(int platformId, int shareType, Object detailRet) {
            // shareType 0 means success; platform ids 5 and 6 log their own stats events, and any
            // other id only shows the toast.
            if (shareType == 0) {
                InviteTaskUI.this.showToast(R.string.share_invite_toast_success);
                switch (platformId) {
                    case 5:
                        StatsHelper.onEvent(InviteTaskUI.this.getContext(), "event_friend_invite_to_qq", "好友邀请QQ好友");
                        break;
                    case 6:
                        StatsHelper.onEvent(InviteTaskUI.this.getContext(), "event_friend_invite_to_wx", "好友邀请微信好友");
                        break;
                }
            } else {
                InviteTaskUI.this.showToast(R.string.share_invite_toast_failed);
            }
        }

        @Override
        public void onShareFailed() {
            InviteTaskUI.this.showToast(R.string.share_invite_toast_failed);
        }

        // A cancel, including arg1 -1 from handleMessage, is ignored without a toast.
        @Override
        public void onShareCancelled() {
        }
    };

    private void shareInvite(final ShareItem item) {
        // Stops before any request when showNetworkUnavailableIfNeed reports no network.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        InviteMessageHelper.sendInvite(InviteCodeProvider.getInviteFriendUrl(), this.inviteLink, 0, new InviteMessageHelper.InviteCallback() {
            @Override
            public void onResult(final InviteInfo info) {
                // A null InviteInfo ends the share without notice; otherwise the dialog is posted
                // to the UI thread through Dispatcher.
                if (info == null) {
                    return;
                }
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InviteTaskUI.this.showPasteDialog(item, info);
                    }
                });
            }
        });
    }

    private void showPasteDialog(final ShareItem item, final InviteInfo info) {
        // The dialog cannot be closed by back or by outside taps, so the user must choose cancel
        // or paste.
        InviteAlertDialog.Builder builder = new InviteAlertDialog.Builder(this, false);
        builder.setMessage(info.getContent());
        builder.setNegativeButton(getString(R.string.bubble_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.common_go_paste), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The invite text goes to the clipboard before either WeChat path, so the user can
                // paste it in the app that opens.
                ClipboardHelper.setClipboardText(info.getContent());
                if (item.getPayload() instanceof WechatShare.WechatSessionShare) {
                    ((WechatShare) item.getPayload()).openApp(InviteTaskUI.this.getContext(), info.getContent());
                } else if (item.getPayload() instanceof ShareBridge.WechatTimelineCallback) {
                    ShareBridge wechatPortal = (ShareBridge) item.getPayload();
                    // For the timeline path, the shared shareContent is changed to message type 6
                    // with the fetched text, and these changes stay on it for later taps that
                    // dispatch the same object.
                    InviteTaskUI.this.shareContent.setMessageType(6);
                    InviteTaskUI.this.shareContent.setContent(info.getContent());
                    wechatPortal.dispatch(InviteTaskUI.this.shareContent, InviteTaskUI.this.shareCallback);
                }
                dialog.dismiss();
            }
        });
        InviteAlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteTaskUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invate_task);
    }

    @Override
    protected void onPreInitView() {
        // Share results delivered as message 40040005 are turned into shareCallback calls in
        // handleMessage.
        registerMessages(40040005);
    }

    @Override
    protected void onInitView() {
        // A tap anywhere on the root layout closes the screen, and the question view opens the
        // explanation popup.
        findViewById(R.id.invite_root_layout).setOnClickListener(this);
        findViewById(R.id.invite_question).setOnClickListener(this);
        this.shareGrid = (WrapHeightGridView) findViewById(R.id.third_invite_layout);
        initShareItems();
        loadInviteLink();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Share results that come back as a new intent go to the remembered copy channel; nothing
        // happens until one has been tapped.
        if (this.shareHandler != null) {
            this.shareHandler.handleShareResult(intent);
        }
    }

    private void loadInviteLink() {
        this.inviteLink = UserSettings.getInviteFriendUrl();
        // Only an empty stored link triggers shortening. The long URL is used at once, the
        // shortener runs on a common thread, and the result is saved only when it differs, so an
        // unchanged long URL is never stored and the next visit shortens again.
        if (TextUtils.isEmpty(this.inviteLink)) {
            this.inviteLink = InviteCodeProvider.getInviteFriendUrl();
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    String shortUrl = CommonWebApi.shortenUrl(InviteTaskUI.this.inviteLink);
                    if (!InviteTaskUI.this.inviteLink.equals(shortUrl)) {
                        InviteTaskUI.this.inviteLink = shortUrl;
                        InviteTaskUI.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InviteTaskUI.this.saveInviteLink();
                            }
                        });
                    }
                }
            });
        }
    }

    private void saveInviteLink() {
        UserSettings.setInviteFriendUrl(this.inviteLink);
    }

    private void initShareItems() {
        List<ShareItem> data = new ArrayList<>();
        // Only two channels are offered here; their payload types decide the path taken in
        // inviteListener.
        data.add(new ShareItem(getString(R.string.share_invite_sms), R.drawable.share_room_sms_normal, new ShareSmsTarget(this)));
        data.add(new ShareItem(getString(R.string.share_invite_copy_link), R.drawable.share_copy_link_selector, new InviteCopyShare(this)));
        this.shareAdapter = new InviteAdapter(getContext(), data);
        this.shareGrid.setAdapter(this.shareAdapter);
        // A transparent selector hides the grid's default highlight.
        this.shareGrid.setSelector(new ColorDrawable(0));
        this.shareGrid.setOnItemClickListener(this);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d(msg.toString());
        switch (msg.what) {
            case 40040005:
                // arg1 -2 means failure, -1 cancel and 0 success, with arg2 as the platform id;
                // true is returned for this code whatever arg1 is, and false for every other code.
                switch (msg.arg1) {
                    case -2:
                        this.shareCallback.onShareFailed();
                        break;
                    case -1:
                        this.shareCallback.onShareCancelled();
                        break;
                    case 0:
                        this.shareCallback.onShareResult(msg.arg2, 0, msg.obj);
                        break;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the last copy channel, if one was tapped.
        if (this.shareHandler != null) {
            this.shareHandler.onActivityResult(requestCode, resultCode, data);
        }
        if (this.qqShareHandler != null && requestCode == 10103) {
            this.qqShareHandler.handleActivityResult(requestCode, resultCode, data);
        }
        if (this.wechatShareHandler != null && requestCode == 10104) {
            this.wechatShareHandler.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_question:
                InviteExplainPopwindow popWindow = new InviteExplainPopwindow(this);
                popWindow.showAtLocation((View) findViewById(R.id.invite_root_layout), Gravity.CENTER, 0, 0);
                return;
            case R.id.invite_root_layout:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position is routed through inviteListener.
        this.inviteListener.onInvite((ShareItem) this.shareAdapter.getItem(position));
    }
}
