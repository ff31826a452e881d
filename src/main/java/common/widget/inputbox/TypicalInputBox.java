/*
 * Builds a chat-style input bar on top of InputBoxBase. It inflates the bar layout, places icon
 * shortcut buttons from an InputConfig into three containers, and ties the buttons together
 * through the base class's InputBoxObserver, so that a click on one shortcut shows or hides its
 * partners. Each edit in the text field goes to the protected hooks, then the user's TextWatcher,
 * then the observer's text listeners, which drive the tips and send buttons. A shortcut click goes
 * to handleShortCutClick, which uses switchFunction to move between lazily built panels for emoji,
 * voice recording and tools. Construction runs initViews, which ends in setConfig and then
 * applyConfig.
 */
package common.widget.inputbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.request.MessageWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.prefs.AppSettings;
import common.util.InputBarButtons;
import common.util.StoragePaths;
import common.widget.emoji.EmojiContainerRoot;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.core.ButtonConfig;
import common.widget.inputbox.core.FunctionButton;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxBase;
import common.widget.inputbox.core.InputBoxObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Input box that keeps a registry of shortcut buttons by bar position and owns the cached panel
 * configs; the fragment and activity fields it sets live in InputBoxBase.
 */
public class TypicalInputBox extends InputBoxBase {

    /**
     * Position keys for addShortCut and getShortCutBar. SIDE_BAR maps to the left container,
     * CENTER_BAR to the center container, and any other value falls to the right container, which
     * EDIT_BAR uses.
     */
    public static final int SIDE_BAR = 0;
    public static final int CENTER_BAR = 2;
    public static final int EDIT_BAR = 1;

    private ViewGroup leftShortCutBar;
    private ViewGroup centerShortCutBar;
    private ViewGroup rightShortCutBar;
    private ViewGroup inputBar;
    private ViewGroup editBar;
    private EditText editText;
    private TextView editTips;

    /**
     * Current configuration; applyConfig returns early on null, but the bind methods,
     * handleShortCutClick and the reset methods read its descriptors without a check.
     */
    private TypicalInputBox.InputConfig config;

    /**
     * Read by the text listeners on each change; set from whether tipsDescriptor is non-null in
     * applyConfig, and by setTipsEnabled.
     */
    private boolean tipsEnabled;

    private ShortCutClickListener shortCutClickListener;

    /**
     * A single user watcher, replaced by setOnTextChangedListener; it is called after the internal
     * hook in each of the three callbacks.
     */
    private TextWatcher userTextWatcher;

    private RecorderListener recorderListener;

    /**
     * Panel configs are built on first request by their getters and cached, so later identity
     * checks against getCurrentFunction compare the same objects.
     */
    private FunctionConfig faceLayer;
    private FunctionConfig recordLayer;
    private FunctionConfig toolsLayer;

    /**
     * 快捷按钮的点击监听
     */
    private OnClickListener shortCutItemClickListener;
    /**
     * Receives the text when the send shortcut is clicked, and each emoji inserted from the face
     * panel.
     */
    private SendListener sendListener;
    /**
     * Handed to the tools panel only when that panel is first built, so it has to be set before
     * the first getMessageToolsLayer call.
     */
    private ToolClickListener toolClickListener;

    /**
     * Position-to-buttons index used for lookup by descriptor id and for removal.
     */
    private ShortCutRegistry shortCutRegistry;

    /**
     * Layout inflation and wiring are skipped in the layout editor's edit mode.
     */
    public TypicalInputBox(Context context) {
        super(context);
        if (!isInEditMode()) {
            initViews();
        }
    }

    public TypicalInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initViews();
        }
    }
    /**
     * Stores the fragment in the base class field.
     */
    @Override
    public void setFragment(Fragment fragment){this.fragment=fragment;}
    /**
     * Stores the activity in the base class field.
     */
    @Override
    public void setActivity(FragmentActivity activity){this.activity=activity;}
    /**
     * Order matters here: the click listener and the registry must exist before setConfig, because
     * addShortCut attaches that listener to each new icon and registers the button.
     */
    private void initViews() {
        inflateBarStub(R.layout.stub_typical_input_box_bar, R.id.input_box_bar);

        inputBar = (ViewGroup) findViewById(R.id.input_box_bar);
        editBar = (ViewGroup) findViewById(R.id.input_box_edit_bar);
        leftShortCutBar = (ViewGroup) findViewById(R.id.input_box_left_shortcut);
        rightShortCutBar = (ViewGroup) findViewById(R.id.input_box_right_shortcut);
        centerShortCutBar = (ViewGroup) findViewById(R.id.input_box_center_shortcut);
        editText = (EditText) findViewById(R.id.input_box_edit_text);
        editTips = (TextView) findViewById(R.id.input_box_edit_tips);

        // Internal hook first, then the user watcher, then the observer, so the tips and send
        // listeners react to the text as it ends up after everyone else has seen it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 回调组件内部
                TypicalInputBox.this.onBeforeTextChanged(s, start, count, after);
                // 回调用户
                if (userTextWatcher != null) {
                    userTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // 回调组件内部
                TypicalInputBox.this.onTypedTextChanged(s, start, count, after);
                // 回调用户
                if (userTextWatcher != null) {
                    userTextWatcher.onTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 回调组件内部
                TypicalInputBox.this.onAfterTextChanged(s);
                // 回调用户
                if (userTextWatcher != null) {
                    userTextWatcher.afterTextChanged(s);
                }
                // 同步结果到其它组件
                notifyTextChanged(s);
            }
        });

        // A tap whose up event comes less than 500 ms after the down event forces the soft
        // keyboard open. Returning false lets the EditText still handle the touch itself, for
        // example cursor placement; longer presses do not force the keyboard.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getEventTime() - event.getDownTime() < 500) {
                    ActivityHelper.showSoftInputNow(getContext(), getEditText());
                }
                return false;
            }
        });

        shortCutItemClickListener = new OnSingleClickListener(200) {
            @Override
            public void onSingleClick(View v) {
                // Only views whose tag holds a FunctionButton are handled, and createShortCutView
                // sets that tag on every shortcut icon.
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof FunctionButton)) {
                    return;
                }
                FunctionButton functionButton = (FunctionButton) tag;
                // An external listener that returns true takes over and skips the default
                // handling; the observer is notified in both cases, so partner buttons still
                // update their visibility.
                if (shortCutClickListener == null || !shortCutClickListener.onShortCutClick(TypicalInputBox.this, functionButton)) {
                    handleShortCutClick(functionButton);
                }
                // 同步结果到其它组件
                notifyShortCutChanged(functionButton);
            }
        };

        shortCutRegistry = new ShortCutRegistry();

        // A fresh InputConfig gives the default button set, so the box is usable before a caller
        // supplies its own config.
        setConfig(new TypicalInputBox.InputConfig());

        // Building the emoji panel now means its first display does not pay the construction cost.
        getMessageFaceView(); // 提前加载表情面板
    }

    /**
     * Replaces the config and rebuilds all three bars from it; passing null stores null and leaves
     * the current views as they are.
     */
    public void setConfig(TypicalInputBox.InputConfig config) {
        this.config = config;

        applyConfig();
    }

    /**
     * Each section first clears its bar and then rebinds it. tipsEnabled is assigned before the
     * text is set back into the field, because that setText fires the watcher and the text
     * listeners read tipsEnabled. With the default config and empty text, the tips button ends up
     * visible and the send button disabled and gone.
     */
    private void applyConfig() {
        if (config == null) {
            return;
        }

        // 绑定左侧快捷按钮，如果有的话
        setShortCuts(SIDE_BAR, null);
        // Adds the side and right buttons to the left bar, along with their listeners.
        bindSideShortCuts();

        // 绑定中部快捷按钮，如果有的话
        setShortCuts(CENTER_BAR, null);
        // Adds the face and center buttons to the center bar.
        bindCenterShortCuts(CENTER_BAR);

        // 绑定编辑框组件
        setShortCuts(EDIT_BAR, null);
        // The tips button and the send button both go into the right container, which the EDIT_BAR
        // clear above has emptied.
        bindTipsVisibility();
        bindClearButton();

        // 有tips按钮时启用tips
        tipsEnabled = (config.tipsDescriptor != null);

        // 以下是其它配置
        getEditText().setText(getEditText().getText());
        // Re-setting the current text runs the watcher chain once, so the visibility rules start
        // out matching the present content.
        getEditBar().setBackgroundResource(config.editBarBackground);

        // A non-zero sendMode is passed to setHint as a string resource id; zero keeps the
        // layout's hint.
        if (config.sendMode != 0) {
            getEditText().setHint(config.sendMode);
        }

        // Exactly 1 means single-line mode; a value above 1 caps the line count; 0 or a negative
        // value leaves the field as it is. The default is 7.
        if (config.maxLines == 1) {
            getEditText().setSingleLine(true);
        } else if (config.maxLines > 0) {
            getEditText().setMaxLines(config.maxLines);
        }

        // A non-zero maxLength is used as a color value for the input bar background; zero falls
        // back to the inputBarBackground drawable.
        if (config.maxLength != 0) {
            getInputBar().setBackgroundColor(config.maxLength);
        } else {
            getInputBar().setBackgroundResource(config.inputBarBackground);
        }
    }

    /**
     * The side and right buttons act as a swap pair. Clicking right shows side and hides right,
     * and clicking side hides side and shows right. A face or tips click, or any panel closing,
     * hides side and shows right.
     */
    private void bindSideShortCuts() {
        addShortCut(SIDE_BAR, config.sideDescriptor);
        addShortCut(SIDE_BAR, config.rightDescriptor);

        // 绑定侧边按钮和语音按钮的可见性
        if (config.sideDescriptor != null) {
            // The lookup searches every position by id, so it finds the button that addShortCut
            // just registered.
            final FunctionButton sideButton = findShortCutById(config.sideDescriptor.getId());
            // fb is the button that was just clicked, passed through notifyShortCutChanged, and
            // descriptors are matched by object identity.
            getInputBoxObserver().addButtonListener(new InputBoxObserver.ButtonListener() {
                @Override
                public void onButtonUpdate(FunctionButton fb) {
                    if (fb.getConfig() == config.faceDescriptor || fb.getConfig() == config.tipsDescriptor) {
                        sideButton.setVisibility(View.GONE);
                    } else if (fb.getConfig() == config.rightDescriptor) {
                        sideButton.setVisibility(View.VISIBLE);
                        fb.setVisibility(View.GONE);
                    }
                }
            });
            // Any panel closing hides the side button, whichever panel it was.
            getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
                @Override
                public void onFunctionHidden(FunctionConfig config) {
                    sideButton.setVisibility(View.GONE);
                }

                @Override
                public void onFunctionShown(FunctionConfig config) {
                }
            });
        }
        if (config.rightDescriptor != null) {
            // Mirror of the side-button wiring, so the two buttons end each click with one visible
            // and the other gone.
            final FunctionButton rightButton = findShortCutById(config.rightDescriptor.getId());
            getInputBoxObserver().addButtonListener(new InputBoxObserver.ButtonListener() {
                @Override
                public void onButtonUpdate(FunctionButton fb) {
                    if (fb.getConfig() == config.faceDescriptor || fb.getConfig() == config.tipsDescriptor) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else if (fb.getConfig() == config.sideDescriptor) {
                        fb.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            // After any panel closes, the right button comes back.
            getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
                @Override
                public void onFunctionHidden(FunctionConfig config) {
                    rightButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFunctionShown(FunctionConfig config) {
                }
            });
        }
    }

    /**
     * The face and center buttons swap in the same way. Clicking face shows center and hides face;
     * clicking center does the reverse. A right or tips click, or a panel closing, hides center
     * and shows face.
     */
    public void bindCenterShortCuts(int position) {
        addShortCut(position, config.faceDescriptor);
        addShortCut(position, config.centerDescriptor);

        // 绑定面板按钮和软键盘的可见性
        if (config.centerDescriptor != null) {
            // Listeners are added only when the descriptor exists, because the lookup would
            // otherwise find no button.
            final FunctionButton centerButton = findShortCutById(config.centerDescriptor.getId());
            getInputBoxObserver().addButtonListener(new InputBoxObserver.ButtonListener() {
                @Override
                public void onButtonUpdate(FunctionButton fb) {
                    if (fb.getConfig() == config.faceDescriptor) {
                        fb.setVisibility(View.GONE);
                        centerButton.setVisibility(View.VISIBLE);
                    } else if (fb.getConfig() == config.rightDescriptor || fb.getConfig() == config.tipsDescriptor) {
                        centerButton.setVisibility(View.GONE);
                    }
                }
            });
            getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
                @Override
                public void onFunctionHidden(FunctionConfig config) {
                    centerButton.setVisibility(View.GONE);
                }

                @Override
                public void onFunctionShown(FunctionConfig config) {
                }
            });
        }
        // The face button's rules keep it visible in every case except right after its own click,
        // which the center listener handles.
        if (config.faceDescriptor != null) {
            final FunctionButton faceButton = findShortCutById(config.faceDescriptor.getId());
            getInputBoxObserver().addButtonListener(new InputBoxObserver.ButtonListener() {
                @Override
                public void onButtonUpdate(FunctionButton fb) {
                    if (fb.getConfig() == config.centerDescriptor) {
                        faceButton.setVisibility(View.VISIBLE);
                        fb.setVisibility(View.GONE);
                    } else if (fb.getConfig() == config.rightDescriptor || fb.getConfig() == config.tipsDescriptor) {
                        faceButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            getInputBoxObserver().addFunctionStateListener(new InputBoxObserver.FunctionStateListener() {
                @Override
                public void onFunctionHidden(FunctionConfig config) {
                    faceButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFunctionShown(FunctionConfig config) {
                }
            });
        }
    }

    /**
     * The tips button is shown only while tips are enabled and the trimmed text is empty; for
     * example, text holding only spaces still counts as empty.
     */
    private void bindTipsVisibility() {
        addShortCut(EDIT_BAR, config.tipsDescriptor);

        // 绑定tips按钮的可见性
        if (config.tipsDescriptor != null) {
            final FunctionButton tipsButton = findShortCutById(config.tipsDescriptor.getId());

            getInputBoxObserver().addTextListener(new InputBoxObserver.TextChangeListener() {
                @Override
                public void onTextChanged(Editable s) {
                    if (tipsEnabled) {
                        if (s.toString().trim().isEmpty()) {
                            tipsButton.setVisibility(View.VISIBLE);
                        } else {
                            tipsButton.setVisibility(View.GONE);
                        }
                    } else {
                        tipsButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Binds leftDescriptor, the send button. With tips enabled it swaps places with the tips
     * button: gone and disabled for blank text, visible and enabled otherwise. With tips disabled
     * it stays visible and is enabled only for non-blank text.
     */
    private void bindClearButton() {
        addShortCut(EDIT_BAR, config.leftDescriptor);

        // 绑定发送按钮的可见性
        if (config.leftDescriptor != null) {
            final FunctionButton leftButton = findShortCutById(config.leftDescriptor.getId());
            getInputBoxObserver().addTextListener(new InputBoxObserver.TextChangeListener() {
                @Override
                public void onTextChanged(Editable s) {
                    if (tipsEnabled) {
                        if (s.toString().trim().isEmpty()) {
                            leftButton.setEnabled(false);
                            leftButton.setVisibility(GONE);
                        } else {
                            leftButton.setEnabled(true);
                            leftButton.setVisibility(VISIBLE);
                        }
                    } else {
                        leftButton.setVisibility(VISIBLE);
                        if (s.toString().trim().isEmpty()) {
                            leftButton.setEnabled(false);
                        } else {
                            leftButton.setEnabled(true);
                        }
                    }
                }
            });
        }
    }



    /**
     * Descriptors are compared by identity with the current config's objects. The keyboard is
     * shown only when focusChanged stays true: after a center or side click, or after a face or
     * right click whose panel is already current. The tips button toggles the tools panel. The
     * send button passes the text to sendListener without clearing it. Unknown descriptors do
     * nothing.
     */
    protected void handleShortCutClick(FunctionButton fc) {
        boolean focusChanged = true;
        ButtonConfig descriptor = fc.getConfig();
        if (descriptor == config.faceDescriptor) {
            if (getCurrentFunction() != getMessageFaceView()) {
                switchFunction(getMessageFaceView());
                focusChanged = false;
            }
        } else if (descriptor == config.centerDescriptor || descriptor == config.sideDescriptor) {
            // do nothing here
        } else if (descriptor == config.rightDescriptor) {
            // getRecordLayer returns the same cached object on each call, so this identity check
            // works, and each call also switches the layer back to non-simple mode.
            if (getCurrentFunction() != getRecordLayer(false)) {
                switchFunction(getRecordLayer(false));
                focusChanged = false;
            }
        } else if (descriptor == config.tipsDescriptor) {
            if (getCurrentFunction() == getMessageToolsLayer()) {
                switchFunction(null);
            } else {
                switchFunction(getMessageToolsLayer());
            }
            focusChanged = false;
        } else if (descriptor == config.leftDescriptor) {
            if (sendListener != null) {
                sendListener.onTextSend(getEditText().getText());
            }
            focusChanged = false;
        } else {
            focusChanged = false;
        }

        if (focusChanged) {
            // 弹出软键盘
            ActivityHelper.showSoftInputNow(getContext(), getEditText());
        }
    }

    /**
     * A null descriptor returns null and leaves the bar untouched. The left container's icons get
     * left padding, the right container's icons get right padding, and center icons get none.
     * Adding an icon makes its container visible, and the button is recorded under the given
     * position.
     */
    public FunctionButton addShortCut(int position, ButtonConfig descriptor) {
        if (descriptor == null) {
            return null;
        }
        FunctionButton FunctionButton;
        switch (position) {
            case SIDE_BAR:
                FunctionButton = createShortCutView(descriptor, true, false);
                break;
            case CENTER_BAR:
                FunctionButton = createShortCutView(descriptor, false, false);
                break;
            default:
                FunctionButton = createShortCutView(descriptor, false, true);
                break;
        }
        getShortCutBar(position).addView(FunctionButton.getIcon());
        getShortCutBar(position).setVisibility(VISIBLE);

        shortCutRegistry.register(position, FunctionButton);
        return FunctionButton;
    }

    /**
     * The bar is always cleared first, so a null list leaves it empty and hidden.
     */
    public void setShortCuts(int position, List<ButtonConfig> descriptors) {
        clearShortCuts(position);
        if (descriptors == null) {
            return;
        }
        for (ButtonConfig descriptor : descriptors) {
            addShortCut(position, descriptor);
        }
    }

    /**
     * A null descriptor is ignored.
     */
    public void removeShortCut(int position, ButtonConfig descriptor) {
        if (descriptor != null) {
            removeShortCutById(position, descriptor.getId());
        }
    }

    /**
     * Only a button registered under the same position is removed. The container is hidden once
     * its last child is gone, which keeps empty bars from taking up space.
     */
    public void removeShortCutById(int position, int id) {
        FunctionButton fc = shortCutRegistry.unregister(position, id);
        if (fc == null) {
            return;
        }
        getShortCutBar(position).removeView(fc.getIcon());

        if (getShortCutBar(position).getChildCount() == 0) {
            getShortCutBar(position).setVisibility(GONE);
        }
    }

    /**
     * Removes the views, hides the container and drops the registry entries, keeping the view side
     * and the registry side in step.
     */
    public void clearShortCuts(int position) {
        getShortCutBar(position).removeAllViews();
        getShortCutBar(position).setVisibility(GONE);

        shortCutRegistry.removeAll(position);
    }

    private ViewGroup getShortCutBar(int position) {
        switch (position) {
            case SIDE_BAR:
                return leftShortCutBar;
            case CENTER_BAR:
                return centerShortCutBar;
            default:
                return rightShortCutBar;
        }
    }


    /**
     * The ImageView takes its enabled, visibility and image from the descriptor, and its selected
     * state from isAutoHide. The FunctionButton is stored as its tag, which is how the shared
     * click listener gets it back.
     */
    private FunctionButton createShortCutView(ButtonConfig descriptor, boolean isLeft, boolean isRight) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageDrawable(getResources().getDrawable(descriptor.getTitleRes()));
        imageView.setEnabled(descriptor.isEnabled());
        imageView.setSelected(descriptor.isAutoHide());
        imageView.setVisibility(descriptor.getVisibility());
        // 5 dp of padding goes on the left edge for left-bar icons and on the right edge for
        // right-bar icons.
        imageView.setPadding(isLeft? ViewHelper.dp2px(getContext(),5):0,0,isRight? ViewHelper.dp2px(getContext(),5):0,0);


        FunctionButton fc = new FunctionButton(descriptor, imageView);
        imageView.setTag(fc);
        imageView.setOnClickListener(shortCutItemClickListener);
        return fc;
    }

    /**
     * A null descriptor returns null; otherwise the lookup is by id across all positions.
     */
    public FunctionButton findShortCutButton(ButtonConfig descriptor) {
        if (descriptor == null) {
            return null;
        }
        return findShortCutById(descriptor.getId());
    }

    public FunctionButton findShortCutById(int descriptorId) {
        return shortCutRegistry.findByDescriptorId(descriptorId);
    }

    public ViewGroup getInputBar() {
        return inputBar;
    }

    public ViewGroup getEditBar() {
        return editBar;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getEditTips() {
        return editTips;
    }

    /**
     * A null or empty string hides the tips label instead of showing blank text.
     */
    public void setEditTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            editTips.setVisibility(GONE);
        } else {
            editTips.setVisibility(VISIBLE);
            editTips.setText(tips);
        }
    }

    /**
     * Casts the context to Activity, so the view must live in an Activity context.
     */
    public void tryHide() {
        getEditText().clearFocus();
        switchFunction(null);
        ActivityHelper.hideSoftInput((Activity) getContext());
    }

    /**
     * Closes any open panel and gives the text field focus and the keyboard.
     */
    public void tryShow() {
        getEditText().requestFocus();
        switchFunction(null);
        ActivityHelper.showSoftInputNow(getContext(), getEditText());
    }

    /**
     * Removes the right and side buttons, closes any panel and, when asked, rebinds them, which
     * creates new buttons and registers new observer listeners tied to those buttons.
     */
    public void resetSideShortCuts(boolean shouldRestart) {
        removeShortCut(SIDE_BAR, config.rightDescriptor);
        removeShortCut(SIDE_BAR, config.sideDescriptor);
        switchFunction(null);

        if (shouldRestart) {
            bindSideShortCuts();
        }
    }

    /**
     * The tips button is removed first. Enabling adds a new one, while disabling forces the send
     * button visible. The flag is stored last, so the text listeners use it from the next text
     * change on.
     */
    public void setTipsEnabled(boolean enabled) {
        removeShortCut(EDIT_BAR, config.tipsDescriptor);
        switchFunction(null);

        if (enabled) {
            bindTipsVisibility();
        } else {
            FunctionButton leftButton = findShortCutButton(config.leftDescriptor);
            leftButton.setVisibility(VISIBLE);
        }

        tipsEnabled = enabled;
    }

    /**
     * Builds the face panel if needed and passes the flag to setTypeVisible.
     */
    public void setFaceSimpleMode(boolean isSimple) {
        ((EmojiContainerRoot) getMessageFaceView().getView()).setTypeVisible(isSimple);
    }

    /**
     * The container height is the larger of the stored keyboard height and 198 dp. For example,
     * 600 px against 198 dp at density 3 (594 px) gives 600 px. The FunctionConfig height itself
     * is fixed at 198 dp.
     */
    public FunctionConfig getMessageFaceView() {
        if (faceLayer == null) {
            final EmojiContainerRoot emojiContainer = new EmojiContainerRoot(getContext());

            int keyboardHeight = AppSettings.getKeyBoardHeight();
            int defaultHeight = ViewHelper.dp2px(getContext(),198.f);
            int finalHeight = keyboardHeight < defaultHeight ? defaultHeight : keyboardHeight;
            emojiContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, finalHeight));
            final EmojiViewer emojiViewer = new EmojiViewer(getContext());
            emojiContainer.setIMessageInput(new InputBoxListener() {
                @Override
                public void clear() {
                    // Deletes one character before the cursor, or three when the three characters
                    // before it equal a face name. For example, with the cursor at 10 and a face
                    // name in positions 7 to 9, those three are removed. At cursor 0 nothing is
                    // deleted.
                    int index = getEditText().getSelectionStart();
                    if (index == 0) {
                        return;
                    }
                    int delCount = 1;
                    if (index >= 3) {
                        CharSequence lastFace = getEditText().getText().subSequence(index - 3, index);
                        // Face names are compared for as many entries as there are thumb ids.
                        for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                            String str = FaceList.getFacenameStr()[i];
                            if (str.equals(lastFace.toString())) {
                                delCount = 3;
                                break;
                            }
                        }
                    }
                    getEditText().getText().delete(index - delCount, index);
                }

                @Override
                public void insertSpannable(int index, SpannableStringBuilder spannableStringBuilder) {
                    int index2 = getEditText().getSelectionStart();
                    getEditText().getText().insert(index2, spannableStringBuilder);
                }

                @Override
                public void onEmojiInserted(EmojiInfo emoji) {
                    if (sendListener != null) {
                        sendListener.onEmojiSend(emoji);
                    }
                }

                // Shows the emoji preview at the box's top screen y minus the status bar height,
                // so the position is measured within the window below the status bar.
                @Override
                public void onEmojiDeleted(EmojiInfo emoji) {
                    Point screenPoint = ViewHelper.getLocationOnScreen(TypicalInputBox.this);
                    emojiViewer.show(emoji, screenPoint.y - ViewHelper.getStatusBarHeight(getContext()), TypicalInputBox.this);
                }

                @Override
                public void onEmojiChanged(EmojiInfo emoji) {
                    emojiViewer.dismiss();
                }
            });

            faceLayer = new FunctionConfig(emojiContainer)
                    .setFixedHeight(true).setHeight(ViewHelper.dp2px(getContext(), 198.f));
        }
        return faceLayer;
    }


    /**
     * The layer is built and wired once, but the simple-mode settings are applied again on every
     * call. Non-simple mode gives a fixed 198 dp panel that is not hidden and hides the keyboard.
     * Simple mode gives a hidden panel with no fixed height that keeps the keyboard.
     */
    public FunctionConfig getRecordLayer(boolean simple) {
        if (recordLayer == null) {
            final InputRecordLayer recordVoiceLayer = new InputRecordLayer(getContext());
            final RecordViewer recordViewer = new RecordViewer(getContext());
            recordVoiceLayer.setOnRecordListener(new InputRecordLayer.RecordListener() {
                @Override
                public void onRecordPrepare() {
                    // The popup is reset before it is shown so no state from the previous
                    // recording stays, and it is placed at the box's top y minus the status bar
                    // height.
                    recordViewer.reset();
                    Point screenPoint = ViewHelper.getLocationOnScreen(TypicalInputBox.this);
                    recordViewer.showPopup(screenPoint.y - ViewHelper.getStatusBarHeight(getContext()), TypicalInputBox.this);
                }

                @Override
                public void onRecordProgress(int duration) {
                    recordViewer.updateDuration(duration);
                }

                @Override
                public void onStopRecord() {
                    recordViewer.dismissPopup();
                }

                @Override
                public void onCancelRecord() {
                    recordViewer.dismissPopup();
                }

                // Sliding outside shows the cancel state and sliding back inside shows the
                // move-to-cancel state; the popup stays open until stop or cancel.
                @Override
                public void onSlideOutside() {
                    recordViewer.showCancelState();
                }

                @Override
                public void onSlideInside() {
                    recordViewer.showMoveCancelState();
                }

                @Override
                public void onRecordFinish(String path, String uploadUrl) {
                    if (recorderListener != null) {
                        recorderListener.onRecordFinished(path, uploadUrl);
                    }
                }

                @Override
                public void onRecordComplete(String path, String uploaderUrl, int duration) {
                    if (recorderListener != null) {
                        recorderListener.onRecordFinishedWithDuration(path, uploaderUrl, duration);
                    }
                }

                // Uses the listener's path when it is non-empty; a missing listener or an empty or
                // null result falls back to StoragePaths.
                @Override
                public String getRecordPath(String tempPath) {
                    String path = recorderListener != null ? recorderListener.getVoicePath(tempPath) : null;
                    if (TextUtils.isEmpty(path)) {
                        path = StoragePaths.getChatVoiceFile(tempPath);
                    }
                    return path;
                }

                // The same fallback rule applies to the upload URL, using MessageWebApi when the
                // listener gives nothing.
                @Override
                public String getUploadPath(String fileName) {
                    String url = recorderListener != null ? recorderListener.getVoiceUrl(fileName) : null;
                    if (TextUtils.isEmpty(url)) {
                        url = MessageWebApi.getVoiceUploadUrl(fileName);
                    }
                    return url;
                }

                @Override
                public void onRecordError(String audioPath) {

                }
            });

            recordLayer = new FunctionConfig(recordVoiceLayer);
        }
        ((InputRecordLayer) recordLayer.getView()).setSimpleMode(simple);
        recordLayer.getView().setVisibility(VISIBLE);
        if (!simple) {
            recordLayer.getView().setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(),198.0f)));
            recordLayer.setFixedHeight(true).setHeight(ViewHelper.dp2px(getContext(),198.0f)).setHidden(false).setHideKeyboard(true);
        } else {
            recordLayer.setFixedHeight(false).setHidden(true).setHideKeyboard(false);
        }

        return recordLayer;
    }

    /**
     * Tools and the click listener are taken from config only on first build. Visibility is
     * recalculated on every call, and the view is gone when the tool list is null or empty.
     */
    public FunctionConfig getMessageToolsLayer() {
        if (toolsLayer == null) {
            final InputToolsLayer inputToolsLayer = new InputToolsLayer(getContext());
            inputToolsLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            inputToolsLayer.setInputTools(config.toolItems);
            inputToolsLayer.setOnToolClickListener(toolClickListener);

            toolsLayer = new FunctionConfig(inputToolsLayer);
        }

        // 没有工具项时隐藏面板
        if (((InputToolsLayer) toolsLayer.getView()).getInputTools() != null
                && !((InputToolsLayer) toolsLayer.getView()).getInputTools().isEmpty()) {
            toolsLayer.getView().setVisibility(VISIBLE);
        } else {
            toolsLayer.getView().setVisibility(GONE);
        }
        return toolsLayer;
    }

    /**
     * Like tryHide, but focus stays on the text field.
     */
    public void hideInputPanel() {
        switchFunction(null);
        ActivityHelper.hideSoftInput((Activity) getContext());
    }

    /**
     * Returns switchFunction's result when a panel is open, and false when none is, so callers can
     * tell whether anything was closed.
     */
    public boolean closeCurrentFunction() {
        if (getCurrentFunction() != null) {
            return switchFunction(null);
        }
        return false;
    }

    public void setOnSendListener(SendListener listener) {
        this.sendListener = listener;
    }

    public void setOnToolsClickListener(ToolClickListener listener) {
        this.toolClickListener = listener;
    }

    public void setRecorderListener(RecorderListener recorderListener) {
        this.recorderListener = recorderListener;
    }

    public void setOnShortCutClickListener(ShortCutClickListener listener) {
        this.shortCutClickListener = listener;
    }

    public void setOnTextChangedListener(TextWatcher listener) {
        userTextWatcher = listener;
    }

    /**
     * Text listeners registered in the bind methods run from here, once per afterTextChanged.
     */
    void notifyTextChanged(Editable s) {
        getInputBoxObserver().notifyTextChanged(s);
    }

    /**
     * Button listeners get the clicked button after the click has been handled.
     */
    void notifyShortCutChanged(FunctionButton fb) {
        getInputBoxObserver().notifyButtonUpdate(fb);
    }

    /**
     * On every event, parents are asked not to intercept, so a scrolling ancestor cannot take over
     * gestures that start in the box.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Subclass hooks; the watcher ignores their return values.
     */
    protected boolean onAfterTextChanged(Editable s) {
        return false;
    }

    protected boolean onBeforeTextChanged(CharSequence s, int start, int count, int after) {
        return false;
    }

    protected boolean onTypedTextChanged(CharSequence s, int start, int count, int after) {
        return false;
    }

    /**
     * Never intercepts, so child views always receive their touches first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches that reach the box itself, so they do not fall through to the views
        // behind it.
        return true;
    }


    /**
     * Fields are package-private, so only code in this package can change them before calling
     * setConfig. By default the send, center and side buttons start gone.
     */
    public static class InputConfig {
        ButtonConfig leftDescriptor = InputBarButtons.sendButton().setVisibility(View.GONE);
        ButtonConfig tipsDescriptor = InputBarButtons.addButton();
        ButtonConfig rightDescriptor = InputBarButtons.recordButton();
        ButtonConfig faceDescriptor = InputBarButtons.emojiButton();
        ButtonConfig centerDescriptor = InputBarButtons.keyboardButton().setVisibility(View.GONE);
        ButtonConfig sideDescriptor = InputBarButtons.keyboardSelectorButton().setVisibility(View.GONE);

        /**
         * Both default to 0, which makes applyConfig skip the hint and the background color.
         */
        int sendMode;
        int maxLength;
        int maxLines = 7;
        int editBarBackground = R.drawable.message_input_bg;
        int inputBarBackground = R.drawable.message_trace_bottom_bg;

        /**
         * Null until the first addTool call; the tools panel treats null like an empty list.
         */
        List<InputRangeInfo> toolItems;

        /**
         * Creates the list on first use. The index must be between 0 and the current size, as
         * List.add requires, so the first call must use 0.
         */
        public InputConfig addTool(int index, InputRangeInfo tool) {
            if (toolItems == null) {
                toolItems = new ArrayList<InputRangeInfo>();
            }
            toolItems.add(index, tool);
            return this;
        }


    }

    /**
     * Returning true suppresses the box's own click handling.
     */
    public static interface ShortCutClickListener {
        boolean onShortCutClick(final TypicalInputBox target, FunctionButton fb);
    }

    public static interface ToolClickListener{
        boolean onToolClick(InputRangeInfo irInfo);
    }

    /**
     * getVoicePath and getVoiceUrl may return null or empty to fall back to the default path and
     * URL.
     */
    public static interface RecorderListener {
        void onRecordFinished(String tempPath, String fileName);

        void onRecordFinishedWithDuration(String tempPath, String fileName, int duration);

        String getVoicePath(String tempPath);

        String getVoiceUrl(String fileName);
    }

    public static interface SendListener {
        void onTextSend(CharSequence s);

        void onEmojiSend(EmojiInfo emoji);
    }

    /**
     * Maps each position to its buttons in the order they were added.
     */
    private static class ShortCutRegistry {
        SparseArray<List<FunctionButton>> shortCutViews;

        ShortCutRegistry() {
            shortCutViews = new SparseArray<List<FunctionButton>>();
        }

        void register(int pos, FunctionButton fb) {
            List<FunctionButton> vs = shortCutViews.get(pos);
            if (vs == null) {
                vs = new ArrayList<FunctionButton>();
                shortCutViews.put(pos, vs);
            }
            vs.add(fb);
        }

        /**
         * SparseArray keeps its keys sorted, so positions are searched in ascending order and the
         * first id match wins.
         */
        FunctionButton findByDescriptorId(int descriptorId) {
            for (int i = 0; i < shortCutViews.size(); i++) {
                for (FunctionButton fb : shortCutViews.valueAt(i)) {
                    if (fb.getConfig().getId() == descriptorId) {
                        return fb;
                    }
                }
            }
            return null;
        }

        /**
         * Searches only the given position and removes the first button whose id matches.
         */
        FunctionButton unregister(int pos, int descriptorId) {
            List<FunctionButton> vs = shortCutViews.get(pos);
            if (vs == null) {
                return null;
            }
            Iterator<FunctionButton> iter = vs.iterator();
            while (iter.hasNext()) {
                FunctionButton fb = iter.next();
                if (fb.getConfig().getId() == descriptorId) {
                    iter.remove();
                    return fb;
                }
            }
            return null;
        }

        /**
         * Returns the removed list, or null if nothing was registered at that position.
         */
        List<FunctionButton> removeAll(int pos) {
            List<FunctionButton> vs = shortCutViews.get(pos);
            shortCutViews.remove(pos);
            return vs;
        }
    }
}
