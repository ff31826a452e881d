/*
 * Runs the room's danmaku input box and the spread-tips strip above it. Room messages routed
 * through collectMessages update the function bar, the tips and the keyboard, and onSend turns the
 * edit text into a message. Mention spans at the front of the edit text become alt items, and only
 * the text after the last mention is sent as the message body. refreshFunctionBarForRole picks the
 * tool ids the bar shows from the current user's role, and runs on room entry and on manager
 * changes. RoomDanmakuSubPresenter reaches the box through getInputBox.
 */
package chatroom.core.presenters;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import cn.velmeria.lmkit.ui.ActivityHelper;
import chatroom.core.RoomUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomToolMenus;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.core.widget.DanmakuInputBox;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.daodao.text.TagSpan;
import chatroom.movie.util.MoviePlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.danmaku.DanmakuPlugin;

import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

import message.data.AltData;
import message.data.BadgeData;
import message.data.TextData;
import message.manager.MessageImageUtils;

public class RoomDanmakuInputBoxSubPresenter extends SubPresenter<RoomUI> implements DanmakuInputBox.OnSendListener {
    /**
     * Looked up once in the constructor and not reassigned in this class; every handler and the
     * send path act on this one box.
     */
    private DanmakuInputBox inputBox;

    /**
     * The tips text and its layout are kept in step: each hiding path that also clears the text
     * leaves nothing for a later click to copy into the box.
     */
    private TextView       spreadTipsText;
    private RelativeLayout spreadTipsLayout;

    public RoomDanmakuInputBoxSubPresenter(RoomUI container) {
        super(container);
        inputBox = findView(R.id.danmaku_input_box);
        // Registering this presenter means onSend below receives the box's send events.
        inputBox.setOnSendListener(this);

        spreadTipsLayout = findView(R.id.daodao_spread_command_tips_layout);
        spreadTipsText = findView(R.id.daodao_spread_command_tips);

        spreadTipsLayout.setOnClickListener((v) -> onViewClick(v));

        // Speaker-order state is subscribed only when the current user's id already holds a seat;
        // otherwise the subscription is turned off.
        if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
            ChatRoomRequest.setSubsSpeakerOrderState(true);
        } else {
            ChatRoomRequest.setSubsSpeakerOrderState(false);
        }
    }

    /**
     * The layout is hidden first. When the tips held text, that text goes into the edit box with
     * the cursor at its end and the tips are cleared, so a second click has nothing to copy; empty
     * tips are only hidden.
     */
    private void onViewClick(View view) {
        spreadTipsLayout.setVisibility(View.GONE);
        String content = spreadTipsText.getText().toString();
        if (!"".equals(content)) {
            inputBox.getEditText().setText(content);
            inputBox.getEditText().setSelection(content.length());
            spreadTipsText.setText("");
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // The builder pairs each message id with the handler that runs when that id arrives.
        return builder.add(40120223, this::onHideInputMessage)
                .add(40120222, this::onDanmakuSwitchMessage)
                .add(40120263, this::onRoomEnterMessage)
                .add(40120071, this::onFunctionBarResetMessage)
                .add(40120046, this::onFunctionBarClearMessage)
                .add(40120296, this::onFunctionBarUpdateMessage)
                .add(40120204, this::onMasterChangedMessage)
                .add(40120258, this::onMovieStateMessage)
                .add(40120005, this::onMovieStateChangedMessage)
                .add(40120013, this::onInputRefreshMessage)
                .add(40120072, this::onInputRefreshAltMessage)
                .add(40120297, this::onRoomManagerMessage)
                .add(40120323, this::onSpreadTipsMessage)
                .add(40120321, this::onSpreadTipsHideMessage)
                .getMessages();
    }

    private void onHideInputMessage(Message msg) {
        dismissInputBox();
    }

    private void onDanmakuSwitchMessage(Message msg) {
        // The danmaku view belongs to RoomDanmakuSubPresenter, which must be present in the
        // container; after the toggle, reloadInputBox brings the box and its bar in line with the
        // new state.
        DanmakuPlugin.switchDanmakuTemp(getContainer().getSubPresenter(RoomDanmakuSubPresenter.class).getDanmakuView());
        reloadInputBox();
    }

    private void onRoomEnterMessage(Message msg) {
        // The work below runs only when stashMessage returns false; when it returns true this
        // handler does nothing more.
        if (!getContainer().stashMessage(msg, true)) {
            RoomTitleViewModel viewModel = getContainer().getViewModel(RoomTitleViewModel.class);
            viewModel.updateWarningTitle(getContainer().getActivity(), ChatRoomManager.getRoomInfo());

            inputBox.getFunctionBar().updateLineUpCountState();

            refreshFunctionBarForRole();
        }
    }

    private void onFunctionBarResetMessage(Message msg) {
        // Only an arg1 of 0 resets the bar; any other value is ignored.
        if (msg.arg1 == 0) {
            inputBox.getFunctionBar().resetState();
        }
    }

    private void onFunctionBarClearMessage(Message msg) {
        hideFunctionBarEditing();
    }

    private void onFunctionBarUpdateMessage(Message msg) {
        // arg1 carries the line-up count to show.
        inputBox.getFunctionBar().showLineUpCount(msg.arg1);
    }

    private void onMasterChangedMessage(Message msg) {
        // Acts only when arg1 is the current user's id; arg2 is passed to getDeleteMemberTip to
        // get the online status text.
        if (msg.arg1 == MasterManager.getMasterId()) {
            inputBox.getFunctionBar().onPause();
            getContainer().setOnlineStatus(ChatRoomManager.getDeleteMemberTip(msg.arg2));
        }
    }

    private void onMovieStateMessage(Message msg) {
        // Unlike onMovieStateChangedMessage, this handler pauses the function bar first; with no
        // active playback that pause is all it does.
        inputBox.getFunctionBar().onPause();
        if (MoviePlaylistManager.getInstance().hasActivePlayback()) {
            if (MoviePlaylistManager.getInstance().isPlayerPlaying()) {
                inputBox.getFunctionBar().startMuteAnimIfNeeded(false);
            } else {
                inputBox.getFunctionBar().stopMuteVideoTipsAnim();
            }
        }
    }

    private void onMovieStateChangedMessage(Message msg) {
        // A playing player starts the mute animation, a non-playing one stops the tips animation,
        // and no active playback leaves both untouched.
        if (MoviePlaylistManager.getInstance().hasActivePlayback()) {
            if (MoviePlaylistManager.getInstance().isPlayerPlaying()) {
                inputBox.getFunctionBar().startMuteAnimIfNeeded(false);
            } else {
                inputBox.getFunctionBar().stopMuteVideoTipsAnim();
            }
        }
    }

    private void onInputRefreshMessage(Message msg) {
        if (!getContainer().stashMessage(msg, true)) {
            hideFunctionBarPanel();
        }
    }

    private void onInputRefreshAltMessage(Message msg) {
        if (!getContainer().stashMessage(msg, true)) {
            hideFunctionBarPanel();
        }
    }

    private void onRoomManagerMessage(Message msg) {
        // The toast needs both an admin current user and an arg1 of 0, while seat data and the
        // function bar are refreshed for every message.
        if (ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            if (msg.arg1 == 0) {
                showToast(R.string.chat_room_daodao_become_room_manager);
            }
        }

        RoomSeatSubPresenter seatPresenter = getPresenter(RoomSeatSubPresenter.class);
        seatPresenter.getSeatLayout().refreshAllSeatData();

        refreshFunctionBarForRole();
    }

    private void onSpreadTipsMessage(Message msg) {
        // Nothing happens while the activity is not running, so no tips are posted to a screen
        // that is gone.
        if (ActivityHelper.isActivityRunning(getContainer().getActivity())) {
            // msg.obj is cast to String, so any other object type throws ClassCastException.
            String content = (String) msg.obj;
            if (!"".equals(content)) {
                // The input box is brought up first and the tips are shown 1000 ms later, on
                // handler2. An empty string hides the tips instead.
                dismissInputBox();
                getHandler().postDelayed(() -> showSpreadTips(content), 1000);
            } else {
                spreadTipsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showSpreadTips(String tips) {
        spreadTipsLayout.setVisibility(View.VISIBLE);
        spreadTipsText.setText(tips);
    }

    private void onSpreadTipsHideMessage(Message msg) {
        spreadTipsLayout.setVisibility(View.GONE);
        spreadTipsText.setText("");
    }

    public DanmakuInputBox getInputBox() {
        return inputBox;
    }

    /**
     * Restores the room function bar, then hides and clears the tips so a stale tip can't be
     * clicked into the box later.
     */
    public void resetInputBox() {
        inputBox.restoreRoomFunctionBar();
        spreadTipsLayout.setVisibility(View.GONE);
        spreadTipsText.setText("");
    }

    /**
     * The role checks run in order, so owner or admin is decided before presence; a user who is
     * none of owner, admin or present gets the layout ids.
     */
    public void refreshFunctionBarForRole() {
        UserSettings.isOpenAudioMix();
        if (ChatRoomManager.isOwner(MasterManager.getMasterId()) || ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            inputBox.getFunctionBar().updateVisibility(RoomToolMenus.getMainViewIds());
        } else if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            inputBox.getFunctionBar().updateVisibility(RoomToolMenus.getSecondaryViewIds());
        } else {
            inputBox.getFunctionBar().updateVisibility(RoomToolMenus.getLayoutViewIds());
        }
    }

    /**
     * Both the box and its function bar are updated, so their danmaku state stays in step.
     */
    public void reloadInputBox() {
        inputBox.updateDanmakuState();
        inputBox.getFunctionBar().updateDanmakuState();
    }

    /**
     * 弹出输入界面
     */
    public void dismissInputBox() {
        // Shows the box's keyboard; onSpreadTipsMessage calls this before posting the delayed
        // tips.
        inputBox.showKeyboard();
    }

    /**
     * 隐藏功能面板
     */
    public void hideFunctionBarPanel() {
        inputBox.getFunctionBar().onPause();
    }

    /**
     * 重置房间输入状态
     */
    public void resetInputState() {
        // The panel is paused first, then the danmaku state of box and bar is reloaded.
        hideFunctionBarPanel();
        reloadInputBox();
    }

    /**
     * 隐藏功能栏编辑框
     */
    public void hideFunctionBarEditing() {
        inputBox.getFunctionBar().onPause();
    }

    /**
     * 显示工具栏按钮
     */
    public void showFunctionBarTools() {
        inputBox.getFunctionBar().showTools();
    }

    @Override
    public void onSend(CharSequence content) {
        // When the limit check returns true, nothing is read or cleared, so the typed text stays
        // in the box.
        if (DaodaoMessageManager.checkSendLimit()) {
            return;
        }

        Editable editable = inputBox.getEditText().getText();
        // The mention spans decide both the alt items and where the message body starts.
        TagSpan[] spans = MessageImageUtils.getMentionSpans(editable);
        AltData altData = new AltData();
        int spanEnd = 0;
        if (spans != null) {
            for (TagSpan span : spans) {
                // ALT 信息
                if (span.getWidth() != 0) {
                    // A span's width is used as the attach id; spans with width 0 add no alt item
                    // but still move spanEnd.
                    AltData.AltItem item = new AltData.AltItem();
                    item.attachId = span.getWidth();
                    item.name = span.getText();
                    altData.addItem(item);
                }

                // 计算文字起始位置
                int spStart = editable.getSpanEnd(span);
                // spanEnd ends as the largest span end, where the body starts; e.g. in "@Ann hi"
                // with one span over 0..4, spanEnd is 4 and the body is " hi".
                if (spStart > spanEnd) {
                    spanEnd = spStart;
                }
            }
        }

        String text = editable.subSequence(spanEnd, editable.length()).toString();
        text = MessageImageUtils.removeLineBreaks(text);
        // Text that is empty or only spaces after line breaks are removed shows a toast and
        // returns before the box is changed.
        if (TextUtils.isEmpty(text.trim())) {
            AppUtils.showToast(R.string.message_toast_content_empty);
            return;
        }
        // With mentions present only the body after them is deleted, so the mention tags stay in
        // the box for the next message; with none the whole box is cleared.
        if (spanEnd > 0) {
            editable.delete(spanEnd, editable.length());
        } else {
            inputBox.getEditText().setText("");
        }

        BadgeData badgeData = new BadgeData();
        // Type 0 is set, and the text part is added before the alt part.
        badgeData.setMsgType(0);

        // The text is trimmed before it is sent. A message of only spaces is stopped by the
        // emptiness check above and never reaches here.
        TextData textData = new TextData(text.trim());
        badgeData.addData(textData);

        // altData is added even when no span produced an item.
        badgeData.addData(altData);

        DaodaoMessageManager.sendMessage(badgeData);
    }
}
