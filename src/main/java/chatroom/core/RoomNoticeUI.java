/*
 * Lets the room owner write a short notice, pick which seated members get it, and optionally tick
 * the audit box before sending it with ChatRoomRequest.sendNotification. Who receives the notice
 * is stored as a flag on the shared MemberInfo objects from the music room manager's seat list.
 * initData sets those flags from the launching user id, the seat views show them, and sendNotice
 * reads them back. Registered messages refresh the seats, close the screen, report a send result
 * or hide the keyboard. The send button and the counter follow the text through TextCountWatcher.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.adapter.NoticeSeatAdapter;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.widget.NoticeSeatView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线公告界面
 */
public class RoomNoticeUI extends BaseActivity implements View.OnClickListener {

    /**
     * This single limit drives the input filter, the bound watcher and the counter text, so
     * changing it changes all three.
     */
    private final int maxLength = 20;

    private EditText contentEdit;
    private TextView numTip;
    private GridView seatsGrid;
    private CheckBox auditCheckBox;
    private NoticeSeatView ownerSeatView;
    private TextWatcherBinder contentBinder;
    private NoticeSeatAdapter seatAdapter;
    /**
     * Id 1 hides the keyboard; the rest refresh seats, close the screen or carry the send result,
     * as the cases in handleMessage show.
     */
    private int[] messageIds = {40120005, 40120006,
            40120007, 40120008,
            40120009, 40120010,
            40120108, 40120097,
            40120211, 40120016,
            1};

    public RoomNoticeUI() {
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120005:
                // Seats are refreshed only when arg1 is 0; for the next id, 16 is also accepted.
                if (msg.arg1 == 0) {
                    refreshSeats();
                }
                break;
            case 40120006:
                if (msg.arg1 == 0 || msg.arg1 == 16) {
                    refreshSeats();
                }
                break;
            case 40120007:
            case 40120008:
            case 40120009:
            case 40120010:
                refreshSeats();
                break;
            case 40120108:
                if (msg.arg1 == 0) {
                    refreshSeats();
                }
                break;
            // This id is registered but handled with no action.
            case 40120211:
                break;
            case 40120016:
                finish();
                break;
            case 40120097:
                // A nonzero arg1 keeps the screen open with a failure toast so the text can be
                // sent again; 0 closes it.
                if (msg.arg1 != 0) {
                    showToast(R.string.chat_room_notice_send_failed_toast);
                } else {
                    finish();
                }
                break;
            case 1:
                ActivityHelper.hideSoftInput(this, contentEdit);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A userId of 0 means no member is chosen in advance, as initData shows.
     */
    public static void launch(Context context, int userId) {
        Intent intent = new Intent(context, RoomNoticeUI.class);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_chat_room_notice_dialog);
        // Views are set up before data, because initData writes to numTip and contentEdit.
        // Messages are registered only after both are done.
        initViews();
        initData();
        registerMessages(messageIds);
    }

    private void initViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.chat_room_tools_notice);
        getHeader().getRightTextView().setText(R.string.record_send);
        // Send starts disabled and is enabled by TextCountWatcher once the trimmed text is not
        // blank.
        getHeader().getRightTextView().setEnabled(false);
        contentEdit = (EditText) findViewById(R.id.content);
        numTip = (TextView) findViewById(R.id.num_tip);
        seatsGrid = (GridView) findViewById(R.id.seats_gridview);
        auditCheckBox = (CheckBox) findViewById(R.id.audit_receive_checkbox);
        ownerSeatView = (NoticeSeatView) findViewById(R.id.chat_room_note_owner_seat);
        // The adapter gets this activity's handler, so it can post messages that handleMessage
        // receives.
        seatAdapter = new NoticeSeatAdapter(this
                , getHandler(), ChatRoomHelper.getAvatarOptions());
        seatsGrid.setAdapter(seatAdapter);
        seatsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ViewHelper.disableOverScrollMode(seatsGrid);
        findViewById(R.id.layout_root).setOnClickListener(this);
        contentBinder = new TextWatcherBinder();
        contentBinder.bindInputWithCallback(contentEdit, maxLength, null, new TextCountWatcher());
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send key sends only non-blank trimmed text. Returning true for every
                // action consumes the action, so the IME's default handling never runs here.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (contentEdit.getText().toString().trim().length() > 0) {
                        sendNotice();
                    }
                }
                return true;
            }
        });
    }

    private void initData() {
        contentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});
        // The counter starts at "0/20" to match the empty field.
        numTip.setText("0/" + maxLength);
        ActivityHelper.hideSoftInput(this);
        int userId = getIntent().getIntExtra("extra_user_id", 0);
        // The flags live on shared MemberInfo objects, so every seat is reset here and earlier
        // choices never carry over. For example, with userId 7 only the seat whose user id is 7 is
        // flagged; with 0, all seats are cleared.
        if (userId != 0) {
            for (MemberInfo memberInfo : ChatRoomManagers.getMusicRoomManager().getSeats()) {
                memberInfo.setReceiveNotice(memberInfo.getUserId() == userId);
            }
        } else {
            for (MemberInfo memberInfo : ChatRoomManagers.getMusicRoomManager().getSeats()) {
                memberInfo.setReceiveNotice(false);
            }
        }
        MemberInfo owner = ChatRoomManager.getOwnerMember();
        // The separate owner seat is hidden when the current user is the owner. With no owner, it
        // stays visible.
        if (owner != null && owner.getUserId() == MasterManager.getMasterId()) {
            ownerSeatView.setVisibility(View.GONE);
        }
        refreshSeats();
    }

    private void refreshSeats() {
        // The owner seat is re-bound from ChatRoomManager on every refresh, so it follows owner
        // changes; the grid reloads through the adapter.
        ownerSeatView.bindSeat(ChatRoomManager.getOwnerMember()
                , getHandler(), ChatRoomHelper.getAvatarOptions());
        seatAdapter.reload();
    }

    @Override
    public void onClick(View v) {
        // Tapping the background only hides the keyboard.
        if (v.getId() == R.id.layout_root) {
            ActivityHelper.hideSoftInput(this, contentEdit);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Both the header button and the IME send key end here. The header button can only be
        // pressed while it is enabled by non-blank text.
        sendNotice();
    }

    private void sendNotice() {
        List<MemberInfo> members = ChatRoomManagers.getMusicRoomManager().getSeats();
        List<Integer> receiveList = new ArrayList<>();
        for (MemberInfo member : members) {
            // Null seats are skipped, and only members whose receive flag is set add their user
            // id.
            if (member != null && member.isReceiveNotice()) {
                receiveList.add(member.getUserId());
            }
        }
        // Sending is refused only when nobody is chosen and audit is unchecked. For example, no
        // flagged seats with audit checked still sends an empty list with audit flag 1.
        if (receiveList.size() == 0 && !auditCheckBox.isChecked()) {
            showToast(R.string.chat_room_notice_none_user_toast);
            return;
        }
        String content = contentEdit.getText().toString().trim();
        // The text is trimmed before sending, the same way the send button's enabled state is
        // worked out.
        ChatRoomRequest.sendNotification(receiveList, auditCheckBox.isChecked() ? 1 : 0, content);
    }

    @Override
    public void finish() {
        // Focus moves to the grid and the keyboard is hidden only while the activity is still
        // running, before super.finish.
        if (ActivityHelper.isActivityRunning(this)) {
            seatsGrid.requestFocus();
            ActivityHelper.hideSoftInput(this, contentEdit);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binder is set in initViews, so the check only matters if onCreate did not get that
        // far.
        if (contentBinder != null) {
            contentBinder.unbind(contentEdit);
        }
    }

    private class TextCountWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Send is enabled exactly when the trimmed text is not blank, so a notice made only of
            // spaces cannot be sent from the header.
            getHeader().getRightTextView().setEnabled(contentEdit.getText().toString().trim().length() > 0);
            // The counter uses MaxLengthFilter.getByteLength rather than String.length, so it
            // matches what the filter counts.
            numTip.setText(MaxLengthFilter.getByteLength(s.toString()) + "/" + maxLength);
        }
    }
}
