/*
 * An InputBoxBase that pairs a danmaku bar, with a text field capped at 20 characters plus state
 * and send buttons, with a ValbeVoFunctionBar registered as a hidden function panel that is not
 * fixed-height. init selects that function bar right away, and a state listener hides the danmaku
 * bar whenever that bar is the shown function, showing it for any other. Sending, by button or
 * keyboard action, passes the field's text to the OnSendListener if one is set and then clears the
 * field. showInput registers a toggler on the observer before raising the keyboard, and that
 * toggler's tryShow unregisters it again.
 */
package valbevo.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;
import common.widget.inputbox.core.InputBoxObserver;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

public class ValbeVoInputBox extends InputBoxBase implements View.OnClickListener {

    private OnSendListener sendListener;

    private FunctionConfig functionBarHolder;
    private EditText inputField;
    private View stateButton;
    private View sendButton;
    private View danmakuBar;

    private InputBoxObserver.FunctionToggler inputListener;
    /**
     * true from showInput until tryShow removes the toggler.
     */
    private boolean keyboardRequested = false;

    public ValbeVoInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValbeVoInputBox(Context context) {
        this(context, null);
    }

    private void init() {
        // The stub must be inflated before the findViewById calls below, because every danmaku
        // view is looked up after it.
        inflateBarStub(R.layout.stub_danmaku_input_bar, R.id.danmaku_input_bar);

        danmakuBar = findViewById(R.id.danmaku_input_bar);
        // Forces 55dp by editing the existing layout params object directly.
        danmakuBar.getLayoutParams().height = ViewHelper.dp2px(getContext(), 55);

        inputField = (EditText) findViewById(R.id.danmaku_input);
        // The same limit, 20, is also passed to the TextWatcherBinder below.
        inputField.setFilters(new InputFilter[]{new MaxLengthFilter(20)});

        stateButton = findViewById(R.id.danmaku_state);
        sendButton = findViewById(R.id.danmaku_send);

        findViewById(R.id.danmaku_face).setVisibility(GONE);
        findViewById(R.id.danmaku_keyboard).setVisibility(GONE);

        stateButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        new TextWatcherBinder().bindInputWithCallback(inputField, 20, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when the text has non-whitespace content; for example, "  "
                // keeps it disabled.
                sendButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (sendListener != null) {
                        // The listener gets the field's current text, and the field is cleared
                        // afterwards whether or not a listener is set.
                        sendListener.onSend(inputField.getText());
                    }
                    inputField.setText("");
                    return true;
                }

                return false;
            }
        });
        getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
            @Override
            public void onFunctionShown(FunctionConfig functionConfig) {
                // Identity comparison against the cached holder, which matches only because
                // getValbeVoFunctionBar returns the same instance after it is first built.
                if (functionConfig == getValbeVoFunctionBar()) danmakuBar.setVisibility(GONE);
                else danmakuBar.setVisibility(VISIBLE);
            }

            @Override
            public void onFunctionHidden(FunctionConfig functionConfig) {

            }
        });
        // Selected last, after the state listener has been registered.
        switchFunction(getValbeVoFunctionBar());
    }

    /**
     * Built lazily and cached, so every caller gets the same holder; the == checks in the state
     * listener and hideInput depend on that identity.
     */
    public FunctionConfig getValbeVoFunctionBar() {
        if (functionBarHolder == null) {
            ValbeVoFunctionBar functionBar = new ValbeVoFunctionBar(getContext());
            functionBarHolder = new FunctionConfig(functionBar).setFixedHeight(false).setHidden(true);
        }
        return functionBarHolder;
    }

    public ValbeVoFunctionBar getFunctionBar() {
        // Returns null until getValbeVoFunctionBar has built the holder. init always does this
        // first.
        return functionBarHolder != null ? (ValbeVoFunctionBar) functionBarHolder.getView() : null;
    }

    /**
     * Installs a new toggler and stores it in inputListener. A second call before tryShow replaces
     * the stored reference, so only the newest toggler can later be removed through it.
     */
    public void tryHide() {
        inputListener = new InputBoxObserver.FunctionToggler() {
            @Override
            public boolean tryHide() {
                danmakuBar.setVisibility(VISIBLE);
                return false;
            }

            @Override
            public boolean tryShow() {
                // Restores the function bar only when no function is current, then unregisters
                // this toggler through the outer tryShow.
                if (getCurrentFunction() == null) {
                    switchFunction(getValbeVoFunctionBar());
                }
                ValbeVoInputBox.this.tryShow();
                return false;
            }
        };
        getInputBoxObserver().addToggler(inputListener);
    }

    public void tryShow() {
        keyboardRequested = false;
        // Removes whichever toggler tryHide stored last.
        getInputBoxObserver().removeToggler(inputListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The state button only posts a proxy message; its icon is refreshed separately
            // through updateStateIcon.
            case R.id.danmaku_state -> MessageProxy.sendEmptyMessage(40120222);
            case R.id.danmaku_send -> {
                if (sendListener != null) {
                    sendListener.onSend(inputField.getText());
                }
                inputField.setText("");
            }
        }
    }

    public void updateStateIcon() {
        if (DanmakuPlugin.isDanmakuTempOpen()) {
            stateButton.setActivated(true);
        } else {
            stateButton.setActivated(false);
        }
    }

    public void showInput() {
        keyboardRequested = true;
        tryHide();
        // The toggler is registered before the keyboard is raised.
        ActivityHelper.showSoftInputNow(getContext(), inputField);
    }

    public EditText getEditText() {
        return inputField;
    }

    public void hideInput() {
        // Re-selects the function bar if another function is current.
        if (getCurrentFunction() != getValbeVoFunctionBar()) {
            switchFunction(getValbeVoFunctionBar());
        }
        // The cast requires this view's context to be an Activity; otherwise it throws
        // ClassCastException.
        ActivityHelper.hideSoftInput((Activity) getContext());
    }

    public void setOnSendListener(ValbeVoInputBox.OnSendListener listener) {
        sendListener = listener;
    }

    public interface OnSendListener {
        void onSend(CharSequence text);
    }
}
