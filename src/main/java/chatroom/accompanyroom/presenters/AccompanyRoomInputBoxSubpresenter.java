/*
 * Drives the accompany room's input box and the spread-command tip shown above it. It sends text,
 * emoji, picture and keyword-image messages as BadgeData through DaodaoMessageManager, and each
 * path chooses its own message type. Bus messages registered in collectMessages toggle the tip,
 * forward activity results and refresh the function bar. The function bar's buttons depend on the
 * user's role (owner, admin or neither) and on whether they are present as a member. A touch on
 * the container view outside the input box collapses the input.
 */
package chatroom.accompanyroom.presenters;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.accompanyroom.AccompanyRoomUI;
import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.accompanyroom.widget.AccompanyRoomInputBox;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomToolMenus;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.movie.util.MoviePlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.util.StoragePaths;
import common.widget.emoji.bean.EmojiInfo;

import java.util.List;

import message.data.AltData;
import message.data.BadgeData;
import message.data.EmojiData;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TextData2;
import message.manager.IndexedProgressListener;
import message.manager.MessageImageUtils;
import message.manager.ProgressListener;

import moment.model.TextColorSpan;

public class AccompanyRoomInputBoxSubpresenter extends SubPresenter<AccompanyRoomUI>
        implements View.OnTouchListener, AccompanyRoomInputBox.OnSendListener, ProgressListener, IndexedProgressListener {
    private AccompanyRoomInputBox inputBox;
    private RelativeLayout spreadTipsLayout;
    private TextView spreadTipsText;

    public AccompanyRoomInputBoxSubpresenter(AccompanyRoomUI container) {
        super(container);
        inputBox = (AccompanyRoomInputBox) findView(R.id.accompany_danmaku_input_box);
        spreadTipsLayout = (RelativeLayout) findView(R.id.daodao_spread_command_tips_layout);
        spreadTipsText = (TextView) findView(R.id.daodao_spread_command_tips);
        spreadTipsLayout.setOnClickListener(this::onViewClick);
        // The whole room view reports touches here so that a tap outside the input box can reset
        // it; see onTouch.
        container.getView().setOnTouchListener(this);
        inputBox.setOnSendListener(this);
        // The same object handles image sends (onProgress) and keyword-image sends
        // (onProgressDetail).
        inputBox.setOnSendImageListener(this);
        inputBox.setOnKeywordsImageSendListener(this);
    }

    /**
     * A tap on the tip hides it and copies its text into the edit box with the cursor at the end.
     * The tip text is then cleared, so the same tip cannot be pasted again.
     */
    private void onViewClick(View v) {
        spreadTipsLayout.setVisibility(View.GONE);
        CharSequence spreadText = spreadTipsText.getText();
        String content = spreadText.toString();
        if (!"".equals(content)) {
            inputBox.getEditText().setText(content);
            inputBox.getEditText().setSelection(content.length());
            spreadTipsText.setText("");
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder
                .add(40120271, this::onFunctionBarRefresh)
                .add(40120223, this::onShowInputRequest)
                .add(40120323, this::onSpreadTipsReceived)
                .add(40120321, this::onHideSpreadTips)
                .add(40120005, this::onDaodaoStateChanged)
                .add(40120065, this::onActivityResultMessage)
                .add(40120297, this::onManagerChanged)
                .getMessages();
    }

    private void onFunctionBarRefresh(Message msg) {
        updateFunctionBar();
        inputBox.resetFunctionBar();
    }

    private void onShowInputRequest(Message msg) {
        inputBox.showInput();
    }

    private void onSpreadTipsReceived(Message msg) {
        // The cast requires the hosting activity to be an AccompanyRoomFrameworkUI, and tips
        // arriving while it is not on the room page are dropped.
        if (((AccompanyRoomFrameworkUI) getContainer().getActivity()).isRoomPage()) {
            String spreadCommandTip = (String) msg.obj;
            if (!"".equals(spreadCommandTip)) {
                // The input panel is closed first and the tip shown 1000 ms later; an empty string
                // hides the tip instead.
                closeInput();
                getHandler().postDelayed(() -> showSpreadTips(spreadCommandTip), 1000L);
            } else
                spreadTipsLayout.setVisibility(View.GONE);
        }
    }

    private void showSpreadTips(String spreadCommandTip) {
        spreadTipsLayout.setVisibility(View.VISIBLE);
        spreadTipsText.setText(spreadCommandTip);
    }

    private void onHideSpreadTips(Message msg) {
        spreadTipsLayout.setVisibility(View.GONE);
        spreadTipsText.setText("");
    }

    private void onDaodaoStateChanged(Message msg) {
        // The play and pause buttons only change while a movie playback is active. The function
        // bar is refreshed in either case.
        if (MoviePlaylistManager.getInstance().hasActivePlayback()) {
            if (MoviePlaylistManager.getInstance().isPlayerPlaying()) {
                inputBox.getFunctionBar().showPauseButton();
            } else {
                inputBox.getFunctionBar().showPlayButton();
            }
        }
        updateFunctionBar();
    }

    private void onActivityResultMessage(Message msg) {
        // arg1 and arg2 are passed on as the request and result codes, and obj as the Intent.
        inputBox.handleActivityResult(msg.arg1, msg.arg2, (Intent) msg.obj);
    }

    private void onManagerChanged(Message msg) {
        // The toast appears only when the current user is now an admin and arg1 is 0. The seat
        // view and function bar are refreshed in every case.
        if (ChatRoomManager.isAdmin(MasterManager.getMasterId()) && msg.arg1 == 0) {
            showToast(R.string.chat_room_daodao_become_room_manager);
        }
        getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshAudienceSeat();
        getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().updateAuditors(AccompanyRoomManager.getOrderList());
        updateFunctionBar();
    }

    public AccompanyRoomInputBox getInputBox() {
        return inputBox;
    }

    /**
     * Also used by onTouch; it hides the spread tip and clears its text together with the keyword
     * reset.
     */
    public void resetInput() {
        inputBox.onKeywordSent();
        spreadTipsLayout.setVisibility(View.GONE);
        spreadTipsText.setText("");
    }

    private void closeInput() {
        inputBox.closeInputPanel();
    }

    public void expandFunctionBar() {
        inputBox.getFunctionBar().expand();
    }

    public void collapseFunctionBar() {
        inputBox.getFunctionBar().collapse();
    }

    /**
     * Non-members always get the minimal buttons plus the music entry. Present owners and admins
     * get the main set, and other present users get the secondary set.
     */
    public void updateFunctionBar() {
        if (!ChatRoomManager.isOwner(MasterManager.getMasterId()) && !ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            if (!ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
                inputBox.getFunctionBar().setVisibleButtons(RoomToolMenus.getMinimalViewIds());
                inputBox.getFunctionBar().showMusicEntry();
            } else {
                inputBox.getFunctionBar().setVisibleButtons(RoomToolMenus.getSecondaryViewIds());
                // For a present ordinary member, a playing music room hides the music entry and
                // resets the manager's playing flag to false.
                if (ChatRoomManagers.getMusicRoomManager().isPlaying()) {
                    inputBox.getFunctionBar().hideMusicEntry();
                    ChatRoomManagers.getMusicRoomManager().setPlaying(false);
                }
            }
        } else {
            if (!ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
                inputBox.getFunctionBar().setVisibleButtons(RoomToolMenus.getMinimalViewIds());
                inputBox.getFunctionBar().showMusicEntry();
            } else {
                inputBox.getFunctionBar().setVisibleButtons(RoomToolMenus.getMainViewIds());
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is checked; when the box is not visible on screen, getGlobalVisibleRect
        // returns false and nothing is reset.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            if (inputBox.getGlobalVisibleRect(rect)) {
                if (!rect.contains((int) event.getX(), (int) event.getY())) {
                    resetInput();
                }
            }
        }
        // Returns false so the touch is never consumed and keeps reaching other handlers.
        return false;
    }

    @Override
    public void onSendText(CharSequence text) {
        // When the send limit is hit the method returns before anything is read, so the typed text
        // stays in the box.
        if (DaodaoMessageManager.checkSendLimit()) {
            return;
        }
        // The text argument is not used; content and mention spans are read from the edit box's
        // Editable.
        Editable editable = inputBox.getEditText().getText();
        AltData msgData = new AltData();
        TextColorSpan[] list = editable.getSpans(0, editable.length(), TextColorSpan.class);
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                TextColorSpan item = list[i];
                // Only spans with a non-zero type id that are highlighted become mention items of
                // type 1; the AltData is attached even when it has no items.
                if (item.getTypeId() != 0 && item.isHighlighted()) {
                    AltData.AltItem item2 = new AltData.AltItem();
                    item2.attachId = item.getTypeId();
                    item2.name = item.getLabel();
                    item2.altType = 1;
                    msgData.addItem(item2);
                }
            }
        }
        // Line breaks are removed before the emptiness check, so input made only of newlines and
        // spaces counts as empty and keeps the box unchanged.
        String content = MessageImageUtils.removeLineBreaks(editable.subSequence(0, editable.length()).toString());
        if (TextUtils.isEmpty(content.trim())) {
            showToast(R.string.message_toast_content_empty);
            return;
        } else {
            inputBox.getEditText().setText("");
        }

        // Content is cut to its first 70 characters, for example an 85-character message sends
        // characters 0 to 69.
        if (content.length() > 70) {
            content = content.substring(0, 70);
        }

        BadgeData message = new BadgeData();
        // Type 0 text messages carry the TextData first and the mention AltData second.
        message.setMsgType(0);
        message.addData(new TextData(content));
        message.addData(msgData);
        DaodaoMessageManager.sendMessage(message);
    }

    /**
     * 检测昵称是否合法
     */
    public boolean checkNameLegal() {
        // The toast is shown here, so callers only need to return when this is false.
        boolean check = MasterManager.getMaster().isNameIsLegal();
        if (!check) {
            showToast(R.string.common_username_illegal);
        }
        return check;
    }

    @Override
    public void onEmojiSelected(EmojiInfo emojiInfo) {
        // The name check runs before the send-limit check, and the room bar is shown again only
        // after a successful send.
        if (!checkNameLegal()) return;
        if (DaodaoMessageManager.checkSendLimit()) {
            return;
        }
        BadgeData data = new BadgeData();
        data.setMsgType(4);
        EmojiData emojiData = new EmojiData();
        emojiData.setEmojiId(emojiInfo.getPack());
        emojiData.setEmojiCount(emojiInfo.getId());

        data.addData(emojiData);
        DaodaoMessageManager.sendMessage(data);

        inputBox.showRoomBar();
    }

    /**
     * 发送图片的回调，GIF 直接复制发送，其他图片压缩后发送
     */
    @Override
    public void onProgress(String filePath, int thumbResId) {
        if (!checkNameLegal()) return;
        if (ImageUtil.isGif(filePath)) {
            // The copy is named after the current time in milliseconds and placed in the daodao
            // pictures directory; the existence check catches a copy that failed.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String path = StoragePaths.getDaodaoPicsPath() + "/" + timestamp;
            StorageUtil.copy(filePath, path);
            if (StorageUtil.isExists(path)) {
                BadgeData message = new BadgeData();
                message.setMsgType(27);
                // GIFs go out as message type 27 with attachment type 8, and an aspect percent
                // computed from the copied file.
                PictureAttachmentData pictureData = new PictureAttachmentData(8);
                pictureData.setPictureType(MessageImageUtils.getImageAspectPercent(path));
                pictureData.setFileName(timestamp);
                pictureData.setLocalPath(path);
                message.addData(pictureData);
                DaodaoMessageManager.sendMessage(message);
            } else {
                showToast(R.string.message_decode_failed);
            }
        } else {
            // The compressor reports a thumbnail id and the compressed path to sendVoice, which
            // builds the picture message.
            MessageImageUtils.compressPhoto(filePath, (thumbId, thumbPath) -> {
                sendVoice(thumbId, thumbPath);
            });
        }
    }

    /**
     * An empty compressed path means compression failed and shows a decode-failure toast.
     * Otherwise the file is copied to "<thumbId>_L", the temporary compressed file is deleted, and
     * a thumbnail is saved under the bare thumbId.
     */
    private void sendVoice(String thumbId, String compressPath) {
        if (!TextUtils.isEmpty(compressPath)) {
            String newFilePath = StoragePaths.getDaodaoPicsPath() + "/" + thumbId + "_L";
            StorageUtil.copy(compressPath, newFilePath);
            StorageUtil.deleteFile(compressPath);
            String thumbFile = StoragePaths.getDaodaoPicsPath() + "/" + thumbId;
            // The value returned by saveThumbnail is stored as the picture type, and the local
            // path points at the thumbnail rather than the large copy.
            int w = MessageImageUtils.saveThumbnail(newFilePath, thumbFile);
            BadgeData message = new BadgeData();
            message.setMsgType(2);
            PictureAttachmentData pictureData = new PictureAttachmentData(2);
            pictureData.setPictureType(w);
            pictureData.setLocalPath(thumbFile);
            pictureData.setFileName(thumbId);
            message.addData(pictureData);
            DaodaoMessageManager.sendMessage(message);
        } else {
            showToast(R.string.message_decode_failed);
        }
    }

    @Override
    public void onProgressDetail(String word, int thumbId, int bgThumbId) {
        // Keyword images are message type 29, carrying the plain word and then a TextData2 with
        // the word and both thumbnail ids. Unlike the other send paths, this one does no name or
        // send-limit check.
        BadgeData message = new BadgeData();
        message.addData(new TextData(word));
        message.setMsgType(29);
        message.addData(new TextData2(word, thumbId, bgThumbId));
        DaodaoMessageManager.sendMessage(message);
        inputBox.onKeywordSent();
    }
}
