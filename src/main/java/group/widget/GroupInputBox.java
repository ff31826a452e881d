/*
 * Hosts a group-chat input bar built on InputBoxBase: it inflates an edit field, a send button and
 * a row of function buttons, and swaps bottom panels (emoji grid, voice-record layer) in and out
 * through switchFunction. Each text edit passes through one internal TextWatcher that toggles the
 * send button, calls this class's hooks, forwards to the optional external watcher and finally
 * notifies the base observer. The function buttons share one debounced click handler that first
 * hides the keyboard and then does nothing while excuseMode or recording is set. Voice recording
 * needs setActivity or setFragment first so the audio permission can be requested, and picked or
 * captured images are only processed when the host passes its activity results to
 * handleActivityResult.
 */
package group.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import api.request.MessageWebApi;

import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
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
import common.util.StoragePaths;
import common.widget.emoji.widget.EmojiEditText;
import common.widget.emoji.EmojiContainerRoot;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.ChatInputBox;
import common.widget.inputbox.EmojiViewer;
import common.widget.inputbox.InputBoxListener;
import common.widget.inputbox.InputRecordLayer;
import common.widget.inputbox.RecordViewer;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;

import gift.model.GiftConstants;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import message.PictureSelectorUI;
import message.manager.FileTransferCallback;
import message.manager.ProgressListener;

import moment.manager.MomentPlayRecordHelper;

public class GroupInputBox extends InputBoxBase {

    private ViewGroup editBar;

    private EmojiEditText editText;
    private ViewGroup functionLayout;

    private ImageView recordButton;
    private ImageView emojiButton;

    private Button sendButton;

    /**
     * Emoji panel config, built lazily by getMessageFaceView and reused for every later open.
     */
    private FunctionConfig messageFaceView;
    /**
     * Voice-record panel config, built on the first getRecordView call; its mode, visibility and
     * height are reapplied on every call.
     */
    private FunctionConfig recordView;
    /**
     * Cached inflated bar for getSimpleImageSendView; the view is reused but a new FunctionConfig
     * wraps it each time.
     */
    private View simpleImageSendView;

    private ChatInputBox.SendListener sendListener;

    /**
     * Gift source, FROM_CHAT_GIFT unless setGiveModule replaces it.
     */
    private GiftConstants.GiftSource giveModule;
    private SpreadListener spreadListener;
    private PhoneCallListener phoneCallListener;
    private FileTransferCallback recorderListener;
    private ProgressListener sendImageListener;

    private boolean recordEnabled = true;
    /**
     * Selection cap handed to the gallery picker; stays 0 until setMaxImageCount is called.
     */
    private int maxImageCount;
    /**
     * While true the edit field is disabled and every function button click ends right after the
     * keyboard is hidden.
     */
    private boolean excuseMode;
    private boolean simpleMode;
    /**
     * Set by the record layer callbacks for the length of a recording; it disables the edit field
     * and blocks function button clicks.
     */
    private boolean recording = false;
    /**
     * Crop flag handed to PictureSelectorUI after a camera capture.
     */
    private boolean cropPicture;

    /**
     * Code-only constructor: simpleMode keeps its default false, and views are not inflated in the
     * layout editor preview.
     */
    public GroupInputBox(Context context) {
        super(context);
        giveModule = GiftConstants.GiftSource.FROM_CHAT_GIFT;

        excuseMode = false;
        if (!isInEditMode()) {
            initViews();
        }
    }

    public GroupInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        giveModule = GiftConstants.GiftSource.FROM_CHAT_GIFT;
        excuseMode = false;
        if (!isInEditMode()) {
            // Index 2 of the ChatInputBox styleable is read as simpleMode; the TypedArray is
            // recycled at once because these arrays are pooled by the framework.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.ChatInputBox);
            simpleMode = typedArray.getBoolean(2, false);
            typedArray.recycle();
            initViews();
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the bar into the base class stub and wires every listener; the fields it sets are
     * used without null checks by the other methods, so it has to run before them, which the
     * constructors ensure outside edit mode.
     */
    private void initViews() {
        inflateBarStub(R.layout.view_group_input_box, R.id.group_input_root_layout);
        editBar = (ViewGroup) findViewById(R.id.chat_input_edit_bar);
        editText = (EmojiEditText) findViewById(R.id.chat_input_box_edit_text);
        sendButton = (Button) findViewById(R.id.chat_input_send_msg);
        functionLayout = (ViewGroup) findViewById(R.id.chat_input_function_layout);

        emojiButton = (ImageView) findViewById(R.id.chat_input_emoji);
        emojiButton.setOnClickListener(clickListener);
        recordButton = (ImageView) findViewById(R.id.chat_input_record);
        recordButton.setOnClickListener(clickListener);

        findViewById(R.id.chat_input_send_picture).setOnClickListener(clickListener);
        findViewById(R.id.chat_input_send_gift).setOnClickListener(clickListener);

        // One watcher fans each edit out to this class's hooks and then to the optional external
        // textWatcher, so replacing the external one never unhooks the internal behavior.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                GroupInputBox.this.onBeforeTextChanged(s, start, count, after);
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while the field holds at least one character; deleting the
                // last character disables it again.
                if (s.toString().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
                GroupInputBox.this.onInputTextChanged(s, start, before, count);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                GroupInputBox.this.onAfterTextChanged(s);
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }

                // The base observer is told last, after the hook and the external watcher have
                // both run.
                GroupInputBox.this.onEditableChanged(s);
            }
        });

        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a tap whose down-to-up time is under 500 ms opens the keyboard and closes
                // any open panel; longer presses such as text selection leave panels as they are.
                // Returning false lets the EditText still handle the touch itself.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (event.getEventTime() - event.getDownTime() < 500) {
                        toggleKeyboard(true);
                    }
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    // The listener receives the field's Editable itself; emptying the field
                    // happens separately in onKeywordSent.
                    sendListener.onTextSend(getEditText().getText());
                }
            }
        });

        // create the emoji panel up front
        getMessageFaceView();
    }

    /**
     * Runs the base handling first, then empties the field, which through the watcher also
     * disables the send button.
     */
    @Override
    public void onKeywordSent() {
        super.onKeywordSent();
        editText.setText("");
    }

    public void setUserId(int userId) {
        tryHide();
    }

    /**
     * Mirrors the recording flag onto the edit field; RecordLayerListener sets it true when a
     * recording is prepared and false when it stops or is cancelled.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        if (this.recording) {
            editText.setEnabled(false);
        } else {
            editText.setEnabled(true);
        }
    }

    /**
     * Updates the button's enabled state, the stored flag and its icon together so the three stay
     * in step.
     */
    public void setRecordViewEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        recordEnabled = enabled;
        recordButton.setImageResource(recordEnabled ? R.drawable.chat_input_record_normal : R.drawable.chat_input_record_disable);
    }

    public void setRecordViewVisible(boolean visible) {
        recordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPhoneCallListener(PhoneCallListener listener) {
        phoneCallListener = listener;
    }

    public void setGiveModule(GiftConstants.GiftSource giveModule) {
        this.giveModule = giveModule;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    /**
     * Shows only the function buttons whose ids are in the list and hides the rest.
     */
    public void showFunctionButtons(List<Integer> buttons) {
        for (int i = 0; i < functionLayout.getChildCount(); i++) {
            View child = functionLayout.getChildAt(i);
            // List.contains compares boxed Integers with equals, so ids match by value; children
            // whose id is not listed, including ones without an id, are hidden.
            if (buttons.contains(child.getId())) {
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
        requestLayout();
    }

    /**
     * Passes simpleMode and the current text to the base class keyword handling; the watcher
     * ignores the false return.
     */
    protected boolean onInputTextChanged(CharSequence s, int start, int before, int count) {
        onKeywordsInput(simpleMode, s);
        return false;
    }

    /**
     * Optional external watcher, called after this class's own hook in each of the three
     * callbacks.
     */
    private TextWatcher textWatcher;

    public void setOnTextChangedListener(TextWatcher listener) {
        textWatcher = listener;
    }

    public void setOnSendListener(ChatInputBox.SendListener listener) {
        sendListener = listener;
    }

    public void setOnSpread(SpreadListener listener) {
        spreadListener = listener;
    }

    /**
     * Has to be set before the record panel is first built: getRecordView hands the current value
     * to RecordLayerListener only once, and later calls here do not reach it.
     */
    public void setRecorderListener(FileTransferCallback listener) {
        recorderListener = listener;
    }

    /**
     * Receives each chosen or captured image path through onProgress; while it is null, picker
     * results are dropped.
     */
    public void setOnSendImageListener(ProgressListener listener) {
        sendImageListener = listener;
    }

    void onEditableChanged(Editable editable) {
        getInputBoxObserver().notifyTextChanged(editable);
    }

    /**
     * Debounced handler shared by the emoji, record, picture and gift buttons wired in initViews.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener(200) {

        @Override
        public void onSingleClick(View v) {
            // The keyboard is hidden before the mode checks, so even a blocked click dismisses it.
            toggleKeyboard(false);

            if (excuseMode) {
                return;
            }
            if (recording) {
                return;
            }

            switch (v.getId()) {
                case R.id.chat_input_record:
                    tryShow();
                    break;

                case R.id.chat_input_send_picture:
                    switchFunction(null);
                    // Remembers a timestamp-named file in the external cache; handleActivityResult
                    // reads this path later for camera and duration results.
                    pendingPicturePath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis();
                    // The picker allows camera and crop, excludes GIFs, caps selection at
                    // maxImageCount and offers video only while VideoManager reports self sharing.
                    // The context is cast to Activity, so the box must sit in an Activity context.
                    GalleryBuilder.newBuilder().enableCamera(true).setSelectedPaths(new ArrayList<>())
                            .setMaxCount(maxImageCount).enableCrop(true).enableGif(false).setButtonText(getContext().getString(R.string.common_send))
                            .enableVideo(VideoManager.isSelfSharing()).start((Activity) getContext());
                    break;

                case R.id.chat_input_emoji:
                    // Emoji and record panels exclude each other: the record button is
                    // deactivated, and the emoji button's activated state is the open/closed
                    // toggle, flipped after the panel switch.
                    recordButton.setActivated(false);
                    if (emojiButton.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getMessageFaceView());
                    }
                    emojiButton.setActivated(!emojiButton.isActivated());
                    break;
                case R.id.chat_input_send_gift:
                    if (spreadListener != null) {
                        spreadListener.onSpread();
                    }
                    break;
            }
        }
    };

    public EditText getEditText() {
        return editText;
    }

    /**
     * Showing the keyboard closes whatever panel is open and clears both toggle states; hiding it
     * only dismisses the soft input and leaves panel state unchanged.
     */
    public void toggleKeyboard(boolean isShow) {
        if (isShow) {
            recordButton.setActivated(false);
            emojiButton.setActivated(false);
            switchFunction(null);
            ActivityHelper.showSoftInputNow(getContext(), getEditText());
        } else {
            ActivityHelper.hideSoftInput((Activity) getContext(), getEditText());
        }
    }

    /**
     * Builds the emoji panel once. The root view gets the stored keyboard height raised to at
     * least 198dp in pixels, while the FunctionConfig height is fixed at 198dp; a stored height
     * above 198dp therefore keeps the larger root height.
     */
    public FunctionConfig getMessageFaceView() {
        if (messageFaceView == null) {
            EmojiContainerRoot root = new EmojiContainerRoot(getContext());
            int height = AppSettings.getKeyBoardHeight();
            int defHeight = ViewHelper.dp2px(getContext(), 198);
            if (height < defHeight) {
                height = defHeight;
            }
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            final EmojiViewer viewer = new EmojiViewer(getContext());
            root.setIMessageInput(new InputBoxListener() {

                @Override
                public void clear() {
                    // Backspace for the emoji panel: deletes one character before the cursor, or
                    // three when those three characters equal an entry in FaceList's name table.
                    // With the cursor at 5 and a matching name in 2..5, range 2..5 is deleted;
                    // with the cursor at 0 nothing happens.
                    int selEnd = getEditText().getSelectionStart();
                    int selStart = selEnd - 1;
                    // nothing before the cursor to delete
                    if (0 == selEnd)
                        return;

                    if (selEnd >= 3) {
                        Editable sourceText = getEditText().getText();
                        String subStr = sourceText.subSequence(selEnd - 3, selEnd).toString();
                        for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                            if (FaceList.getFacenameStr()[i].equals(subStr)) {
                                selStart = selEnd - 3;
                                break;
                            }
                        }
                    }

                    getEditText().getText().delete(selStart, selEnd);
                }

                @Override
                public void insertSpannable(int index, SpannableStringBuilder spannableText) {
                    // The index argument is not used; the span goes in at the current cursor
                    // position.
                    int emotionIndex = getEditText().getSelectionStart();
                    getEditText().getText().insert(emotionIndex, spannableText);
                }

                @Override
                public void onEmojiInserted(EmojiInfo yemotion) {
                    if (sendListener != null) {
                        sendListener.onEmojiSend(yemotion);
                    }
                }

                @Override
                public void onEmojiDeleted(EmojiInfo emotion) {
                    // The preview is placed from this box's screen y minus the status bar height,
                    // which turns a screen position into a window-relative one.
                    Point point = ViewHelper.getLocationOnScreen(GroupInputBox.this);
                    viewer.show(emotion, point.y - ViewHelper.getStatusBarHeight(getContext()), GroupInputBox.this);
                }

                @Override
                public void onEmojiChanged(EmojiInfo emotion) {
                    viewer.dismiss();
                }
            });
            messageFaceView = new FunctionConfig(root).setFixedHeight(true).setHeight(ViewHelper.dp2px(getContext(), 198));
        }
        return messageFaceView;
    }

    private String[] recordPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Requests RECORD_AUDIO through the activity if one is set, otherwise through the fragment,
     * and with neither it only logs. On grant the record panel toggles just like the emoji panel
     * and moment playback is reset.
     */
    public void tryShow() {
        if (activity != null) {
            PermissionHelper.getInstance().requestEachPermissions(activity, recordPermissions, new PermissionResultListener() {
                @Override
                public void onGranted(String permission) {
                    emojiButton.setActivated(false);
                    if (recordButton.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getRecordView(false));
                    }
                    recordButton.setActivated(!recordButton.isActivated());
                    MomentPlayRecordHelper.resetPlayback();
                }

                @Override
                public void onRationaleNeeded(String permission) {
                }

                @Override
                public void onDenied(String permission) {
                    // After a denial a rationale dialog is shown; its result callback has an empty
                    // body.
                    PermissionDialogUtil.getInstance().showRationaleDialog(
                            activity,
                            R.string.permission_denied_dialog_record,
                            (view, isRequest) -> onDialogResult(view, isRequest));
                }

                private void onDialogResult(View view, boolean isRequest) {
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
                        switchFunction(getRecordView(false));
                    }
                    recordButton.setActivated(!recordButton.isActivated());
                    MomentPlayRecordHelper.resetPlayback();
                }

                @Override
                public void onRationaleNeeded(String permission) {
                }

                @Override
                public void onDenied(String permission) {
                    PermissionDialogUtil.getInstance().showRationaleDialog(
                            fragment.getActivity(),
                            R.string.permission_denied_dialog_record,
                            (view, isRequest) -> onDialogResult(view, isRequest));
                }

                private void onDialogResult(View view, boolean isRequest) {
                }
            });
        } else {
            AppLogger.d("ChatInputBox", "please set fragment or activity");
        }
    }

    /**
     * Creates the record layer and its listener only on the first call, then reapplies the mode on
     * every call: full mode gives a visible 198dp fixed panel that hides the keyboard, simple mode
     * a non-fixed hidden config that keeps the keyboard.
     */
    public FunctionConfig getRecordView(boolean isSimple) {
        if (recordView == null) {
            InputRecordLayer view = new InputRecordLayer(getContext());
            RecordViewer viewer = new RecordViewer(getContext());
            // set a listener to listening actions
            view.setOnRecordListener(new RecordLayerListener(this, recorderListener));
            // wrap as function config
            recordView = new FunctionConfig(view);
        }
        ((InputRecordLayer) recordView.getView()).setSimpleMode(isSimple);
        recordView.getView().setVisibility(View.VISIBLE);
        if (!isSimple) {
            recordView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 198)));
            recordView.setFixedHeight(true).setHeight(ViewHelper.dp2px(getContext(), 198)).setHidden(false).setHideKeyboard(true);
        } else {
            recordView.setFixedHeight(false).setHidden(true).setHideKeyboard(false);
        }
        return recordView;
    }

    /**
     * Inflates a 52dp tap-to-pick bar once; its picker, unlike the picture button's, enables
     * neither crop nor video.
     */
    public FunctionConfig getSimpleImageSendView() {
        if (simpleImageSendView == null) {
            simpleImageSendView = View.inflate(getContext(), R.layout.view_only_image_send, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 52));
            simpleImageSendView.setLayoutParams(params);
            simpleImageSendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryBuilder.newBuilder().enableCamera(true).setSelectedPaths(new ArrayList<>())
                            .setMaxCount(maxImageCount).setButtonText(getContext().getString(R.string.common_send)).enableGif(false)
                            .start((Activity) getContext());
                }
            });
        }
        return new FunctionConfig(simpleImageSendView).setHidden(true);
    }

    /**
     * Fired by the gift button through the shared click handler.
     */
    public static interface SpreadListener {

        void onSpread();
    }

    public static interface PhoneCallListener {
    }

    /**
     * Null until the picture button is first clicked; read by handleActivityResult.
     */
    private String pendingPicturePath;

    /**
     * Returns true for any of the three request codes handled here, whatever the result code, so
     * the caller can stop dispatching; returns false otherwise.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Opens the selector only when the capture left a non-empty file at
            // pendingPicturePath; a null path makes new File throw, and the catch swallows it.
            case 32765: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        File file = new File(pendingPicturePath);
                        if (file.exists() && file.length() > 0) {
                            Uri uri = FileUriHelper.getUri(getContext(), file);
                            PictureSelectorUI.start((Activity) getContext(), uri, cropPicture);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            case 32667: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The duration extra defaults to 0 when absent and is reported together
                        // with pendingPicturePath.
                        int duration = data.getIntExtra("extra_duration", 0);
                        if (sendImageListener != null) {
                            sendImageListener.onProgress(pendingPicturePath, duration);
                        }
                    }
                }
                return true;
            }
            // Paths are sent on the Dispatcher's common thread rather than inline, and only when
            // at least one path came back and a listener is set.
            case 20088: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    ArrayList<String> pathList = extras.getStringArrayList("PhotoPickerUI_Path_List");
                    if (pathList.size() > 0) {
                        if (sendImageListener != null) {
                            Dispatcher.runOnCommonThread(() -> sendPicturePaths(pathList));
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reports each path with progress 0, in the order the picker returned them.
     */
    private void sendPicturePaths(List<String> paths) {
        for (String path : paths) {
            sendImageListener.onProgress(path, 0);
        }
    }

    /**
     * Hook for subclasses; the watcher ignores the return value.
     */
    protected boolean onBeforeTextChanged(CharSequence s, int start, int before, int count) {
        return false;
    }

    protected boolean onAfterTextChanged(Editable editable) {
        return false;
    }

    /**
     * Both branches set enabled state, gravity and hint, so toggling the mode back and forth
     * restores the normal look.
     */
    public void setExcuseMode(boolean excuseMode) {
        this.excuseMode = excuseMode;
        if (excuseMode) {
            editText.setEnabled(false);
            editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            editText.setHint(R.string.group_notify_setting_an_excuse_hint_tips);
        } else {
            editText.setEnabled(true);
            editText.setGravity(Gravity.NO_GRAVITY);
            editText.setHint(R.string.chat_input_content_hint);
        }
    }

    public void tryHide() {

    }

    /**
     * Static listener that holds the box only weakly, so the record layer keeping it does not keep
     * the box alive; the FileTransferCallback is fixed at construction and the popup viewer uses
     * the context AppUtils provides.
     */
    private static class RecordLayerListener implements InputRecordLayer.RecordListener {

        private WeakReference<GroupInputBox> boxRef;
        private FileTransferCallback listener;
        private RecordViewer viewer;

        public RecordLayerListener(GroupInputBox inputBox, FileTransferCallback listener) {
            this.boxRef = new WeakReference<>(inputBox);
            this.listener = listener;
            this.viewer = new RecordViewer(AppUtils.getContext());
        }

        /**
         * Resets the popup, marks the box as recording and shows the popup just above the box.
         */
        @Override
        public void onRecordPrepare() {
            viewer.reset();
            if (boxRef.get() != null) {
                boxRef.get().setRecording(true);
            }
            Point point = ViewHelper.getLocationOnScreen(boxRef.get());
            viewer.showPopup(point.y - ViewHelper.getStatusBarHeight(boxRef.get().getContext()), boxRef.get());
        }

        @Override
        public void onRecordProgress(int duration) {
            viewer.updateDuration(duration);
        }

        @Override
        public void onRecordError(String filePath) {
        }

        @Override
        public void onStopRecord() {
            if (boxRef.get() != null) {
                boxRef.get().setRecording(false);
            }
            viewer.dismissPopup();
        }

        @Override
        public void onCancelRecord() {
            if (boxRef.get() != null) {
                boxRef.get().setRecording(false);
            }
            viewer.dismissPopup();
        }

        @Override
        public void onSlideOutside() {
            viewer.showCancelState();
        }

        @Override
        public void onSlideInside() {
            viewer.showMoveCancelState();
        }

        /**
         * Forwards the layer's completion result, including its error code, to the callback's
         * onError.
         */
        @Override
        public void onRecordComplete(String imageId, String localPath, int error) {
            if (listener != null) {
                listener.onError(imageId, localPath, error);
            }
        }

        @Override
        public void onRecordFinish(String imageId, String value) {
            if (listener != null) {
                listener.onComplete(imageId, value);
            }
        }

        /**
         * Prefers the callback's local path and falls back to the StoragePaths voice file when
         * there is no callback or it returns null or empty.
         */
        @Override
        public String getRecordPath(String localImageId) {
            String result = null;
            if (listener != null) {
                result = listener.getLocalPath(localImageId);
            }
            if (TextUtils.isEmpty(result)) {
                result = StoragePaths.getChatVoiceFile(localImageId);
            }
            return result;
        }

        /**
         * Prefers the callback's remote URL and falls back to MessageWebApi's voice upload URL
         * when there is no callback or it returns null or empty.
         */
        @Override
        public String getUploadPath(String remoteImageId) {
            String remoteUrl = null;
            if (listener != null) {
                remoteUrl = listener.getRemotePath(remoteImageId);
            }
            if (TextUtils.isEmpty(remoteUrl)) {
                remoteUrl = MessageWebApi.getVoiceUploadUrl(remoteImageId);
            }
            return remoteUrl;
        }
    }
}
