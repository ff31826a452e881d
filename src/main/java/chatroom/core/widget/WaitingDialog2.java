/*
 * Non-cancellable progress dialog driven by room messages while RoomReconnector works. The
 * constructor registers five codes, and handleMessage routes them. Status codes refresh the text
 * from RoomReconnector, a result code closes the dialog on success and posts 40120242, 40120004
 * dismisses it, and an error code closes it and may raise a rejoin prompt. The close button
 * cancels reconnection, and the help button opens an offline help page in BrowserUI.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomReconnector;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ApiUrls;
import common.util.VersionManager;
import common.ui.BaseCustomDialog;
import common.ui.BrowserUI;

public class WaitingDialog2 extends BaseCustomDialog implements View.OnClickListener {
    private RoomInfo2 room;
    private TextView messageText;
    private View closeButton;
    private TextView helpButton;
    private int[] messageCodes = {
            40120243,
            40120244,
            40120241,
            40120239,
            40120004 };

    public WaitingDialog2(Context context, RoomInfo2 room) {
        super(context);

        // Back key and outside taps cannot close it, so only a message or an explicit dismiss ends
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.room = room;
        registerMessages(messageCodes);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40120241:
                handleResult(msg.arg1);
                break;
            case 40120243:
                refreshMessage();
                break;
            case 40120239:
                refreshMessage();
                break;
            case 40120004:
                dismiss();
                break;
            case 40120244:
                showErrorDialog(msg.arg1, msg.arg2);
                break;
        }
    }

    @Override
    protected void prepareLayout() {
        setContentView(R.layout.custom_waiting_dialog);
        messageText = (TextView) findView(R.id.waiting_dialog_message);
        closeButton = findView(R.id.waiting_dialog_close);
        helpButton = (TextView) findView(R.id.waiting_dialog_help);
        helpButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.waiting_dialog_close:
                // Hides the close button so cancellation is requested once; the dialog itself
                // stays until a message dismisses it.
                closeButton.setVisibility(View.GONE);
                RoomReconnector.cancelReconnect();
                break;
            case R.id.waiting_dialog_help:
                String url = ApiUrls.getClientBaseUrl() + "help/OfflineHelp";
                BrowserUI.startBrowser(getContext(), url, false, true, VersionManager.getTargetVersionCode(), MasterManager.getMasterId(), false);
                break;
        }
    }

    private void handleResult(int result) {
        // 0 means success: dismiss only if a window exists, then post 40120242. Any other result
        // just refreshes the status text.
        if (result == 0) {
            if (getWindow() != null) {
                dismiss();
            }
            MessageProxy.sendEmptyMessage(40120242);
        } else {
            refreshMessage();
        }
    }

    private void refreshMessage() {
        messageText.setText(RoomReconnector.getStatusText());
        // Help appears for every status except the wait-for-network text, compared by string
        // equality against that resource.
        if (!RoomReconnector.getStatusText().equals(AppUtils.getContext().getString(R.string.chat_room_retry_wait_network))) {
            helpButton.setVisibility(View.VISIBLE);
        } else {
            helpButton.setVisibility(View.GONE);
        }

    }

    private void showErrorDialog(int result, int messageId) {
        dismiss();
        // Only result 6 gets a prompt; any other result just closes the waiting dialog.
        if (result == 6) {
            try {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(messageId);
                // Rejoin is offered only when the room is known, the user is not its owner, the
                // user is online and the network is connected.
                if (room != null && room.getOwnerId() != MasterManager.getMasterId() && MasterManager.isUserOnline()
                        && NetworkHelper.isConnected(AppUtils.getContext())) {
                    builder.setPositiveButton(R.string.chat_room_rejoin, (dialog, which) -> onRejoinClick(dialog, which));
                }
                builder.setNegativeButton(R.string.common_i_known, (dialog, which) -> onKnownClick(dialog, which));
                builder.create().show();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    private void onRejoinClick(DialogInterface dialog, int which) {
        // Enters the room by its id, then posts 40120033.
        ChatRoomManager.enterRoomById(room.getRoomId());
        MessageProxy.sendEmptyMessage(40120033);
    }

    private static void onKnownClick(DialogInterface dialog, int which) {
        MessageProxy.sendMessage(40120017, -1, true);
    }
}
