/*
 * Bottom-anchored dialog with four entry-limit rows (all, password, friend, invite) for the
 * current chat room. The constructor reads the room from ChatRoomManager, copies its limit type
 * into limitType and highlights the matching row through updateSelection. onClick compares the
 * chosen type with limitType and sends ChatRoomRequest.setEnterLimit only when the two differ. The
 * password row goes through a CreatePwdDialog whose callback hashes the input, and the invite row
 * hands off to InviteController. Every click closes the dialog, and message 40120016, registered
 * in prepareLayout, also closes it.
 */
package chatroom.core.widget;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;
import chatroom.invite.InviteController;

import api.cpp.request.ChatRoomRequest;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.MD5Util;

import common.ui.BaseActivity;
import common.ui.BaseCustomDialog;

public class LimitDialog extends BaseCustomDialog implements View.OnClickListener {

    private BaseActivity activity;
    /**
     * Message codes registered in prepareLayout; handleMessage acts on this single code by
     * dismissing.
     */
    private int[] messageCodes = {40120016};
    private TextView allText;
    private TextView passwordText;
    private TextView friendText;
    private TextView inviteText;
    private ImageView passwordIcon;
    private ImageView friendIcon;
    private ImageView inviteIcon;
    private RoomInfo2 room;
    /**
     * Current entry-limit code as used by onClick and updateSelection: 0 all, 1 password, 3
     * friend, 4 invite; 2 is handled by updateSelection with no row selected.
     */
    private int limitType = 0;
    /**
     * True when the signed-in user (MasterManager.getMasterId) owns the room; it gates the
     * password row.
     */
    private boolean isOwner;

    public LimitDialog(BaseActivity activity) {
        super(activity, R.style.DimDialogStyle);
        setContentView(R.layout.ui_chat_room_limit);
        // Bottom gravity plus MATCH_PARENT width makes the dialog a full-width sheet; the edited
        // attributes take effect only once written back with setAttributes.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        this.activity = activity;
        this.room = ChatRoomManager.getRoomInfo();
        // With no valid room the dialog posts 40120033 and returns before any view lookup or
        // listener setup, so the view fields stay null and updateSelection does not run.
        if (room == null || !room.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }
        isOwner = room.getOwnerId() == MasterManager.getMasterId();
        allText = (TextView) findViewById(R.id.limit_text_all);
        passwordText = (TextView) findViewById(R.id.limit_text_password);
        friendText = (TextView) findViewById(R.id.limit_text_friend);
        inviteText = (TextView) findViewById(R.id.limit_text_invite);
        passwordIcon = (ImageView) findViewById(R.id.limit_password_unlock_image);
        friendIcon = (ImageView) findViewById(R.id.limit_friend_unlock_image);
        inviteIcon = (ImageView) findViewById(R.id.limit_invite_image);
        allText.setOnClickListener(this);
        passwordText.setOnClickListener(this);
        friendText.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        // 设置下，房间当前限制类型
        limitType = room.getLimitType();
        // Highlights the row for the room's stored type before the user sees the dialog.
        updateSelection();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                dismiss();
                break;
        }
    }

    @Override
    protected void prepareLayout() {
        registerMessages(messageCodes);
    }

    @Override
    public void onClick(View view) {
        // Each branch skips the request when the chosen type equals limitType, so re-tapping the
        // current row only closes the dialog; e.g. with limitType 3, tapping friend sends nothing.
        switch (view.getId()) {
            case R.id.limit_text_all:
                if (limitType != 0) {
                    limitType = 0;
                    ChatRoomRequest.setEnterLimit(limitType, "");
                }
                break;
            case R.id.limit_text_password:
                onPasswordClicked();
                break;
            case R.id.limit_text_friend:
                if (limitType != 3) {
                    limitType = 3;
                    ChatRoomRequest.setEnterLimit(limitType, "");
                }
                break;
            case R.id.limit_text_invite:
                // The invite row leaves limitType unchanged and opens InviteController with type
                // 4, the room id narrowed to int, and the room's pcms address and port; when
                // limitType is already 4, the else branch passes that same value.
                if (limitType != 4) {
                    InviteController.launchRoomInvite(activity, 4, (int) room.getRoomId(),
                            room.getPcmsAddress(), room.getPcmsPort());
                } else {
                    InviteController.launchRoomInvite(activity, limitType, (int) room.getRoomId(),
                            room.getPcmsAddress(), room.getPcmsPort());
                }
                break;
        }
        // Runs after every branch, including the password row, so CreatePwdDialog outlives this
        // dialog and its callback still updates limitType on this instance.
        dismiss();
    }

    /**
     * Maps limitType to view state by selecting the matching text row and showing only its icon.
     * Type 2 deselects every row and hides every icon, and any other value leaves the views as
     * they are.
     */
    private void updateSelection() {
        switch (limitType) {
            case 0:
                passwordText.setSelected(false);
                friendText.setSelected(false);
                inviteText.setSelected(false);
                allText.setSelected(true);
                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                break;
            case 1:
                allText.setSelected(false);
                inviteText.setSelected(false);
                friendText.setSelected(false);
                passwordText.setSelected(true);
                passwordIcon.setVisibility(View.VISIBLE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                break;
            case 2:
                allText.setSelected(false);
                passwordText.setSelected(false);
                friendText.setSelected(false);
                inviteText.setSelected(false);
                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                break;
            case 3:
                allText.setSelected(false);
                passwordText.setSelected(false);
                inviteText.setSelected(false);
                friendText.setSelected(true);
                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.VISIBLE);
                inviteIcon.setVisibility(View.GONE);
                break;
            case 4:
                allText.setSelected(false);
                passwordText.setSelected(false);
                friendText.setSelected(false);
                inviteText.setSelected(true);
                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onPasswordClicked() {
        // Non-owners get no password dialog, but onClick still dismisses this one.
        if (!isOwner) return;
        CreatePwdDialog createDialog = new CreatePwdDialog(getContext());
        createDialog.setOnPasswordListener(new CreatePwdDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                // Only the MD5 hash of the entered password is sent, with type 1. The waiting
                // dialog is shown on the activity because this dialog has already been dismissed.
                password = MD5Util.getMD5(password);
                limitType = 1;
                ChatRoomRequest.setEnterLimit(limitType, password);
                activity.showWaitingDialog(R.string.common_wait_setting);
            }
        });
        createDialog.show();
        // Focuses the password field after show so the soft keyboard attaches to it.
        ActivityHelper.showSoftInput(activity, createDialog.focusPasswordEdit());
    }
}
