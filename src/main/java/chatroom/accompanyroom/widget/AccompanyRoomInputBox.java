/*
 * Provides a chat input bar that switches between a room function bar and an emoji face panel. The
 * text row is hidden while the room function bar is the current function and shown for any other.
 * tryHide registers a function toggler and tryShow removes it; the toggler keeps the keyboard
 * listener informed as panels open and close. Text goes to an OnSendListener from the send button
 * or the keyboard's send action. The image button opens a one-item gallery, and
 * handleActivityResult turns gallery, camera and video results into sendImageListener callbacks.
 */
package chatroom.accompanyroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.widget.AccompanyRoomFunctionBar;
import chatroom.video.manager.VideoManager;

import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.prefs.AppSettings;
import common.util.StoragePaths;
import common.widget.emoji.widget.EmojiEditText;
import common.widget.emoji.EmojiContainerRoot;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.EmojiViewer;
import common.widget.inputbox.InputBoxListener;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;
import common.widget.inputbox.core.InputBoxObserver;

import java.io.File;
import java.util.ArrayList;

import message.PictureSelectorUI;
import message.manager.ProgressListener;

public class AccompanyRoomInputBox extends InputBoxBase implements View.OnClickListener {
    private boolean inputMode = false;
    private EmojiEditText editText;
    private View inputRootLayout, sendButton, faceButton, imageButton;
    /**
     * Read from the ChatInputBox styleable in the attribute constructor; the one-argument
     * constructor leaves it false. It is passed to onKeywordsInput on every text change.
     */
    private boolean useFunctionBar = false;
    private FunctionConfig roomFunctionBar;
    private FunctionConfig messageFaceView;
    private boolean multiSelect;
    /**
     * Set only when the image button is tapped; the camera and video results in
     * handleActivityResult read it.
     */
    private String photoPath;
    private OnSendListener sendListener;
    private OnKeyBoardShowListener keyBoardListener;
    /**
     * The toggler registered by tryHide and removed by tryShow.
     */
    private InputBoxObserver.FunctionToggler functionListener;
    private ProgressListener sendImageListener;

    public AccompanyRoomInputBox(Context context) {
        super(context);

        initViews();
    }

    public AccompanyRoomInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typed array is recycled right after the single boolean is read. Its index 2 defaults
        // to false when unset.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChatInputBox);
        useFunctionBar = array.getBoolean(2, false);
        array.recycle();

        initViews();
    }

    private void initViews() {
        // The bar stub must be inflated before the findViewById calls below, which look up views
        // inside it.
        inflateBarStub(cn.jiubanapp.android.R.layout.stub_accompany_room_input_bar,
                cn.jiubanapp.android.R.id.accompany_room_input_root_layout);

        inputRootLayout = findViewById(cn.jiubanapp.android.R.id.accompany_room_input_root_layout);
        editText = findViewById(cn.jiubanapp.android.R.id.accompany_room_input_box_edit_text);
        sendButton = findViewById(cn.jiubanapp.android.R.id.accompany_room_input_send_msg);
        faceButton = findViewById(cn.jiubanapp.android.R.id.accompany_room_input_daodao_face);
        imageButton = findViewById(cn.jiubanapp.android.R.id.accompany_room_input_daodao_image);
        faceButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Input is limited to 70 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});

        editText.setOnEditorActionListener(this::onEditorAction);
        editText.setOnClickListener(this::onEditTextClick);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AccompanyRoomInputBox.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only while the text has a non-whitespace character. Nothing sets
                // it before the first edit.
                sendButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });

        getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
            @Override
            public void onFunctionShown(FunctionConfig function) {
                // The text row is hidden only for the room function bar; the face panel or any
                // other function shows it.
                if (function == getRoomFunctionBar()) {
                    inputRootLayout.setVisibility(GONE);
                } else {
                    inputRootLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFunctionHidden(FunctionConfig function) {
            }
        });
        // The box starts with the room function bar as its current function.
        switchFunction(getRoomFunctionBar());
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (sendListener != null) {
                sendListener.onSendText(editText.getText());
            }
            // The send action is consumed even with no listener set. The text is not cleared here.
            return true;
        }
        return false;
    }

    private void onEditTextClick(View v) {
        // While the face panel is active, tapping the text field brings the keyboard back and
        // turns the face button off.
        if (faceButton.isActivated()) {
            ActivityHelper.showSoftInputNow(getContext(), editText);
            faceButton.setActivated(!faceButton.isActivated());
        }
    }

    public void tryHide() {
        // Each call creates a new toggler and overwrites the field, so tryShow only removes the
        // latest one. Both callbacks return false.
        functionListener = new InputBoxObserver.FunctionToggler() {
            @Override
            public boolean tryHide() {
                inputRootLayout.setVisibility(VISIBLE);
                if (keyBoardListener != null)
                    keyBoardListener.onKeyboardShow();

                return false;
            }

            @Override
            public boolean tryShow() {
                if (getCurrentFunction() == null) {
                    switchFunction(getRoomFunctionBar());
                }
                // Calling the outer tryShow removes this toggler, so it handles only one show.
                AccompanyRoomInputBox.this.tryShow();
                if (keyBoardListener != null
                        && getCurrentFunction() == getRoomFunctionBar())
                    keyBoardListener.onKeyboardHide();
                return false;
            }
        };
        getInputBoxObserver().addToggler(functionListener);
    }

    public void tryShow() {
        inputMode = false;
        getInputBoxObserver().removeToggler(functionListener);
    }

    protected boolean onTextChanged(CharSequence s, int start, int before, int count) {
        onKeywordsInput(useFunctionBar, s);
        return false;
    }

    @Override
    public void onKeywordSent() {
        // The base class handles the keyword first; the field is then emptied.
        super.onKeywordSent();
        editText.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.jiubanapp.android.R.id.accompany_room_input_daodao_face:
                // The face button toggles: if activated it returns to the keyboard, otherwise it
                // opens the face panel. Its activated flag flips either way.
                if (faceButton.isActivated()) {
                    ActivityHelper.showSoftInputNow(getContext(), editText);
                } else {
                    switchFunction(getMessageFaceView());
                }
                faceButton.setActivated(!faceButton.isActivated());
                break;
            case cn.jiubanapp.android.R.id.accompany_room_input_daodao_image:
                // Clears the current function before the gallery opens.
                switchFunction((FunctionConfig) null);
                // A timestamped path in the external cache, later read by the camera and video
                // results.
                photoPath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis();
                boolean isPublic = ChatRoomManager.isPublicRoom();
                if (isPublic) {
                    AccompanyRoomManager.setMode(1);
                }
                // The gallery allows a single item, offers the camera, hides videos, skips
                // cropping and labels its confirm button with the send text.
                GalleryBuilder.newBuilder()
                        .setCropEnabled(false)
                        .setSelectedPaths(new ArrayList<>())
                        .setMaxCount(1)
                        .setShowCamera(true)
                        .setShowVideo(false)
                        .setConfirmText(getContext().getString(cn.jiubanapp.android.R.string.common_send))
                        .setVideoSharing(VideoManager.isSelfSharing())
                        .start((Activity) getContext());
                break;
            case cn.jiubanapp.android.R.id.accompany_room_input_send_msg:
                if (sendListener != null) {
                    sendListener.onSendText(editText.getText());
                    if (ChatRoomManager.isPublicRoom()) {
                        // Only public rooms close the panel after sending; in other rooms it stays
                        // open.
                        closeInputPanel();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showInput() {
        inputMode = true;
        // Registers the toggler before raising the keyboard, so the keyboard opening shows the
        // text row and notifies the listener.
        tryHide();
        ActivityHelper.showSoftInputNow(getContext(), editText);
    }

    public void showRoomBar() {
        switchFunction(getRoomFunctionBar());
        faceButton.setActivated(false);
        tryShow();
    }

    @Override
    protected void onFunctionUnavailable() {
        super.onFunctionUnavailable();
        // Posted to the handler so closeInputPanel runs after the current message has finished,
        // not inside the base callback.
        getHandler().post(this::onPostLayout);
    }

    private void onPostLayout() {
        closeInputPanel();
    }

    public void resetFunctionBar() {
        // Assumes the room function bar exists; getFunctionBar returns null until
        // getRoomFunctionBar has created it.
        getFunctionBar().dismissExpressionPopup();
    }

    public AccompanyRoomFunctionBar getFunctionBar() {
        if (roomFunctionBar != null) {
            return (AccompanyRoomFunctionBar) roomFunctionBar.getView();
        }
        return null;
    }

    public EditText getEditText() {
        return editText;
    }

    public void closeInputPanel() {
        tryShow();
        hideKeywords();
        ActivityHelper.hideSoftInput((Activity) getContext());
        faceButton.setActivated(false);
        // When another function was open, the room bar is restored and the listener is told at
        // once. Otherwise the notice is delayed 100 ms, letting the keyboard-hide request above go
        // through first.
        if (getCurrentFunction() != getRoomFunctionBar()) {
            switchFunction(getRoomFunctionBar());
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardHide();
            }
        } else if (keyBoardListener != null) {
            getHandler().postDelayed(this::notifyKeyboardHidden, 100);
        }
    }

    /**
     * Runs only when a listener was present at posting time.
     */
    private void notifyKeyboardHidden() {
        keyBoardListener.onKeyboardHide();
    }

    private FunctionConfig getRoomFunctionBar() {
        // Created lazily and reused, with a variable height and hidden set to true.
        if (roomFunctionBar == null) {
            AccompanyRoomFunctionBar bar = new AccompanyRoomFunctionBar(getContext());
            roomFunctionBar = new FunctionConfig(bar)
                    .setFixedHeight(false)
                    .setHidden(true);
        }

        return roomFunctionBar;
    }

    public FunctionConfig getMessageFaceView() {
        if (messageFaceView == null) {
            EmojiContainerRoot faceContainer = new EmojiContainerRoot(getContext());
            int keyboardHeight = AppSettings.getKeyBoardHeight();
            int defaultHeight = ViewHelper.dp2px(getContext(), 198);
            // The container is as tall as the saved keyboard height but at least 198 dp. For
            // example, at density 3, 198 dp is 594 px, so a saved 600 px keeps 600 and a saved 500
            // px becomes 594.
            if (keyboardHeight < defaultHeight) {
                keyboardHeight = defaultHeight;
            }
            faceContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
            final EmojiViewer emojiViewer = new EmojiViewer(getContext());
            faceContainer.setIMessageInput(new InputBoxListener() {
                @Override
                public void clear() {
                    int index = getEditText().getSelectionStart();
                    int pos;
                    // Backspace at the start of the text does nothing.
                    if (index == 0) {
                        return;
                    }
                    pos = index - 1;
                    // a face code is three characters long and is removed as a whole
                    if (index >= 3) {
                        String temp = getEditText().getText().subSequence(index - 3, index).toString();
                        for (int j = 0; j < FaceList.getThumbIds().length; j++) {
                            if (FaceList.getFacenameStr()[j].equals(temp)) {
                                pos = index - 3;
                                break;
                            }
                        }
                    }
                    Editable et = getEditText().getText();
                    et.delete(pos, index);
                }

                @Override
                public void insertSpannable(int pos, SpannableStringBuilder spannable) {
                    // The pos argument is ignored; the spannable goes in at the current selection
                    // start.
                    int index = getEditText().getSelectionStart();
                    getEditText().getText().insert(index, spannable);
                }

                @Override
                public void onEmojiInserted(EmojiInfo emoji) {
                    if (sendListener != null) {
                        sendListener.onEmojiSelected(emoji);
                    }
                }

                @Override
                public void onEmojiDeleted(EmojiInfo emoji) {
                    Point location = ViewHelper.getLocationOnScreen(AccompanyRoomInputBox.this);
                    // The viewer is placed at this box's top, measured below the status bar.
                    int viewTop = location.y - ViewHelper.getStatusBarHeight(getContext());
                    emojiViewer.show(emoji, viewTop, AccompanyRoomInputBox.this);
                }

                @Override
                public void onEmojiChanged(EmojiInfo emoji) {
                    emojiViewer.dismiss();
                }
            });
            messageFaceView = new FunctionConfig(faceContainer)
                    .setFixedHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 198));
        }
        return messageFaceView;
    }

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches always reach the child views first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the children don't handle are consumed here and don't fall through to views
        // behind the box.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For every event the parent is asked not to intercept, so a scrolling parent can't take
        // gestures that start on the box.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnKeyBoardShowListener(OnKeyBoardShowListener listener) {
        keyBoardListener = listener;
    }

    public void setOnSendImageListener(ProgressListener listener) {
        sendImageListener = listener;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for the three request codes it knows, whatever the result code, and false
        // for any other.
        switch (requestCode) {
            // pictures picked from the gallery
            case 20088:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    ArrayList<String> paths = data.getExtras().getStringArrayList("PhotoPickerUI_Path_List");
                    if (paths != null && paths.size() > 0) {
                        if (sendImageListener != null) {
                            for (String path : paths) {
                                // Each picked path is reported with 0 as the second argument.
                                sendImageListener.onProgress(path, 0);
                            }
                        }
                    }
                }
                return true;
            // photo taken with the camera
            case 32765:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        File file = new File(photoPath);
                        // Only a photo file that exists and is non-empty is passed on, as a
                        // content Uri, to PictureSelectorUI. Any exception on the way is printed
                        // and the result still counts as handled.
                        if (file.exists() && file.length() > 0) {
                            Uri uri;
                            uri = FileUriHelper.getUriForFile(getContext(), file);
                            PictureSelectorUI.start((Activity) getContext(), uri, multiSelect);
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                return true;
            // recorded video
            case 32667:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The duration extra defaults to 0 and is reported together with photoPath.
                    int duration = data.getIntExtra("extra_duration", 0);
                    if (sendImageListener != null) {
                        sendImageListener.onProgress(photoPath, duration);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Receives text from the send button or keyboard send action, and emojis inserted from the
     * face panel.
     */
    public interface OnSendListener {
        void onSendText(CharSequence text);

        void onEmojiSelected(EmojiInfo emojiInfo);
    }

    /**
     * Told when the text row is shown through the toggler, and when the box returns to the room
     * function bar.
     */
    public interface OnKeyBoardShowListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
