/*
 * A fixed-height answer strip for a guessing round, holding an edit field and a send button. The
 * keyboard's send action and the button both go through sendAnswer, which sends a trimmed,
 * non-empty word through ValbeVoActions, clears the field and posts a proxy message. showInput
 * raises the soft keyboard at once but makes the strip visible only after a delay, using a handler
 * that holds the view weakly. hide drops the keyboard and removes the strip. The strip consumes
 * every touch that reaches it, so taps on its background do not fall through to views behind it.
 */
package valbevo.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;

import java.lang.ref.WeakReference;

public class AnswerQuestionInputBox extends LinearLayout {

    private EditText inputEditText;
    private TextView sendButton;
    private DelayedShowHandler showHandler;
    /**
     * Delay in milliseconds passed to sendEmptyMessageDelayed in showInput before the strip
     * becomes visible.
     */
    private final int showDelay = 350;
    private final int initialCount = 0;

    public AnswerQuestionInputBox(Context context) {
        super(context);
        init(context);
    }

    public AnswerQuestionInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_guess_answer_question, this);

        // Width fills the parent and height is fixed at 49dp, converted to pixels for the current
        // density.
        LayoutParams fl = new LayoutParams(LayoutParams.MATCH_PARENT, ViewHelper.dp2px(context, 49));
        this.setLayoutParams(fl);

        int padding = ViewHelper.dp2px(context, 8);
        int paddingTopAndBottom = ViewHelper.dp2px(context, 4);
        this.setPadding(padding, paddingTopAndBottom, padding, paddingTopAndBottom);
        this.setBackgroundColor(0xffebebeb);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);

        inputEditText = (EditText) findViewById(R.id.draw_guess_answer_question_input);
        sendButton = (TextView) findViewById(R.id.draw_guess_answer_question_input_btn);

        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ValbeVoManager.logDebug("IME_ACTION " + actionId);
                // Only the send action is consumed; every other action id returns false below.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendAnswer();
                    return true;
                }

                //返回false才可以继续隐藏输入法
                return false;
            }
        });
        inputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.showSoftInput(getContext(), inputEditText);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer();
            }
        });

        showHandler = new DelayedShowHandler(this);
    }

    private void sendAnswer() {
        // Whitespace-only input trims to empty and is ignored, so nothing is sent and the field
        // keeps its text.
        String ans = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(ans)) {
            ValbeVoActions.sendWord(ans);
            inputEditText.setText("");
            // Posted only when a word was actually sent.
            MessageProxy.sendEmptyMessage(40310028);
        }
    }

    public void showInput() {
        ActivityHelper.showSoftInput(getContext(), inputEditText);
        // The keyboard opens immediately, while the handler's message with what 0 sets the strip
        // VISIBLE after showDelay, which is 350 ms.
        showHandler.sendEmptyMessageDelayed(0, showDelay);
    }

    public void hide(Activity activity) {
        ActivityHelper.hideSoftInput(activity);
        setVisibility(GONE);
    }

    public void clearInput() {
        inputEditText.setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending delayed show, so the strip is not made visible after it has left the
        // window.
        showHandler.removeMessages(0);
    }

    /**
     * Static handler that reaches the view only through a WeakReference, so a queued message does
     * not keep the view alive. If the view has been collected, the message does nothing.
     */
    private static class DelayedShowHandler extends Handler {

        private WeakReference<View> viewRef;

        public DelayedShowHandler(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() != null) viewRef.get().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so child views get their touches first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so touches no child handles stop here instead of reaching
        // views beneath.
        return true;
    }

}
