/*
 * Builds the chat input bar for a single match on top of InputBoxBase. It inflates the bar, wires
 * the send, left, keyboard and face buttons, and lazily builds two panels, a tool bar and an emoji
 * grid, each wrapped in a FunctionConfig that switchFunction swaps in and out. Text changes show
 * or hide the send button and are passed on to the input-box observer. A function-state listener
 * moves focus off the edit text when a panel other than the emoji panel shows, and back when any
 * panel hides. The left button starts an InputBoxProgressTimer, which fills a circular progress
 * ring from a background Timer thread and resets it on the UI thread.
 */
package call.singlematch.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.prefs.AppSettings;
import common.widget.CircleProgressBar;
import common.widget.emoji.EmojiContainerRoot;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.EmojiViewer;
import common.widget.inputbox.InputBoxListener;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;
import common.widget.inputbox.core.InputBoxObserver;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SingleMatchMessageInputBox extends InputBoxBase implements View.OnClickListener {

    private EditText editText;
    private ImageView sendButton;
    private RelativeLayout leftButton;
    private CircleProgressBar leftProgress;
    private ImageView keyboardButton;
    private ImageView faceButton;
    private InputBoxProgressTimer progressTimer;
    private SendListener sendListener;
    private ToolClickListener toolClickListener;

    private FunctionConfig toolBarView;
    private FunctionConfig faceView;

    public SingleMatchMessageInputBox(Context context) {
        super(context);
        // All setup runs from the constructor, so the views, listeners and timer exist before any
        // caller can use the box.
        tryShow();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void tryShow() {
        // The bar layout must be inflated first, because every findViewById below looks inside it.
        inflateBarStub(R.layout.stub_single_match_message_input_bar, R.id.single_match_message_input_bar);

        sendButton = findViewById(R.id.input_send);
        leftButton = findViewById(R.id.input_left_btn);
        keyboardButton = findViewById(R.id.input_box_edit_key_board);
        faceButton = findViewById(R.id.input_box_edit_face);
        editText = findViewById(R.id.input_box_edit_text);
        leftProgress = findViewById(R.id.input_left_progress);

        sendButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while the field has text; an empty field hides
                // it with GONE, so it takes no space.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
                notifyTextChanged(s);
            }
        });
        editText.setOnTouchListener((v, event) -> onKeywordsTouch(v, event));
        editText.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChange(v, hasFocus));

        getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
            @Override
            public void onFunctionShown(FunctionConfig function) {
                // Showing the emoji panel leaves focus in the field, so the caret stays where
                // emoji are inserted; any other panel clears focus.
                if (function != getMessageFaceView()) {

                    editText.clearFocus();
                }

            }

            @Override
            public void onFunctionHidden(FunctionConfig function) {
                editText.requestFocus();
            }
        });

        // Opens the tool bar before the toggler is registered. faceView is still null here, so the
        // overridden switchFunction posts code 2 for this call.
        switchFunction(getToolBarContainer());
        tryHide();

        // 200 ms ticks toward a maximum of 10000, so the ring fills in 50 ticks, about ten
        // seconds.
        progressTimer = new InputBoxProgressTimer(leftProgress, leftButton, 200, 10000);
    }

    /**
     * A tap counts as short when ACTION_UP comes under 500 ms after the down. For example, down at
     * 1000 and up at 1300 gives 300, which closes any open panel except the emoji panel and then
     * shows the keyboard. It returns false, so the EditText still handles the touch itself.
     */
    private boolean onKeywordsTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((event.getEventTime() - event.getDownTime()) < 500) {
                if (getCurrentFunction() != getMessageFaceView()) {
                    switchFunction((FunctionConfig) null);
                }
                ActivityHelper.showSoftInputNow(getContext(), getEditText());
            }
        }
        return false;
    }

    /**
     * On focus the hint is saved in the view tag and cleared; on losing focus it is restored from
     * the tag, or set to empty if nothing was ever saved.
     */
    private void onEditFocusChange(View view, boolean hasFocus) {
        if (editText != null) {
            if (hasFocus && editText.getHint() != null) {
                String hint = editText.getHint().toString();
                editText.setTag(hint);
                editText.setHint("");
            } else {
                String hint = "";
                if (editText.getTag() != null) {
                    hint = editText.getTag().toString();
                }
                editText.setHint(hint);
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Built once and then reused. Tool clicks are forwarded to toolClickListener only if one is
     * set, and the panel is marked hidden.
     */
    public FunctionConfig getToolBarContainer() {
        if (toolBarView == null) {
            SingleMatchToolBar sincereBoardView = new SingleMatchToolBar(getContext());
            sincereBoardView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            sincereBoardView.setOnToolClickListener(new SingleMatchToolBar.ToolBarClickListener() {
                @Override
                public void onToolClick(int btnId) {
                    if (toolClickListener != null) {
                        toolClickListener.onToolClick(btnId);
                    }
                }
            });
            toolBarView = new FunctionConfig(sincereBoardView).setHidden(true);
        }
        return toolBarView;
    }

    /**
     * The container height is the saved keyboard height, raised to at least 198 dp. For example,
     * 400 px saved on a screen where 198 dp is 594 px gives 594. The FunctionConfig itself is
     * given a fixed 198 dp height either way.
     */
    public FunctionConfig getMessageFaceView() {
        if (faceView == null) {
            EmojiContainerRoot container = new EmojiContainerRoot(getContext());
            int height = AppSettings.getKeyBoardHeight();
            int minHeight = ViewHelper.dp2px(getContext(), 198.0F);
            if (height < minHeight) {
                height = minHeight;
            }
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            final EmojiViewer emojiViewer = new EmojiViewer(getContext());
            container.setIMessageInput(new InputBoxListener() {
                @Override
                public void insertSpannable(int id, SpannableStringBuilder spannableString) {
                    // Emoji text goes in at the caret, not at the end.
                    int pos = getEditText().getSelectionStart();
                    getEditText().getText().insert(pos, spannableString);
                }

                @Override
                public void clear() {
                    int pos = getEditText().getSelectionStart();
                    if (pos == 0) {
                        return;
                    }
                    int targetPos = pos - 1;
                    if (pos >= 3) {
                        Editable editable = getEditText().getText();
                        String name = editable.subSequence(pos - 3, pos).toString();
                        for (int i = 0; i < FaceList.getBThumbIds().length; i++) {
                            if (FaceList.getFacenameStr()[i].equals(name)) {
                                targetPos = pos - 3;
                                break;
                            }
                        }
                    }
                    getEditText().getText().delete(targetPos, pos);
                }

                @Override
                public void onEmojiInserted(EmojiInfo emojiInfo) {
                    if (sendListener != null) {
                        sendListener.onEmojiSend(emojiInfo);
                    }
                }

                @Override
                public void onEmojiDeleted(EmojiInfo emojiInfo) {
                    // The viewer is placed at the box's screen y minus the status bar height, so
                    // the position is relative to the area below the status bar.
                    Point point = ViewHelper.getLocationOnScreen(SingleMatchMessageInputBox.this);
                    emojiViewer.show(emojiInfo, point.y - ViewHelper.getStatusBarHeight(getContext()),
                            SingleMatchMessageInputBox.this);
                }

                @Override
                public void onEmojiChanged(EmojiInfo emojiInfo) {
                    emojiViewer.dismiss();
                }
            });
            faceView = new FunctionConfig(container).setFixedHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 198.0F));
        }
        return faceView;
    }

    /**
     * Adds a toggler to the observer. Hide closes the current panel; show reopens the tool bar
     * only when no panel is open. Both return false, and each call to this method adds another
     * toggler.
     */
    public void tryHide() {
        getInputBoxObserver().addToggler(new InputBoxObserver.FunctionToggler() {
            @Override
            public boolean tryHide() {
                switchFunction((FunctionConfig) null);
                return false;
            }

            @Override
            public boolean tryShow() {
                if (getCurrentFunction() == null) {
                    switchFunction(getToolBarContainer());
                }
                return false;
            }
        });
    }

    void notifyTextChanged(Editable edit) {
        getInputBoxObserver().notifyTextChanged(edit);
    }

    public void setOnSendListener(SendListener listener) {
        sendListener = listener;
    }

    public void setOnToolClickListener(ToolClickListener listener) {
        toolClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The listener is notified first, then the progress ring starts.
            case R.id.input_left_btn: {
                if (toolClickListener != null) {
                    toolClickListener.onLeftButtonClick();
                }
                progressTimer.start();
                break;
            }
            case R.id.input_send: {
                // The text is trimmed before it is sent. The field is cleared only when a listener
                // exists, so with no listener the text stays.
                if (sendListener != null) {
                    sendListener.onTextSend(editText.getText().toString().trim());
                    editText.setText("");
                }
                break;
            }
            case R.id.input_box_edit_key_board: {
                ActivityHelper.showSoftInputNow(getContext(), editText);
                break;
            }
            case R.id.input_box_edit_face: {
                // Toggles between the emoji panel and the tool bar.
                if (getCurrentFunction() != getMessageFaceView()) {
                    switchFunction(getMessageFaceView());
                } else {
                    switchFunction(getToolBarContainer());
                }
                break;
            }
        }
    }

    @Override
    public boolean switchFunction(FunctionConfig function) {
        // Before the emoji panel is built, faceView is null, so a null argument matches it and
        // posts code 1. After it is built, a null argument posts nothing.
        if (function == faceView) {
            MessageProxy.sendMessage(40260031, 1);
        } else if (function != null) {
            MessageProxy.sendMessage(40260031, 2);
        }
        return super.switchFunction(function);
    }

    public interface SendListener {
        void onEmojiSend(EmojiInfo emojiInfo);

        void onTextSend(CharSequence text);
    }

    public interface ToolClickListener {

        void onLeftButtonClick();

        void onToolClick(int btnId);
    }

    /**
     * Holds the views through weak references, so the Timer thread does not keep them reachable.
     */
    public static class InputBoxProgressTimer {
        private WeakReference<CircleProgressBar> progressBarRef;
        private final int maxProgress;
        private final int period;
        private Timer timer;
        private int progress;
        private boolean running;
        private WeakReference<View> viewRef;

        public InputBoxProgressTimer(CircleProgressBar progressBar, View targetView, int period,
                                     int maxProgress) {
            this.progressBarRef = new WeakReference<>(progressBar);
            this.viewRef = new WeakReference<>(targetView);
            this.period = period;
            this.maxProgress = maxProgress;
        }

        /**
         * A call made while running is ignored. running becomes true only inside the first tick,
         * and the progress bar reference is dereferenced here without a null check.
         */
        public void start() {
            if (running) {
                return;
            }
            // reset.
            timer = new Timer();
            progress = 0;
            progressBarRef.get().setMaxProgress(maxProgress);
            // The first tick fires with no delay, so the bar sees 200, 400 and so on up to 9800.
            // The 50th tick reaches 10000, which finishes the run and cancels the timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    running = true;
                    CircleProgressBar bar = progressBarRef.get();
                    progress += period;
                    if (progress < maxProgress && bar != null) {
                        bar.setProgressNotInUiThread(progress);
                    } else {
                        onTimerFinished();
                        timer.cancel();
                        timer = null;
                    }
                }
            }, 0, period);
        }

        /**
         * The reset is posted to the UI thread only while the target view is still reachable;
         * running is cleared either way.
         */
        private void onTimerFinished() {
            View targetView = viewRef.get();
            running = false;
            if (targetView != null) {
                Dispatcher.runOnUiThread(() -> resetProgress());
            }
        }

        private void resetProgress() {
            if (progressBarRef.get() != null) {
                progressBarRef.get().setProgress(0);
            }
        }
    }
}
