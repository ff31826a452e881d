/*
 * Hosts one single-field text editor whose mode comes from the extraType intent extra: nickname
 * (32765), friend alias (32764), signature (32766) or couple title (32763). Each mode has its own
 * length limit, layout and save request. The launchers put the type, the starting text and an
 * owner id into the intent. onPreInitView reads the type before onInitView builds the header, and
 * onInitData then sets up the field and the counter. Saving is a message round trip: non-empty
 * text other than an alias first goes to UserSettings.checkSensitiveWord, the reply triggers
 * saveByType, and a successful save reply calls saveSuccess, which closes the screen.
 * mOriginalData and mCurrent, which the text watcher keeps current, decide whether the header save
 * button is enabled and whether leaving asks to save first.
 */
package profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.Couple;
import api.cpp.request.Friends;
import api.cpp.request.UserRequest;
import api.cpp.request.UserSettings;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.manager.FriendManager2;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 设置编辑界面
 */

public class SetupEditTextUI extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText mEditText;
    /**
     * Text last known to be saved. It starts as the extraData extra and is replaced by mCurrent in
     * saveSuccess. It is compared with mCurrent to detect edits.
     */
    private String mOriginalData;
    private int mType;
    /**
     * Starting text copied from extraData in onInitData, for the four handled types only. It fills
     * the field and sets the first counter value.
     */
    private String mData;
    /**
     * Limit in MaxLengthFilter units: 12 for nickname and alias, 50 for signature, 8 for couple
     * title. The input filter, the watcher binder and the counter label all use it.
     */
    private int mMaxLength;
    private TextView mNumTextView;
    /**
     * Trimmed live content, rewritten by TextChangeWatcher after every edit.
     */
    private String mCurrent;
    private TextWatcherBinder mInputWatchBinder;
    private int mUserId;//别名保存时，所需要的uid参数
    /**
     * Read from extraCoupleId only for type 32763 and sent with the new title. Only start() sets
     * that extra, so it stays 0 when the screen is opened through the result launchers.
     */
    private long courId;    // 情侣id

    /**
     * Registered in onResume and unregistered in onPause, so handleMessage sees these replies only
     * while the screen is resumed.
     */
    private int[] MESSAGE_IDS = new int[]{
            40030001, 40060011, 40000016, 40710015
    };

    /**
     * 标记是否已在退出提示框中确认保存
     */
    private boolean isClickedSave;

    /**
     * @param activity    Activity对象
     * @param requestCode 请求码
     * @param type        输入框类型
     * @param data        输入框初始内容
     */
    public static void startForResult(Activity activity, int requestCode, int type, String data, int uid) {

        // The type must be one of the four handled in onInitData, or the screen finishes as soon
        // as it initialises.
        Intent intent = new Intent(activity, SetupEditTextUI.class);
        intent.putExtra("extraType", type);
        intent.putExtra("extraData", data);
        intent.putExtra("extraUserId", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Puts the same extras as startForResult. Neither launcher sets extraCoupleId, so courId stays
     * 0 if either opens type 32763.
     */
    public static void startEditorForResult(Activity activity, int requestCode, int type, String data, int uid) {
        Intent intent = new Intent(activity, SetupEditTextUI.class);
        intent.putExtra("extraType", type);
        intent.putExtra("extraData", data);
        intent.putExtra("extraUserId", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launcher without a result that carries a couple id instead of a user id, so mUserId stays 0
     * when opened this way. It returns silently on a null context.
     */
    public static void start(Context context, int type, String data, long coupleId) {
        if (context == null) {
            return;
        }

        final Intent intent = new Intent(context, SetupEditTextUI.class);
        intent.putExtra("extraType", type);
        intent.putExtra("extraData", data);
        intent.putExtra("extraCoupleId", coupleId);

        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {

        // Every case returns false at the end. Replies for ids not listed fall through untouched.
        switch (msg.what) {
            case 40000016: {
                // When arg1 is 1020047 the text is rejected with the sensitive-word toast and
                // nothing is sent; any other result goes on to the real save for the current type.
                if (msg.arg1 == 1020047) {
                    // 敏感词汇
                    showToast(R.string.common_contain_sensitive_word);
                } else {
                    saveByType();
                }
                break;

            }
            // arg1 0 closes the screen through saveSuccess. Any other value clears isClickedSave,
            // keeps the screen open with the edited text and shows the failure toast.
            case 40030001:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {//保存成功
                    saveSuccess();
                } else {
                    isClickedSave = false;
                    showToast(R.string.profile_toast_save_failed);
                }
                break;
            case 40060011:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {//保存成功
                    saveSuccess();
                } else {
                    isClickedSave = false;
                    showToast(R.string.profile_toast_save_failed);
                }
                break;

            // Same handling as the save replies above, except that isClickedSave is left as it is
            // on failure.
            case 40710015:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    // 保存成功
                    saveSuccess();
                } else {
                    showToast(R.string.profile_toast_save_failed);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setup_edittext);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the field that onInitView looked up.
        mEditText.requestFocus();
    }

    @Override
    protected void onPreInitView() {
        // mType has to be set here, because onInitView already branches on it to choose the
        // header.
        mType = getIntent().getIntExtra("extraType", 0);
    }

    @Override
    protected void onInitView() {

        // The four editable types get a text save button on the right of the header. Any other
        // type gets no right button, and onInitData finishes the screen for it.
        switch (mType) {
            case 32765: // 昵称
            case 32766: // 个性签名
            case 32764: // 好友别名
            case 32763: // 情侣关系标题
                initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
                getHeader().getRightTextView().setText(R.string.common_save);
                break;
            default:
                initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
                break;

        }

        if (mType == 32766) {
            mEditText = findViewById(R.id.edittext2);
        } else {
            mEditText = findViewById(R.id.edittext2);
        }

        mEditText.setVisibility(View.VISIBLE);
        // Editor actions from this field are routed to onEditorAction below.
        mEditText.setOnEditorActionListener(this);

        mNumTextView = findViewById(R.id.text_num_of_char);
    }

    @Override
    protected void onInitData() {
        isClickedSave = false;
        // Cleared on entry. In this class only saveFriendName sets it to true, and onDestroy
        // clears it again.
        ProfileUI.sForceRefresh = false;

        mOriginalData = getIntent().getStringExtra("extraData");
        // Because both start equal, the save button starts disabled until the text differs; the
        // couple title is the exception.
        mCurrent = mOriginalData;

        switch (mType) {
            // Nickname: one line, 12 units, vertically centred.
            case 32765:
                mMaxLength = 12;
                mEditText.setSingleLine();
                mEditText.setHeight(ViewHelper.dp2px(this, 40.6f));
                mEditText.setHint(R.string.profile_hint_nickname);
                mEditText.setGravity(Gravity.CENTER_VERTICAL);

                mData = getIntent().getStringExtra("extraData");
                getHeader().getTitleTextView().setText(R.string.profile_setup_nickname);
                break;
            case 32764:
                mMaxLength = 12;
                mEditText.setSingleLine();
                mEditText.setHeight(ViewHelper.dp2px(this, 40.6f));
                mEditText.setHint(R.string.profile_hint_friend_name);
                mEditText.setGravity(Gravity.CENTER_VERTICAL);

                mData = getIntent().getStringExtra("extraData");
                mUserId = getIntent().getIntExtra("extraUserId", 0);
                getHeader().getTitleTextView().setText(R.string.profile_setup_friend_name);
                break;
            // Signature: multi-line, 80dp tall, text anchored to the top with 10dp padding on all
            // sides, 50 units.
            case 32766:
                mMaxLength = 50;
                mEditText.setHeight(ViewHelper.dp2px(this, 80.0f));
                mEditText.setHint(R.string.profile_hint_signature);
                mEditText.setGravity(Gravity.TOP);

                mEditText.setPadding(ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this,
                        10.0f), ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this, 10.0f));
                mData = getIntent().getStringExtra("extraData");
                getHeader().getTitleTextView().setText(R.string.profile_setup_signature);
                break;
            // Couple title: uses setMaxLines(1) rather than setSingleLine, with an 8-unit limit.
            case 32763:
                mMaxLength = 8;
                mEditText.setMaxLines(1);
                mEditText.setHeight(ViewHelper.dp2px(this, 40.6f));
                mEditText.setHint(R.string.cp_please_input_couple_title);
                mEditText.setGravity(Gravity.CENTER_VERTICAL);

                mData = getIntent().getStringExtra("extraData");
                courId = getIntent().getLongExtra("extraCoupleId", 0);
                getHeader().getTitleTextView().setText(R.string.cp_please_input_couple_title);
                break;
            default:
                // Unknown types finish, but the code below still runs with mMaxLength 0 and mData
                // null, so the counter reads 0/0 until the activity is gone.
                finish();
                break;
        }

        // Caps input at mMaxLength as measured by MaxLengthFilter.
        mEditText.setFilters(new InputFilter[]{new MaxLengthFilter(mMaxLength)});

        mInputWatchBinder = new TextWatcherBinder();
        TextChangeWatcher watcher = new TextChangeWatcher();
        // TextChangeWatcher refreshes the counter and the save state after edits. onDestroy
        // unbinds it.
        mInputWatchBinder.bindInputWithCallback(mEditText, mMaxLength, null, watcher);

        if (!TextUtils.isEmpty(mData)) {
            mEditText.setText(mData);

            // 使用一个中文长度等于两个英文长度的计数方式
            if (MaxLengthFilter.getByteLength(mData) > mMaxLength) {
                mNumTextView.setText("50" + "/" + mMaxLength);
            } else {
                // Example: a nickname of six Chinese characters measures 12 and shows 12/12.
                mNumTextView.setText(MaxLengthFilter.getByteLength(mData) + "/" + mMaxLength);
            }
        } else {
            mEditText.setText("");
            mNumTextView.setText("0" + "/" + mMaxLength);
        }

        // Sets the initial enabled state of the save button from mOriginalData and mCurrent.
        updateSaveState();
    }

    /**
     * 更新保存按钮状态
     *
     * @return 保存按钮是否可用
     */
    private boolean updateSaveState() {
        // The couple title is always savable, even when it is unchanged or empty.
        if (mType == 32763) {
            getHeader().getRightTextView().setEnabled(true);
            return true;
        }

        if (mType == 32765) {

            if (TextUtils.isEmpty(mCurrent)) {
                // 如果昵称为空，不能保存
                getHeader().getRightTextView().setEnabled(false);
                return false;
            }
        }

        // Enabled only when the text differs from mOriginalData. Original "Tom" with current "Tom"
        // gives false. Original null with current "a" gives true. Original "Tom" with current ""
        // gives true, so a signature or alias can be cleared; a nickname was already stopped by
        // the check above.
        if ((!TextUtils.isEmpty(mOriginalData) && !mOriginalData.equals(mCurrent))
                || (TextUtils.isEmpty(mOriginalData) && !TextUtils.isEmpty(mCurrent))) {
            getHeader().getRightTextView().setEnabled(true);
            return true;
        } else {
            getHeader().getRightTextView().setEnabled(false);
            return false;
        }
    }

    /**
     * 编辑内容是否已经改变
     *
     * @return true or false
     */
    private boolean isChanged() {
        // Same test as updateSaveState but without touching the button. confirmExit relies on it
        // for the couple title, where updateSaveState always reports true.
        if ((!TextUtils.isEmpty(mOriginalData) && !mOriginalData.equals(mCurrent))
                || (TextUtils.isEmpty(mOriginalData) && !TextUtils.isEmpty(mCurrent))) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(MESSAGE_IDS);
        // Raises the keyboard on every resume, not just the first.
        ActivityHelper.showSoftInput(this, mEditText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMessages(MESSAGE_IDS);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        // The header back button goes through the same save prompt as the hardware back key.
        confirmExit();
    }

    private void saveText(String src) {
        // The word check is sent only when showNetworkUnavailableIfNeed returns false. The real
        // save then waits for its reply in handleMessage, so no waiting dialog shows during the
        // check.
        if (!showNetworkUnavailableIfNeed()) {
            UserSettings.checkSensitiveWord(0, src);
        }

    }

    @Override
    public void onHeaderRightButtonClick(View v) {

        // Offline, only the toast is shown; the field is neither reformatted nor saved.
        if (NetworkHelper.isAvailable(getContext())) {// 有可用网络
            // 发送IM消息，保存到服务器
            String src = mEditText.getText().toString().trim();
            // Tabs and newlines are removed after trimming and written back into the field. The
            // save methods read the field, so they send the cleaned text.
            String formated = stripLineBreaks(src);

            if (!TextUtils.equals(src, formated)) {
                mEditText.setText(formated);
            }

            // Empty text skips the word check and saves directly, for example to clear a
            // signature. Aliases always skip the word check.
            if (TextUtils.isEmpty(formated) || mType == 32764) {
                saveByType();
            } else {
                saveText(formated);
            }

        } else {
            showToast(R.string.common_network_unavailable);// 提示没有可用网络
        }

    }

    /**
     * Deletes every newline and tab, not just those at the ends: "a\tb\n" becomes "ab". The
     * pattern is compiled on each call.
     */
    private String stripLineBreaks(String text) throws PatternSyntaxException {
        //静态编译模式串，产生一个Pattern实例
        Pattern pattern = Pattern.compile("[\n\t]");

        //生成Pattern的匹配器
        Matcher matcher = pattern.matcher(text);
        return matcher.replaceAll("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Enter (0) or Done (6) from a view whose id is R.id.edittext acts like the header back
        // button, so it leads to the exit prompt rather than a save. Returning true consumes every
        // editor action.
        if ((actionId == 0 || actionId == 6) && v.getId() == R.id.edittext) {
            // 键盘回车(actionId=0)或“完成”(actionId=6)键按返回处理

            View leftView = findViewById(R.id.common_header_left_icon_btn);
            onHeaderLeftButtonClick(leftView);
        }
        return true;
    }

    /**
     * Called directly for empty or alias text, and from handleMessage after a passed word check.
     * Unknown types send nothing.
     */
    private void saveByType() {
        switch (mType) {
            case 32765: {
                saveNickname();
                break;
            }
            case 32766: {
                saveSignature();
                break;
            }
            case 32764: {
                saveFriendName();
                break;
            }

            case 32763: {
                saveCoupleName();
                break;
            }
        }
    }

    /**
     * Runs after a successful save reply. Copying mCurrent into mOriginalData first makes
     * updateSaveState see no change, so the button is disabled before finish.
     */
    private void saveSuccess() {

        mOriginalData = mCurrent;

        switch (mType) {
            case 32763:
                // 设置情侣关系标题成功
                showToast(getString(R.string.cp_change_details_title_success));
                break;
            case 32764:
                // 设置好友昵称成功
                showToast(getString(R.string.profile_toast_save_friend_success));
                break;
            case 32765:
                // 设置昵称成功
                showToast(getString(R.string.profile_toast_save_nickname_success));
                break;
            case 32766:
                // 设置个性签名成功
                showToast(getString(R.string.profile_toast_save_signature_success));
                break;
            default:
                break;
        }

        updateSaveState();
        finish();
    }

    /**
     * For the couple title it asks only when the text differs from the start. For other types it
     * asks when the save button would be enabled and the device is connected and the master is
     * online; otherwise it leaves without saving. Calling updateSaveState here also refreshes the
     * button.
     */
    private void confirmExit() {

        // 如果修改了没有保存，提示是否需要保存
        boolean needPrompt = mType == 32763 ? isChanged()
                : updateSaveState() && NetworkHelper.isConnected(this) && MasterManager.isUserOnline();

        // Cancel discards the edits and finishes. OK repeats the header save path without its
        // network check and always rewrites the field.
        if (needPrompt) {
            // 提示是否保存

            new AlertDialogEx.Builder(this).setTitle(R.string.common_prompt)
                    .setMessage(R.string.profile_tip_alread_modify)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    }).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // Marks that this save came from the prompt; the save-reply cases
                            // clear it on failure.
                            isClickedSave = true;

                            // 发送IM消息，保存到服务器
                            String src = mEditText.getText().toString().trim();
                            String formated = stripLineBreaks(src);

                            mEditText.setText(formated);

                            if (TextUtils.isEmpty(formated) || mType == 32764) {
                                saveByType();
                            } else {
                                saveText(formated);
                            }
                        }
                    }).create().show();
        } else {
            finish();
        }
    }

    /**
     * 保存个性签名
     */
    private void saveSignature() {
        //	用来记录个人个性签名的类
        UserCard uci = new UserCard(MasterManager.getMasterId());
        uci.setSignature(mEditText.getText().toString().trim());

        // An empty signature is sent as a plain string through UserRequest.setSignature. Otherwise
        // a UserCard for the master id, carrying only the signature, goes through setUserCardInfo.
        // The waiting dialog closes on the reply or after 15 s.
        if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {//表示个性签名内容为空
            UserRequest.setSignature(mEditText.getText().toString().trim());
        } else {
            UserRequest.setUserCardInfo(uci);
        }

        // 保存数据...
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    //保存昵称
    private void saveNickname() {
        // Sends a UserCard for the master id with only the user name set. Empty names never reach
        // here from the header, because the button is disabled for them.
        UserCard uci = new UserCard(MasterManager.getMasterId());
        uci.setUserName(mEditText.getText().toString().trim());
        UserRequest.setUserCardInfo(uci);

        // 保存数据...
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    //保存友友别名
    private void saveFriendName() {
        // Sets the refresh flag before the request. onInitData and onDestroy clear it again.
        ProfileUI.sForceRefresh = true;
        String alias = mEditText.getText().toString().trim().replace("\t", "").replace("\n", "");
        // The cached Friend is renamed locally at once, before any reply. If the friend is not
        // cached, only the request is sent.
        Friend f = FriendManager2.getFriend(mUserId);
        if (f != null) {
            f.setUserName(alias);
            f.setNewUserName(alias);
        }
        Friends.updateFriendName(mUserId, alias);

        // 保存数据...
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    // 保存情侣关系标题
    private void saveCoupleName() {
        // Cleaned the same way as an alias, then sent together with courId.
        String name = mEditText.getText().toString().trim().replace("\t", "").replace("\n", "");
        Couple.setCoupleName(name, courId);

        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts the back press so the save prompt appears. Returning true stops the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The counter shows the untrimmed length, while mCurrent keeps the trimmed text. Typing "Tom "
     * after "Tom" therefore raises the count by one but leaves the save button disabled.
     */
    private class TextChangeWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            // 使用一个中文长度等于两个英文长度的计数方式
            mNumTextView.setText(MaxLengthFilter.getByteLength(s.toString()) + "/" + mMaxLength);

            String src = mEditText.getText().toString().trim();

            mCurrent = src;
            updateSaveState();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here too, so the flag set by saveFriendName does not outlive this screen.
        ProfileUI.sForceRefresh = false;

        // The binder is null if onInitData never ran, so unbinding is guarded.
        if (mInputWatchBinder != null) {
            mInputWatchBinder.unbind(mEditText);
        }
    }

}
