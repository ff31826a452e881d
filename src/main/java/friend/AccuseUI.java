/*
 * Report screen that sends an accusation against a user or a room and closes when the report
 * succeeds. The extra_type value set by the static starters chooses the path. onClick either
 * fetches the target's honor data first (type 1) or submits with zero stats. submitAccuse then
 * sends the report on the HTTP thread and shows the outcome as a toast. For type 1 the report also
 * carries a short summary of recent chat text, which getRecordSummary builds from the local
 * message list.
 */
package friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.WerewolfRequests;
import api.request.ReportApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.List;

import message.data.Message2;
import message.data.TextData;
import message.manager.ChatMessageListManager;

public class AccuseUI extends BaseActivity implements View.OnClickListener {

    private TextView tipsView;

    /**
     * Report kind from extra_type: 1 is a user report, 2 a room-lock report and 5 a player report
     * through WerewolfRequests; any other value ends in the failure toast.
     */
    private int type;
    private int userId;
    private int ownerId;
    private long roomId;
    private String ownerName;
    private String roomName;
    private int isLock;
    private String roomRecordId;

    /**
     * Opens the screen as a type 1 user report; the honor lookup and chat summary are added only
     * at submit time.
     */
    public static void startReport(Context context, int userId) {
        Intent intent = new Intent(context, AccuseUI.class);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen as a type 5 report, which only forwards the user id to
     * WerewolfRequests.reportPlayer.
     */
    public static void startRoomReport(Context context, int userId) {
        Intent intent = new Intent(context, AccuseUI.class);
        intent.putExtra("extra_type", 5);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_report);
    }

    @Override
    protected void onPreInitView() {
        // Defaults to 1, so an intent without extra_type is handled as a user report; onInitView
        // reads type to pick the tips text, so it must be set here first.
        type = getIntent().getIntExtra("extra_type", 1);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.accuse);

        tipsView = (TextView) findViewById(R.id.tips);
        findViewById(R.id.submit).setOnClickListener(this);

        // Only the room-lock report swaps in its own tips text; other types keep the layout's
        // default.
        if (type == 2) {
            tipsView.setText(R.string.common_report_room_tips);
        }
    }

    @Override
    protected void onInitData() {
        // Missing extras leave the ints at 0 and the strings null; the owner and room fields are
        // sent only by the type 2 report.
        userId = getIntent().getIntExtra("extra_user_id", 0);
        ownerId = getIntent().getIntExtra("extra_owner_id", 0);
        ownerName = getIntent().getStringExtra("extra_owner_name");
        roomId = getIntent().getLongExtra("extra_room_id", 0);
        roomName = getIntent().getStringExtra("extra_room_name");
        isLock = getIntent().getIntExtra("extra_is_lock", 0);
        roomRecordId = getIntent().getStringExtra("extra_room_record_id");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // A user report first looks up the target's honor data and continues in
            // submitUserAccuse through the callback; other types have no per-user stats and send
            // zeros.
            if (type == 1) {
                UserViewHelper.queryUserHonor(userId, this::submitUserAccuse, false);
            } else {
                submitAccuse(0, 0, 0);
            }
        }
    }

    private void submitUserAccuse(UserCard card, UserHonor honor) {
        // A missing honor is replaced by an empty UserHonor, so the report is still sent with
        // whatever its getters return instead of failing on null.
        honor = honor == null ? new UserHonor() : honor;
        submitAccuse(honor.getOnlineMinutes(), honor.getWealth(), honor.getGender());
    }

    private void submitAccuse(int onlineMinutes, long wealth, int gender) {
        // The offline check comes before the waiting dialog is shown, so no dialog is left open
        // when the network is down.
        if (!NetworkHelper.isAvailable(this)) {
            showToast(R.string.common_network_unavailable);
            return;
        }
        showWaitingDialog(R.string.common_submitting, 15000);
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                // Every report type sends this same single-entry reportTypes array.
                int[] reportTypes = {5};
                int fromUserId = MasterManager.getMasterId();
                // A master that is not normal is reported under the fixed name GuestName; a null
                // target name is sent as an empty string.
                String fromUserName = MasterManager.isNormal() ? MasterManager.getMasterName() : "GuestName";
                String userName = UserCardManager.getUserName(userId);
                userName = userName == null ? "" : userName;
                boolean success = false;

                // The user report reads an int code: 0 closes the screen with a success toast, -3
                // gets its own toast, and any other code is a plain failure. It returns early so
                // the shared handling below does not run a second time.
                if (type == 1) {
                    int code = api.request.ReportApi.reportUser(0, fromUserId, fromUserName, userId, userName,
                            onlineMinutes, wealth, gender, AccuseUI.this.getRecordSummary(userId), reportTypes);
                    dismissWaitingDialog();
                    if (code == 0) {
                        showToast(R.string.accuse_success);
                        finish();
                    } else if (code == -3) {
                        showToast(R.string.accuse_user_forbidden);
                    } else {
                        showToast(R.string.accuse_failed);
                    }
                    return;
                } else if (type == 2) {
                    success = api.request.ReportApi.reportRoomLock(fromUserId, fromUserName, ownerId, ownerName,
                            roomId, roomName, isLock, reportTypes);
                } else if (type == 5) {
                    // The type 5 report checks no result. The screen closes right after the
                    // request, and the type != 5 check below skips the toast.
                    WerewolfRequests.reportPlayer(userId);
                    finish();
                }
                dismissWaitingDialog();

                // success stays false unless reportRoomLock returned true, so an unknown type
                // falls through to the failure toast.
                if (type != 5) {
                    if (!success) {
                        showToast(R.string.accuse_failed);
                    } else {
                        showToast(R.string.accuse_success);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Builds up to three recent texts for the report. Normal friends, users with no messages and
     * users with no messages of io type 1 give an empty string. Texts are taken from the end of
     * the list backwards and joined with "-". For io type 1 texts a, b, c, d in list order the
     * result is "d-c-b". An empty text is skipped, but later texts still get the "-" prefix, so a,
     * b, "" gives "-b-a".
     */
    private String getRecordSummary(int userId) {
        String result = "";
        if (FriendManager2.isNormalFriend(userId)) {
            return result;
        }
        List<Message2> messages = ChatMessageListManager.getMessages(userId);
        if (messages == null || messages.isEmpty()) {
            return result;
        }
        List<Message2> strangeMessages = new ArrayList<>();
        for (Message2 message : messages) {
            if (message.getIoType() == 1) {
                strangeMessages.add(message);
            }
        }
        if (strangeMessages.isEmpty()) {
            return result;
        }
        Message2 message;
        if (strangeMessages.size() > 0) {
            message = strangeMessages.get(strangeMessages.size() - 1);
            if (!TextUtils.isEmpty(getMessageText(message))) {
                result = getMessageText(message);
            }
        }

        if (strangeMessages.size() > 1) {
            message = strangeMessages.get(strangeMessages.size() - 2);
            if (!TextUtils.isEmpty(getMessageText(message))) {
                result = result + "-" + getMessageText(message);
            }
        }

        if (strangeMessages.size() > 2) {
            message = strangeMessages.get(strangeMessages.size() - 3);
            if (!TextUtils.isEmpty(getMessageText(message))) {
                result = result + "-" + getMessageText(message);
            }
        }
        return result;
    }

    /**
     * Returns an empty string for messages without TextData, which getRecordSummary treats the
     * same as an empty text.
     */
    private String getMessageText(Message2 message) {
        TextData data = message.getDataOf(TextData.class);
        if (data != null) {
            return data.getText();
        }
        return "";
    }

    /**
     * No Handler messages are consumed here; false reports each one as unhandled.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

}
