/*
 * Shows and edits the signed-in user's own profile: avatar, voice intro, nickname, area, birthday
 * with age and constellation, signature, labels, account binding, background and gender.
 * onInitView binds the views and click handlers. onInitData then fills them from the master
 * UserCard and sends the account and gender queries. Each edit is either sent straight to the
 * server or handed to another screen. Results come back as numbered messages to handleMessage,
 * which refreshes the affected rows. The birthday, originalBirthday, birthdayChanged, isActive and
 * pendingRequestType fields carry state between these asynchronous steps.
 */
package profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.UserRequest;
import api.cpp.request.UserSettings;

import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.config.ConfigHelper;
import common.image.AvatarOrnamentHelper;
import common.image.SessionCleaner;
import common.model2.ChildItem;
import common.model2.ParentItem;
import common.util.OperationGuard;
import common.util.ResourceCache;
import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.RegionDialog;
import common.widget.WaitingDialog;

import java.util.Date;

import login.RequestVerifyCodeUI;

import profile.helper.LabelManager;
import profile.helper.ProfileBackgroundHelper;
import profile.label.MyLabelEditUI;
import profile.widget.GenderPicker;
import profile.widget.LabelLayout;
import profile.widget.ModifyVoiceIntroView;

/**
 * Implements View.OnClickListener itself, so a single onClick switch on view id serves most of the
 * profile rows.
 */
public class ModifyProfileUI extends BaseActivity implements View.OnClickListener {
    private RecyclingImageView avatarImage;
    private TextView idText;
    private TextView areaText;
    private RelativeLayout genderLayout;
    private TextView genderModifyText;
    private TextView genderValueText;
    private TextView nicknameText;
    private TextView ageText;
    private TextView constellationText;
    private View constellationLayout;
    private TextView labelTipText;
    private TextView signatureText;
    private TextView accountText;
    private TextView accountTitleText;
    private ImageView areaRedPointIcon;
    private TextView genderTipsText;
    private ImageView voiceRedPointIcon;
    private ImageOptions avatarOptions;
    private ModifyVoiceIntroView voiceIntroView;
    private ImageView voiceDeleteIcon;
    private View labelFlowContainer;
    private View addLabelLayout;
    private TextView addLabelButton;
    private LabelLayout labelFlowLayout;

    /**
     * Birthday currently shown. It is parsed from the card in onInitData and replaced by each date
     * picked in editBirthday, and it drives both the age text and the constellation row.
     */
    private Date birthday;
    /**
     * Snapshot of birthday taken on each refreshProfileInfo call. editBirthday only checks it for
     * null, to choose between a fixed default date and the current birthday.
     */
    private Date originalBirthday;
    /**
     * Set when a picked birthday is sent, so the next 40030001 message shows a save toast. That
     * handler clears it on both success and failure, so one save yields one toast.
     */
    private boolean birthdayChanged = false;

    /**
     * Set false in onPause and true in onCreate and onResume. The download callback and the upload
     * handlers check it so they do not start playback or show success toasts while paused.
     */
    private boolean isActive;
    // 1: avatar picking, 2: background picking
    private int pendingRequestType;

    /**
     * Registered again on every onResume. Every id handled in handleMessage appears here, and
     * onPause unregisters only 40030005 and 40030033.
     */
    private int[] resgistMessageId = new int[] { 40030001, 40030005, 40030016, 40010007, 40030002, 40030033,
            40500001, 40500002, 40030050, 40030052, 40030058, 40030059 };

    /**
     * Starts the editor with no action, so handleIntentAction returns without opening any
     * sub-editor.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, ModifyProfileUI.class);
        context.startActivity(intent);
    }

    /**
     * The action is read by handleIntentAction once data is loaded. jump_to_avatar,
     * jump_to_signature and jump_to_record open that editor directly, and any other action is
     * ignored.
     */
    public static void launchWithAction(Activity activity, String action) {
        Intent intent = new Intent(activity, ModifyProfileUI.class);
        intent.setAction(action);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_modify_profile);
        isActive = true;
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.profile_edit_modify_profile);

        genderTipsText = (TextView) findViewById(R.id.tv_gender_tips);

        avatarImage = (RecyclingImageView) findViewById(R.id.icon_avatar);
        voiceIntroView = (ModifyVoiceIntroView) findViewById(R.id.voice_intro_player);
        voiceDeleteIcon = (ImageView) findViewById(R.id.profile_voice_delete);
        idText = (TextView) findViewById(R.id.text_id);
        // The ID row is filled only here, from MasterManager rather than from the card, and no
        // later refresh touches it.
        idText.setText(String.valueOf(MasterManager.getMasterId()));
        areaText = (TextView) findViewById(R.id.text_area);

        nicknameText = (TextView) findViewById(R.id.text_nickname);
        genderValueText = (TextView) findViewById(R.id.text_gender);
        ageText = (TextView) findViewById(R.id.text_age);
        constellationText = (TextView) findViewById(R.id.text_constellation);
        constellationLayout = findViewById(R.id.layout_constellation);
        areaRedPointIcon = (ImageView) findViewById(R.id.icon_red_point_tip);
        voiceRedPointIcon = (ImageView) findViewById(R.id.icon_voice_red_point_tip);
        signatureText = (TextView) findViewById(R.id.text_signature_tip);
        accountTitleText = (TextView) findViewById(R.id.text_account_title);
        accountText = (TextView) findViewById(R.id.text_account);

        labelFlowContainer = findViewById(R.id.label_flow_container);
        addLabelLayout = findViewById(R.id.add_my_label_layout);
        addLabelButton = (TextView) findViewById(R.id.add_my_label_btn);
        labelFlowLayout = (LabelLayout) findViewById(R.id.label_flow_layout);
        labelTipText = (TextView) findViewById(R.id.text_label_tip);

        genderModifyText = (TextView) findViewById(R.id.text_modify_gender);

        genderLayout = (RelativeLayout) findViewById(R.id.layout_modify_gender);
        // Starts visible. The 40500001 case in handleMessage later shows or hides it.
        genderLayout.setVisibility(View.VISIBLE);

        // Only the avatar row is wrapped by OnSingleClickListener with 2000. The other rows pass
        // this straight through to onClick.
        $(R.id.layout_avatar).setOnClickListener(OnSingleClickListener.wrap(2000, this));
        $(R.id.profile_voice_intro).setOnClickListener(this);
        $(R.id.layout_nickname).setOnClickListener(this);
        $(R.id.layout_area).setOnClickListener(this);
        $(R.id.layout_age).setOnClickListener(this);
        $(R.id.signature_layout).setOnClickListener(this);
        $(R.id.label_layout).setOnClickListener(this);
        $(R.id.layout_profile_background).setOnClickListener(this);
        $(R.id.add_my_label_btn).setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        // The account row gets a listener only when mobile binding is open for the master.
        // Otherwise the layout_account case in onClick is never reached.
        if (MasterManager.getMaster().getNeedBindMobileOpen()) {
            findViewById(R.id.layout_account).setOnClickListener(this);

        }

        // Runs here because the voice views it toggles have just been looked up. It runs again on
        // each successful 40030001 message.
        refreshVoiceIntro();
    }

    @Override
    protected void onInitData() {
        // Built before loadAvatar below and before the 40030005 handler reloads the avatar, since
        // both pass avatarOptions. Loading and failure share the same fallback drawable.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        LabelManager.loadAllLabels();

        UserCard card = UserCardManager.getMasterCard();
        // An empty area leaves the text as laid out and shows the red point instead.
        if (TextUtils.isEmpty(card.getArea())) {
            areaRedPointIcon.setVisibility(View.VISIBLE);
        } else {
            areaText.setText(card.getArea());
            areaRedPointIcon.setVisibility(View.GONE);
        }
        // Parsed before refreshProfileInfo at the end, which copies it into originalBirthday and
        // derives the age and constellation from it.
        birthday = DateUtil.parseDate(card.getBirthday());
        AvatarOrnamentHelper.loadAvatar(card.getUserId(), avatarImage, avatarOptions);
        // Gender type 1 shows man and 2 shows woman, and any other value leaves the text
        // unchanged. refreshGenderText differs: it shows man for anything but 2.
        switch (card.getGenderType()) {
            case 1:
                genderValueText.setText(R.string.common_gender_man);
                break;

            case 2:
                genderValueText.setText(R.string.common_gender_woman);
                break;

            default:
                break;
        }

        if (NetworkHelper.isConnected(getContext())) {
            // 加载账号信息
            UserRequest.queryAccountInfo();
        }
        refreshGenderText();

        // The reply is not handled here. handleMessage's 40500001 case decides whether the gender
        // row stays visible.
        UserSettings.queryChangeGender();

        // Runs after every view and option above is ready, so a jump straight into an editor finds
        // the screen already initialised.
        handleIntentAction();
        refreshProfileInfo();
    }

    /**
     * Dispatches the launch action to one sub-editor. The avatar and voice recording need the
     * network and toast otherwise, and recording is also skipped silently when OperationGuard
     * reports system calling blocked. The signature editor opens regardless of connectivity.
     */
    private void handleIntentAction() {
        String action = getIntent().getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("jump_to_avatar")) {//修改头像
            if (NetworkHelper.isAvailable(this)) {
                pickAvatar();
            } else {
                showToast(R.string.common_network_unavailable);
            }
        } else if (action.equals("jump_to_signature")) {//修改个性签名
            editSignature();
        } else if (action.equals("jump_to_record")) {//修改语音简介

            if (OperationGuard.isSystemCallingBlocked()) {
                return;
            }
            if (NetworkHelper.isAvailable(this)) {
                openVoiceIntroRecord();
            } else {
                showToast(R.string.common_network_unavailable);
            }
        }

    }

    /**
     * Syncs the voice intro row with the master card. State 0 hides the player and delete icon and
     * shows the red point only if ConfigHelper allows it. Any other state hides the red point and
     * shows both views. Their listeners are set again on each call.
     */
    private void refreshVoiceIntro() {
        UserCard card = UserCardManager.getMasterCard();
        if (card.getVoiceIntroState() == 0) {
            if (ConfigHelper.shouldShowVoiceIntroRedPoint()) {
                voiceRedPointIcon.setVisibility(View.VISIBLE);
            } else {
                voiceRedPointIcon.setVisibility(View.GONE);
            }

            voiceDeleteIcon.setVisibility(View.GONE);
            voiceDeleteIcon.setEnabled(false);
            voiceIntroView.setVisibility(View.GONE);
            voiceIntroView.setEnabled(false);
        } else {
            voiceRedPointIcon.setVisibility(View.GONE);
            voiceDeleteIcon.setVisibility(View.VISIBLE);
            voiceDeleteIcon.setEnabled(true);
            // The card captured by these listeners is the one read when this refresh ran, so the
            // delete sends that card's user id.
            voiceDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {// 删除录音
                    AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                    builder.setTitle(R.string.common_prompt).setMessage(R.string.modify_voice_delete_content)
                            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Sends voice intro 0 for the user. The views are hidden only
                                    // when 40030059 reports arg1 0, not here.
                                    UserRequest.setVoiceIntro(card.getUserId(), 0);
                                }
                            }).setNegativeButton(R.string.common_cancel, null);
                    builder.setCancelable(true);
                    builder.setCanceledOnTouchOutside(true);
                    builder.create().show();
                }
            });
            voiceIntroView.setVisibility(View.VISIBLE);
            voiceIntroView.setEnabled(true);
            // A click toggles playback. It stops if playing; otherwise it plays the cached file,
            // or downloads it first when the file is not cached and the device is connected.
            voiceIntroView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!voiceIntroView.getVoiceIntroView().isPlaying()) {
                        if (ResourceCache.isCached(MasterManager.getMasterId())) {
                            voiceIntroView.getVoiceIntroView().play(ResourceCache.getCachePath(MasterManager.getMasterId()));
                        } else {

                            if (!NetworkHelper.isConnected(getContext())) {
                                showToast(R.string.common_network_unavailable);
                                return;
                            }

                            // Passes the master id together with the voice intro state read at the
                            // last refresh.
                            ResourceCache.downloadFile(MasterManager.getMasterId(), card.getVoiceIntroState(), new ResourceCache.DownloadCallback() {
                                @Override
                                public void onDownloadFinished(boolean success, String targetPath) {
                                    if (success) {
                                        // The download may finish after onPause. isActive stops
                                        // playback from starting then, while the failure toast is
                                        // shown regardless.
                                        if (isActive) {
                                            voiceIntroView.getVoiceIntroView().play(targetPath);
                                        }
                                    } else {
                                        showToast(getString(R.string.common_toast_dowload_failed));
                                    }
                                }
                            });
                        }
                    } else {
                        voiceIntroView.getVoiceIntroView().stop();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on every resume and sets isActive again, so later downloads can play and
        // success toasts show.
        registerMessages(resgistMessageId);
        isActive = true;
        // 更新用户资料
        UserCardManager.requestCardWithOptions(MasterManager.getMasterId(), null, true, true);
    }

    @Override
    protected void onPause() {
        // Playback is stopped first. Only the two upload-result ids are unregistered; the other
        // ids stay registered.
        voiceIntroView.getVoiceIntroView().stop();
        unregisterMessages(40030005);
        unregisterMessages(40030033);
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            // Request code 20088 with RESULT_OK shows a 15000 ms uploading dialog whose timeout
            // toasts an upload failure. The 40030005 and 40030033 handlers dismiss it earlier.
            case 20088:
                if (resultCode == Activity.RESULT_OK) {
                    // When offline this returns before the dispatch below, so neither helper
                    // receives the picked result.
                    if (!NetworkHelper.isAvailable(this)) {
                        showToast(R.string.common_network_unavailable);
                        return;
                    }

                    showWaitingDialog(R.string.common_uploading, 15000, new WaitingDialog.TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            showToast(R.string.common_upload_failed);
                        }
                    });

                }
                break;
        }
        // Routes every result by the last pick. 2 from pickBackground goes to
        // ProfileBackgroundHelper. Anything else, including 1 from pickAvatar and the initial 0,
        // goes to SessionCleaner. The field is never reset, so later results follow the last pick.
        if (pendingRequestType == 2) {
            ProfileBackgroundHelper.onSelectCallback(this, requestCode, resultCode, data);
        } else {
            SessionCleaner.onSelectResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.layout_avatar:
                if (NetworkHelper.isAvailable(this)) {
                    pickAvatar(); // 修改头像
                } else {
                    showToast(R.string.common_network_unavailable);
                }
                break;
            case R.id.profile_voice_intro:// 语音简介
                // Same order as in handleIntentAction: the system calling check returns silently
                // before the network check.
                if (OperationGuard.isSystemCallingBlocked()) {
                    return;
                }
                if (NetworkHelper.isAvailable(this)) {
                    openVoiceIntroRecord();
                } else {
                    showToast(R.string.common_network_unavailable);
                }
                break;

            case R.id.layout_nickname:
                editNickname();
                break;

            case R.id.layout_area:
                editArea();
                break;

            case R.id.layout_age:
                editBirthday();
                break;

            case R.id.signature_layout:
                editSignature();
                break;


            // The label row and the add-label button both open MyLabelEditUI; the row passes this
            // activity and the button passes getContext().
            case R.id.label_layout:
                MyLabelEditUI.start(this);
                break;
            case R.id.add_my_label_btn:
                MyLabelEditUI.start(getContext());
                break;
            case R.id.layout_account:// 曾绑定过手机号
                // A non-empty bound phone opens the account editor. Otherwise the verify code flow
                // starts so a phone can be bound.
                if (!TextUtils.isEmpty(MasterManager.getMaster().getBindPhone())) {
                    ModifyAccountInfoUI.start(this);
                } else {
                    openAccountBinding();
                }
                break;
            case R.id.layout_profile_background:
                if (NetworkHelper.isAvailable(this)) {
                    pickBackground();
                } else {
                    showToast(R.string.common_network_unavailable);
                }
                break;
            case R.id.layout_modify_gender:
                // The picker starts on the card's current gender. Selecting shows the choice at
                // once, sends changeGender and disables the row; 40500002 re-enables it only on
                // failure.
                final GenderPicker genderPicker = new GenderPicker(getContext(), UserCardManager.getMasterCard().getGenderType());
                genderPicker.setListener(new GenderPicker.GenderSelectListener() {
                    @Override
                    public void onGenderSelected(int gender, String describe) {
                        genderModifyText.setText(describe);
                        UserSettings.changeGender(gender);
                        genderLayout.setEnabled(false);
                    }
                });
                genderPicker.show(genderModifyText.getRootView());
                break;

            default:
                break;
        }
    }

    /**
     * Any gender type other than 2, including an unset one, shows man here.
     */
    private void refreshGenderText() {
        int gender = UserCardManager.getMasterCard().getGenderType();
        if (gender == 2) {
            genderModifyText.setText(getString(R.string.common_gender_woman));
        } else {
            genderModifyText.setText(getString(R.string.common_gender_man));
        }
    }

    private void pickBackground() {
        // Set before opening the picker so that onActivityResult routes the result to
        // ProfileBackgroundHelper.
        pendingRequestType = 2;
        ProfileBackgroundHelper.openBackgroundPicker(ModifyProfileUI.this);
    }

    /**
     * Adds nothing to the base finish. The back key and the header left button both end here.
     */
    @Override
    public void finish() {

        super.finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030002:
                // Rereads the master card in refreshProfileInfo, then updates the label tip and
                // label rows.
                if (msg.arg1 == 0 && msg.arg2 == MasterManager.getMasterId()) {
                    refreshProfileInfo();
                    refreshLabelTip();
                }
                break;

            case 40030001:
                // On arg1 0 the voice row is refreshed, and the success toast shows if a birthday
                // save is pending. Any other arg1 toasts only for a pending birthday save.
                // Example: birthdayChanged true with arg1 1 shows the failure toast once and
                // clears the flag.
                if (msg.arg1 == 0) {
                    refreshVoiceIntro();
                    if (birthdayChanged) {
                        showToast(getString(R.string.profile_toast_save_age_success));
                        birthdayChanged = false;
                    }
                } else if (birthdayChanged) {
                    showToast(getString(R.string.profile_toast_save_failed));
                    birthdayChanged = false;
                }
                break;

            case 40010007:
                // Marks binding as no longer needed locally, then queries account info again if
                // connected.
                MasterManager.getMaster().setNeedBindMobile(false);
                syncUserCard();
                break;

            case 40030005:
                // 上传头像图片
                dismissWaitingDialog();
                // The waiting dialog is dismissed before the id check, so any such message clears
                // it. Success toasts need isActive and failure toasts do not. The avatar is
                // reloaded in either case.
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        if (isActive) {
                            showToast(R.string.profile_upload_avatar_success);
                        }
                    } else {
                        showToast(R.string.profile_upload_avatar_failed);
                    }

                    AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), avatarImage, avatarOptions);
                }
                break;

            case 40030033:
                // Dismisses the uploading dialog from onActivityResult. Toasts follow the avatar
                // case, but the background is not reloaded here.
                dismissWaitingDialog();
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        if (isActive) {
                            showToast(R.string.profile_upload_background_success);
                        }
                    } else {
                        showToast(R.string.profile_upload_background_failed);
                    }
                }
                break;
            case 40030059: // 删除语音简介返回
                // Hides only the player and the delete icon. The red point and the listeners stay
                // as they are until the next refreshVoiceIntro.
                if (msg.arg1 == 0) {
                    voiceIntroView.setVisibility(View.GONE);
                    voiceDeleteIcon.setVisibility(View.GONE);
                }
                break;

            case 40500001:
                if (msg.arg1 == 0) {
                    genderLayout.setVisibility(View.VISIBLE);
                } else {
                    genderLayout.setVisibility(View.GONE);
                }

                break;
            case 40500002:
                if (msg.arg1 == 0) {
                    // Writes the new gender from arg2 straight into the cached master card. The
                    // row stays disabled and the tips text is hidden.
                    UserCardManager.getMasterCard().setGenderType(msg.arg2);
                    findViewById(R.id.gender_img).setVisibility(View.INVISIBLE);
                    showToastInCenter(getString(R.string.chang_gender_success));
                    genderLayout.setEnabled(false);
                    genderLayout.setVisibility(View.VISIBLE);
                    genderTipsText.setVisibility(View.GONE);
                } else {
                    showToastInCenter(getString(R.string.chang_gender_fail));
                    // Re-enables the row that the picker callback disabled, so another gender can
                    // be picked.
                    genderLayout.setEnabled(true);
                }
                break;

            case 40030050:
            case 40030052:
                refreshLabelTip();
                break;

            case 40030058:
                // requestCard supplies the card whose token is passed to queryUserCard.
                UserCard masterCard = UserCardManager.requestCard(MasterManager.getMasterId(), null);
                UserRequest.queryUserCard(MasterManager.getMasterId(), masterCard.getToken());
                break;


            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key down is consumed and routed to finish, the same as the header left button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    private void pickAvatar() {
        // Marks the pick as an avatar, so onActivityResult hands the result to SessionCleaner.
        pendingRequestType = 1;
        SessionCleaner.launchCameraCapture(this);
    }

    private void openVoiceIntroRecord() {
        // Refuses to open the recorder during a single match or a call, checked in that order,
        // each with its own toast.
        if (SingleMatchManager.isMatching()) {
            AppUtils.showToast(R.string.single_matching_prompt);
            return;
        }
        if (CallManager.isCalling()) {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
            return;
        }
        IntroRecordUI.start(ModifyProfileUI.this);
    }

    private void editNickname() {
        // Starts the nickname editor pre-filled with the nickname text currently shown.
        SetupEditTextUI.startForResult(ModifyProfileUI.this, 2, 32765, nicknameText
                .getText().toString(), 0);
    }

    private void editArea() {
        // The dialog is seeded with the area text shown. A pick only updates that text; nothing is
        // sent from here.
        RegionDialog dialog = new RegionDialog(ModifyProfileUI.this, areaText.getText().toString(), new RegionDialog.OnRegionSelectedListener() {
            @Override
            public void onSelected(ParentItem parent, ChildItem child) {
                String s = "";
                // Both items must be non-null, or the text stays as it was. Example: an enabled
                // parent A and child B give "A B"; a disabled parent gives just "B".
                if (parent != null && child != null) {
                    if (parent.isEnabled()) {
                        s = parent.getName() + " ";
                    }
                    s += child.getName();
                    areaText.setText(s);
                }
            }
        });
        dialog.show();
    }

    private void editBirthday() {
        // Example: with no birthday at the last refresh, the picker opens at 1995-01-01. Otherwise
        // it opens at the current birthday's year, month and day.
        int[] birthdayParts;
        if (originalBirthday == null) {
            birthdayParts = new int[] { 1995, 1, 1 };
        } else {
            birthdayParts = new int[] { DateUtil.getYear(this.birthday), DateUtil.getMonth(this.birthday), DateUtil.getDay(this.birthday) };
        }
        DialogUtil.showDatePicker(getContext(), getString(R.string.common_set_birthday), birthdayParts, false,
                new DialogUtil.OnDatePickListener() {
                    @Override
                    public void onPicked(int year, int month, int day) {
                        // Each pick updates the age, the constellation and the server at once. A
                        // computed age below 1, such as 0, is shown as 1.
                        birthday = DateUtil.parseDate(year, month, day);

                        if (DateUtil.birthdayToAge(birthday) < 1) {
                            ageText.setText(String.valueOf(1));
                        } else {
                            ageText.setText(String.valueOf(DateUtil.birthdayToAge(birthday)));
                        }

                        birthdayChanged = true;
                        refreshConstellation();
                        // Sends a fresh card with only the master id and birthday set. 19950101 is
                        // the fallback passed to parseInt.
                        UserCard card = new UserCard(MasterManager.getMasterId());
                        card.setBirthday(DateUtil.parseInt(birthday, 19950101));
                        UserRequest.setUserCardInfo(card);
                    }
                });
    }

    private void refreshConstellation() {
        String s;
        // An empty constellation for the birthday hides the whole row rather than showing empty
        // text.
        s = ConstellationUtil.get(this.birthday);
        if (TextUtils.isEmpty(s)) {
            constellationLayout.setVisibility(View.GONE);
        } else {
            constellationLayout.setVisibility(View.VISIBLE);
            constellationText.setText(getString(R.string.profile_constellation_content, s));
        }
    }

    private void openAccountBinding() {
        RequestVerifyCodeUI.startForCurrentMaster(this);
    }

    private void editSignature() {
        String signature = UserCardManager.getMasterCard().getSignature();
        // If the card holds the placeholder for an empty signature, the editor starts blank
        // instead of showing that placeholder.
        if (signature.equals(getString(R.string.common_my_empty_signature))) {
            signature = "";
        }
        // Unlike editNickname, this uses startEditorForResult and passes 1, 32766 and the master
        // id.
        SetupEditTextUI.startEditorForResult(ModifyProfileUI.this, 1, 32766, signature,
                MasterManager.getMasterId());
    }

    private void refreshProfileInfo() {
        UserCard card = UserCardManager.getMasterCard();

        // Each refresh snapshots birthday here. editBirthday checks only this snapshot for null.
        originalBirthday = birthday;

        String signature = card.getSignature();
        nicknameText.setText(card.getUserName());
        // A non-empty signature is converted to small iOS emoji spans and ellipsized to 190f. An
        // empty one shows the no-signature text.
        if (!TextUtils.isEmpty(signature)) {
            SpannableStringBuilder s = ParseIOSEmoji.getContainFaceString(this, signature, ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(signatureText, s, 190f);
        } else {
            signatureText.setText(getString(R.string.profile_my_no_signature_text));
        }

        // Same clamp as in editBirthday: a computed age below 1 is shown as 1.
        if (DateUtil.birthdayToAge(birthday) < 1) {
            ageText.setText(String.valueOf(1));
        } else {
            ageText.setText(String.valueOf(DateUtil.birthdayToAge(birthday)));
        }
        refreshConstellation();
    }

    private void syncUserCard() {
        if (NetworkHelper.isConnected(getContext())) {
            UserRequest.queryAccountInfo();
        }
    }

    /**
     * Without a label sign, the label row and the flow are hidden and only the add-label row
     * shows. With one, the flow is filled with the master's labels.
     */
    private void refreshLabelSection() {
        int masterId = MasterManager.getMasterId();
        boolean hasLabel = LabelManager.hasLabelSign(masterId);
        if (!hasLabel) {
            labelFlowContainer.setVisibility(View.GONE);
            $(R.id.label_layout).setVisibility(View.GONE);

            addLabelLayout.setVisibility(View.VISIBLE);

        } else {
            addLabelLayout.setVisibility(View.GONE);
            $(R.id.label_layout).setVisibility(View.VISIBLE);
            labelFlowContainer.setVisibility(View.VISIBLE);
            labelFlowLayout.setLabels(masterId);
        }
    }

    private void refreshLabelTip() {
        // Ends with the alter text when the master has a label sign and the default tip otherwise.
        // refreshLabelSection then switches the rows to match.
        if (LabelManager.hasLabelSign(MasterManager.getMasterId())) {
            labelTipText.setText("");
        } else {
            labelTipText.setText(R.string.profile_my_label_default_tip);
        }
        if (LabelManager.hasLabelSign(MasterManager.getMasterId())) {
            labelTipText.setText(R.string.common_alter);
        }
        refreshLabelSection();
    }

}
