/*
 * Completes a profile after registration: nickname, gender, birthday, an optional invite code and
 * an avatar. onInitData prefills fields from the login profile and the master UserCard, and the
 * complete button turns on only when the name is not blank and a birthday is set. Submitting runs
 * a chain: validateInput, then a sensitive-word request, then the 40000016 reply in handleMessage,
 * then checkInvitation, then saveProfile, then the 40030001 reply. On success that reply opens
 * FrameworkUI and finishes. Avatar replies (40030005) are listened for only after a camera result
 * or a profile-avatar download. Those replies set avatarUploaded, which decides whether a default
 * avatar is requested after saving.
 */
package login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.AvatarApi;
import api.request.CommonWebApi;
import api.cpp.request.TaskRequest;
import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.WebHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image.AvatarOrnamentHelper;
import common.image.SessionCleaner;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.util.ClipboardHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.FrameworkUI;
import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import invitation.listener.CodeValidator;
import login.auth.CurrentUser;
import login.flow.LoginManager;

import java.util.Date;

public class FillInInfoUIV37 extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RecyclingImageView avatarView;
    private EditText nameInput;
    private EditText birthdayInput;
    private TextView constellationText;
    private View constellationLayout;
    private EditText inviteInput;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private Button completeButton;
    /**
     * Bound to nameInput in onInitView and unbound in onDestroy.
     */
    private TextWatcherBinder inputLimiter;

    /**
     * Stays null until the date picker returns; it gates both the complete button and
     * validateInput.
     */
    private Date birthday;

    /**
     * 0 means no gender chosen, 1 the male button, 2 the female button. The radio listener, the
     * two prefill paths and saveProfile all write to it.
     */
    private int gender = 0;
    /**
     * Only showAvatar sets this to true; the save-success branch reads it.
     */
    private boolean avatarUploaded = false;

    /**
     * These ids are registered for the whole life of the page in onCreate. 40030001 and 40030005
     * are registered only when a request that answers with them is made.
     */
    private int[] messageIds = new int[]{
            40020007,
            40000016
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // When arg1 equals 1020047, the sensitive-word toast is shown and the flow stops. Any
            // other value goes on to the invite check and the save.
            case 40000016:
                if (msg.arg1 != 1020047) {
                    checkInvitation();
                } else {
                    showToast(R.string.common_contain_sensitive_word);
                }
                break;
            // The name is filled only while the field is still empty, and it is cut to 6
            // characters. For example, an 8-character nickname becomes its first 6, with the
            // cursor placed after them.
            case 40020007:
                // 用登录资料补全昵称和性别
                if (TextUtils.isEmpty(nameInput.getText().toString()) && CurrentUser.getProfile() != null) {
                    String nickname = CurrentUser.getProfile().getNickname();
                    if (!TextUtils.isEmpty(nickname)) {
                        if (nickname.length() > 6) {
                            nameInput.setText(nickname.substring(0, 6));
                            nameInput.setSelection(nickname.substring(0, 6).length());
                        } else {
                            nameInput.setText(nickname);
                            nameInput.setSelection(nickname.length());
                        }
                    }
                }
                UserCard masterCard = UserCardManager.getMasterCard();
                // The gender is filled in only when the card has neither 1 nor 2. Here a profile
                // gender of 1 selects male and any other value selects female, whereas onInitData
                // leaves values other than 1 and 2 unselected.
                boolean hasGender = masterCard.getGenderType() == 1 || masterCard.getGenderType() == 2;
                if (!hasGender && CurrentUser.getProfile() != null) {
                    if (CurrentUser.getProfile().getGender() == 1) {
                        maleButton.setChecked(true);
                        gender = 1;
                    } else {
                        femaleButton.setChecked(true);
                        gender = 2;
                    }
                }
                break;
            case 40030001:
                int result = msg.arg1;
                AppLogger.d("recv USER_SET_PROPERTY_RESULT, result:" + result);
                dismissWaitingDialog();
                // On failure the page stays and 40030001 stays registered, so the reply to a later
                // retry still arrives.
                if (result != 0) {// 失败
                    showToast(R.string.reg_save_failed);
                } else {// 成功
                    unregisterMessages(40030001);

                    CommonWebApi.notifyInviteActivation(WebHelper.getDefaultUserAgentString(this));
                    AppSettings.setInRegister(false);

                    startActivity(new Intent(this, FrameworkUI.class));
                    TaskRequest.getTaskReward(4, 1);
                    // When no avatar reply has gone through showAvatar, a default avatar is
                    // requested for the saved gender; its result is only logged.
                    if (!avatarUploaded) {
                        AvatarApi.getDefaultAvatar(gender, FillInInfoUIV37::logAvatarResult);
                    }

                    finish();
                }
                break;
            case 40030005:
                result = msg.arg1;
                // The id is unregistered on the first reply, whatever the outcome, so each pick or
                // download listens for exactly one answer.
                unregisterMessages(40030005);
                AppLogger.d("recv USER_UPLOAD_AVATAR_RESULT, result:" + result);
                if (result == 0) {// 成功
                    showAvatar();
                } else {
                    showToast(R.string.profile_upload_avatar_failed);
                }
                break;
        }
        return false;
    }

    private static void logAvatarResult(ApiResult2 result) {
        AppLogger.e("use default avatar result: " + result.getData());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_fill_in_info_v37);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.reg_fill_in_info_title);

        avatarView = (RecyclingImageView) findViewById(R.id.img_upload);
        avatarView.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.et_name);
        InputFilter[] filters = {new MaxLengthFilter(12)};
        nameInput.setFilters(filters);
        birthdayInput = (EditText) findViewById(R.id.et_birthday);
        constellationLayout = findViewById(R.id.layout_constellation);
        constellationText = (TextView) findViewById(R.id.tv_constellation);
        genderGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
        maleButton = (RadioButton) findViewById(R.id.radio_male);
        femaleButton = (RadioButton) findViewById(R.id.radio_female);
        completeButton = (Button) findViewById(R.id.btn_complete);
        inviteInput = (EditText) findViewById(R.id.specially_invite_accompany);


        findViewById(R.id.fill_in_info_root_view).setOnClickListener(this);
        birthdayInput.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(this);
        nameInput.setOnKeyListener(new EnterKeyListener());
        findViewById(R.id.v5_common_header).setOnClickListener(this);
        findViewById(R.id.scrollview_content).setOnClickListener(this);
        completeButton.setOnClickListener(this);

        inputLimiter = new TextWatcherBinder();

        // onTextChanged re-evaluates the complete button on every edit to the name.
        inputLimiter.bindInputWithCallback(nameInput, 12, null, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCompleteButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The name is trimmed, so a name of only spaces keeps the button disabled. Gender is not
     * checked here; validateInput checks it on submit.
     */
    private void updateCompleteButton() {
        if ((!TextUtils.isEmpty(nameInput.getText().toString().trim()))
                && birthday != null) {
            completeButton.setEnabled(true);
            completeButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            completeButton.setEnabled(false);
            completeButton.setTextColor(ContextCompat.getColor(this, R.color.fill_in_default_text));
        }
    }

    @Override
    protected void onInitData() {
        UserCard userInfo = UserCardManager.getMasterCard();
        boolean isHasGender = false;
        String nickname = "";
        String avatarUrl = "";
        int sex = 0;
        // Only 1 and 2 count as an existing gender on the card.
        if (userInfo.getGenderType() == 1 || userInfo.getGenderType() == 2) {
            isHasGender = true;
        }
        if (CurrentUser.getProfile() != null) {
            nickname = CurrentUser.getProfile().getNickname();
            sex = CurrentUser.getProfile().getGender();
            avatarUrl = CurrentUser.getProfile().getAvatarUrl();
        }


        // The profile nickname takes priority over the card's user name. Unlike the 40020007 path,
        // it is not cut to 6 characters here.
        if (!TextUtils.isEmpty(nickname)) {
            nameInput.setText(nickname);
            nameInput.setSelection(nameInput.getText().length());
        } else if (!TextUtils.isEmpty(userInfo.getUserName())) {
            nameInput.setText(userInfo.getUserName());
            nameInput.setSelection(nameInput.getText().length());
        }

        // When the card already has a gender, both buttons and the group are disabled so the value
        // cannot be changed.
        if (isHasGender) {// 已有性别时不可再修改
            maleButton.setChecked(userInfo.getGenderType() == 1);
            femaleButton.setChecked(userInfo.getGenderType() == 2);
            maleButton.setEnabled(false);
            femaleButton.setEnabled(false);
            genderGroup.setEnabled(false);
            gender = userInfo.getGenderType();
        } else if (sex == 1) {// 使用登录资料中的性别
            maleButton.setChecked(true);
            gender = 1;
        } else if (sex == 2) {
            femaleButton.setChecked(true);
            gender = 2;
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            downloadAvatar(avatarUrl);
        }
    }

    /**
     * Runs on the HTTP thread. It fetches the bitmap and saves it as a JPEG at quality 100 to the
     * upload-avatar path. It registers 40030005 before SessionCleaner.clearSession is called.
     */
    private void downloadAvatar(final String avatarUrl) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                Bitmap avatarBitmap = Http.getBitmap(avatarUrl);
                StorageUtil.saveImage(avatarBitmap, StoragePaths.getUploadAvatarPath(), Bitmap.CompressFormat.JPEG, 100, true);
                registerMessages(40030005);
                SessionCleaner.clearSession();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.d("requestCode:" + requestCode + " resultCode:" + resultCode);
        // Results other than RESULT_OK are dropped and are not forwarded to SessionCleaner.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request code 20088 turns on the avatar reply. Other OK results are still forwarded
        // to onSelectResult.
        if (requestCode == 20088) {
            registerMessages(40030005);
        }

        SessionCleaner.onSelectResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key press is consumed, so the system back does not leave this page; the
        // header's left button is the exit path.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scrollview_content:
            case R.id.fill_in_info_root_view:
            case R.id.v5_common_header:
                ActivityHelper.hideSoftInput(this);
                break;
            case R.id.img_upload:
                pickAvatar();
                break;
            case R.id.et_birthday:
                pickBirthday();
                break;
            case R.id.btn_complete:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == maleButton.getId()) {
            gender = 1;
        } else if (checkedId == femaleButton.getId()) {
            gender = 2;
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        // Requests the master user's info and disables the button, so a second tap sends no
        // further request.
        LoginManager.requestUserInfo(MasterManager.getMasterId());
        getHeader().getLeftButton().setEnabled(false);
    }

    private void pickBirthday() {
        int[] date = null;
        // With no birthday picked yet, the picker opens at {1995, 1, 1}. Otherwise it opens at the
        // stored date.
        if (birthday == null) {
            date = new int[]{1995, 1, 1};
        } else {
            date = new int[]{DateUtil.getYear(birthday), DateUtil.getMonth(birthday),
                    DateUtil.getDay(birthday)};
        }
        DialogUtil.showDatePicker(getContext(), getString(R.string.common_set_birthday), date, false, new DialogUtil.OnDatePickListener() {
            @Override
            public void onPicked(int year, int month, int day) {
                // The button state is refreshed before the text is shown, because birthday is one
                // of its two conditions.
                birthday = DateUtil.parseDate(year, month, day);
                updateCompleteButton();
                showBirthday(birthday);
            }
        });
    }

    private void showBirthday(Date birthday) {
        String birthdayString = DateUtil.parseString(birthday, "yyyy-MM-dd");
        this.birthdayInput.setText(birthdayString);
        updateConstellation();
    }

    private void updateConstellation() {
        String constellation = ConstellationUtil.get(birthday);

        // The constellation row is hidden whenever ConstellationUtil returns an empty string for
        // the date.
        if (TextUtils.isEmpty(constellation)) {
            constellationLayout.setVisibility(View.GONE);
        } else {
            constellationLayout.setVisibility(View.VISIBLE);
            constellationText.setText(getString(R.string.profile_constellation_content, constellation));
        }
    }

    /**
     * Nothing is saved here. The trimmed name is sent for a sensitive-word check, and the flow
     * continues in handleMessage on 40000016. When the user is offline, only a toast is shown.
     */
    private void submit() {
        if (!validateInput()) {
            return;
        }
        if (MasterManager.isUserOnline()) {
            api.cpp.request.UserSettings.checkSensitiveWord(0, nameInput.getText().toString().trim());
        } else {
            showToast(R.string.login_user_not_online);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveProfileOnUiThread() {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because it shows a dialog, which has a 15000 ms limit.
                // 40030001 is registered before the request is sent, so its reply can be received.
                showWaitingDialog(R.string.reg_saving, 15000);
                registerMessages(40030001);
                saveProfile();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void saveProfile() {
        UserCard userInfo = UserCardManager.getMasterCard();
        userInfo.setUserName(nameInput.getText().toString().trim());
        // A gender of 0 is saved as 2. 19950101 is passed as the fallback argument when converting
        // birthday. setMasterGender receives false for gender 1 and true otherwise.
        gender = (gender == 0) ? 2 : gender;
        userInfo.setGenderType(gender);
        userInfo.setBirthday(DateUtil.parseInt(birthday, 19950101));

        UserRequest.setUserCardInfo(userInfo);
        if (gender == 1) {
            UserSettings.setMasterGender(false);
        } else {
            UserSettings.setMasterGender(true);
        }
    }

    /**
     * Checks run in the order name, gender, birthday; the first one that fails shows its toast and
     * stops the submit.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            showToast(R.string.login_fillin_info_nickname_toast);
            return false;
        }

        if (gender == 0) {
            showToast(R.string.login_fillin_info_gender_toast);
            return false;
        }

        if (birthday == null) {
            showToast(R.string.login_fillin_info_age_toast);
            return false;
        }

        return true;
    }

    private void pickAvatar() {
        SessionCleaner.launchCameraCapture(this);
    }

    private void showAvatar() {
        // Marks the avatar as set, so the save-success branch skips the default-avatar request. It
        // also loads the master avatar, fully rounded.
        avatarUploaded = true;
        getHeader().getLeftTextView().setVisibility(View.GONE);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        ImageOptions imageOptions = builder.build();
        AvatarOrnamentHelper.loadAvatarWithPlaceholder(MasterManager.getMasterId(), avatarView, imageOptions);
    }

    public static void start(Context context) {
        // A null context is ignored. FLAG_ACTIVITY_CLEAR_TOP is added to the launching intent.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FillInInfoUIV37.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void checkInvitation() {
        // Skipped, successful and failed bindings all go on to save the profile. A timeout does
        // nothing, so no waiting dialog appears and the user has to submit again.
        CodeValidator.bindCode(inviteInput.getText().toString().trim(), new CodeValidator.CodeRedeemCallback() {
            @Override
            public void onSkipped() {
                saveProfileOnUiThread();
            }

            @Override
            public void onSuccess() {
                saveProfileOnUiThread();
            }

            @Override
            public void onFailed(int code, int errCode) {
                saveProfileOnUiThread();
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, clipboard text that CodeValidator accepts replaces the invite field,
        // overwriting anything already typed there.
        String clipboardText = ClipboardHelper.getClipboardText();
        if (CodeValidator.isValidCode(clipboardText)) {
            inviteInput.setText(clipboardText);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inputLimiter != null) {
            inputLimiter.unbind(nameInput);
        }
    }

    /**
     * Pressing Enter in the name field moves focus to the birthday field, opens the date picker
     * and consumes the key.
     */
    private class EnterKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                birthdayInput.requestFocus();
                pickBirthday();
                return true;
            }
            return false;
        }
    }
}
