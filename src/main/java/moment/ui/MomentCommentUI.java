/*
 * An Android activity that shows a comment input box over a moment, posts the cleaned text through
 * MomentApi as a reply, and closes itself. The moment travels in the launching intent under the
 * "MomentInfo" key: start writes it and onInitData reads it back. The input box calls onTextSend
 * on send, which cleans the text and passes it to sendComment. The server callback either adds the
 * returned comment to the moment and refreshes its list item, or shows a toast chosen by error
 * code, and then calls exit in both cases.
 */
package moment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.InputMethodRelativeLayout;

import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.TypicalInputBox;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxObserver;

import home.widget.MaxLengthFilter;

import java.util.List;

import moment.data.MomentTypeManager;
import moment.model.MomentListBase;
import moment.model.MomentInfo;

public class MomentCommentUI extends BaseActivity implements View.OnClickListener, InputMethodRelativeLayout.OnSizeSoftChangedListener, TypicalInputBox.SendListener, InputBoxObserver.FunctionStateListener {
    private TypicalInputBox inputBox;
    private InputMethodRelativeLayout inputRoot;
    private FrameLayout inputSpace;
    private MomentInfo moment;
    /**
     * Set by onFunctionShown and onFunctionHidden as the input box's function panel opens and
     * closes.
     */
    private boolean inputBoxShown = false;
    /**
     * Mirrors the shown flag from the root layout's size-change callback.
     */
    private boolean keyboardShown = false;

    /**
     * The moment must be Serializable, because onInitData reads it with getSerializableExtra under
     * the same key.
     */
    public static void start(Context context, MomentInfo momentInfo) {
        Intent intent = new Intent(context, MomentCommentUI.class);
        intent.putExtra("MomentInfo", momentInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_comment_layout);
        initViews();
    }

    @Override
    protected void setStatusBar() {
        // Resizing keeps the input box above the soft keyboard.
        setStatusBarDarkFontAndKeyboard(true, true);
    }

    private void initViews() {
        inputBox = (TypicalInputBox) findViewById(R.id.moment_input_box);
        inputRoot = (InputMethodRelativeLayout) findViewById(R.id.input_root);
        inputSpace = (FrameLayout) findViewById(R.id.moment_input_space);
        inputRoot.setOnSizeChangedListener(this);
        inputSpace.setOnClickListener(this);

        inputBox.setActivity(this);
        inputBox.resetSideShortCuts(false);
        inputBox.setFaceSimpleMode(false);
        inputBox.setTipsEnabled(false);
        inputBox.setShortCuts(2, (List) null);
        inputBox.bindCenterShortCuts(0);
        inputBox.getEditText().setHint(R.string.moment_comment_tip);
        inputBox.setOnSendListener(this);
        // The filter and the afterTextChanged hook both cap the field at 50 using MaxLengthFilter.
        // The overflow listener is empty, so nothing is shown when the cap is hit.
        inputBox.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(50, new MaxLengthFilter.OnBeyondListener() {
            @Override
            public void onBeyond() {
            }
        })});
        inputBox.setOnTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                MaxLengthFilter.limitText(inputBox.getEditText(), 50, null);
            }
        });
        inputBox.getInputBoxObserver().addFunctionStateListener(this);
        inputBox.tryShow();
    }

    @Override
    public void onSizeChange(boolean shown, int w, int h) {
        this.keyboardShown = shown;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        moment = (MomentInfo) getIntent().getSerializableExtra("MomentInfo");
    }

    @Override
    public void onTextSend(CharSequence s) {
        // Returns without clearing the box when no network is reported or no moment was passed, so
        // the typed text stays.
        if (showNetworkUnavailableIfNeed() || moment == null) {
            return;
        }

        // Trimming runs before the replacements, so only inner tabs and newlines become spaces: "
        // hi\tthere\n " becomes "hi\tthere" and then "hi there".
        String comment = s.toString().trim().replace("\t", " ").replace("\n", " ");

        if (TextUtils.isEmpty(comment)) {
            showToast(R.string.message_toast_content_empty);
            return;
        }

        // The box is hidden and emptied before the request goes out, so the text is gone even if
        // sending later fails.
        inputBox.tryHide();
        inputBox.getEditText().setText("");
        inputBox.getEditText().setHint(R.string.moment_comment_tip);

        sendComment(comment);
    }

    @Override
    public void onEmojiSend(EmojiInfo emojiInfo) {
    }

    /**
     * 发送评论
     */
    public void sendComment(String content) {
        // Only a moment in state 0 takes comments; otherwise nothing is sent and the activity
        // stays open.
        if (moment.getState() != 0) {
            return;
        }
        UserCard userCard = UserCardManager.getMasterCard();
        MomentInfo subMomentInfo = new MomentInfo();
        subMomentInfo.setUserId(userCard.getUserId());
        subMomentInfo.setUserName(userCard.getUserName());
        subMomentInfo.setContent(content);
        // The id and commit time use the current millisecond count times 1000, so 1700000000000 ms
        // gives "1700000000000000". These are two separate clock reads and can differ.
        subMomentInfo.setMomentId(String.valueOf(System.currentTimeMillis() * 1000));
        subMomentInfo.setCommitTime(System.currentTimeMillis() * 1000);

        //留言的根id为第一级的id
        subMomentInfo.setRootMomentId(moment.getMomentId());
        // The author fields copy the poster of the parent moment.
        subMomentInfo.setAuthorId(moment.getUserId());
        subMomentInfo.setAuthorName(moment.getUserName());
        subMomentInfo.getLocation().setAddress(null);

        MomentApi.sendComment(subMomentInfo, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> result) {
                // The extra is unboxed before the success check, so every result, successful ones
                // included, must carry a non-null Integer there.
                int error = (Integer) result.getExtra();
                if (result.isSuccess() && result.getData() != null) {
                    MomentListBase data = moment.getComments();
                    // Adds one to the number the comments list keeps in its userId field, for
                    // example 3 becomes 4.
                    data.setUserId(data.getUserId() + 1);
                    // The server's returned comment goes in at index 0 so it lists first, and
                    // updateListItem then refreshes the moment's entry.
                    moment.getChildMoments().add(0, result.getData());
                    MomentTypeManager.updateListItem(moment);
                } else {
                    // Codes -110 and -113 show the same toast, and any code not listed falls
                    // through to the generic comment-failure toast.
                    if (error == -110) {
                        showToast(R.string.blanklist_tip_you_have_been_joined);
                    } else if (error == -8) {
                        showToast(R.string.moment_operation_delete_moment_failure_tip);
                    } else if (error == -111) {
                        showToast(R.string.moment_operation_send_moment_failure_repeat_tip);
                    } else if (error == -113) {
                        showToast(R.string.blanklist_tip_you_have_been_joined);
                    } else if (error == -115) {
                        showToast(R.string.moment_operation_send_moment_failure_forbid_user);
                    } else if (error == -119) {
                        showToast(R.string.moment_operation_send_moment_failure_too_quick_tip);
                    } else {
                        AppUtils.showToast(R.string.moment_comment_failure_tip);
                    }
                }
                // The activity closes after success and after failure alike.
                exit();
            }
        });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Handles no messages.
        return false;
    }

    @Override
    public void onFunctionShown(FunctionConfig config) {
        inputBoxShown = true;
    }

    @Override
    public void onFunctionHidden(FunctionConfig config) {
        inputBoxShown = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the empty space outside the input box closes the activity.
            case R.id.moment_input_space:
                exit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, exit also turns off the transition and hides the
        // keyboard.
        super.onBackPressed();
        exit();
    }

    /**
     * Finishes with no transition animation, and hides the soft keyboard only on API level 23 and
     * above.
     */
    private void exit() {
        finish();
        overridePendingTransition(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityHelper.hideSoftInput(this);
        }
    }
}
