/*
 * Shows the note at the head of PendingQueue in a lazily inflated panel with close, report and
 * reply actions. Two room messages and onResume call refreshNotice, which peeks at the queue. It
 * either inflates and fills the panel or hides it when the queue is empty. Close and reply pop the
 * head and refresh, so the next note appears. Report leaves the note in place.
 */
package chatroom.core.presenters;

import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import chatroom.cache.model.NamedId;
import chatroom.cache.PendingQueue;
import chatroom.core.RoomNoticeUI;
import chatroom.core.RoomUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.model.TaskParams;
import common.image.AvatarOrnamentHelper;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.ReportUI;
import common.ui.SubPresenter;

import java.util.List;

public class RoomNoteSubPresenter extends SubPresenter<RoomUI> implements View.OnClickListener {
    /**
     * These views stay null until the note stub is inflated and onInflate assigns them.
     */
    private ConstraintLayout     infoLayout;
    private View                 closeButton;
    private TextView             noticeInfoText;
    private TextView             replyButton;
    private TextView             reportButton;
    private RecyclingImageView   avatarImage;

    public RoomNoteSubPresenter(RoomUI container) {
        super(container);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.add(40120098, message -> onNoticeChanged(message))
                      .add(40120209, message -> onNoticeUpdated(message)).getMessages();
    }

    private void onNoticeChanged(Message message) {
        // Refresh now only when stashMessage returns false; a true result leaves the message
        // unhandled here.
        if (!getContainer().stashMessage(message, true)) {
            refreshNotice();
        }
    }

    private void onNoticeUpdated(Message message) {
        if (!getContainer().stashMessage(message, true)) {
            refreshNotice();
        }
    }

    @Override
    protected void onInflate(ViewStub stub, View inflated) {
        super.onInflate(stub, inflated);
        // onInflate runs for every stub, so views are bound only when the note stub is the one
        // inflated.
        if (stub.getId() == R.id.stub_chat_room_note_info_layout) {
            ChatRoomManager.logRoom("加载Stub:小纸条");
            infoLayout = (ConstraintLayout) findView(R.id.chat_room_note_info_layout);
            noticeInfoText = (TextView) findView(R.id.notice_info);
            closeButton = findView(R.id.notice_info_closed);
            reportButton = (TextView) findView(R.id.notice_info_report);
            avatarImage = (RecyclingImageView) findView(R.id.chat_room_note_avatar);
            replyButton = (TextView) findView(R.id.notice_reply);

            closeButton.setOnClickListener(this);
            reportButton.setOnClickListener(this);
            replyButton.setOnClickListener(this);
        }
    }

    /**
     * 更新公告消息
     */
    private void refreshNotice() {
        NamedId messageInfo = PendingQueue.peek();
        if (messageInfo != null) { //小纸条通知
            // The stub is inflated first because the view fields are only assigned in onInflate.
            getContainer().inflateViewStub(R.id.stub_chat_room_note_info_layout);
            infoLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            // Reply is shown only when the current user is present in the room; INVISIBLE keeps
            // its layout space.
            replyButton.setVisibility(ChatRoomManager.isMemberPresent(MasterManager.getMasterId()) ? View.VISIBLE : View.INVISIBLE);
            noticeInfoText.setText(messageInfo.getName());
            AvatarOrnamentHelper.loadAvatar(messageInfo.getId(), avatarImage, ChatRoomHelper.getAvatarOptions());
        } else {
            // infoLayout is null if the stub was never inflated, and then there is nothing to
            // hide.
            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNotice();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_info_closed: {
                // Drops the current note; the refresh then shows the next one or hides the panel.
                PendingQueue.pop();
                refreshNotice();
                break;
            }
            case R.id.notice_info_report: {
                // The note's id goes into pageSize and its text into message; with an empty queue
                // the report opens with only the constructor values.
                TaskParams taskParams = new TaskParams(3);

                NamedId messageInfo = PendingQueue.peek();
                if (null != messageInfo) {
                    taskParams.pageSize = messageInfo.getId();
                    taskParams.message = messageInfo.getName();
                }
                ReportUI.start(getContainer().getActivity(), taskParams);
            }
            break;
            case R.id.notice_reply: {
                NamedId messageInfo = PendingQueue.peek();
                if (null != messageInfo) {
                    RoomNoticeUI.launch(getContainer().getActivity(), messageInfo.getId());
                }
                // The head is popped even when peek returned null, then the panel is refreshed.
                PendingQueue.pop();
                refreshNotice();
                break;
            }
        }
    }
}
