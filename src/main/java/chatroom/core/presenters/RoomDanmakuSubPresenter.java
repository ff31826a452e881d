/*
 * Shows incoming danmaku messages on a DanmakuView and turns a click on one into a per-user action
 * menu. Messages arrive by id through collectMessages and are queued on a RoomDanmakuDirector, at
 * the top or in normal order depending on arg1. The danmaku plugin is set up in the constructor,
 * resumed in onResume, paused in onReady and destroyed in release. The menu's @ action inserts a
 * mention span into the input box of the presenter that matches the room type, after any mentions
 * already there.
 */
package chatroom.core.presenters;

import android.app.AlertDialog;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;

import chatroom.accompanyroom.presenters.AccompanyRoomInputBoxSubpresenter;
import chatroom.core.BaseRoomUI;
import chatroom.core.adapter.RoomDanmakuDirector;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.daodao.text.TagSpan;
import chatroom.musicroom.presenter.MusicRoomInputBoxSubPresenter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.widget.danmaku.DanmakuDirector;
import common.widget.danmaku.DanmakuView;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.List;

import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.manager.MessageImageUtils;

/**
 * 弹幕展示部分
 */

public class RoomDanmakuSubPresenter extends SubPresenter<BaseRoomUI> implements DanmakuView.OnDanmakuClickListener {
    /**
     * After release this field and danmakuView are null, and getDanmakuView then returns null.
     */
    private RoomDanmakuDirector danmakuDirector;
    private DanmakuView     danmakuView;
    /**
     * Parent that onResume puts the view back into.
     */
    private ViewGroup       danmakuViewRoot;

    public RoomDanmakuSubPresenter(BaseRoomUI container) {
        super(container);
        danmakuDirector = new RoomDanmakuDirector(getContainer().getActivity());
        danmakuView = findView(R.id.danmaku_view);
        // The director is bound to the view before the plugin is set up and before clicks are
        // routed to onClick.
        danmakuView.setDanmakuDirector(danmakuDirector);

        danmakuViewRoot = findView(R.id.danmaku_view_root);
        DanmakuPlugin.initView(container.getBaseActivity(), danmakuView);
        danmakuView.setOnDanmakuClickListener(this);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.add(40120233, this::onDanmakuMessage).getMessages();
    }

    private void onDanmakuMessage(Message msg) {
        // An arg1 of 1 queues the item at the top and any other value queues it normally; msg.obj
        // must be a Message2.
        int isTop = msg.arg1;
        Message2 message = (Message2) msg.obj;

        // In a normal room items are dropped while RoomUIManager.isFlagAl() returns true; every
        // other room type always queues them.
        if (ChatRoomManager.isNormalRoom()) {
            if (!RoomUIManager.isFlagAl()) {
                addDanmakuItem(isTop == 1, message);
            }
        } else {
            addDanmakuItem(isTop == 1, message);
        }
    }

    public DanmakuView getDanmakuView() {
        return danmakuView;
    }

    public void pauseDanmaku() {
        // Clears all items instead of pausing rendering; hideDanmaku is the one that pauses.
        danmakuView.clearAll();
    }

    public void startDanmaku() {
        // 恢复弹幕渲染
        danmakuView.resumeRendering();
    }

    public void hideDanmaku() {
        // 暂停弹幕渲染
        danmakuView.pauseRendering();
    }

    public void addDanmakuItem(boolean top, Message2 msg) {
        if (top) {
            danmakuDirector.enqueueTop(msg);
        } else {
            danmakuDirector.enqueue(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is taken out of the root and then out of any other parent, because addView
        // fails on a child that already has a parent; re-adding puts it last in the root, drawn
        // above earlier children.
        danmakuViewRoot.removeView(danmakuView);
        ViewHelper.removeViewFromParent(danmakuView);
        danmakuViewRoot.addView(danmakuView);
        DanmakuPlugin.resume(danmakuView);
    }

    @Override
    protected void onReady() {
        super.onReady();
        // Pauses the plugin and drops pending expression states.
        DanmakuPlugin.pause(danmakuView);

        ChatRoomManagers.getExpressionManager().clearPendingStates();
    }

    @Override
    protected void release() {
        super.release();
        // The plugin is destroyed with the view first; the null check then runs detach and
        // clearing only while the view is still set.
        DanmakuPlugin.destory(danmakuView);
        if (danmakuView != null) {
            danmakuView.detachDirector();
            danmakuDirector = null;
            danmakuView = null;
        }
    }

    @Override
    public boolean onClick(View view, DanmakuDirector director) {
        // A null view is reported as handled, with no menu.
        if (view == null) {
            return true;
        }
        final Message2 msg = (Message2) view.getTag(R.id.tag_danmaku_item_obj);
        // A click on the current user's own message shows no menu and returns false.
        if (msg.getUserId() == MasterManager.getMasterId()) {
            return false;
        }

        List<String> items = new ArrayList<>();
        // Mask or cancel mask is picked from the sender's current mask state; kick and blacklist
        // are added only for the room owner.
        if (DaodaoMessageManager.isMasked(msg.getUserId())) {
            items.add(getContextString(R.string.chat_room_mask_cancel));
        } else {
            items.add(getContextString(R.string.chat_room_mask));
        }
        items.add(getContextString(R.string.chat_room_daodao_alt_ta));

        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            items.add(getContextString(R.string.chat_room_daodao_kick));
            items.add(getContextString(R.string.chat_room_blacklist));
        }
        items.add(getContextString(R.string.common_accuse));
        final String[] menus = items.toArray(new String[items.size()]);
        final AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getContext());
        builder.setTitle(FriendManager2.getUserNameOrDefault(msg.getUserId(), msg.getUserName()));
        builder.setItems(menus, (dialog, which) -> {
            // The choice is matched by label text rather than position, so the owner-only entries
            // don't shift the other actions.
            if (menus[which].equals(getContextString(R.string.chat_room_mask_cancel))) {
                DaodaoMessageManager.removeMasked(msg.getUserId());
            } else if (menus[which].equals(getContextString(R.string.chat_room_mask))) {
                DaodaoMessageManager.addMasked(msg.getUserId());
            } else if (menus[which].equals(getContextString(R.string.chat_room_daodao_alt_ta))) {
                insertAtMention(msg.getUserId(), msg.getUserName());
            } else if (menus[which].equals(getContextString(R.string.chat_room_daodao_kick))) {
                ChatRoomHelper.requestRoomAction(msg.getUserId());
            } else if (menus[which].equals(getContextString(R.string.chat_room_blacklist))) {
                ChatRoomHelper.showBlacklistDialog(getContainer().getBaseActivity(), msg.getUserId(), 1);
            } else if (menus[which].equals(getContextString(R.string.common_accuse))) {
                // The report text comes from TextData first, then LongTextAttachmentData, and
                // otherwise stays empty.
                String text = "";
                if (msg.getDataOf(TextData.class) != null) {
                    text = msg.getDataOf(TextData.class).getText();
                } else if (msg.getDataOf(LongTextAttachmentData.class) != null) {
                    text = msg.getDataOf(LongTextAttachmentData.class).getText();
                }
                ChatRoomHelper.reportUser(1, msg.getUserId(), msg.getUserName(), text.toString());
            }
            // The view goes back to the director after a choice; the dismiss listener below covers
            // a dialog closed without one.
            director.releaseView(view);
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(di -> director.releaseView(view));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    public void insertAtMention(final int userId, final String userName) {
        Editable editable;
        // The edit text comes from the input box presenter matching the room type; an unmatched
        // type leaves editable null and nothing is inserted.
        if (ChatRoomManager.isNormalRoom()) {
            RoomDanmakuInputBoxSubPresenter presenter = getPresenter(RoomDanmakuInputBoxSubPresenter.class);
            editable = presenter.getInputBox().getEditText().getText();
        } else if (ChatRoomManager.isPrivateRoomType()) {
            MusicRoomInputBoxSubPresenter presenter = getPresenter(MusicRoomInputBoxSubPresenter.class);
            editable = presenter.getInputBox().getEditText().getText();
        } else if (ChatRoomManager.isPublicRoom()) {
            AccompanyRoomInputBoxSubpresenter presenter = getPresenter(AccompanyRoomInputBoxSubpresenter.class);
            editable = presenter.getInputBox().getEditText().getText();
        } else {
            editable = null;
        }

        if (editable == null) {
            return;
        }

        TagSpan[] spans = MessageImageUtils.getMentionSpans(editable);
        int spanEnd = 0;
        if (spans != null) {
            for (TagSpan span : spans) {
                // A mention span's width holds the user id it names, so a user already mentioned
                // is not added again.
                if (userId == span.getWidth()) { // 判断是否已@， 就不需要插入@span
                    return;
                }
                // 计算位置
                int spStart = editable.getSpanEnd(span);
                // The insert point is the largest span end, so a new mention goes after the
                // existing ones and before typed text; with one span ending at 2, the new span is
                // inserted at index 2.
                if (spStart > spanEnd) {
                    spanEnd = spStart;
                }
            }
        }

        // 构建@span, 插入用户id和用户名， 颜色为 -8355712
        CharSequence span = MessageImageUtils.buildMentionSpan(getContainer().getActivity(), userId, userName, -8355712);
        // 插入span的文本信息
        editable.insert(spanEnd, span);
    }

    /**
     * Resolves against the container's context, so the labels built here match those the click
     * handler compares.
     */
    private String getContextString(int stringRsId) {
        return getContainer().getContext().getString(stringRsId);
    }
}
