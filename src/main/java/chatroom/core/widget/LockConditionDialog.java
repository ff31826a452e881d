/*
 * Shows a bottom-anchored list of seat-lock options for one room. Picking an entry unlocks the
 * seat, sends a lock built by the music room manager, or opens an ID or password dialog whose
 * result is then sent as a lock. Every request uses the roomId given at construction. The dialog
 * also registers two message codes in onCreate: the first carries a friend list whose first entry
 * becomes an ONLY_FRIEND lock, and both codes close the dialog. After any list click the dialog
 * cancels itself, while an input dialog it opened stays up and reports back through its listener.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.adapter.LockConditionAdapter;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.lock.LockEntry;
import chatroom.core.model.lock.PasswordValueLock;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.model.lock.SpecifiedIdLock;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.ui.BaseCustomDialog;

import java.util.List;

/**
 * 麦位锁定弹窗
 */
public class LockConditionDialog extends BaseCustomDialog implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LockConditionAdapter lockAdapter;
    private int roomId;

    public LockConditionDialog(Context context, int roomId, List<LockEntry> data) {
        super(context, R.style.NoDimDialogStyle);
        setContentView(cn.jiubanapp.android.R.layout.dialog_lock_condition);
        // The dialog is docked at the bottom and stretched to full width, and its height follows
        // the list.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        this.roomId = roomId;

        listView = findViewById(cn.jiubanapp.android.R.id.list_view);
        lockAdapter = new LockConditionAdapter(context, data);
        listView.setAdapter(lockAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Message codes registered in onCreate; handleMessage has a case for each of them.
     */
    private int[] lockOptions = {40060029, 40120016};

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 40060029:
                // The payload must be a List whose first element is a Friend. An empty or non-list
                // payload sends nothing, but the dialog is still cancelled.
                if (msg.obj instanceof List) {
                    List friends = (List) msg.obj;

                    if (!friends.isEmpty()) {
                        Friend friend = (Friend) friends.get(0);

                        // Locks the seat to that friend's user id, with no password.
                        SeatLock lock = ChatRoomManagers.getMusicRoomManager().createSeatLock(SeatLock.LockType.ONLY_FRIEND.getCode(), friend.getUserId(), null);

                        sendLockCondition(lock);
                    }
                }
                cancel();
                break;
            case 40120016:
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerMessages(lockOptions);
    }

    @Override
    protected void prepareLayout() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry skips every request, but the dialog is still cancelled below.
        LockEntry entry = (LockEntry) lockAdapter.getItem(position);
        if (entry != null) {
            SeatLock.LockType lockType = entry.getLockType();
            if (lockType == SeatLock.LockType.UNLOCK) { // 取消锁座
                ChatRoomRequest.unlockSeat(roomId);      // 解锁
            } else if (lockType == SeatLock.LockType.ALL_FRIENDS) { // 所有亲友不需要选人，构造锁对象后发送到服
                sendLockCondition(ChatRoomManagers.getMusicRoomManager().createSeatLock(lockType.getCode(), -1, null));
            } else if (lockType == SeatLock.LockType.SPECIFIED_ID) {
                showIdInput();
            } else if (lockType == SeatLock.LockType.USE_PASSWORD) {
                // Mode 0 shows the set-password hint in PasswordInputDialog, and mode 1 shows the
                // change-password hint.
                showPasswordInput(0);
            } else if (lockType == SeatLock.LockType.CHANGE_PASSWORD) {
                showPasswordInput(1);
            } else {
                // Every other lock type is sent directly, with -1 for the user id and no password.
                sendLockCondition(ChatRoomManagers.getMusicRoomManager().createSeatLock(lockType.getCode(), -1, null));
            }
        }
        // Runs after any sub-dialog has been shown, so only this list closes and the input dialog
        // stays open.
        cancel();
    }

    private void showIdInput() {
        // Prefilled with the value of the room's current SpecifiedIdLock if it has one; otherwise
        // the field starts empty.
        String specifiedId = "";
        SeatLock lock = ChatRoomManagers.getMusicRoomManager().getSeatLock(roomId);
        if (lock != null && lock instanceof SpecifiedIdLock) {
            Integer value = ((SpecifiedIdLock) lock).getValue();
            if (value != null) {
                specifiedId = value.toString();
            }
        }
        IdInputDialog dialog = new IdInputDialog(getContext(), specifiedId);
        dialog.setListener(new IdInputDialog.OnIdInputListener() {
            @Override
            public void onIdInput(String specifiedId) {
                try {
                    // IdInputDialog only passes seven-character strings, so a numeric one such as
                    // "1234567" always fits in an int.
                    int id = Integer.valueOf(specifiedId);
                    sendLockCondition(ChatRoomManagers.getMusicRoomManager().createSeatLock(SeatLock.LockType.SPECIFIED_ID.getCode(), id, null));
                } catch (NumberFormatException e) {
                    // 非法ID，忽略
                }
            }
        });
        dialog.show();
        // Focus and the keyboard are requested after show, so the field is on screen to receive
        // them.
        ActivityHelper.showSoftInput(getContext(), dialog.getInputEdit());
    }

    private void showPasswordInput(int mode) {
        // Prefilled with the current PasswordValueLock's value as a string, or left empty when the
        // room has another kind of lock or none.
        String password = "";
        SeatLock lock = ChatRoomManagers.getMusicRoomManager().getSeatLock(roomId);
        if (lock != null && lock instanceof PasswordValueLock) {
            Object value = ((PasswordValueLock) lock).getValue();
            if (value != null) {
                password = value.toString();
            }
        }
        PasswordInputDialog dialog = new PasswordInputDialog(getContext(), password, mode);
        dialog.setListener(new PasswordInputDialog.OnPasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                try {
                    String pwd = String.valueOf(password);
                    // The lock carries the entered password and -1 for the user id.
                    sendLockCondition(ChatRoomManagers.getMusicRoomManager().createSeatLock(SeatLock.LockType.USE_PASSWORD.getCode(), -1, pwd));
                } catch (NumberFormatException e) {
                }
            }
        });
        dialog.show();
        ActivityHelper.showSoftInput(getContext(), dialog.getInputEdit());
    }

    private void sendLockCondition(SeatLock lock) {
        // Every lock built in this dialog is sent for the room given at construction.
        ChatRoomRequest.lockSeat(lock, roomId);
    }
}
