/*
 * Turns a row of views into a chat input bar. It has a text field, a send button and a set of
 * function buttons, and it routes each tap, text change and activity result to the host or to
 * other screens. Every function button shares one click listener, which either swaps the panel
 * under the bar through switchFunction (the emoji panel or the voice-recording panel) or opens
 * another screen (gallery, gifts, red envelope, call). Panels are built lazily and cached in
 * FunctionConfig fields. The activated state of the emoji, face and record buttons marks which
 * panel is open, and it is reset whenever another panel or the keyboard takes over. The host
 * supplies an activity or fragment before recording or calling, forwards activity results to
 * handleActivityResult, and sets the recorder listener before the record panel is first built.
 */
package common.widget.inputbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import api.cpp.request.Emoji;
import api.request.MessageWebApi;

import call.callcontrol.CallLauncher;
import call.callcontrol.CallManager;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.core.manager.ChatRoomManager;
import chatroom.daodao.DaodaoTimeLimitSettingUI;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.AppSettings;
import common.ui.UserViewHelper;
import common.util.OperationGuard;
import common.util.StoragePaths;
import common.widget.emoji.widget.EmojiEditText;
import common.widget.emoji.EmojiContainerRoot;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;

import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.model.GiftConstants;
import gift.redenvelop.RedEnvelopSendUI;
import gift.spreadgift.SpreadGiftSetUI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import message.PictureSelectorUI;
import message.emoji.EmojiManager;
import message.manager.FileTransferCallback;
import message.manager.ProgressListener;

import moment.manager.MomentPlayRecordHelper;

/**
 * 负责处理所有的输入动作
 */
public class ChatInputBox extends InputBoxBase {

    private ViewGroup inputBar;
    private ViewGroup functionBar;
    private EmojiEditText editText;
    private Button sendMsgButton;
    private ImageView emojiButton;
    private int userId;
    private View inputBoxRootLayout;
    private ImageView recordButton;
    private ImageView faceButton;
    private ImageView callPhoneButton;

    /**
     * Gift source passed to SendGiftUI when the gift button is tapped; setGiveModule replaces it.
     */
    private GiftConstants.GiftSource giveModule = GiftConstants.GiftSource.FROM_CHAT_GIFT;

    /**
     * Upper bound handed to every gallery launch; it also decides multi-select for the picture
     * button, and it stays 0 until setMaxImageCount is called.
     */
    private int maxImageCount;
    /**
     * Rebuilt from the current time each time a picture button is tapped, then read back in
     * handleActivityResult for the camera and video cases.
     */
    private String photoPath;
    private boolean pictureCropEnabled;
    private TextWatcher onTextChangedListener;

    private SendListener sendListener;
    /**
     * Copied into RecordCallback when the record panel is first built, so a later change to this
     * field does not reach an already built panel.
     */
    private FileTransferCallback recorderListener;
    private ProgressListener sendImageListener;
    private OpenRoomListener openRoomListener;
    private ImageView joinRoomView;
    /**
     * Read from styled attribute index 0 in the XML constructor and passed to the gallery as its
     * GIF switch.
     */
    private boolean canSendGif = false;
    private boolean simpleMode = false;
    /**
     * While true, the click listener ignores every function button and the text field is disabled.
     */
    private boolean recording = false;
    private boolean callPhoneEnabled;

    /**
     * Cached panels; the emoji panel and record panel are reused, so comparing them with
     * getCurrentFunction by identity works.
     */
    private FunctionConfig messageFaceView;
    private FunctionConfig recordInputView;
    private View simpleImageSendView;

    public ChatInputBox(Context context) {
        super(context);
        // In the layout editor no child views are inflated, so none of the view fields are set in
        // that mode.
        if (!isInEditMode()) {
            initViews();
        }
    }

    public ChatInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Attributes are read by position: index 0 sets canSendGif and index 2 sets
            // simpleMode, which defaults to false; the array is recycled before initViews runs.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.ChatInputBox);
            canSendGif = typedArray.getBoolean(0, canSendGif);
            simpleMode = typedArray.getBoolean(2, false);
            typedArray.recycle();
            initViews();
        }
    }

    /**
     * openCallPhone and startRecord use the activity when it is set and fall back to this fragment
     * only otherwise.
     */
    @Override
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // The layout must be inflated before any findViewById below, because every looked-up view
        // comes from it.
        inflateBarStub(R.layout.view_chat_input_box, R.id.chat_input_root_layout);
        inputBoxRootLayout = findViewById(R.id.chat_input_root_layout);
        inputBar = (ViewGroup) findViewById(R.id.chat_input_edit_bar);
        editText = (EmojiEditText) findViewById(R.id.chat_input_box_edit_text);
        sendMsgButton = (Button) findViewById(R.id.chat_input_send_msg);
        functionBar = (ViewGroup) findViewById(R.id.chat_input_function_layout);
        callPhoneButton = (ImageView) findViewById(R.id.chat_input_call_phone);
        callPhoneButton.setOnClickListener(clickListener);
        // tryShow later recomputes this enabled state from the user id, so the final state depends
        // on setUserId.
        if (callPhoneEnabled) {
            callPhoneButton.setEnabled(true);
        } else {
            callPhoneButton.setEnabled(false);
        }
        emojiButton = (ImageView) findViewById(R.id.chat_input_emoji);
        emojiButton.setOnClickListener(clickListener);
        recordButton = (ImageView) findViewById(R.id.chat_input_record);
        recordButton.setOnClickListener(clickListener);
        // All function buttons share clickListener, so each id wired here needs a matching case in
        // onSingleClick or the tap only closes the keyboard.
        findViewById(R.id.chat_input_send_picture).setOnClickListener(clickListener);//聊天 相册
        findViewById(R.id.chat_input_send_gift).setOnClickListener(clickListener);//聊天 礼物

        findViewById(R.id.chat_chat_hall_flower).setOnClickListener(clickListener);
        joinRoomView = (ImageView) findViewById(R.id.chat_input_join_room);
        joinRoomView.setOnClickListener(clickListener);

        faceButton = (ImageView) findViewById(R.id.chat_daodao_face);
        faceButton.setOnClickListener(clickListener);
        findViewById(R.id.chat_daodao_image).setOnClickListener(clickListener);
        findViewById(R.id.chat_daodao_flower).setOnClickListener(clickListener);
        findViewById(R.id.chat_daodao_limit).setOnClickListener(clickListener);
        findViewById(R.id.chat_chat_hall_publish).setOnClickListener(clickListener);
        findViewById(R.id.chat_red_envelop).setOnClickListener(clickListener);

        // Each callback runs the subclass hook first and the external watcher second;
        // afterTextChanged also notifies the input observer last.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                onBeforeTextChanged(s, start, count, after);
                if (onTextChangedListener != null) {
                    onTextChangedListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only for non-empty text, so deleting the last
                // character, or the clear in onKeywordSent, disables it again.
                if (s.toString().length() > 0) {
                    sendMsgButton.setEnabled(true);
                } else {
                    sendMsgButton.setEnabled(false);
                }
                ChatInputBox.this.onInputTextChanged(s, start, before, count);
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                ChatInputBox.this.onAfterTextChanged(s);
                if (onTextChangedListener != null) {
                    onTextChangedListener.afterTextChanged(s);
                }

                // Runs after the external watcher, so observers see the text after any edit that
                // watcher made.
                notifyInputObserver(s);

            }
        });
        // Short taps in the text field close any open panel and show the keyboard; long presses
        // fall through to normal selection.
        editText.setOnTouchListener(this::onKeywordsTouch);
        sendMsgButton.setOnClickListener(this::onSendClick);
        // An empty handler still makes the bar clickable, so taps on the bar itself are consumed
        // and do not reach views beneath it.
        inputBar.setOnClickListener(ChatInputBox::onBarClick);

        // Builds and caches the emoji panel now, so the first emoji tap only switches to an
        // existing view.
        getMessageFaceView();//提前解析一下表情

    }

    /**
     * Counts a touch as a tap when up comes less than 500 ms after down: down at 1000 and up at
     * 1300 gives 300, which opens the keyboard, while a 700 ms hold does not. Returning false lets
     * the EditText still place the cursor.
     */
    private boolean onKeywordsTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(event.getEventTime() - event.getDownTime() < 500){
                ChatInputBox.this.toggleKeyboard(true);
            }
        }
        return false;
    }

    /**
     * Passes the live Editable rather than a copy; the text is cleared later through
     * onKeywordSent, not here.
     */
    private void onSendClick(View v) {
        if (sendListener != null) {
            sendListener.onTextSend(getEditText().getText());
        }
    }

    /**
     * Despite the name, this resets all three toggle buttons, closes the open panel, and opens the
     * gift screen for the current user with giveModule.
     */
    public void tryHide() {
        recordButton.setActivated(false);
        emojiButton.setActivated(false);
        faceButton.setActivated(false);
        switchFunction(null);


        SendGiftUI.startWithUser(getContext(), userId, giveModule);
    }

    /**
     * Also refreshes the call button, because whether calling is allowed depends on this user id.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        tryShow();
    }

    /**
     * Pair with the recording flag checked in the click listener: while true, neither typing nor
     * function taps have any effect.
     */
    public void setRecording(boolean isRecord) {
        recording = isRecord;
        if (recording) {
            editText.setEnabled(false);
        } else {
            editText.setEnabled(true);
        }
    }

    public void setCanSendGif(boolean canSendGif) {
        this.canSendGif = canSendGif;
    }

    /**
     * Until setUserId is called the user id is 0, so the result reflects that default.
     */
    public void tryShow() {
        // The button is enabled when isCallable is true and disabled otherwise.
        if (UserViewHelper.isCallable(userId)) {
            callPhoneButton.setEnabled(true);
        } else {
            callPhoneButton.setEnabled(false);
        }
    }

    public EmojiEditText getEmojiEditText() {
        return editText;
    }

    public ViewGroup getInputBar() {
        return inputBar;
    }

    public ViewGroup getFunctionBar() {
        return functionBar;
    }

    public View getInputBoxRootView() {
        return inputBoxRootLayout;
    }

    public Button getSendMsgView() {
        return sendMsgButton;
    }

    public void setGiveModule(GiftConstants.GiftSource giveModule) {
        this.giveModule = giveModule;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void resetInput() {
        toggleKeyboard(false);
        switchFunction(null);
        hideAllPanels();
    }

    /**
     * Every child of the function bar whose id is not in the list becomes GONE, so an empty list
     * hides all buttons; matching is by view id via List.contains.
     */
    public void setFunctionVisibility(List<Integer> visibleIds) {
        for (int index = 0; index < functionBar.getChildCount(); index++) {
            View child = functionBar.getChildAt(index);
            if (visibleIds.contains(child.getId())) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
        requestLayout();
    }

    /**
     * Clearing the text fires the TextWatcher, which disables the send button and notifies the
     * observer with empty text.
     */
    @Override
    public void onKeywordSent() {
        super.onKeywordSent();
        editText.setText("");
    }

    /**
     * Overridable hooks; the TextWatcher ignores their boolean results.
     */
    protected boolean onAfterTextChanged(Editable editable) {
        return false;
    }

    protected boolean onBeforeTextChanged(CharSequence s, int start, int count, int after) {
        return false;
    }

    /**
     * Overriding this without calling super stops keyword input from reaching onKeywordsInput.
     */
    protected boolean onInputTextChanged(CharSequence s, int start, int before, int count) {
        onKeywordsInput(simpleMode, s);
        return false;
    }

    public void setOnTextChangedListener(TextWatcher onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setOnSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setOpenRoomListener(OpenRoomListener openRoomListener) {
        this.openRoomListener = openRoomListener;
    }

    public void setRecorderListener(FileTransferCallback recorderListener) {
        this.recorderListener = recorderListener;
    }

    public void setOnSendImageListener(ProgressListener listener) {
        this.sendImageListener = listener;
    }

    public void setCallPhoneEnable(boolean callPhoneEnable){
        this.callPhoneEnabled = callPhoneEnable;
    }

    public interface SendListener {

        void onTextSend(CharSequence text);

        void onEmojiSend(EmojiInfo emoji);
    }

    public interface OpenRoomListener {
        void onOpenRoom(int userId);
    }


    void notifyInputObserver(Editable s) {
        getInputBoxObserver().notifyTextChanged(s);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Opening first closes any panel and resets the toggles, so keyboard and panel never show at
     * once; closing casts the context to Activity, so this box must live in an Activity.
     */
    public void toggleKeyboard(boolean open) {
        if (open) {
            recordButton.setActivated(false);
            emojiButton.setActivated(false);
            faceButton.setActivated(false);
            switchFunction(null);
            ActivityHelper.showSoftInputNow(getContext(), getEditText());
        } else {
            ActivityHelper.hideSoftInput((Activity) getContext(), getEditText());
        }
    }

    /**
     * The container height is the saved keyboard height, raised to at least 250dp. For example,
     * with a density of 2 a saved 300px becomes 500px, while 600px is kept. The FunctionConfig
     * itself is fixed at 250dp.
     */
    public FunctionConfig getMessageFaceView() {
        if (messageFaceView == null) {
            EmojiContainerRoot emojiContainerRoot = new EmojiContainerRoot(getContext());
            int height = AppSettings.getKeyBoardHeight();
            int minHeight = ViewHelper.dp2px(getContext(), 250);
            if (height < minHeight) {
                height = minHeight;
            }
            emojiContainerRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            EmojiViewer viewer = new EmojiViewer(getContext());
            emojiContainerRoot.setIMessageInput(new InputBoxListener() {
                @Override
                public void clear() {
                    // Acts as a backspace. It deletes one character before the cursor, or three
                    // when the three characters before it equal a face name. With the cursor at 5
                    // and characters 2 to 5 forming a face name, it deletes range 2 to 5. At
                    // position 0 it does nothing.
                    int cursorPos = getEditText().getSelectionStart();
                    if (cursorPos == 0) {
                        return;
                    }
                    int startPos = cursorPos - 1;
                    if (cursorPos >= 3) {
                        Editable editable = getEditText().getText();
                        String face = editable.subSequence(cursorPos - 3, cursorPos).toString();
                        // Loops over the thumb id array but compares against face names at the
                        // same index, relying on both arrays lining up by index.
                        for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                            if (FaceList.getFacenameStr()[i].equals(face)) {
                                startPos = cursorPos - 3;
                                break;
                            }
                        }
                    }
                    getEditText().getText().delete(startPos, cursorPos);
                }

                @Override
                public void insertSpannable(int line, SpannableStringBuilder spanStr) {
                    // Inserts at the selection start, so a selected range is kept and the span
                    // goes before it.
                    int pos = getEditText().getSelectionStart();
                    getEditText().getText().insert(pos, spanStr);
                }

                // A picked emoji is not typed into the field; it is handed straight to the send
                // listener as its own message.
                @Override
                public void onEmojiInserted(EmojiInfo emojiInfo) {
                    if (sendListener != null) {
                        sendListener.onEmojiSend(emojiInfo);
                    }
                }

                @Override
                public void onEmojiDeleted(EmojiInfo emojiInfo) {
                    // Places the preview above this box: its screen y minus the status bar height
                    // gives a window-relative position.
                    Point point = ViewHelper.getLocationOnScreen(ChatInputBox.this);
                    viewer.show(emojiInfo, point.y - ViewHelper.getStatusBarHeight(getContext()), ChatInputBox.this);
                }

                @Override
                public void onEmojiChanged(EmojiInfo emojiInfo) {
                    viewer.dismiss();
                }
            });
            // Fixed height, so the panel does not follow the keyboard height.
            messageFaceView = new FunctionConfig(emojiContainerRoot)
                    .setFixedHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 250));
        }
        return messageFaceView;
    }

    /**
     * The layer and its RecordCallback are created once, and the callback captures
     * recorderListener at that moment. Each call then reconfigures the shared view. Full mode is
     * 198dp high, shown and hides the keyboard. Simple mode is marked hidden and keeps the
     * keyboard.
     */
    public FunctionConfig getRecordInputView(boolean simpleMode) {
        if (recordInputView == null) {
            InputRecordLayer inputRecordLayer = new InputRecordLayer(getContext());
            inputRecordLayer.setOnRecordListener(new RecordCallback(this, recorderListener));
            recordInputView = new FunctionConfig(inputRecordLayer);
        }
        ((InputRecordLayer) recordInputView.getView()).setSimpleMode(simpleMode);
        // Reset on every call, so the view reappears even if it was hidden elsewhere.
        recordInputView.getView().setVisibility(VISIBLE);
        if (!simpleMode) {
            recordInputView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 198)));
            recordInputView.setFixedHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 198))
                    .setHidden(false)
                    .setHideKeyboard(true);
        } else {
            recordInputView.setFixedHeight(false)
                    .setHidden(true)
                    .setHideKeyboard(false);

        }
        return recordInputView;
    }

    /**
     * The view is cached, but each call wraps it in a new FunctionConfig, so results from separate
     * calls are distinct objects.
     */
    public FunctionConfig getSimpleImageSendView() {
        if (simpleImageSendView == null) {
            simpleImageSendView = View.inflate(getContext(), R.layout.view_only_image_send, null);
            simpleImageSendView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 52)));
            simpleImageSendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single-select gallery without the camera, launched from the context cast
                    // to Activity; the picked path is expected back through handleActivityResult.
                    GalleryBuilder.newBuilder()
                            .setMultiSelect(false)
                            .setSelectedPaths(new ArrayList<>())
                            .setMaxCount(maxImageCount)
                            .setShowCamera(false)
                            .setSendText(getContext().getString(R.string.common_send))
                            .start((Activity) getContext());
                }
            });
        }
        return new FunctionConfig(simpleImageSendView)
                .setHidden(true);
    }

    /**
     * Unlike toggleKeyboard(false), this also calls hideKeywords and hides the soft input through
     * the activity without naming a view.
     */
    public void hideAllPanels() {

        emojiButton.setActivated(false);
        recordButton.setActivated(false);
        faceButton.setActivated(false);
        switchFunction(null);
        hideKeywords();
        ActivityHelper.hideSoftInput((Activity) getContext());
    }

    /**
     * Only the send and recorder fields are cleared; a RecordCallback already built keeps its own
     * reference. The emoji cache and download list are global, so this affects other users of
     * EmojiManager too.
     */
    public void clearListeners() {
        sendListener = null;
        recorderListener = null;
        EmojiManager.clearCache();
        EmojiManager.getDownloadingTasks().clear();
    }

    /**
     * Returns true for each of the three request codes handled below, whatever the result code,
     * and false otherwise so the host can try other handlers.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 32765:
                // 拍照
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        File pf = new File(photoPath);
                        // Only an existing, non-empty file at photoPath goes to the picture
                        // selector; any exception while building the URI is printed and swallowed.
                        if (pf.exists() && pf.length() > 0) {
                            Uri photoUri = FileUriHelper.getUriForFile(getContext(),  pf);
                            PictureSelectorUI.start((Activity) getContext(), photoUri, pictureCropEnabled);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;

            case 20088:
                // 相册选图
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<String> urls = data.getExtras().getStringArrayList("PhotoPickerUI_Path_List");
                    if (urls != null && urls.size() > 0) {
                        if (sendImageListener != null) {
                            int index = 0;
                            // Each picked path is reported with its position, so picking two
                            // images gives onProgress(a, 0) then onProgress(b, 1).
                            for (String url : urls) {
                                sendImageListener.onProgress(url, index);
                                index++;
                            }
                        }
                    }
                }
                return true;

            case 32667:
                // 录制视频
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int duration = data.getIntExtra("extra_duration", 0);
                    if (sendImageListener != null) {
                        // Here the second argument is the video duration, not an index, and the
                        // path is the photoPath set before the gallery was opened.
                        sendImageListener.onProgress(photoPath, duration);
                    }
                }
                return true;

        }
        return false;
    }

    /**
     * The activity wins when both are set; with neither, only a debug log is written and no call
     * starts.
     */
    public void openCallPhone() {
        if (activity != null) {
            CallLauncher.requestAudioThenCall(activity, userId, 7);
        } else if (fragment != null) {
            CallLauncher.requestAudioThenCallFromFragment(fragment, userId, 7);
        } else {
            AppLogger.d("recordingView", "please set fragment or activity");

        }
    }

    public void startRecord() {
        if (activity != null) {
            // Both branches take the same steps once access is granted. They close the emoji
            // toggle, then close the record panel if the record button was active or open it in
            // full mode if not, and only then flip the record button. Reading the state before
            // flipping is what makes it a toggle.
            PermissionHelper.getInstance().requestEachPermissions(activity, recordPermissions, new PermissionResultListener() {
                @Override
                public void onGranted(String permission) {
                    emojiButton.setActivated(false);
                    if (recordButton.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getRecordInputView(false));
                    }
                    recordButton.setActivated(!recordButton.isActivated());
                }

                @Override
                public void onDenied(String permission) {
                    // On denial, only a rationale dialog is shown; the record panel state is left
                    // unchanged.
                    PermissionDialogUtil.getInstance().showRationaleDialog(activity, R.string.permission_denied_dialog_record, (v, isOk) -> onRationaleClick(v, isOk));
                }

                private void onRationaleClick(View v, boolean isOk) {

                }

                @Override
                public void onRationaleNeeded(String permission) {

                }
            });
        } else if (fragment != null) {
            PermissionHelper.getInstance().requestPermissionsForFragment(fragment, recordPermissions, new PermissionResultListener() {
                @Override
                public void onGranted(String permission) {
                    emojiButton.setActivated(false);
                    if (recordButton.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getRecordInputView(false));
                    }
                    recordButton.setActivated(!recordButton.isActivated());
                }

                @Override
                public void onDenied(String permission) {
                    // The dialog needs an Activity, so the fragment's host activity is used here.
                    PermissionDialogUtil.getInstance().showRationaleDialog(fragment.getActivity(), R.string.permission_denied_dialog_record, (v, isOk) -> onRationaleClick(v, isOk));
                }

                private void onRationaleClick(View v, boolean isOk) {

                }

                @Override
                public void onRationaleNeeded(String permission) {

                }
            });
        } else {
            AppLogger.d("ChatInputBox", "please set fragment or activity");
        }
    }

    /**
     * When the emoji panel is current, a tap on the face button is simulated so its handler closes
     * the panel; otherwise any open panel is closed and switchFunction's result is returned. If no
     * panel is open, it returns false and the host handles back.
     */
    public boolean handleBackPressed() {
        if (faceButton != null) {
            if (getMessageFaceView() == getCurrentFunction()) {
                faceButton.performClick();
                return true;
            }
        }
        return getCurrentFunction() != null && switchFunction(null);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Zeroes the left, top and right insets so only the bottom inset, such as keyboard or
        // navigation bar space, pads this box.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Keeps only the bottom system inset for the same reason as fitSystemWindows above.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        }
        return insets;
    }

    private static void onBarClick(View v) {
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener(200) {
        @Override
        public void onSingleClick(View v) {
            // Every tap first hides the keyboard. Taps made while recording then stop, so no panel
            // or screen opens during a recording.
            toggleKeyboard(false);
            if (recording) {
                return;
            }
            switch (v.getId()) {

                case R.id.chat_daodao_face:
                    //表情
                    if (faceButton.isActivated()) {
                        switchFunction(null);
                    } else {
                        // Requests the emoji list before the panel opens; the toggle then flips
                        // the face button after switching.
                        Emoji.getEmojiList();
                        switchFunction(getMessageFaceView());
                    }
                    faceButton.setActivated(!faceButton.isActivated());
                    break;

                case R.id.chat_daodao_flower:
                    //道道鲜花
                    SpreadGiftSetUI.openSetInChatRoom(getContext(),1,(int)ChatRoomManager.getRoomInfo().getRoomId(),true);
                    break;

                case R.id.chat_daodao_limit:
                    //限时设置
                    DaodaoTimeLimitSettingUI.start(getContext());
                    break;

                case R.id.chat_red_envelop:
                    //红包
                    RedEnvelopSendUI.start(getContext());
                    break;

                case R.id.chat_chat_hall_publish:
                    //酒馆发布
                    MessageProxy.sendMessage(40220012);
                    break;

                case R.id.chat_daodao_image:
                    //道道图片
                    recordButton.setActivated(false);
                    emojiButton.setActivated(false);
                    faceButton.setActivated(false);
                    switchFunction(null);

                    // Gives the capture path a unique name from the current time in milliseconds.
                    photoPath = StoragePaths.getPhotosPath() + "/" + System.currentTimeMillis();
                    if (ChatRoomManager.isPublicRoom()) {
                        AccompanyRoomManager.setMode(1);
                    }
                    // Single select with cropping off; GIFs follow canSendGif, and videos are
                    // blocked while the user is sharing video.
                    GalleryBuilder.newBuilder()
                            .setMultiSelect(false)
                            .setSelectedPaths(new ArrayList<>())
                            .setMaxCount(maxImageCount)
                            .setGifEnabled(canSendGif)
                            .setShowCamera(false)
                            .setCropEnabled(false)
                            .setSendText(getContext().getString(R.string.common_send))
                            .setVideoBlocked(VideoManager.isSelfSharing())
                            .start((Activity) getContext());
                    break;

                case R.id.chat_input_call_phone:
                    //拨打电话
                    switchFunction(null);
                    recordButton.setActivated(false);
                    emojiButton.setActivated(false);

                    //是否正处于和这个聊天界面的用户通话
                    if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUserId() == userId) {
                        CallManager.getInstance().restoreActivity();
                    } else {
                        // Only when no operation is blocked does the friend check run: non-friends
                        // get a toast, and friends have moment playback reset before the call
                        // starts.
                        if (!OperationGuard.isOperationBlocked()) {

                            ///< 非好友不能语音
                            if (!FriendManager2.isNormalFriend(userId)) {
                                AppUtils.showToast(R.string.message_call_no_strangeness);
                            } else {
                                MomentPlayRecordHelper.resetPlayback();
                                openCallPhone();
                            }

                        }
                    }
                    break;
                case R.id.chat_input_emoji:
                    //编辑框表情切换
                    recordButton.setActivated(false);
                    // Shares the cached emoji panel with the face button, but toggles only the
                    // emoji button's state.
                    if (emojiButton.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getMessageFaceView());
                    }
                    emojiButton.setActivated(!emojiButton.isActivated());
                    break;

                case R.id.chat_input_record:
                    startRecord();
                    break;

                case R.id.chat_input_join_room:
                    //加入别人房间
                    recordButton.setActivated(false);
                    emojiButton.setActivated(false);
                    faceButton.setActivated(false);

                    switchFunction(null);

                    //打开聊天室
                    if (openRoomListener != null) {
                        openRoomListener.onOpenRoom(userId);
                    }
                    break;

                case R.id.chat_input_send_picture:
                    //发送图片

                    ///< 非好友不能发图片
                    if (!FriendManager2.isNormalFriend(userId)) {
                        AppUtils.showToast(R.string.message_stranger_cannot_send_image);
                        break;
                    }

                    recordButton.setActivated(false);
                    emojiButton.setActivated(false);
                    faceButton.setActivated(false);
                    switchFunction(null);

                    photoPath = StoragePaths.getPhotosPath() + "/" + System.currentTimeMillis();

                    // Multi-select only when more than one image is allowed: 9 gives multi-select,
                    // while 1 or the default 0 gives single.
                    GalleryBuilder.newBuilder()
                            .setMultiSelect(maxImageCount <= 1 ? false : true)
                            .setSelectedPaths(new ArrayList<>())
                            .setMaxCount(maxImageCount)
                            .setShowCamera(false)
                            .setGifEnabled(canSendGif)
                            .setVideoBlocked(VideoManager.isSelfSharing())
                            .setSendText(getContext().getString(R.string.common_send))
                            .start((Activity) getContext());

                    break;

                case R.id.chat_input_send_gift:
                    // 聊天发送礼物
                    tryHide();
                    break;
                case R.id.chat_chat_hall_flower:
                    // 发送鲜花
                    SpreadGiftSetUI.openSet(getContext(),3,1);
                // The flower case has no break, so it falls into default, which just breaks.
                default:
                    break;
            }
        }
    };

    /**
     * Only microphone access is requested before the record panel opens.
     */
    private String[] recordPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * 录音状态回调，控制录音浮层并转发上传结果
     */
    static class RecordCallback implements InputRecordLayer.RecordListener {
        private RecordViewer recordViewer;
        /**
         * The box is held weakly; most callbacks check it for null before use.
         */
        private WeakReference<ChatInputBox> boxRef;
        private FileTransferCallback recorderListener;

        public RecordCallback(ChatInputBox box, FileTransferCallback recorderListener) {
            // The popup is built with the application context, not the box's context.
            recordViewer = new RecordViewer(AppUtils.getContext());
            boxRef = new WeakReference<>(box);
            this.recorderListener = recorderListener;
        }

        @Override
        public void onRecordPrepare() {
            if (recordViewer != null) {
                // Clears the popup's previous state, disables input on the box, and shows the
                // popup above the box at its screen y minus the status bar height.
                recordViewer.reset();
                if (boxRef.get() != null) {
                    boxRef.get().setRecording(true);
                }
                Point point = ViewHelper.getLocationOnScreen(boxRef.get());
                recordViewer.showPopup(point.y - ViewHelper.getStatusBarHeight(boxRef.get().getContext()), boxRef.get());
                AppLogger.d("dly", "onRecordStart setDuration recordViewer show", false);
            }
        }

        @Override
        public void onRecordProgress(int duration) {
            if (recordViewer != null) {
                AppLogger.d("dly", "onRecording setDuration " + duration, false);
                // Passes each progress value straight to the popup's duration display.
                recordViewer.updateDuration(duration);
            }
        }

        @Override
        public void onStopRecord() {
            // Stop and cancel both unlock the box and hide the popup, so input is restored however
            // a recording ends.
            if (boxRef.get() != null) {
                boxRef.get().setRecording(false);
            }
            if (recordViewer != null) {
                recordViewer.dismissPopup();
            }
        }

        @Override
        public void onCancelRecord() {
            if (boxRef.get() != null) {
                boxRef.get().setRecording(false);
            }
            if (recordViewer != null) {
                recordViewer.dismissPopup();
            }
        }

        @Override
        public void onSlideOutside() {
            if (recordViewer != null) {
                // Sliding out and back in switches the popup between its cancel states; the
                // recording itself continues.
                recordViewer.showCancelState();
            }
        }

        @Override
        public void onSlideInside() {
            if (recordViewer != null) {
                recordViewer.showMoveCancelState();
            }
        }

        @Override
        public void onRecordComplete(String localPath, String remotePath, int error) {
            if (recorderListener != null) {
                recorderListener.onError(localPath, remotePath, error);
            }
        }

        @Override
        public void onRecordError(String localPath) {
            AppLogger.d("dly", "onRecordUploadFailed", false);
            if (recorderListener != null) {
                recorderListener.onStart(localPath);
            }
        }

        @Override
        public void onRecordFinish(String localPath, String remotePath) {
            AppLogger.d("dly", "onRecordUploadCompleted", false);
            if (recorderListener != null) {
                // A finished upload passes both the local and remote paths to the host's
                // completion callback.
                recorderListener.onComplete(localPath, remotePath);
            }
        }

        @Override
        public String getRecordPath(String localPath) {
            // Uses the host's path when it returns non-empty text; a missing listener or an empty
            // result falls back to the default chat voice file for that name.
            String result = recorderListener == null ? null : recorderListener.getLocalPath(localPath);
            return TextUtils.isEmpty(result) ? StoragePaths.getChatVoiceFile(localPath) : result;
        }

        @Override
        public String getUploadPath(String localPath) {
            // Same rule as getRecordPath: a null or empty answer from the host falls back to the
            // default voice upload URL.
            String result = recorderListener == null ? null : recorderListener.getRemotePath(localPath);
            return TextUtils.isEmpty(result) ? MessageWebApi.getVoiceUploadUrl(localPath) : result;
        }

    }
}
