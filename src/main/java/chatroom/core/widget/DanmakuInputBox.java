/*
 * Provides the chat-room danmaku input box on top of InputBoxBase, which switches between two
 * function panels: the room function bar and an emoji panel. Construction inflates the input bar,
 * wires the clicks and shows the room bar, which keeps the input bar hidden. The face icon opens
 * the emoji panel with the input bar, and the keyboard icon brings the soft keyboard back.
 * showKeyboard registers a FunctionToggler that reports keyboard and room-bar changes to
 * OnKeyBoardShowListener and removes itself on its first tryShow. Text leaves through
 * OnSendListener, from the send button or the IME send action.
 */
package chatroom.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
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

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.prefs.AppSettings;
import common.widget.emoji.EmojiContainerRoot;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.InputBoxListener;
import common.widget.inputbox.EmojiViewer;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;
import common.widget.inputbox.core.InputBoxObserver;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

public class DanmakuInputBox extends InputBoxBase implements View.OnClickListener {
    
    private FunctionConfig   roomFunctionBar;   // 房间透明工具条
    private FunctionConfig   messageFaceView;   // 表情视图
    private View             keyboardView;      // 键盘
    private View             faceView;          // 表情
    private EditText         editText;          // 输入框
    private View             sendView;          // 发送
    private View inputBarView;    // 输入栏(表情+输入框)
    private View                          stateView; // 弹幕开关
    private OnKeyBoardShowListener          keyboardShowListener;
    /**
     * Set by showKeyboard and cleared every time the toggler is unregistered; isKeyboardShowing
     * reports it.
     */
    private boolean                       keyboardShowing;
    /**
     * The toggler last registered with the observer, kept so unregisterInputToggler removes that
     * same instance.
     */
    private InputBoxObserver.FunctionToggler stateListener;
    private OnSendListener                     sendListener;
    
    public DanmakuInputBox(Context context) {
        super(context);
        keyboardShowing = false;
        initViews();
    }
    
    public DanmakuInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyboardShowing = false;
        initViews();
    }
    
    private void initViews() {
        inflateBarStub(R.layout.stub_danmaku_input_bar, R.id.danmaku_input_bar);
        
        inputBarView = findViewById(R.id.danmaku_input_bar);
        // Forces the inflated bar to 55dp, whatever height its layout declares.
        inputBarView.getLayoutParams().height = ViewHelper.dp2px(getContext(), 55);
        editText = (EditText) findViewById(R.id.danmaku_input);
        
        // MaxLengthFilter caps the field at 20, and the watcher below is bound with the same limit
        // of 20.
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(20)});
        
        stateView = findViewById(R.id.danmaku_state);
        faceView = findViewById(R.id.danmaku_face);
        sendView = findViewById(R.id.danmaku_send);
        keyboardView = findViewById(R.id.danmaku_keyboard);
        
        keyboardView.setVisibility(GONE);
        
        // The danmaku on/off toggle is hidden in public rooms, so its click branch only fires in
        // other rooms.
        if (ChatRoomManager.isPublicRoom()) {
            stateView.setVisibility(GONE);
        } else {
            stateView.setVisibility(VISIBLE);
        }
        
        stateView.setOnClickListener(this);
        faceView.setOnClickListener(this);
        keyboardView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action is consumed by returning true and passes the field's own
                // Editable to the listener; other actions return false and fall through.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (sendListener != null) {
                        sendListener.onSend(editText.getText());
                    }
                    return true;
                }
                return false;
            }
        });
        
        TextWatcherBinder textWatcher = new TextWatcherBinder();
        textWatcher.bindInputWithCallback(editText, 20, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when the text has non-whitespace content; for example "  "
                // disables it.
                sendView.setEnabled(!s.toString().trim().isEmpty());
            }
        });
        
        getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
            @Override
            public void onFunctionShown(FunctionConfig config) {
                // 如果正在显示其他功能的情况切换
                if (config != getMessageFaceView()) {
                    keyboardView.setVisibility(View.GONE);
                    faceView.setVisibility(View.VISIBLE);
                }
                // The input bar is visible for every panel except the room function bar.
                if (config == getRoomFunctionBar()) {
                    inputBarView.setVisibility(View.GONE);
                } else {
                    inputBarView.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onFunctionHidden(FunctionConfig config) {
                // Whichever panel hides, the icons return to the face icon.
                keyboardView.setVisibility(View.GONE);
                faceView.setVisibility(View.VISIBLE);
            }
        });
        
        // Starting on the room bar means the input bar begins hidden.
        switchFunction(getRoomFunctionBar());
    }

    public void registerInputToggler(){
        stateListener = new InputBoxObserver.FunctionToggler() {
            @Override
            public boolean tryHide() {
                // When the observer tries to hide the current panel, the input bar is shown again
                // and the listener hears onKeyboardShow; both callbacks return false.
                inputBarView.setVisibility(View.VISIBLE);

                if (keyboardShowListener != null) {
                    keyboardShowListener.onKeyboardShow();
                }
                return false;
            }

            @Override
            public boolean tryShow() {
                // With no panel active, this falls back to the room bar. The toggler then removes
                // itself, so tryShow runs once per registration.
                if (getCurrentFunction() == null) {
                    switchFunction(getRoomFunctionBar());
                }
                unregisterInputToggler();
                if(keyboardShowListener != null){
                    // onRoomBarShow is sent only if the room bar is the current panel after that
                    // fallback.
                    if(getCurrentFunction() == getRoomFunctionBar()){
                    	keyboardShowListener.onRoomBarShow();
                    }
                }
                return false;
            }
        };
        getInputBoxObserver().addToggler(stateListener);
    }

    public void unregisterInputToggler(){
        keyboardShowing = false;
    	getInputBoxObserver().removeToggler(stateListener);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the emoji panel and swaps the face icon for the keyboard icon, which leads
            // back to the soft keyboard.
            case R.id.danmaku_face:
                switchFunction(getMessageFaceView());
                keyboardView.setVisibility(View.VISIBLE);
                faceView.setVisibility(View.GONE);
                break;
            case R.id.danmaku_keyboard:
                ActivityHelper.showSoftInputNow(getContext(), editText);
                keyboardView.setVisibility(View.GONE);
                faceView.setVisibility(View.VISIBLE);
                break;
            case R.id.danmaku_send:
                if (sendListener != null) {
                    sendListener.onSend(editText.getText());
                    // In a public room, sending also returns to the room function bar and hides
                    // the keyboard; this method does not clear the field.
                    if(ChatRoomManager.isPublicRoom()){
                        restoreRoomFunctionBar();
                    }
                }
                break;
            case R.id.danmaku_state:
                // Posts an empty message with this id through MessageProxy; the icon's activated
                // state is set separately by updateDanmakuState.
                MessageProxy.sendEmptyMessage(40120222);
                break;
        }
    }
    
    public void showKeyboard(){
        keyboardShowing = true;
        registerInputToggler();
        ActivityHelper.showSoftInputNow(getContext(), editText);
    }

    public void resetToRoomFunctionBar(){
        switchFunction(getRoomFunctionBar());
        // Switches to the room bar, then removes the toggler and clears keyboardShowing, without
        // notifying OnKeyBoardShowListener.
        unregisterInputToggler();
    }
    
    @Override
    protected void onFunctionUnavailable() {
        super.onFunctionUnavailable();
        // Posting defers the restore until the base class has finished handling the unavailable
        // function, instead of switching panels inside that callback.
        getHandler().post(()->runRestoreRoomFunctionBar());
    }

    private void runRestoreRoomFunctionBar(){
        restoreRoomFunctionBar();
    }
    
    public void hideKeyboard(){
        ActivityHelper.hideSoftInput(editText);
    }

    public boolean isKeyboardShowing(){
        return keyboardShowing;
    }
    
    public void activateFunctionBar() {
        getFunctionBar().activate();
    }
    
    public void deactivateFunctionBar() {
        getFunctionBar().deactivate();
    }
    
    public void updateDanmakuState(){
        if(DanmakuPlugin.isDanmakuTempOpen()){
            stateView.setActivated(true);
        }else{
            stateView.setActivated(false);
        }
    }
    
    /**
     * roomFunctionBar is created during construction by the final switchFunction call, so after
     * the constructor this returns the bar rather than null.
     */
    public ChatRoomFunctionBar getFunctionBar() {
        if (roomFunctionBar != null) {
            return (ChatRoomFunctionBar) roomFunctionBar.getView();
        }
        return null;
    }
    
    public EditText getEditText(){
        return editText;
    }
    
    public void restoreRoomFunctionBar(){
        unregisterInputToggler();
        // The context is cast to Activity, so the box must be created with an Activity context.
        ActivityHelper.hideSoftInput((Activity) getContext());
        // If the room bar is not current, it is switched in and the listener hears onRoomBarShow
        // at once. If it is already current, nothing switches and the notification is posted 100
        // ms later.
        if (getCurrentFunction() != getRoomFunctionBar()) {
            switchFunction(getRoomFunctionBar());
            if(keyboardShowListener != null){
                keyboardShowListener.onRoomBarShow();
            }
        }else{
            if(keyboardShowListener != null){
                getHandler().postDelayed(()->notifyRoomBarShow(),100);
            }
        }
    }

    private void notifyRoomBarShow(){
        keyboardShowListener.onRoomBarShow();
    }
    
    private FunctionConfig getRoomFunctionBar() {
        // Built once on first use and reused for every later switch.
        if (roomFunctionBar == null) {
            ChatRoomFunctionBar functionBar = new ChatRoomFunctionBar(getContext());
            roomFunctionBar = new FunctionConfig(functionBar).setFixedHeight(false).setHidden(true);
        }
        return roomFunctionBar;
    }
    
    public FunctionConfig getMessageFaceView() {
        if (messageFaceView == null) {
            EmojiContainerRoot faceView = new EmojiContainerRoot(getContext());
            // The panel height follows the stored keyboard height but never drops below 198dp; for
            // example, a stored 400px on a screen where 198dp is 594px gives 594px.
            int soft = AppSettings.getKeyBoardHeight();
            int sw = ViewHelper.dp2px(getContext(), 198);
            if (soft < sw) {
                soft = sw;
            }
            faceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, soft));
            faceView.setTypeVisible(false);
            
            final EmojiViewer emojiViewer = new EmojiViewer(getContext());
            
            faceView.setIMessageInput(new InputBoxListener() {
                @Override
                public void onEmojiChanged(EmojiInfo emoji) {
                    // onEmojiChanged closes the EmojiViewer popup, while onEmojiDeleted opens it
                    // at this box's screen top minus the status bar height.
                    emojiViewer.dismiss();
                }
                
                @Override
                public void onEmojiDeleted(EmojiInfo emoji) {
                    Point point = ViewHelper.getLocationOnScreen(DanmakuInputBox.this);
                    emojiViewer.show(emoji, point.y - ViewHelper.getStatusBarHeight(getContext()), DanmakuInputBox.this);
                }
                
                @Override
                public void onEmojiInserted(EmojiInfo emoji) {
                }
                
                @Override
                public void insertSpannable(int type, SpannableStringBuilder spannable) {
                    // Inserts at the cursor. With a selection, getSelectionStart gives its start,
                    // and the selected text is kept rather than replaced.
                    int index = editText.getSelectionStart();
                    editText.getText().insert(index, spannable);
                }
                
                @Override
                public void clear() {
                    // Acts as backspace: nothing happens at position 0; otherwise at least the one
                    // character before the cursor is removed.
                    int index = editText.getSelectionStart();
                    if (index == 0) {
                        return;
                    }
                    int start = index - 1;
                    // a face tag is three characters long; delete it as a whole
                    if (index >= 3) {
                        CharSequence lastChars = editText.getText().subSequence(index - 3, index);
                        // Compares the three characters before the cursor with each face name. For
                        // example, "hi" followed by a three-character face name, with the cursor
                        // at 5, widens the delete range to 2..5.
                        for (int i = 0; i < FaceList.getThumbIds().length; ++i) {
                            if (FaceList.getFacenameStr()[i].equals(lastChars.toString())) {
                                start = index - 3;
                                break;
                            }
                        }
                    }
                    editText.getText().delete(start, index);
                }
            });
            
            // The panel config fixes the height at 198dp, while the view itself was sized to the
            // larger of the keyboard height and 198dp.
            messageFaceView = new FunctionConfig(faceView)
                    .setFixedHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 198));
        }
        return messageFaceView;
    }
    
    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asking the parent not to intercept, on every event, keeps scrolling parents from taking
        // gestures that start on this box.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Consuming every touch keeps taps on empty parts of the box from reaching views behind
        // it.
        return true;
    }
    
    public void setOnKeyBoardShowListener(OnKeyBoardShowListener listener) {
        this.keyboardShowListener = listener;
    }
    
    public interface OnKeyBoardShowListener {
        void onKeyboardShow();
        void onRoomBarShow();
    }
    
    public interface OnSendListener {
        void onSend(CharSequence comment);
    }
}
