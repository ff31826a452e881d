/*
 * Implements a chat input bar that switches between a text field with emoji and function panels
 * and a hold-to-talk voice recorder. initViews inflates the bar, routes every button to onClick,
 * and installs a text watcher and a keyboard toggler. showPanel places either the emoji grid or
 * the function grid inside one shared funcContainer, which the base class shows below the bar.
 * Voice input runs from onKeywordsTouch: a press starts AudioRecorder, moving outside the button's
 * extended area marks the take for cancel, and release stops it after a short delay. The recorder
 * callback then deletes or reports the file according to the shared recordSendEnabled flag.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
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

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.Emoji;

import call.callcontrol.CallLauncher;
import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchAudioPlayer;

import chatroom.core.manager.RoomJoinManager;
import chatroom.video.manager.VideoManager;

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
import cn.velmeria.pengpeng.R;

import com.calrovio.RecorderTypes;

import common.audio.record.AudioRecorder;
import common.audio.record.RecordAudioData;
import common.audio.record.RecordDataListener;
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
import gift.model.GiftConstants;
import gift.spreadgift.SpreadGiftSetUI;

import group.widget.GroupInputBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import message.ChatSceneUI;
import message.MessageCallback;
import message.PictureSelectorUI;
import message.manager.ChatSceneManager;
import message.manager.FileTransferCallback;
import message.manager.ProgressListener;
import message.manager.RecordCallback;
import message.manager.ResultCallback;
import message.manager.VoicePlayerManager;

import moment.manager.MomentPlayRecordHelper;

/**
 * Builds on InputBoxBase, whose observer and switchFunction decide which function view sits under
 * the bar. Hosts feed results back through handleActivityResult and handleMessage, and receive
 * outgoing content through the listener setters below.
 */
public class ChatInputRecorderBox extends InputBoxBase implements View.OnClickListener, MessageCallback {

    /**
     * Peer user for gallery access, voice calls, gifts, chat scene and room invites. It stays 0
     * until setUserId runs, and handleMessage skips the invite unless it is positive.
     */
    private int userId;

    private final int sceneType = 0x04;

    /**
     * These three flags come from the styled XML attributes at indexes 0, 1 and 2. chatMode is
     * passed to onKeywordsInput on every text change.
     */
    private boolean allowImageEdit = false;
    private boolean allowOriginal = false;
    private boolean chatMode = false;

    /**
     * Upper bound for one gallery pick. Any value above 1 also turns on multi-select, so a value
     * of 1 gives a single pick.
     */
    private int maxImageCount = 9;

    private int pageType;

    private GiftConstants.GiftSource giftSource = GiftConstants.GiftSource.FROM_CHAT_GIFT;
    /**
     * Set by openGallery to a timestamped file under the external cache path. The second and third
     * activity-result branches read it back, so it stays null until a gallery pick has been
     * started.
     */
    private String tempFilePath;

    private View leftLayout;
    private View rightLayout;
    private View borderView;
    private EmojiEditText editText;
    private ImageView sendButton;
    private ImageView funcButton;
    private ImageView txtButton;

    private ImageView recordButton;

    /**
     * Each panel is created lazily, once, and then reused, so showPanel can compare panel views by
     * identity.
     */
    private FunctionConfig funcBox;
    private FunctionConfig emojiBox;

    private TextWatcher textWatcher;
    InputNewBoxListener newIboxListener;

    private ChatInputBox.SendListener sendListener;
    private FileTransferCallback recorderListener;
    private ProgressListener sendImageListener;
    private ResultCallback sendVideoListener;
    private GroupInputBox.SpreadListener spreadListener;
    private View funcFlag;
    //录音
    private final int minRecordSeconds = 1;
    /**
     * Limits in whole seconds: a take under 1 s is dropped, the recorder stops itself at 60 s, and
     * the countdown shows during the last 10.
     */
    private final int maxRecordSeconds = 60;
    private final int recordWarnSeconds = 10;
    /**
     * Time of the last accepted press, for the 1000 ms debounce in onKeywordsTouch.
     */
    private long lastPressTime;
    /**
     * Start of the current press. Release uses it to judge whether the take is long enough.
     */
    private long pressStartTime;
    private TextView recordPressView;
    /**
     * Popup that shows recording, send and cancel states and the countdown. It is created once in
     * initRecordTouch.
     */
    private RecordNewViewer recordViewer;
    private boolean inverseTheme;
    private int inputMode;

    /**
     * Shared decision on whether the current take is kept. Touch moves, release and cancel write
     * it, and the countdown reads it. onFinish and onRecordAudioData drop the audio when it is
     * false.
     */
    private boolean recordSendEnabled = true;
    /**
     * Holds 44 after openInvite. handleMessage acts on it and then resets it to 0.
     */
    private int pendingAction;
    private RecordCallback recorderTranslateListener;
    private RecordDataListener recordDataListener;
    private FunctionAdapter funcAdapter;
    /**
     * Single host for whichever panel is open. An empty container means no panel is shown, and
     * several methods test getChildCount for exactly that.
     */
    private FrameLayout funcContainer;
    /**
     * Set true by the toggler's tryHide and false by its tryShow. The public tryHide returns it.
     */
    private boolean keyboardShowing;
    private String[] recordPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    private boolean voiceTranslateMode;

    private View rootLayout;

    //录音
    public interface VoiceListener {

        /**
         * Called on an accepted-permission press down, before debounce and busy checks.
         */
        void onPressDown();

        /**
         * Called on release or cancel of the press view.
         */
        void onPressUp();

        /**
         * Called when the gallery item is picked from the function grid.
         */
        void onSwitchMode();

    }

    private VoiceListener voiceListener;

    /**
     * In the layout editor nothing is inflated, so the view fields stay null. Missing attributes
     * keep the field defaults.
     */
    public ChatInputRecorderBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatInputBox);
            allowImageEdit = a.getBoolean(0, allowImageEdit);
            allowOriginal = a.getBoolean(1, allowOriginal);
            chatMode = a.getBoolean(2, false);
            a.recycle();
            initViews();
        }
    }

    /**
     * The programmatic constructor keeps the field defaults for the three styled flags.
     */
    public ChatInputRecorderBox(Context context) {
        super(context);
        if (!isInEditMode()) {
            initViews();
        }
    }

    public void setInputMode(int mode) {
        // Mode 1 simulates a tap on the record button, which reaches onClick and so
        // startVoiceMode. Other modes only store the value.
        this.inputMode = mode;
        if (inputMode == 1) {
            // recordButton is null when initViews never ran, as in the layout editor.
            if (recordButton != null) {
                recordButton.performClick();
            }
        }
    }

    public void setPageType(int type) {
        this.pageType = type;
    }

    public void setOnSpread(GroupInputBox.SpreadListener l) {
        this.spreadListener = l;
    }

    public boolean tryHide() {
        // Reports keyboardShowing as set by the observer toggler. handleTouchOutside uses it to
        // decide whether to hide the soft keyboard.
        return this.keyboardShowing;
    }

    public void setGiveModule(GiftConstants.GiftSource souces) {
        this.giftSource = souces;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFuncList(List<TextSpanInfo> l) {
        // The red dot is evaluated even without an adapter. The adapter exists after construction
        // because initPanels builds the function panel.
        updateRedDot(l);
        if (funcAdapter != null) {
            funcAdapter.setItems(l);
        }
    }

    public void setTextChangedListener(TextWatcher l) {
        this.textWatcher = l;
    }

    public void setOnSendListener(ChatInputBox.SendListener l) {
        this.sendListener = l;
    }

    public void setRecorderListener(FileTransferCallback l) {
        this.recorderListener = l;
    }

    public void setOnSendImageListener(ProgressListener l) {
        this.sendImageListener = l;
    }

    public void setOnSendVideoListener(ResultCallback l) {
        this.sendVideoListener = l;
    }

    public void setRecorderTranslateListener(RecordCallback recorderTranslateListener) {
        this.recorderTranslateListener = recorderTranslateListener;
    }

    public void setVoiceTranslateMode(boolean voiceTranslateMode) {
        this.voiceTranslateMode = voiceTranslateMode;
    }

    private void updateRedDot(List<TextSpanInfo> itemList) {
        // This method only ever shows the flag, never hides it. Once the persisted key is true, or
        // the list is null or empty, or no item has start 5, visibility is left as it was.
        boolean show = UserSettings.getBooleanByKey("have_show_chat_scene_red_dot", false);
        if (show) {
            return;
        }
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (TextSpanInfo info : itemList) {
            // Start 5 is the entry that handleFuncItem sends to openChatScene. That branch also
            // sets the key, so the dot does not come back afterwards.
            if (info.start == 5) {
                setFuncFlagVisible(true);
                break;
            }
        }
    }

    private void initViews() {
        // Order matters here. Views must be found before listeners and drawables are set,
        // initRecordTouch needs recordPressView, and initPanels runs last so both panels and
        // funcAdapter exist before any setter is called.
        inflateBarStub(cn.jiubanapp.android.R.layout.view_chat_input_new_box, cn.jiubanapp.android.R.id.chat_input_root_layout);

        rootLayout = findViewById(cn.jiubanapp.android.R.id.chat_input_root_layout);
        borderView = findViewById(cn.jiubanapp.android.R.id.chat_input_border);
        editText = (EmojiEditText) findViewById(cn.jiubanapp.android.R.id.chat_input_box_edit_text);
        //录音
        recordPressView = (TextView) findViewById(cn.jiubanapp.android.R.id.chat_input_box_record_press);
        recordButton = (ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_record);
        leftLayout = findViewById(cn.jiubanapp.android.R.id.chat_input_left_lay);
        rightLayout = findViewById(cn.jiubanapp.android.R.id.chat_input_right_lay);
        txtButton = (ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_txt);
        ImageView emojiButton = (ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_emoji);
        sendButton = (ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_send_msg);
        funcButton = (ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_show_func);
        // The press view also gets the click listener, but onClick has no case for it. Recording
        // is driven by the touch listener that initRecordTouch installs.
        recordPressView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        txtButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        funcButton.setOnClickListener(this);
        funcFlag = findViewById(cn.jiubanapp.android.R.id.chat_input_show_func_flag);



        // Each icon uses the same drawable for both states, so selection does not change it.
        // setInverseTheme swaps in the alternate set.
        funcButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_plus, cn.jiubanapp.android.R.drawable.icon_input_n_plus));
        txtButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_keyword, cn.jiubanapp.android.R.drawable.icon_input_n_keyword));
        emojiButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_emoji, cn.jiubanapp.android.R.drawable.icon_input_n_emoji));
        recordButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_voice, cn.jiubanapp.android.R.drawable.icon_input_n_voice));
        sendButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_send, cn.jiubanapp.android.R.drawable.icon_input_n_send));
        // The press view background is a thin framed rounded rectangle. It is filled only in the
        // selected state, which onKeywordsTouch sets while the finger is down.
        Drawable normalDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(Color.TRANSPARENT, getResources().getColor(cn.jiubanapp.android.R.color.common_text_color3), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2));
        Drawable cureentDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(getResources().getColor(cn.jiubanapp.android.R.color.common_text_color3_trans), getResources().getColor(cn.jiubanapp.android.R.color.common_text_color3), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2));
        recordPressView.setBackground(buildStateDrawable(normalDrawable, cureentDrawable));
        initRecordTouch();

        // Forwards each callback to the external textWatcher when one is set, and adds the box's
        // own work around those calls.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even a single space, swaps the function button for the send
                // button.
                if (s.toString().length() > 0) {
                    updateSendButton(true);
                } else {
                    updateSendButton(false);
                }
                onKeywordsInput(chatMode, s);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
                // The observer hears about the change after the external watcher has seen it.
                dispatchTextChanged(s);
            }
        });
        // The container takes the keyboard's height, so an open panel occupies the space the
        // keyboard would.
        funcContainer = new FrameLayout(getContext());
        int height = getKeyWordHeight();
        AppLogger.d("ChatInputNewBox SoftInputHeight FunctionContainer height: " + height);
        ViewGroup.LayoutParams lpc = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        funcContainer.setLayoutParams(lpc);
        funcContainer.setBackgroundColor(getResources().getColor(cn.jiubanapp.android.R.color.white));
        // The observer calls these on keyboard changes. Both return false.
        getInputBoxObserver().addToggler(new InputBoxObserver.FunctionToggler() {
            @Override
            public boolean tryHide() {
                //收起表情
                keyboardShowing = true;
                if (funcContainer.getChildCount() > 0) {
                    AppLogger.d("newbox onKeyBoardWillShow removeAllViews");
                    funcContainer.removeAllViews();
                }
                setEmojiIcon(true);
                return false;
            }

            @Override
            public boolean tryShow() {
                // When no panel is present, showPanel(null) posts resetFunctionPanel, which clears
                // the base class's current function.
                keyboardShowing = false;
                if (funcContainer.getChildCount() == 0) {
                    AppLogger.d("newbox onKeyBoardWillHide switchFunc");
                    showPanel(null);
                }
                return false;
            }
        });
        initPanels();
    }

    private void setFuncFlagVisible(boolean show) {
        // Only this flag view is touched. The show/hide decision comes from updateRedDot,
        // updateSendButton and handleFuncItem.
        if (show) {
            funcFlag.setVisibility(VISIBLE);
        } else {
            funcFlag.setVisibility(GONE);
        }
    }

    public void setInverseTheme(boolean inverseTheme) {
        // Re-applies every themed drawable and color, so it can be called repeatedly; the false
        // branch restores the look initViews sets. setEmojiIcon also reads inverseTheme, so later
        // icon swaps keep the chosen set.
        this.inverseTheme = inverseTheme;
        if (this.inverseTheme) {
            borderView.setVisibility(GONE);
            recordPressView.setTextColor(getResources().getColor(cn.jiubanapp.android.R.color.white));
            rootLayout.setBackgroundColor(getResources().getColor(cn.jiubanapp.android.R.color.two_transparent));
            funcButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_s_plus, cn.jiubanapp.android.R.drawable.icon_input_s_plus));
            txtButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_s_keyword, cn.jiubanapp.android.R.drawable.icon_input_s_keyword));
            ImageView emojiButton = (ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_emoji);
            emojiButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_s_emoji, cn.jiubanapp.android.R.drawable.icon_input_s_emoji));
            recordButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_s_voice, cn.jiubanapp.android.R.drawable.icon_input_s_voice));
            sendButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_s_send, cn.jiubanapp.android.R.drawable.icon_input_s_send));

            Drawable drawable = ShapeDrawableUtils.getRoundCornerDrawable(getResources().getColor(cn.jiubanapp.android.R.color.four_white), ViewHelper.dp2px(getContext(), 2));
            editText.setBackground(drawable);
            editText.setHintTextColor(getResources().getColor(cn.jiubanapp.android.R.color.common_text_color2));

            Drawable normalDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(Color.TRANSPARENT, getResources().getColor(cn.jiubanapp.android.R.color.white), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2));
            Drawable cureentDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(getResources().getColor(cn.jiubanapp.android.R.color.two_white), getResources().getColor(cn.jiubanapp.android.R.color.white), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2));
            recordPressView.setBackground(buildStateDrawable(normalDrawable, cureentDrawable));
        } else {
            borderView.setVisibility(VISIBLE);
            recordPressView.setTextColor(getResources().getColor(cn.jiubanapp.android.R.color.moment_topic_edit_text));
            rootLayout.setBackgroundColor(getResources().getColor(cn.jiubanapp.android.R.color.white));
            funcButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_plus, cn.jiubanapp.android.R.drawable.icon_input_n_plus));
            txtButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_keyword, cn.jiubanapp.android.R.drawable.icon_input_n_keyword));
            ImageView emojiButton = (ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_emoji);
            emojiButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_emoji, cn.jiubanapp.android.R.drawable.icon_input_n_emoji));
            recordButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_voice, cn.jiubanapp.android.R.drawable.icon_input_n_voice));
            sendButton.setImageDrawable(buildStateDrawableRes(cn.jiubanapp.android.R.drawable.icon_input_n_send, cn.jiubanapp.android.R.drawable.icon_input_n_send));
            editText.setBackground(getResources().getDrawable(cn.jiubanapp.android.R.drawable.bg_chat_input_box_shape));
            editText.setHintTextColor(getResources().getColor(cn.jiubanapp.android.R.color.emoji_view_point_gry));

            Drawable normalDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(Color.TRANSPARENT, getResources().getColor(cn.jiubanapp.android.R.color.common_text_color3), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2));
            Drawable cureentDrawable = ShapeDrawableUtils.getRoundCornerFrameDrawable(getResources().getColor(cn.jiubanapp.android.R.color.common_text_color3_trans), getResources().getColor(cn.jiubanapp.android.R.color.common_text_color3), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2));
            recordPressView.setBackground(buildStateDrawable(normalDrawable, cureentDrawable));
        }
    }

    private void initPanels() {
        // Builds both panels at construction. The returned configs are discarded here but stay
        // cached in emojiBox and funcBox.
        tryShow();
        getFuncBox();
    }

    private Drawable buildStateDrawable(Drawable normalDrawable, Drawable cureentDrawable) {
        // StateListDrawable takes the first entry that matches. The negated selected state covers
        // unselected views, and the second entry covers selected ones.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_selected}, normalDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected}, cureentDrawable);
        return drawable;
    }

    private Drawable buildStateDrawableRes(int normalRes, int currentRes) {
        // Both resources are loaded separately, even when the two ids are equal.
        Drawable normalDrawable = getResources().getDrawable(normalRes);
        Drawable cureentDrawable = getResources().getDrawable(currentRes);
        return buildStateDrawable(normalDrawable, cureentDrawable);
    }

    /**
     * 获取键盘高度
     */
    private int getKeyWordHeight() {
        // The stored keyboard height is floored at 250 dp. At density 3 the floor is 750 px, so a
        // stored 600 becomes 750 and a stored 900 stays 900.
        int height = AppSettings.getKeyBoardHeight();
        int minheight = ViewHelper.dp2px(getContext(), 250);
        if (height < minheight) {//以免出现键盘高度为0情况
            height = minheight;
        }
        return height;
    }

    /**
     * 获取表情面板
     */
    public FunctionConfig tryShow() {
        // Creates the emoji panel once and returns the same FunctionConfig afterwards. showPanel
        // compares against this instance to tell the emoji panel from the function grid. The root
        // view is sized to keyboard height, while the config is marked fixed at 198 dp.
        if (null == emojiBox) {
            EmojiContainerRoot root = new EmojiContainerRoot(getContext());
            int height = getKeyWordHeight();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            root.setLayoutParams(lp);
            final EmojiViewer emojiViewer = new EmojiViewer(getContext());
            // Callbacks from the emoji grid either edit editText at the cursor or go to
            // sendListener and the preview popup.
            root.setIMessageInput(new InputBoxListener() {
                @Override
                public void clear() {
                    int selectionStart = getEditText().getSelectionStart();// 获取光标的位置
                    // Nothing is deleted at the start of the text.
                    if (selectionStart == 0) {
                        return;
                    }
                    int clearIndex = selectionStart - 1;
                    // Deletes one character before the cursor, or three when those three form a
                    // face name from FaceList. With the cursor at 5 after "ab" plus a
                    // three-character face name, range 2..5 goes; after "abcde" only range 4..5
                    // goes.
                    if (selectionStart >= 3) {
                        Editable editable = getEditText().getText();
                        String code = editable.subSequence(selectionStart - 3, selectionStart).toString();
                        for (int i = 0; i < FaceList.getThumbIds().length; i++)
                            if (FaceList.getFacenameStr()[i].equals(code)) {
                                clearIndex = selectionStart - 3;
                                break;
                            }
                    }
                    getEditText().getText().delete(clearIndex, selectionStart);
                }

                @Override
                public void insertSpannable(int end, SpannableStringBuilder spannable) {
                    // The end argument is not used. The spannable always goes in at the current
                    // selection start.
                    int selectionStart = getEditText().getSelectionStart();// 获取光标的位置
                    getEditText().getText().insert(selectionStart, spannable);
                }

                @Override
                public void onEmojiInserted(EmojiInfo info) {
                    if (sendListener != null) {
                        // Emoji entries are passed to sendListener as they are, with no text
                        // inserted here.
                        sendListener.onEmojiSend(info);
                    }
                }

                @Override
                public void onEmojiDeleted(EmojiInfo info) {
                    // The preview is anchored at the box's top on screen minus the status bar
                    // height.
                    Point p = ViewHelper.getLocationOnScreen(ChatInputRecorderBox.this);
                    emojiViewer.show(info, p.y - ViewHelper.getStatusBarHeight(ChatInputRecorderBox.this.getContext()), ChatInputRecorderBox.this);
                }

                @Override
                public void onEmojiChanged(EmojiInfo info) {
                    emojiViewer.dismiss();
                }
            });
            // The config is fixed at 198 dp, independent of the root view's keyboard-height layout
            // params.
            emojiBox = new FunctionConfig(root)
                    .setFixedHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 198));
        }
        return emojiBox;
    }

    private FunctionConfig getFuncBox() {
        // Builds a 4-column grid at 80% of the keyboard height, with items sized so two rows fill
        // it. A keyboard of 800 px gives a 640 px grid and 320 px items.
        if (funcBox == null) {
            RecyclerView root = new RecyclerView(getContext());
            int keyWordHeight = getKeyWordHeight();
            int height = (int) (keyWordHeight * 0.8f);
            FrameLayout.LayoutParams lpc = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            lpc.gravity = Gravity.CENTER_VERTICAL;
            int padding = ViewHelper.dp2px(getContext(), 10);
            lpc.leftMargin = lpc.rightMargin = padding;
            root.setLayoutParams(lpc);
            root.setLayoutManager(new GridLayoutManager(getContext(), 4));
            int totalHeight = height / 2; // 2 rows
            // funcAdapter is created only here. setFuncList and updateSendButton null-check it for
            // the layout-editor case.
            this.funcAdapter = new FunctionAdapter();
            funcAdapter.setItemHeight(totalHeight);
            root.setAdapter(funcAdapter);
            funcBox = new FunctionConfig(root);
            funcAdapter.setOnItemClickListener(item -> handleFuncItem(item));
        }
        return funcBox;
    }

    private void handleFuncItem(TextSpanInfo item) {
        // Dispatches on the item's start value; values outside 1..7 do nothing. The gallery case
        // notifies voiceListener before opening the picker.
        switch (item.start) {
            case 2://图片/视频
                if (voiceListener != null) {
                    voiceListener.onSwitchMode();
                }
                openGallery();
                break;
            case 1://语音通话
                requestVoiceCall();
                break;
            case 4://礼物
                sendGiftAction();
                break;
            case 3://邀请房间
                openInvite();
                break;
            case 7:
                sendRefreshMessage();
                break;
            case 6: //分享红包
                openSpreadGift();
                break;
            case 5: //情景
                openChatScene();
                // Setting the key makes updateRedDot return early from now on. The grid is then
                // redrawn and the flag hidden.
                UserSettings.setBooleanByKey("have_show_chat_scene_red_dot", true);
                funcAdapter.notifyDataSetChanged();
                setFuncFlagVisible(false);
                break;
        }
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onKeywordSent() {
        // Clearing the field fires the watcher, so the send button turns back into the function
        // button.
        editText.setText("");
    }

    protected void dispatchTextChanged(Editable s) {
        // Protected so subclasses can change how text changes reach the observer.
        getInputBoxObserver().notifyTextChanged(s);
    }

    public boolean handleBackPressed() {
        // Back is consumed in steps: an open panel closes first, then the keywords view. It
        // returns false when neither applies, so the host can handle back.
        if (funcContainer.getChildCount() > 0) {
            showPanel(null);
            return true;
        }
        if (isKeywordsVisible()) {
            hideKeywords();
            return true;
        }
        return false;
    }

    public boolean handleTouchOutside() {
        // Hides keywords every time, then closes an open panel or, failing that, the keyboard when
        // keyboardShowing is set. The result is true only in those last two cases.
        AppLogger.d("ChatInputNewBox onTouchOutside");
        hideKeywords();
        if (funcContainer.getChildCount() > 0) {
            showPanel(null);
            return true;
        }
        if (tryHide()) {
            toggleSoftInput(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action, including the press view.
        switch (v.getId()) {
            case cn.jiubanapp.android.R.id.chat_input_emoji:// 表情
                switchToEmoji();
                break;
            case cn.jiubanapp.android.R.id.chat_input_send_msg:// 发送
                sendText();
                break;
            case cn.jiubanapp.android.R.id.chat_input_show_func: //功能按钮
                switchToFunc();
                break;
            //录音
            case cn.jiubanapp.android.R.id.chat_input_record:
                startVoiceMode();
                break;
            case cn.jiubanapp.android.R.id.chat_input_txt:
                switchToKeyboard();
                break;
        }
    }

    private void setEmojiIcon(boolean isEmoji) {
        // true shows the emoji icon; false shows the keyboard icon used while the emoji panel is
        // open. The icon set follows inverseTheme.
        if (isEmoji) {
            ((ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_emoji)).setImageResource(inverseTheme ? cn.jiubanapp.android.R.drawable.icon_input_s_emoji : cn.jiubanapp.android.R.drawable.icon_input_n_emoji);
        } else {
            // This branch also calls Emoji.getEmojiList() each time it runs.
            Emoji.getEmojiList();
            ((ImageView) findViewById(cn.jiubanapp.android.R.id.chat_input_emoji)).setImageResource(inverseTheme ? cn.jiubanapp.android.R.drawable.icon_input_s_keyword : cn.jiubanapp.android.R.drawable.icon_input_n_keyword);
        }
    }

    public void setVoiceShow(boolean isShow) {
        // Shows or hides the left group, which holds the record and keyboard toggles, without
        // changing the current input mode.
        if (leftLayout != null) {
            leftLayout.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    private void sendText() {
        // The field is not cleared here; onKeywordSent does that. With no listener, the tap does
        // nothing.
        if (sendListener != null) {
            sendListener.onTextSend(getEditText().getText());
        }
    }

    private void switchToFunc() {
        // Returns to text mode first. A second tap while the grid is open hits showPanel's
        // same-view branch, which closes it and opens the keyboard.
        resetInputState();
        showPanel(getFuncBox());
    }

    private void switchToEmoji() {
        // Same toggling as switchToFunc, but with the emoji panel. Its open state is shown by the
        // keyboard icon.
        resetInputState();
        showPanel(tryShow());
    }


    private void switchToKeyboard() {
        // Text mode with the keyboard shown. The panel is not removed here; the toggler's tryHide
        // clears it when the keyboard appears.
        resetInputState();
        toggleSoftInput(true);
    }

    private void resetInputState() {
        // Text-mode visibility: keyboard toggle hidden, record toggle and edit field shown, press
        // view hidden. The listener hears the mode change.
        txtButton.setVisibility(GONE);
        recordButton.setVisibility(VISIBLE);
        getEditText().setVisibility(VISIBLE);
        recordPressView.setVisibility(GONE);
        if (newIboxListener != null) {
            newIboxListener.onRecordModeChanged(false);
        }
    }

    /**
     * 开始语音
     */
    private void startVoiceMode() {
        //切换输入方式
        recordButton.setVisibility(GONE);
        txtButton.setVisibility(VISIBLE);
        getEditText().setVisibility(GONE);
        recordPressView.setVisibility(VISIBLE);
        if (newIboxListener != null) {
            newIboxListener.onRecordModeChanged(true);
        }
        // Both keyboard and panel are closed so only the press view remains. showPanel(null) posts
        // its reset, so the panel goes on the next message-queue turn.
        toggleSoftInput(false);
        showPanel(null);
    }


    private void updateSendButton(boolean show) {
        // A non-empty field shows send and hides the function button together with its flag. An
        // empty field re-runs updateRedDot over the adapter's current items.
        if (show) {
            sendButton.setVisibility(View.VISIBLE);
            funcButton.setVisibility(View.GONE);
            setFuncFlagVisible(false);
        } else {
            sendButton.setVisibility(View.GONE);
            funcButton.setVisibility(View.VISIBLE);
            if (funcAdapter != null) {
                updateRedDot(funcAdapter.getItems());
            }
        }
    }

    /**
     * @param catchView panel to show; null hides the function container
     */
    private void showPanel(FunctionConfig catchView) {
        // Null posts resetFunctionPanel so it runs after the current event instead of clearing at
        // once.
        if (catchView == null) {
            post(() -> resetFunctionPanel());
            return;
        }
        boolean showContainer = false;
        // With no current function in the base class, funcContainer is installed first. Later
        // calls reuse it and only swap its child.
        if (null == getCurrentFunction()) {
            showContainer = true;
        }
        AppLogger.d("newbox addContainer : " + showContainer);
        if (showContainer) {
            switchFunction(new FunctionConfig(funcContainer));
        }
        int count = funcContainer.getChildCount();
        AppLogger.d("newbox count: " + count);
        // Empty container: the panel is added and focused.
        if (count == 0) {
            funcContainer.removeAllViews();
            funcContainer.addView(catchView.getView());
            catchView.getView().requestFocus();
            // Identity check against the cached emoji panel. An open emoji panel shows the
            // keyboard icon, while the function grid shows the emoji icon.
            if (catchView == tryShow()) {
                setEmojiIcon(false);
            } else {
                setEmojiIcon(true);
            }
        } else {
            boolean isSame = funcContainer.getChildAt(0) == catchView.getView();
            AppLogger.d("newbox isSame: " + isSame);
            // The same panel tapped again is removed and the keyboard opened, with show and then
            // hide notifications around that call. A different panel replaces the current child.
            if (isSame) {
                funcContainer.removeAllViews();
                notifyPanelState(true);
                toggleSoftInput(true);
                notifyPanelState(false);
            } else {
                funcContainer.removeAllViews();
                funcContainer.addView(catchView.getView());
                catchView.getView().requestFocus();
                if (catchView == tryShow()) {
                    setEmojiIcon(false);
                } else {
                    setEmojiIcon(true);
                }
            }
        }
    }

    private void resetFunctionPanel() {
        // Restores the emoji icon, notifies hide, empties the container and clears the base
        // class's current function.
        setEmojiIcon(true);
        AppLogger.d("newbox view null : ");
        notifyPanelState(false);
        funcContainer.removeAllViews();
        switchFunction((FunctionConfig) null);
    }

    private void notifyPanelState(boolean isShow) {
        // onShowFunc or onHideFunc goes to the host listener when one is set.
        if (newIboxListener != null) {
            if (isShow) {
                newIboxListener.onShowFunc();
            } else {
                newIboxListener.onHideFunc();
            }
        }
    }

    private void toggleSoftInput(boolean isShow) {
        AppLogger.d("onClick isShowSoftInput isShow:" + isShow);
        // The hide path casts the context to Activity, so the box must live in an Activity context
        // or the cast throws.
        if (isShow) {
            ActivityHelper.showSoftInputNow(getContext(), getEditText());
        } else {
            ActivityHelper.hideSoftInput((Activity) getContext(), getEditText());
        }
    }

    private void requestVoiceCall() {
        // An ongoing call with this same user brings its screen back instead of starting another
        // one.
        if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUserId() == userId) {
            CallManager.getInstance().restoreActivity();
        } else {
            // A blocked-operation state ends the request silently.
            if (OperationGuard.isOperationBlocked()) {
                return;
            }
            // Only friends can be called. Moment playback is reset and the microphone permission
            // requested before calling out.
            if (FriendManager2.isNormalFriend(userId)) {
                MomentPlayRecordHelper.resetPlayback();
                String[] recordPermission = new String[]{Manifest.permission.RECORD_AUDIO};
                PermissionHelper.getInstance().requestEachPermissions(AppUtils.getCurrentActivity(), recordPermission, new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {
                        // Runs only after RECORD_AUDIO is granted; the call starts from the
                        // permission callback.
                        CallLauncher.callOut(0, 7, userId);
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionDialogUtil.getInstance().showRationaleDialog(AppUtils.getCurrentActivity(), cn.jiubanapp.android.R.string.permission_denied_dialog_record, (dialog, which) -> {
                        });
                    }
                });
            } else {
                // Non-friends get one of two toasts, depending on UserViewHelper.isCallable.
                if (UserViewHelper.isCallable(userId)) {
                    AppUtils.showToast(cn.jiubanapp.android.R.string.message_call_limit);
                } else {
                    AppUtils.showToast(cn.jiubanapp.android.R.string.message_call_no_strangeness);
                }
            }
        }
    }

    private void openGallery() {
        // Allowed for friends or when pageType is 2; everyone else gets a toast. Results come back
        // through handleActivityResult, and start needs the context to be an Activity.
        if (FriendManager2.isNormalFriend(userId) || pageType == 2) {
            // Refreshed on every allowed open, so the result branches read the newest path.
            tempFilePath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis();
            GalleryBuilder.newBuilder()
                    .setMultiple(maxImageCount > 1)
                    .setSelectedList(new ArrayList<String>())
                    .setMaxCount(maxImageCount)
                    .setShowCamera(false)
                    .setAllowEdit(allowImageEdit)
                    .setOriginalOptions(allowOriginal, false, false)
                    .setRestrictVideo(VideoManager.isSelfSharing())
                    .setConfirmText(getContext().getString(cn.jiubanapp.android.R.string.common_send))
                    .start((Activity) getContext());
        } else {
            AppUtils.showToast(cn.jiubanapp.android.R.string.message_stranger_cannot_send_image);
        }
    }

    private void sendGiftAction() {
        // Opens the gift screen for userId with the gift source set through setGiveModule.
        SendGiftUI.startWithUser(getContext(), userId, giftSource);
    }

    private void openInvite() {
        // Stored before the network check, so handleMessage may still find 44 when that check
        // returns early.
        this.pendingAction = 44;
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }

        // Contexts that are not a BaseActivity do nothing.
        BaseActivity activity = getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;
        if (activity != null) {
            RoomJoinManager.enterOwnRoom(activity, 44, userId);
        }
    }

    private void openChatScene() {
        // userId is stored in ChatSceneManager before ChatSceneUI is started.
        ChatSceneManager.setSceneId(userId);
        getContext().startActivity(new Intent(getContext(), ChatSceneUI.class));
    }

    private void openSpreadGift() {
        // A host-supplied spreadListener takes precedence over the default setup screen opened
        // with arguments 3 and 1.
        if (spreadListener != null) {
            spreadListener.onSpread();
        } else {
            SpreadGiftSetUI.openSet(getContext(), 3, 1);
        }
    }

    private void sendRefreshMessage() {
        // Only sends this message id through MessageProxy; no state in the box changes.
        MessageProxy.sendMessage(40220012);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initRecordTouch() {
        if (recordViewer == null) {
            recordViewer = new RecordNewViewer(AppUtils.getContext());
        }
        recordPressView.setOnTouchListener((v, event) -> onKeywordsTouch(v, event));
    }

    private boolean onKeywordsTouch(View view, MotionEvent motionEvent) {
        // Drives one hold-to-talk gesture. A false on ACTION_DOWN means Android sends no further
        // events of that gesture, so every early exit below also skips move and up handling. true
        // keeps the gesture.
        AppLogger.v("onTouch", "touch, x = " + view.getX() + ",y = " + view.getY() + ",action = " + motionEvent.getAction());
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Without the permission it is requested and this press ends. Recording can start on a
            // later press once granted, and a denial shows a rationale dialog.
            if (!PermissionHelper.getInstance().hasPermission(AppUtils.getCurrentActivity(), Manifest.permission.RECORD_AUDIO)) {
                PermissionHelper.getInstance().requestEachPermissions(AppUtils.getCurrentActivity(), recordPermissions, new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionDialogUtil.getInstance().showRationaleDialog(AppUtils.getCurrentActivity(), cn.jiubanapp.android.R.string.permission_denied_dialog_record, (dialog, which) -> {
                        });
                    }
                });
                return false;
            }
            if (voiceListener != null) {
                voiceListener.onPressDown();
            }
            //关闭语音播放
            VoicePlayerManager.getInstance().stopPlayback();
            // A press within 1000 ms of the last accepted press is ignored, and only accepted
            // presses update lastPressTime. Accepted at 5000, a press at 5800 is ignored and one
            // at 6100 goes through.
            long time = System.currentTimeMillis();
            if (time - lastPressTime < 1000) {
                return false;
            }
            lastPressTime = time;
            // A recorder already running, for this or another screen, blocks a new take with a
            // toast.
            if (AudioRecorder.getInstance().isRecording()) {
                AppUtils.showToast(cn.jiubanapp.android.R.string.chat_room_recording_tips);
                return false;
            }
            // Order here: the press view turns selected, the start time is noted, any single-match
            // audio pauses, and then recording starts.
            recordPressView.setSelected(true);
            pressStartTime = System.currentTimeMillis();
            if (SingleMatchManager.isMatching()) {
                SingleMatchAudioPlayer.getInstance().pause();
            }
            startRecording();
        } else if (action == MotionEvent.ACTION_MOVE) {
            int x = (int) motionEvent.getRawX();
            int y = (int) motionEvent.getRawY();
            // Each move rewrites recordSendEnabled: inside the extended area means send, outside
            // means cancel.
            if (!isOutOfBounds(x, y)) {
                showRecordingTips();
            } else {
                showCancelTips();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (voiceListener != null) {
                voiceListener.onPressUp();
            }
            recordPressView.setSelected(false);
            int x = (int) motionEvent.getRawX();
            int y = (int) motionEvent.getRawY();
            if (!isOutOfBounds(x, y)) {
                // Duration is whole seconds by integer division. 900 ms gives 0, which is below
                // the minimum, so the take is dropped with a toast; 1500 ms gives 1 and the take
                // is kept.
                long millis = System.currentTimeMillis() - pressStartTime;
                int duration = (int) (millis / 1000);
                if (duration < minRecordSeconds) {//录音时间太短也是取消
                    recordSendEnabled = false;
                    AppUtils.showToast(cn.jiubanapp.android.R.string.message_record_toast_time_short);
                } else {
                    recordSendEnabled = true;
                }
            } else {
                onRecordCancel();
            }
            // The UI resets immediately, but the recorder stops 300 ms later. onFinish then reads
            // the recordSendEnabled value decided here, and single-match audio resumes after the
            // stop.
            resetRecordUi();
            //延迟关闭录音
            Dispatcher.delayRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AudioRecorder.getInstance().stop();
                    if (SingleMatchManager.isMatching()) {
                        SingleMatchAudioPlayer.getInstance().togglePlay(SingleMatchManager
                                .getRandomSoundPath());
                    }
                }
            }, 300);
        }
        return true;
    }

    private void onRecordStart() {
        // Switches the press view text to its release-to-send string and opens the recording popup
        // at the box's top on screen minus the status bar.
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(cn.jiubanapp.android.R.string.message_record_leave_send));
        }
        if (recordViewer != null) {
            recordViewer.showRecording();
            Point p = ViewHelper.getLocationOnScreen(this);
            recordViewer.showPopup(p.y - ViewHelper.getStatusBarHeight(getContext()), ChatInputRecorderBox.this);
            AppLogger.d("onRecordStart setDuration recordViewer show", false);
        }
    }

    private void resetRecordUi() {
        // Puts the press view back to its idle text, closes the popup and clears the countdown.
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(cn.jiubanapp.android.R.string.message_record_tip_pressed));
        }
        if (recordViewer != null) {
            recordViewer.dismissPopup();
            recordViewer.setRecordLimit(0);
        }
    }

    private void updateRecordDuration(int i) {
        // Called once per new whole second from the recorder callback, through the UI thread.
        if (recordViewer != null) {
            AppLogger.d("onRecording setDuration " + i, false);
            recordViewer.onRecordProgress(i);
        }
    }

    private void showRecordingTips() {
        // Marks the take as to be sent and shows the send state in the text and the popup.
        recordSendEnabled = true;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(cn.jiubanapp.android.R.string.message_record_leave_send));
        }
        if (recordViewer != null) {
            recordViewer.showSendState();
            AppLogger.d("onRecordStart showRecordingTips");
        }
    }

    private void showRecordCountdown(int seconds) {
        // The countdown refreshes the send tips only while the take is not cancelled, so a finger
        // held outside keeps the cancel state.
        if (recordViewer != null) {
            recordViewer.setRecordLimit(seconds);
            if (recordSendEnabled) {
                showRecordingTips();
            }
        }
    }

    private void showCancelTips() {
        // Marks the take as cancelled while the finger is still down. Moving back inside reverts
        // it through showRecordingTips.
        recordSendEnabled = false;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(cn.jiubanapp.android.R.string.message_record_tip_cancel));
        }
        if (recordViewer != null) {
            recordViewer.showCancelState();
            AppLogger.d("onRecordStart showCancelTips");
        }
    }

    private void onRecordCancel() {
        // Same UI reset as resetRecordUi, plus clearing recordSendEnabled so onFinish deletes the
        // file.
        AppLogger.d("onRecordStart onRecordCancel");
        recordSendEnabled = false;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(cn.jiubanapp.android.R.string.message_record_tip_pressed));
        }
        if (recordViewer != null) {
            recordViewer.dismissPopup();
            recordViewer.setRecordLimit(0);
        }
    }

    private boolean isOutOfBounds(int x, int y) {
        // The press view's visible rect is extended upward by three times its height. For a 48 px
        // view with top 1000, the new top is 856, so a release at y 900 still sends and one at y
        // 800 cancels.
        Rect localRect = new Rect();
        recordPressView.getGlobalVisibleRect(localRect);
        localRect.top = localRect.top - recordPressView.getHeight() * 3;
        AppLogger.d("Record isOutOfBounds x=" + x + ",y=" + y);
        AppLogger.d("Record isOutOfBounds top=" + localRect.top + ",right=" + localRect.right + "," +
                "bottom=" + localRect.bottom + ",left=" + localRect.left);
        return !localRect.contains(x, y);
    }

    private void startRecording() {
        onRecordStart();
        // Each take gets a unique file named from the current user id and the start time in
        // milliseconds.
        String fileName = MasterManager.getMasterId() + "_" + System.currentTimeMillis() + ".mp3";
        final String fullPath = StoragePaths.getChatVoiceFile(fileName);
        AudioRecorder.getInstance().startRecord(fullPath, fileName, new RecorderTypes.FileListener() {
            // These fields belong to one take, since each startRecording creates a fresh listener.
            private PowerManager.WakeLock wakeLock;
            private int lastSecond;
            private long startTime;

            @Override
            public void onStart(String file) {
                // Keeps the screen on for the length of the take; onFinish releases the lock.
                wakeLock = PowerHelper.screenOn(AppUtils.getContext(), "group_screen_on");
                lastSecond = 0;
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onEncodedFrame(String file, byte[] result, int length) {
                long now = System.currentTimeMillis();
                long duration = now - startTime;
                int second = (int) (duration / 1000);
                // Frames come much faster than once a second, so UI work happens only when the
                // whole-second count changes.
                if (second == lastSecond) {
                    return;
                }
                lastSecond = second;
                // The countdown covers seconds 50 to 59: second 55 gives countDown 5, and second
                // 60 gives 0 and triggers the timeout instead.
                int countDown = maxRecordSeconds - second;
                if (countDown > 0 && countDown <= recordWarnSeconds) {
                    Dispatcher.runOnUiThread(() -> onCountdown(countDown));
                }
                if (second >= maxRecordSeconds) {
                    // Past the limit the take finishes through finishRecording, which resets the
                    // UI and stops the recorder.
                    Dispatcher.runOnUiThread(() -> onRecordTimeout());
                    AppUtils.showToast(cn.jiubanapp.android.R.string.message_record_toast_time_limit2);
                } else {
                    Dispatcher.runOnUiThread(() -> onRecordDuration(second));
                }
            }

            // These helpers run on the UI thread through Dispatcher and only forward to the box's
            // methods.
            private void onCountdown(int second) {
                showRecordCountdown(second);
            }

            private void onRecordTimeout() {
                finishRecording();
            }

            private void onRecordDuration(int second) {
                updateRecordDuration(second);
            }

            @Override
            public void onDiscard(String file) {
            }

            @Override
            public void onFinish(String file, int duration, int totalFrames) {
                AppLogger.d("ccccc", "ChatRecorder onRecordStop");
                // Length is measured from onStart, not from the press, so it can differ from the
                // release check in onKeywordsTouch.
                int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
                PowerHelper.screenOff(wakeLock);
                wakeLock = null;
                // A recording shorter than minRecordSeconds has its file deleted and nothing is
                // reported.
                if (second < minRecordSeconds) {
                    // Each drop path deletes the file: a take under a second, a cancelled take, or
                    // a recorder-reported duration of 0, which also shows a failure toast.
                    StorageUtil.deleteFile(file);
                    return;
                }
                if (!recordSendEnabled) {
                    StorageUtil.deleteFile(file);
                    return;
                }
                if (duration == 0) {
                    AppUtils.showToast(cn.jiubanapp.android.R.string.message_record_failed);
                    StorageUtil.deleteFile(file);
                    return;
                }
                // A kept take reports its file name, full path and seconds through onRecordError
                // of recorderTranslateListener.
                if (recorderTranslateListener != null) {
                    recorderTranslateListener.onRecordError(fileName, fullPath, second);
                }
            }
        });
        // Installed after startRecord and replaced on every take. The audio data is forwarded only
        // while recordSendEnabled is true.
        recordDataListener = data -> onRecordAudioData(data);
        AudioRecorder.getInstance().setDataListener(recordDataListener);
    }

    private void onRecordAudioData(RecordAudioData data) {
        // Both conditions are needed: a cancelled take or a missing listener drops the data.
        if (recordSendEnabled && recorderTranslateListener != null) {
            recorderTranslateListener.onRecordFinished(data);
        }
    }

    public void finishRecording() {
        // Also used for the 60 s timeout. The UI reset comes before the stop, so onFinish sees the
        // flag as last set.
        resetRecordUi();
        AudioRecorder.getInstance().stop();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for the three request codes handled here and false for any other, so the
        // host can pass those on.
        boolean consume = true;
        switch (requestCode) {
            case 20088: {
                // A normal result lists picked image paths, each reported with its position
                // starting at 0. Result code 2 instead carries one video path under "dstPath".
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    List<String> pathList = extras.getStringArrayList("PhotoPickerUI_Path_List");
                    if (pathList != null && pathList.size() > 0) {
                        if (this.sendImageListener != null) {
                            int index = 0;
                            for (String path : pathList) {
                                this.sendImageListener.onProgress(path, index++);
                            }
                        }
                    }
                } else if (resultCode == 2 && data != null) {
                    String videoPath = data.getStringExtra("dstPath");
                    if (this.sendVideoListener != null) {
                        this.sendVideoListener.onResult(videoPath);
                    }
                }
                break;
            }
            case 32765:
                if (resultCode == Activity.RESULT_OK) {
                    // Opens the picture selector only when the temp file exists and is non-empty.
                    // Any exception is printed and swallowed.
                    try {
                        File temp = new File(tempFilePath);
                        if (temp.exists() && temp.length() > 0) {
                            Uri uri = Uri.fromFile(temp);
                            PictureSelectorUI.start((Activity) getContext(), uri, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 32667:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Reports tempFilePath with the returned duration, defaulting to 0, through
                    // the image listener.
                    int dur = data.getIntExtra("extra_duration", 0);
                    if (this.sendImageListener != null) {
                        this.sendImageListener.onProgress(tempFilePath, dur);
                    }
                }
                break;
            default:
                consume = false;
                break;
        }
        return consume;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40120003:
                int status = msg.arg1;
                int masterId = msg.arg2;
                // Acts only on a success status for the current user. pendingAction is reset after
                // such a message whether or not an invite was sent.
                if (status == 0 && masterId == MasterManager.getMasterId()) {
                    if (this.pendingAction == 44) {
                        if (userId > 0) {
                            // Sends the room invite to this chat's peer when the pending action is
                            // 44.
                            ChatRoomRequest.inviteFriendJoinRoom(masterId, "", 0L, 0, new int[]{this.userId});
                        }
                    }
                    this.pendingAction = 0;
                }
                break;
        }
    }

    @Override
    protected void detachAllViewsFromParent() {
        // Releases the shared AudioRecorder before the children are detached.
        AudioRecorder.getInstance().release();
        super.detachAllViewsFromParent();
    }

    public void setInputNewBoxListener(InputNewBoxListener l) {
        this.newIboxListener = l;
    }

    public interface InputNewBoxListener {
        /**
         * Host callbacks for panel visibility and the switch between voice and text input.
         */
        void onShowFunc();

        void onRecordModeChanged(boolean isVoiceMode);

        void onHideFunc();
    }

    /** The chat list's gift rebate row opens the gift panel through this. */
    @Override
    public void onCallback() {
        // Same call as sendGiftAction, using the current userId and giftSource.
        SendGiftUI.startWithUser(getContext(), userId, giftSource);
    }

    public void setOnVoiceListener(VoiceListener listener) {
        voiceListener = listener;
    }
}
