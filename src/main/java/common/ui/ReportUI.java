/*
 * Submits a report about a user from data packed in a TaskParams extra, choosing the request by a
 * scene number. submitReport shows a waiting dialog and optionally uploads a screen capture first.
 * doReport then sends a masked-ball report, or loads the target's user card and sends a chat room
 * report. Replies arrive as registered messages that dismiss the dialog, show the outcome and
 * close the screen.
 */
package common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;

import api.request.RoomWebApi;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.MaskedBallRequest;

import chatroom.core.manager.ChatRoomHelper;

import common.model.TaskParams;
import common.util.UserCardManager;

public class ReportUI extends BaseActivity implements View.OnClickListener {

	private long targetId;
	private String reportContent;
	private String reportToken;
	private int targetUserId;
	private int reportSubType;
    private int reportScene;
    private String reportExtra;

	private TextView submitButton;
	
	final private int[] messageIds = new int[]{
			40120353,
			40120087,
	};

	public static void start(Context context, TaskParams reportInfo) {
		Intent starter = new Intent(context, ReportUI.class);
		starter.putExtra("extra_report_info", reportInfo);
		context.startActivity(starter);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		// 40120087 carries the report result in arg1, where 0 means success. 40120353 closes the
		// screen only when obj is Boolean true.
		switch (msg.what) {
		case 40120087:
			dismissWaitingDialog();
			if(msg.arg1 == 0){
				showToast(R.string.accuse_success);
				finish();
			}else{
				showToast(R.string.accuse_failed);
			}
			break;
		case 40120353:
			dismissWaitingDialog();
			if (msg.obj instanceof Boolean && (boolean)msg.obj) {
				finish();
			}
			break;
		default:
			return false;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_report);
		registerMessages(messageIds);
	}

	@Override
	protected void onPreInitView() {
		TaskParams info = (TaskParams) getIntent().getSerializableExtra("extra_report_info");
		if (info == null) {
			finish();
			return;
		}
		// TaskParams fields are reused under other names: timestamp is the target id, tag the
		// content, remark the token, pageSize the target user id, page the subtype, errorCode the
		// scene and message the extra text.
		targetId = info.timestamp;
		reportContent = info.tag;
		reportToken = info.remark;
		targetUserId = info.pageSize;
		reportSubType = info.page;
		reportScene = info.errorCode;
		reportExtra = info.message;
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(R.string.common_accuse);
		
		submitButton = (TextView) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submitReport();
			break;

		default:
			break;
		}
	}
	
	private void submitReport() {
		if (showNetworkUnavailableIfNeed()) return;
		// The dialog has no timeout, so it stays until a reply message arrives, the card request
		// times out or the scene 2 path dismisses it.
		showWaitingDialogWithoutTimeout(R.string.common_submitting);
		// With a token, the screen capture is uploaded first and its result string is passed to
		// doReport as the report path; without a token the path is empty.
		if (!TextUtils.isEmpty(reportToken)) {
			RoomWebApi.uploadScreenCapture(reportToken, targetUserId, (int)targetId, (success, result) -> {
                onSubmitResult(success, result);
            });
		}else{
            doReport("");
		}
	}

    private void onSubmitResult(boolean success, String message) {
        doReport(message);
    }

    private void doReport(final String downloadedReportPath) {
        // Scene 2 sends nothing, and the waiting dialog is dismissed.
        if (reportScene == 2) {
            dismissWaitingDialog();
            return;
        }
        if (reportScene == 1) {
            MaskedBallRequest.maskedBallReport(targetUserId);
        } else {
            UserCardManager.requestCardWithOptions(targetUserId, new Callback() {
                // Guards onUserCardLoaded so that only the first card result sends a report.
                private boolean handled = false;
                @Override
                public void onCallback(int taskId, int result, Object data) {
                    UserCard targetUserCard = (UserCard) data;
                    onUserCardLoaded(targetUserCard);
                }

                @Override
                public void onTimeout(int taskId) {
                    dismissWaitingDialog();
                    showToast(R.string.accuse_failed);
                }

                public void onUserCardLoaded(UserCard targetUserCard) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    // Scene 3 uses ChatRoomHelper.reportUser with type 5 and the extra text. Other
                    // scenes send a chat room report with every stored field, the reporter's id
                    // and name, the scene number and the report path.
                    if (reportScene == 3) {
                        ChatRoomHelper.reportUser(5, targetUserId, targetUserCard.getUserName(), reportExtra);
                    } else {
                        ChatRoomRequest.chatroomReport(
                                (int) targetId, reportContent,
                                reportSubType, targetUserId,
                                targetUserCard.getUserName(),
                                MasterManager.getMasterId(),
                                MasterManager.getMasterName(),
                                reportScene,
                                downloadedReportPath
                        );
                    }
                }
            }, false, false);
        }

    }

}
