/*
 * Implements a chat input bar that switches among typed text, an emoji panel, a grid of extra
 * function items and hold-to-talk voice recording. Every panel is hosted in one FrameLayout,
 * functionContainer2, which is registered with the base class as the current function.
 * showContainer swaps its single child, and a toggler on the InputBoxObserver empties it when the
 * keyboard takes over and collapses it when the keyboard goes away. Text, emoji and voice results
 * go out through host-set listeners; each of these calls checks for null and does nothing when its
 * listener is unset. Voice recording is driven by touch events on the press view through
 * AudioRecorder, and the shared isRecordSend flag decides whether a finished file is dispatched or
 * deleted.
 */
package common.widget.inputbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.Emoji;
import api.request.MessageWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;
import cn.velmeria.lmkit.utils.StorageUtil;

import call.callcontrol.CallLauncher;
import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchAudioPlayer;

import chatroom.core.manager.RoomJoinManager;
import chatroom.video.manager.VideoManager;

import common.audio.record.AudioRecorder;
import common.gallery_new.GalleryBuilder;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.OperationGuard;
import common.util.StoragePaths;
import common.widget.emoji.widget.EmojiEditText;
import common.widget.emoji.EmojiContainerRoot;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.adapter.FunctionAdapter;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;
import common.widget.inputbox.core.InputBoxObserver;

import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.model.GiftConstants.GiftSource;
import gift.spreadgift.SpreadGiftSetUI;

import group.chat.GroupChatManager;
import group.widget.GroupInputBox;

import java.util.ArrayList;
import java.util.List;

import message.ChatSceneUI;
import message.MessageCallback;
import message.manager.ChatSceneManager;
import message.manager.FileTransferCallback;
import message.manager.MessageManager;
import message.manager.ProgressListener;
import message.manager.RecordCallback;
import message.manager.ResultCallback;
import message.manager.UploadListener;
import message.manager.VoiceUploadThread;

import moment.manager.MomentPlayRecordHelper;

public class ChatInputNewBox extends InputBoxBase implements View.OnClickListener, MessageCallback {

    /**
     * Column count of the function grid built in getFuncContainer.
     */
    private final int spanCount = 4;
    /**
     * allowOrigin, allowVideo and showSoftInput can be overridden by styled attributes in the
     * two-argument constructor; openGallery and onKeywordsTouch read them.
     */
    private boolean allowOrigin = false;
    private boolean allowVideo = false;
    private boolean showSoftInput = false;
    /**
     * Upper bound passed to the gallery picker; openGallery shows the selection counter only when
     * this is above 1.
     */
    private int maxImageCount = 9;
    private GiftSource giftSource = GiftSource.FROM_CHAT_GIFT;

    /**
     * Only later gallery launches see the new value, because openGallery reads this field each
     * time it runs.
     */
    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }


    private View rootLayout, borderView, leftLayout, rightLayout;
    private EmojiEditText editText;
    private TextView recordPressView;
    private ImageView recordButton, textButton, emojiButton, sendButton, showFuncButton;
    private View showFuncFlag;
    private int userId;
    private FrameLayout functionContainer2;
    private FunctionConfig emojiContainerBox, funcContainerBox;
    private FunctionAdapter funcAdapter;

    private ChatInputBox.SendListener sendListener;
    private FileTransferCallback recorderListener;
    private ProgressListener sendImageListener;
    private ResultCallback sendVideoListener;
    private GroupInputBox.SpreadListener spreadListener;
    private int requestCode;

    private TextWatcher textWatcher;
    private int pageType;
    private RecordCallback recorderTranslateListener;
    private boolean voiceTranslateMode;
    /**
     * A voice clip shorter than this many whole seconds, measured from press to release, is not
     * sent.
     */
    private final static int minLevel = 1;
    private RecordNewViewer recordViewer;
    /**
     * Recording stops automatically at maxRecordSeconds. During the last warnRecordSeconds the
     * popup shows the seconds that remain, e.g. 8 left at second 52.
     */
    private static final int maxRecordSeconds = 60;
    private static final int warnRecordSeconds = 10;
    private String imagePath;
    /**
     * lastRecordStartTime debounces presses that come within one second of each other.
     * recordStartTime measures clip length on release.
     */
    private long lastRecordStartTime;
    private long recordStartTime;
    /**
     * Read by onFinish to keep or delete the recorded file. Set by move, release and cancel
     * handling, so the last touch state wins.
     */
    private boolean isRecordSend = true;
    private boolean iconSelected;
    private boolean isCityChat = false;
    private int inputMode;


    /**
     * A value of 1 simulates a tap on the voice button, which switches to record mode. This only
     * happens once initViews has created the button.
     */
    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
        if (inputMode == 1) {
            if (this.recordButton != null) {
                this.recordButton.performClick();
            }
        }
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setOnSpread(GroupInputBox.SpreadListener spreadListener) {
        this.spreadListener = spreadListener;
    }

    /**
     * Host callback told about panel visibility and about switches between text and voice input.
     */
    InputNewBoxListener inputListener;
    /**
     * True after the observer's toggler tryHide runs and false after its tryShow runs.
     * onTouchOutside reads it to decide whether to hide the soft keyboard.
     */
    private boolean keyboardShown;

    /**
     * Returns the keyboardShown flag and changes nothing.
     */
    public boolean tryHide() {
        return keyboardShown;
    }

    public void setGiveModule(GiftSource giftSource) {
        this.giftSource = giftSource;
    }


    /**
     * 录制权限
     */
    private String[] recordPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Updates the red dot first, then the adapter. The adapter exists once initState has run,
     * which the constructors do outside edit mode.
     */
    public void setFuncList(List<TextSpanInfo> list) {
        updateRedDot(list);
        if (funcAdapter != null) {
            funcAdapter.setItems(list);
        }
    }


    /**
     * The watcher is forwarded every change from the edit text's own watcher. It is called before
     * the internal send-button update in afterTextChanged, but after that update in onTextChanged.
     */
    public void setTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setOnSendListener(ChatInputBox.SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setRecorderListener(FileTransferCallback listener) {
        this.recorderListener = listener;
    }

    public void setOnSendImageListener(ProgressListener listener) {
        this.sendImageListener = listener;
    }

    public void setOnSendVideoListener(ResultCallback listener) {
        this.sendVideoListener = listener;
    }

    public void setRecorderTranslateListener(RecordCallback listener) {
        this.recorderTranslateListener = listener;
    }

    public void setVoiceTranslateMode(boolean isTranslateMode) {
        this.voiceTranslateMode = isTranslateMode;
    }

    /**
     * Views are built only at runtime. In a layout editor preview isInEditMode is true, and every
     * view field stays null.
     */
    public ChatInputNewBox(Context context) {
        super(context);
        if (!isInEditMode()) {
            initViews();
        }
    }


    public ChatInputNewBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // Styled attributes are read by index: 0 is allowOrigin, 1 is allowVideo and 2 is
            // showSoftInput, each keeping its default when absent. The array is recycled before
            // the views are built.
            TypedArray a = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.ChatInputBox);
            allowOrigin = a.getBoolean(0, allowOrigin);
            allowVideo = a.getBoolean(1, allowVideo);
            showSoftInput = a.getBoolean(2, false);
            a.recycle();
            initViews();
        }
    }

    /**
     * Shows the flag on the plus button when the list holds an item whose start is 5, unless the
     * preference recording that the dot was shown is already set. An empty or null list leaves the
     * flag unchanged, and it is never hidden here.
     */
    private void updateRedDot(List<TextSpanInfo> list) {
        if (UserSettings.getBooleanByKey("have_show_chat_scene_red_dot", false)) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        for (TextSpanInfo i : list) {
            if (i.start == 5) {
                setShowFlagVisible(true);
                break;
            }
        }
    }


    /**
     * The stub must be inflated before any findViewById call, because every lookup below targets
     * views from that layout. The keyboard-sized container must exist before the toggler, which
     * captures it, is registered.
     */
    private void initViews() {
        inflateBarStub(R.layout.view_chat_input_new_box, R.id.chat_input_root_layout);
        rootLayout = findViewById(R.id.chat_input_root_layout);
        borderView = findViewById(R.id.chat_input_border);
        editText = (EmojiEditText) findViewById(R.id.chat_input_box_edit_text);
        recordPressView = (TextView) findViewById(R.id.chat_input_box_record_press);
        recordButton = (ImageView) findViewById(R.id.chat_input_record);
        leftLayout = findViewById(R.id.chat_input_left_lay);
        rightLayout = findViewById(R.id.chat_input_right_lay);
        textButton = (ImageView) findViewById(R.id.chat_input_txt);
        emojiButton = (ImageView) findViewById(R.id.chat_input_emoji);
        sendButton = (ImageView) findViewById(R.id.chat_input_send_msg);
        showFuncButton = (ImageView) findViewById(R.id.chat_input_show_func);
        recordPressView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        showFuncButton.setOnClickListener(this);
        showFuncFlag = findViewById(R.id.chat_input_show_func_flag);

        // Each button gets a selected/unselected state drawable. Both states use the same
        // resource, so selection does not change these icons.
        showFuncButton.setImageDrawable(createIconDrawable(
                R.drawable.icon_input_n_plus,
                R.drawable.icon_input_n_plus
        ));
        textButton.setImageDrawable(createIconDrawable(
                R.drawable.icon_input_n_keyword,
                R.drawable.icon_input_n_keyword
        ));
        emojiButton.setImageDrawable(createIconDrawable(
                R.drawable.icon_input_n_emoji,
                R.drawable.icon_input_n_emoji
        ));
        recordButton.setImageDrawable(createIconDrawable(
                R.drawable.icon_input_n_voice,
                R.drawable.icon_input_n_voice
        ));
        sendButton.setImageDrawable(createIconDrawable(
                R.drawable.icon_input_n_send,
                R.drawable.icon_input_n_send
        ));
        // The press view's border stays the same in both states and only its fill changes:
        // transparent normally, translucent while the view is selected during recording.
        Drawable recordNormalDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(
                Color.TRANSPARENT,
                getResources().getColor(R.color.common_text_color3),
                ViewHelper.dp2px(getContext(), 0.5f),
                ViewHelper.dp2px(getContext(), 2f)
        );
        Drawable recordPressedDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(
                getResources().getColor(R.color.common_text_color3_trans),
                getResources().getColor(R.color.common_text_color3),
                ViewHelper.dp2px(getContext(), 0.5f),
                ViewHelper.dp2px(getContext(), 2f)
        );
        recordPressView.setBackground(createStateDrawable(recordNormalDrawable, recordPressedDrawable));
        initRecordViewer();

        // This watcher forwards every callback to the host watcher. Around each forward it updates
        // the send button, hands the text to onKeywordsInput and notifies the observer of the
        // edited text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the send button. Empty text restores the plus button
                // and re-checks the red dot.
                if (s.toString().length() > 0) {
                    updateSendButtonState(true);
                } else {
                    updateSendButtonState(false);
                }
                onKeywordsInput(showSoftInput, s);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
                onEditableChanged(s);
            }

        });

        // This single container hosts whichever panel is open. Its height follows the stored
        // keyboard height with a 250dp floor, so swapping the keyboard for a panel keeps the
        // layout height close.
        functionContainer2 = new FrameLayout(getContext());
        int softInputHeight = getKeyWordHeight();
        AppLogger.d("ChatInputNewBox SoftInputHeight FunctionContainer height: " + softInputHeight);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, softInputHeight);
        functionContainer2.setLayoutParams(layoutParams);
        functionContainer2.setBackgroundColor(getResources().getColor(R.color.white));
        getInputBoxObserver().addToggler(new InputBoxObserver.FunctionToggler() {
            @Override
            public boolean tryHide() {
                // Runs from the observer. It records that the keyboard is shown, drops any open
                // panel so the two never stack, and restores the emoji icon.
                keyboardShown = true;
                if (functionContainer2.getChildCount() > 0) {
                    AppLogger.d("newbox onKeyBoardWillShow removeAllViews");
                    functionContainer2.removeAllViews();
                }
                updateEmojiIcon(true);
                return false;
            }

            @Override
            public boolean tryShow() {
                // Clears the keyboard flag. If no panel replaced the keyboard, it posts a full
                // collapse through showContainer(null).
                keyboardShown = false;
                if (functionContainer2.getChildCount() == 0) {
                    AppLogger.d("newbox onKeyBoardWillHide switchFunc");
                    showContainer(null);
                }
                return false;
            }
        });

        // Builds both panel configs up front, so funcAdapter exists before a host calls
        // setFuncList.
        initState();
    }


    /**
     * Shows the send button and hides the plus button, the same visibility the text watcher sets
     * for non-empty text.
     */
    public void tryShow() {
        sendButton.setVisibility(VISIBLE);
        showFuncButton.setVisibility(GONE);
    }

    public void setCityChat(boolean cityChat) {
        this.isCityChat = cityChat;
    }

    /**
     * Passing true hides the keyboard, closes any panel, clears and disables the edit text, shows
     * the excuse hint and hides both side layouts. Passing false re-enables the text, restores the
     * normal hint and shows the side layouts.
     */
    public void setInputEnabled(boolean enable) {
        if (enable) {
            toggleSoftInput(false);
            switchFunction((FunctionConfig) null);
            editText.setEnabled(false);
            editText.setText("");
            editText.setHint(R.string.group_notify_setting_an_excuse_hint_tips);
            leftLayout.setVisibility(GONE);
            rightLayout.setVisibility(GONE);
        } else {
            editText.setEnabled(true);
            editText.setHint(R.string.chat_input_content_hint);
            leftLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(VISIBLE);
        }
    }

    private void setShowFlagVisible(boolean visible) {
        if (visible) {
            showFuncFlag.setVisibility(VISIBLE);
        } else {
            showFuncFlag.setVisibility(GONE);
        }
    }

    private void initState() {
        getEmojiContainer();
        getFuncContainer();
    }

    /**
     * The selected state uses the second drawable and every other state uses the first. The order
     * of addState matters because StateListDrawable picks the first match.
     */
    private Drawable createStateDrawable(Drawable normal, Drawable foreground) {
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{-android.R.attr.state_selected}, normal);
        stateList.addState(new int[]{android.R.attr.state_selected}, foreground);
        return stateList;
    }

    private Drawable createIconDrawable(int normalID, int selectID) {
        return createStateDrawable(getResources().getDrawable(normalID), getResources().getDrawable(selectID));
    }

    /**
     * Returns the stored keyboard height, raised to at least 250dp. For example, a stored 600 px
     * on a density-3 screen becomes 750 px.
     */
    private int getKeyWordHeight() {
        int emojiHeight = AppSettings.getKeyBoardHeight();
        int minEmojiHeight = ViewHelper.dp2px(getContext(), 250);
        if (emojiHeight < minEmojiHeight) {
            emojiHeight = minEmojiHeight;
        }
        return emojiHeight;
    }

    /**
     * Built lazily once and reused. showContainer compares against this same instance to decide
     * which icon to show.
     */
    public FunctionConfig getEmojiContainer() {
        if (emojiContainerBox == null) {
            EmojiContainerRoot emojiContainer = new EmojiContainerRoot(getContext());
            int height = getKeyWordHeight();
            emojiContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            EmojiViewer emojiViewer = new EmojiViewer(getContext());
            // This callback bridges emoji panel actions to the edit text and to the host's send
            // listener.
            emojiContainer.setIMessageInput(new InputBoxListener() {

                @Override
                public void clear() {
                    // Backspace for the emoji panel. At the start of the text it does nothing. It
                    // removes three characters when the three before the cursor match a face name,
                    // otherwise one. For example, with the cursor at 7 and characters 4 to 7 equal
                    // to a face name, it deletes 4 to 7.
                    final int selectionStart = getEditText().getSelectionStart();
                    if (selectionStart == 0) {
                        return;
                    }

                    int start = selectionStart - 1;
                    if (selectionStart >= 3) {

                        Editable editable = getEditText().getText();
                        String str = editable.subSequence(selectionStart - 3, selectionStart).toString();
                        for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                            if (FaceList.getFacenameStr()[i].equals(str)) {
                                start = selectionStart - 3;
                                break;
                            }
                        }
                    }
                    getEditText().getText().delete(start, selectionStart);
                }

                @Override
                public void insertSpannable(int position, SpannableStringBuilder spannableStringBuilder) {
                    // The position argument is ignored, and the span is inserted at the current
                    // cursor.
                    final int selectionStart = getEditText().getSelectionStart();
                    getEditText().getText().insert(selectionStart, spannableStringBuilder);
                }

                @Override
                public void onEmojiInserted(EmojiInfo emoji) {
                    if (sendListener != null) {
                        sendListener.onEmojiSend(emoji);
                    }
                }

                @Override
                public void onEmojiDeleted(EmojiInfo emoji) {

                    Point location = ViewHelper.getLocationOnScreen(ChatInputNewBox.this);
                    emojiViewer.show(emoji, location.y - ViewHelper.getStatusBarHeight(getContext()), ChatInputNewBox.this);
                }

                @Override
                public void onEmojiChanged(EmojiInfo emoji) {
                    emojiViewer.dismiss();
                }

            });
            // The FunctionConfig height is fixed at 198dp, while the panel view itself was given
            // the keyboard height above.
            emojiContainerBox = new FunctionConfig(emojiContainer).setFixedHeight(true).setHeight(ViewHelper.dp2px(getContext(), 198));
        }
        return emojiContainerBox;
    }

    /**
     * The grid takes 80 percent of the keyboard height, and each item row is half of that, so two
     * rows of four fill it. For example, 750 px gives a 600 px grid with 300 px rows.
     */
    private FunctionConfig getFuncContainer() {
        if (funcContainerBox == null) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            int itemsHeight = (int) (getKeyWordHeight() * 0.8f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemsHeight);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            layoutParams.leftMargin = layoutParams.rightMargin = ViewHelper.dp2px(getContext(), 10);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
            int itemHeight = itemsHeight / 2;
            funcAdapter = new FunctionAdapter();
            funcAdapter.setItemHeight(itemHeight);
            recyclerView.setAdapter(funcAdapter);
            funcContainerBox = new FunctionConfig(recyclerView);
            funcAdapter.setOnItemClickListener(item -> dispatchFuncItem(item));
        }
        return funcContainerBox;
    }


    /**
     * Each item's start value picks its action. Values outside 1 to 7 are ignored.
     */
    private void dispatchFuncItem(TextSpanInfo item) {
        switch (item.start) {
            case 1:
                handleCall();
                break;
            case 2:
                openGallery();
                break;
            case 3:
                openChatRoom();
                break;
            case 4:
                openGift();
                break;
            case 5:
                openChatScene();
                // Opening the chat scene marks its red dot as seen for good, refreshes the grid
                // and hides the plus-button flag.
                UserSettings.setBooleanByKey("have_show_chat_scene_red_dot", true);
                funcAdapter.notifyDataSetChanged();
                setShowFlagVisible(false);
                break;
            case 6:
                openSpread();
                break;
            case 7:
                sendEventMessage();
                break;
        }
    }


    public EditText getEditText() {
        return editText;
    }

    /**
     * Clears the edit text after a send, which in turn fires the text watcher and restores the
     * plus button.
     */
    @Override
    public void onKeywordSent() {
        this.editText.setText("");
    }

    protected void onEditableChanged(Editable s) {
        getInputBoxObserver().notifyTextChanged(s);
    }

    /**
     * Back closes an open panel first. Only with no panel open does it hide the keywords, and it
     * returns false when neither was showing so the host can handle back itself.
     */
    public boolean handleBackPressed() {
        if (functionContainer2.getChildCount() > 0) {
            this.showContainer(null);
            return true;
        }
        if (isKeywordsVisible()) {
            hideKeywords();
            return true;
        }
        return false;
    }

    /**
     * Keywords are hidden in every case. The method then closes a panel if one is open, or else
     * hides the soft keyboard when the toggler last reported it shown.
     */
    public boolean onTouchOutside() {
        AppLogger.d("ChatInputNewBox onTouchOutside");
        hideKeywords();

        if (functionContainer2.getChildCount() > 0) {
            showContainer(null);
            return true;
        } else if (tryHide()) {
            toggleSoftInput(false);
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_input_emoji:
                showEmojiPanel();
                break;
            case R.id.chat_input_record:
                showRecordMode();
                break;
            case R.id.chat_input_send_msg:
                sendText();
                break;
            case R.id.chat_input_show_func:
                showFuncPanel();
                break;
            case R.id.chat_input_txt:
                showKeywordPanel();
                break;
        }
    }

    /**
     * Passing true shows the emoji icon, and passing false shows the keyboard icon for going back
     * to text. The false branch also calls Emoji.getEmojiList.
     */
    private void updateEmojiIcon(boolean isToEmoji) {
        if (isToEmoji) {
            emojiButton.setImageResource(iconSelected ? R.drawable.icon_input_s_emoji : R.drawable.icon_input_n_emoji);
        } else {
            Emoji.getEmojiList();
            emojiButton.setImageResource(iconSelected ? R.drawable.icon_input_s_keyword : R.drawable.icon_input_n_keyword);
        }
    }

    public void setVoiceShow(boolean isShow) {
        if (leftLayout != null) {
            leftLayout.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    /**
     * Hands the live Editable to the listener without clearing it. Clearing happens through
     * onKeywordSent.
     */
    private void sendText() {
        if (sendListener != null) {
            sendListener.onTextSend(getEditText().getText());
        }
    }

    private void showFuncPanel() {
        resetInputViews();
        showContainer(getFuncContainer());
    }

    private void showEmojiPanel() {
        resetInputViews();
        showContainer(getEmojiContainer());
    }

    private void showKeywordPanel() {
        resetInputViews();
        toggleSoftInput(true);
    }

    /**
     * Returns the bar to text layout: edit text visible, voice button visible, press view and
     * keyboard button hidden. It then tells the host that voice input is off.
     */
    private void resetInputViews(){
        textButton.setVisibility(GONE);
        recordButton.setVisibility(VISIBLE);
        getEditText().setVisibility(VISIBLE);
        recordPressView.setVisibility(GONE);
        if (inputListener != null){
            inputListener.setInputEnabled(false);
        }
    }
    /**
     * Swaps the edit text for the hold-to-talk view, tells the host that voice input is on, hides
     * the keyboard and collapses any panel.
     */
    private void showRecordMode() {
        recordButton.setVisibility(GONE);
        textButton.setVisibility(VISIBLE);
        getEditText().setVisibility(GONE);
        recordPressView.setVisibility(VISIBLE);
        if (inputListener != null){
             inputListener.setInputEnabled(true);
        }
        toggleSoftInput(false);
        showContainer(null);
    }

    /**
     * A true argument means there is text: show send and hide the plus button with its flag.
     * Otherwise the plus button returns, unless this is a city chat, and the red dot is re-checked
     * from the adapter's items.
     */
    private void updateSendButtonState(boolean isTextEmpty) {
        if (isTextEmpty) {
            sendButton.setVisibility(VISIBLE);
            showFuncButton.setVisibility(GONE);
            setShowFlagVisible(false);
        } else {
            if (!isCityChat) {
                sendButton.setVisibility(GONE);
                showFuncButton.setVisibility(VISIBLE);
                if (funcAdapter != null) {
                    updateRedDot(funcAdapter.getItems());
                }
            }
        }
    }


    /**
     * With null, it posts a collapse so it runs after the current event. On the first open, it
     * wraps the container as the current function. If the container is empty, it adds the box. If
     * the same box is already showing, it removes it and switches to the keyboard. A different box
     * replaces the one shown.
     */
    private void showContainer(FunctionConfig box) {
        if (box == null) {
            post(() -> onKeyboardViewNull());
        } else {

            boolean isFirst = getCurrentFunction() == null;
            AppLogger.d("newbox addContainer : " + isFirst);
            if (isFirst) {
                switchFunction(new FunctionConfig(functionContainer2));
            }
            int childCount = functionContainer2.getChildCount();
            AppLogger.d("newbox count: " + childCount);
            if (childCount == 0) {
                functionContainer2.removeAllViews();
                functionContainer2.addView(box.getView());
                box.getView().requestFocus();
                if (box == getEmojiContainer()) {
                    updateEmojiIcon(false);
                } else {
                    updateEmojiIcon(true);
                }
            } else {
                boolean isSame = functionContainer2.getChildAt(0) == box.getView();
                AppLogger.d("newbox isSame: " + isSame);
                if (isSame) {
                    functionContainer2.removeAllViews();
                    // The host is told that the panel is visible while the keyboard is requested,
                    // then told that it is hidden.
                    notifyInputPanel(true);
                    toggleSoftInput(true);
                    notifyInputPanel(false);
                } else {
                    functionContainer2.removeAllViews();
                    functionContainer2.addView(box.getView());
                    box.getView().requestFocus();
                    if (box == getEmojiContainer()) {
                        updateEmojiIcon(false);
                    } else {
                        updateEmojiIcon(true);
                    }
                }
            }
        }
    }

    /**
     * The group chat mutes the box while mute-all is on for this user: no text, no voice.
     */
    public void setMuted(boolean muted) {
        editText.setEnabled(!muted);
        recordButton.setEnabled(!muted);
        if (muted) {
            collapse();
        }
    }

    /**
     * True while any function, including the wrapped panel container, is registered with the base
     * class.
     */
    public boolean isExpanded() {
        return getCurrentFunction() != null;
    }

    /**
     * Closes the open panel; true only when one was open.
     */
    public boolean collapse() {
        boolean expanded = isExpanded();
        if (expanded) {
            onKeyboardViewNull();
        }
        return expanded;
    }

    /**
     * Restores the emoji icon, tells the host the panel is hidden, empties the container and
     * clears the current function so the next showContainer wraps it again.
     */
    private void onKeyboardViewNull() {
        updateEmojiIcon(true);
        AppLogger.d("newbox view null : ");
        notifyInputPanel(false);
        functionContainer2.removeAllViews();
        switchFunction((FunctionConfig) null);
    }

    /**
     * true maps to the host's tryHide, and false maps to its tryShow.
     */
    private void notifyInputPanel(boolean visible) {
        if (inputListener != null) {
            if (visible) {
                inputListener.tryHide();
            } else {
                inputListener.tryShow();
            }
        }
    }

    /**
     * Hiding casts the context to Activity, so this box must live in an Activity.
     */
    private void toggleSoftInput(boolean isShow) {
        AppLogger.d("onClick isShowSoftInput isShow:" + isShow);
        if (isShow) {
            ActivityHelper.showSoftInputNow(getContext(), getEditText());
        } else {
            ActivityHelper.hideSoftInput((Activity) getContext(), getEditText());
        }
    }


    /**
     * Tapping call while a call with this same user is active reopens that call. Otherwise, only a
     * normal friend can be called, after moment playback is reset. Non-friends get one of two
     * toasts depending on UserViewHelper.isCallable.
     */
    private void handleCall() {
        if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUserId() == userId) {
            CallManager.getInstance().restoreActivity();
        } else {
            if (OperationGuard.isOperationBlocked()) {
                return;
            }
            if (FriendManager2.isNormalFriend(userId)) {
                MomentPlayRecordHelper.resetPlayback();
                CallLauncher.requestAudioThenCall((FragmentActivity) getContext(), userId, 7);
            } else if (UserViewHelper.isCallable(userId)) {
                AppUtils.showToast(R.string.message_call_limit);
            } else {
                AppUtils.showToast(R.string.message_call_no_strangeness);
            }
        }
    }

    /**
     * Strangers may send images only when pageType is 2. The picker starts from the host Activity,
     * so the result returns to that Activity. imagePath is set to a timestamped cache path.
     */
    private void openGallery() {
        if (!FriendManager2.isNormalFriend(userId) && pageType != 2) {
            AppUtils.showToast(R.string.message_stranger_cannot_send_image);
            return;
        }
        imagePath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis();
        GalleryBuilder.newBuilder().setShowSelectionCount(maxImageCount > 1).setPathList(new ArrayList<String>())
                .setMaxSelectionCount(maxImageCount).setShowPreview(false).setOriginalEnabled(allowOrigin)
                .setVideoOptions(allowVideo, false, false).setSharingVideo(VideoManager.isSelfSharing())
                .setTopRightButtonText(getContext().getString(R.string.common_send)).start((Activity) getContext());
    }

    private void openGift() {
        SendGiftUI.startWithUser(this.getContext(), userId, giftSource);
    }

    @Override
    public void onCallback() {
        SendGiftUI.startWithUser(this.getContext(), userId, giftSource);
    }

    /**
     * requestCode is set even when the network check stops the action. The room is entered only
     * when the context is a BaseActivity.
     */
    private void openChatRoom() {
        requestCode = 44;
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }
        BaseActivity baseActivity = (getContext() instanceof BaseActivity) ? (BaseActivity) getContext() : null;
        if (baseActivity != null) {
            RoomJoinManager.enterOwnRoom(baseActivity, 44, userId);
        }
    }

    /**
     * The scene screen reads the target user from ChatSceneManager, so the id must be set before
     * starting it.
     */
    private void openChatScene() {
        ChatSceneManager.setSceneId(userId);
        getContext().startActivity(new Intent(getContext(), ChatSceneUI.class));
    }

    /**
     * The host's spread listener takes priority. Without one, the default spread settings screen
     * opens.
     */
    private void openSpread() {
        if (spreadListener != null) {
            spreadListener.onSpread();
        } else {
            SpreadGiftSetUI.openSet(getContext(), 3, 1);
        }
    }

    private void sendEventMessage() {
        MessageProxy.sendMessage(40220012);
    }

    /**
     * A single viewer is created with the application context and kept. The touch listener drives
     * every recording step.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecordViewer() {
        if (recordViewer == null) {
            recordViewer = new RecordNewViewer(AppUtils.getContext());
        }
        recordPressView.setOnTouchListener((v, event) -> onKeywordsTouch(v, event));
    }

    /**
     * On a down event, recording starts only with audio permission, at least one second after the
     * last start, and when no recording is running. Moves switch between send and cancel tips. On
     * release, the clip is kept only inside bounds and after at least one second; it stops in
     * every case, and matching audio resumes if matching is active.
     */
    private boolean onKeywordsTouch(View view, MotionEvent event) {
        AppLogger.v("onTouch", "touch, x = " + view.getX() + ",y = " + view.getY() + ",action = " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!PermissionHelper.getInstance().hasPermission(AppUtils.getCurrentActivity(), Manifest.permission.RECORD_AUDIO)) {
                // Without permission, the press only requests it and returns. The user must press
                // again after granting, and a denial shows the rationale dialog.
                PermissionHelper.getInstance().requestEachPermissions(AppUtils.getCurrentActivity(), recordPermissions, new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {

                    }

                    @Override
                    public void onDenied(String permission) {
                        //拒绝
                        PermissionDialogUtil.getInstance().showRationaleDialog(AppUtils.getCurrentActivity(), R.string.permission_denied_dialog_record, (view, isOpenSetting) -> onRationaleDialogClick(view, isOpenSetting));
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {
                    }

                    private void onRationaleDialogClick(View view, boolean isOpenSetting) {
                    }
                });
                return false;
            }

            long now = System.currentTimeMillis();
            if (now - lastRecordStartTime < 1000) {
                return false;
            }
            lastRecordStartTime = now;
            if (AudioRecorder.getInstance().isRecording()) {
                AppUtils.showToast(R.string.chat_room_recording_tips);
                return false;
            }
            recordPressView.setSelected(true);
            recordStartTime = System.currentTimeMillis();
            if (SingleMatchManager.isMatching()) {
                SingleMatchAudioPlayer.getInstance().pause();
            }
            startRecording();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!isOutOfBounds((int) event.getRawX(), (int) event.getRawY())) {
                showRecordingTips();
            } else {
                showCancelTips();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            recordPressView.setSelected(false);
            if (!isOutOfBounds((int) event.getRawX(), (int) event.getRawY())) {
                // Duration is floored to whole seconds. For example, a 700 ms hold gives 0, which
                // is below minLevel, so the clip is flagged as not sent and a toast appears.
                int second = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                if (second < minLevel) {
                    isRecordSend = false;
                    AppUtils.showToast(R.string.message_record_toast_time_short);
                } else {
                    isRecordSend = true;
                }
            } else {
                onRecordCancel();
            }
            stopRecording();
            if (SingleMatchManager.isMatching()) {
                SingleMatchAudioPlayer.getInstance().togglePlay(SingleMatchManager.getRandomSoundPath());
            }
        }

        return true;
    }

    /**
     * Switches the press text to the release-to-send prompt and shows the popup above this bar.
     */
    private void onRecordStart() {
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_leave_send));
        }
        if (recordViewer != null) {
            recordViewer.showRecording();
            Point location = ViewHelper.getLocationOnScreen(ChatInputNewBox.this);
            recordViewer.showPopup(location.y - ViewHelper.getStatusBarHeight(getContext()), this);
            AppLogger.d("onRecordStart setDuration recordViewer show", false);
        }
    }

    /**
     * Restores the idle press text, dismisses the popup and resets the countdown to 0. It runs on
     * every stop, including automatic ones.
     */
    private void onRecordReady() {
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_tip_pressed));
        }
        if (recordViewer != null) {
            recordViewer.dismissPopup();
            recordViewer.setRecordLimit(0);
        }
    }

    private void onRecordingDuration(int duration) {
        if (recordViewer != null) {
            AppLogger.d("onRecording setDuration " + duration, false);
            recordViewer.onRecordProgress(duration);
        }
    }


    /**
     * Moving back inside bounds re-arms sending by setting isRecordSend to true.
     */
    private void showRecordingTips() {
        isRecordSend = true;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_leave_send));
        }
        if (recordViewer != null) {
            recordViewer.showSendState();
            AppLogger.d("onRecordStart showRecordingTips");
        }
    }

    /**
     * Updates the countdown, and refreshes the send tips only if the finger is still inside
     * bounds, so a cancel prompt is not overwritten.
     */
    private void updateRecordDuration(int duration) {
        if (recordViewer != null) {
            recordViewer.setRecordLimit(duration);
            if (isRecordSend) {
                showRecordingTips();
            }
        }
    }

    /**
     * Dragging outside marks the clip as discarded, so onFinish deletes it unless the finger
     * returns before release.
     */
    private void showCancelTips() {
        isRecordSend = false;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_tip_cancel));
        }
        if (recordViewer != null) {
            recordViewer.showCancelState();
            AppLogger.d("onRecordStart showCancelTips");
        }
    }

    private void onRecordCancel() {
        AppLogger.d("onRecordStart onRecordCancel");
        isRecordSend = false;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_tip_pressed));
        }
        if (recordViewer != null) {
            recordViewer.dismissPopup();
            recordViewer.setRecordLimit(0);
        }
    }

    /**
     * Passes the local file path and the upload response to the recorder listener once the upload
     * finishes.
     */
    private void showKeywordsFor(final String localPath, final String url) {
        AppLogger.d("onRecordUploadComplete,localPath: " + localPath);
        AppLogger.d("onRecordUploadComplete,webPath: " + url);
        if (recorderListener != null) {
            recorderListener.onComplete(localPath, url);
        }
    }

    /**
     * The hit area is the press view's visible rectangle, extended upward by three times its
     * height. For example, a 48 px view with its top at 1000 accepts y from 856 to its bottom.
     */
    private boolean isOutOfBounds(int x, int y) {
        Rect rect = new Rect();
        recordPressView.getGlobalVisibleRect(rect);
        rect.top -= recordPressView.getHeight() * 3;
        AppLogger.d("Record isOutOfBounds x=" + x + ",y=" + y);
        AppLogger.d("Record isOutOfBounds top=" + rect.top + ",right=" + rect.right + ",bottom=" + rect.bottom + ",left=" + rect.left);
        return !rect.contains(x, y);
    }

    /**
     * The file name combines the master id and the current time. The same name gives both the
     * local path and the upload URL, so the file and its upload stay paired.
     */
    private void startRecording() {
        onRecordStart();
        final String audioName = MasterManager.getMasterId() + "_" + System.currentTimeMillis() + ".amr";
        final String localPath = StoragePaths.getChatVoiceFile(audioName);
        String webPath = MessageWebApi.getVoiceUploadUrl(audioName);
        AudioRecorder.getInstance().startRecord(localPath, new VoiceUploadThread(webPath, new UploadListener() {
            private int lastSecond;
            private PowerManager.WakeLock wakeLock;
            private long startTime;

            @Override
            public void onStart(String localPath) {
                AppLogger.d("onRecordStart", false);
                wakeLock = PowerHelper.screenOn(AppUtils.getContext(), "group_screen_on");
                lastSecond = 0;
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onFailure(String localPath) {
                int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
                if (second == lastSecond) {
                    return;
                }
                AppLogger.d("onRecording", false);
                lastSecond = second;
                int leftSecond = maxRecordSeconds - second;
                if (leftSecond > 0 && leftSecond <= warnRecordSeconds) {
                    Dispatcher.runOnUiThread(() -> updateDuration(leftSecond));
                }
                if (second >= maxRecordSeconds) {
                    Dispatcher.runOnUiThread(() -> stopRecordingUi());
                    AppUtils.showToast(R.string.message_record_toast_time_limit2);
                } else {
                    Dispatcher.runOnUiThread(() -> showDuration(second));
                }
            }

            private void updateDuration(int leftSecond) {
                updateRecordDuration(leftSecond);
            }

            private void stopRecordingUi() {
                stopRecording();
            }

            private void showDuration(int second) {
                onRecordingDuration(second);
            }

            @Override
            public void onFinish(String localPath, int recoderLength, boolean isCanceled) {
                AppLogger.d("onRecordStop recoderLength:" + recoderLength + ",isRecordStatus:" + isRecordSend);
                PowerHelper.screenOff(wakeLock);
                wakeLock = null;
                if (isRecordSend) {
                    if (recoderLength == 0) {
                        AppUtils.showToast(R.string.message_record_failed);
                        StorageUtil.deleteFile(localPath);
                    } else {
                        onRecordFinished(localPath, recoderLength);
                    }
                } else {
                    StorageUtil.deleteFile(localPath);
                }
            }

            @Override
            public void onProgress(String localPath, int progress) {
                AppLogger.d("onError", false);
                MessageManager.updateCustomMessageState(localPath);
                GroupChatManager.failSendingMessage(localPath);
                PowerHelper.screenOff(wakeLock);
                wakeLock = null;
            }

            @Override
            public void onSuccess(final String localPath, int recoderLength, final String response) {
                AppLogger.d("onFinish", false);
                Dispatcher.delayRunOnUiThread(() -> notifyUploadComplete(localPath, response), 800);
            }

            private void notifyUploadComplete(String localPath, String response) {
                showKeywordsFor(localPath, response);
            }
        }));
    }

    private void onRecordFinished(final String localPath, int recoderLength) {
        onRecordSaved(localPath, recoderLength, null);
    }


    private void onRecordSaved(final String localPath, final int recoderLength, String voiceToTextText) {
        final String fileName = StorageUtil.getFileNameSuffix(localPath);
        Dispatcher.runOnUiThread(() -> dispatchRecordResult(recoderLength, fileName, localPath));
    }

    /**
     * Milliseconds become whole seconds with a minimum of 1. For example, 1500 gives 1 and 800
     * gives 0, raised to 1. Translate mode sends the result only to the translate listener.
     */
    private void dispatchRecordResult(int recoderLength, String fileName, String localPath) {
        int second = recoderLength / 1000;
        if (second == 0) {
            second = 1;
        }
        if (voiceTranslateMode) {
            if (recorderTranslateListener != null) {
                recorderTranslateListener.onRecordError(fileName, localPath, second);
            }
        } else if (recorderListener != null) {
            recorderListener.onError(fileName, localPath, second);
        }
    }

    /**
     * Resets the press view and popup before telling the recorder to stop. The recorder's onFinish
     * then decides whether the file is kept.
     */
    public void stopRecording() {
        onRecordReady();
        AudioRecorder.getInstance().stopRecord();
    }

    /**
     * Host-side callbacks: tryHide and tryShow follow panel visibility, and setInputEnabled
     * follows the switch between text and voice input.
     */
    public interface InputNewBoxListener {
        public void tryHide();
        public void setInputEnabled(boolean enable);
        public void tryShow();
    }

    public void setInputNewBoxListener(InputNewBoxListener listener) {
        this.inputListener = listener;
    }


}
