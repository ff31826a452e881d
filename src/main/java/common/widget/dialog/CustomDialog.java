/*
 * Builds and shows a dialog fragment whose body, buttons, size and keyboard behaviour come from a
 * CustomDialogController assembled by the nested Builder. Builder.show copies its settings into a
 * new dialog, optionally binds a message listener through a RegisteredHandler registered with
 * MessageProxy for the given ids, then shows it. onCreateView adds the custom_dialog layout,
 * attaches the controller, applies its size, cancel flags, padding, margins and buttons, and sets
 * the title. onStart then pushes size and soft-input mode to the window. Messages for the bound
 * ids reach handleMessage until the handler is unregistered, either on detach when autoDismiss is
 * on or through releaseHandler.
 */
package common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.singlematch.c.KeyboardVisibilityWatcher;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * 弹出dialog
 */
public class CustomDialog extends YWDialog implements Handler.Callback, View.OnClickListener {

    /**
     * The custom_content container found in onCreateView; it is null until then, so getContentView
     * returns null before the view exists.
     */
    private ViewGroup contentView;
    /**
     * Applied through setExitVisible both when set and again at the end of onCreateView.
     * Builder.setCancelable also writes this flag rather than any cancel setting on the
     * controller.
     */
    private boolean focusable = true;

    /**
     * Both start as WRAP_CONTENT. These fields are the only link between the sizing decided in
     * onCreateView and the window attributes set in onStart.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * onCreateView and onStart check it for null, but onDetach and onDismiss call it directly, so
     * it must be non-null by the time the dialog is dismissed or detached.
     */
    private CustomDialogController controller;

    private LinearLayout rootLayout;
    private LinearLayout buttonLayout;

    private RelativeLayout titleLayout;
    private TextView titleView;
    private String title;
    /**
     * Builder passes -1 to mean no override; any other value is applied to the title in sp.
     */
    private int titleSize;
    private ShowListener showListener;

    /**
     * Created in onDismiss when autoFocus is on; onSoftInputClosed detaches it on its first
     * callback.
     */
    private KeyboardVisibilityWatcher singleMatchTask;
    /**
     * When true, button clicks leave the dialog showing and the caller has to dismiss it.
     */
    private boolean keepOpen = false;

    /**
     * Non-null only after bindMessageListener has run at least once.
     */
    private RegisteredHandler registeredHandler;

    /**
     * Receives every message handed to handleMessage; it is set together with registeredHandler.
     */
    private MessageListener messageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups below run after addContentView, which adds the custom_dialog layout they
        // search.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addContentView(R.layout.custom_dialog);

        contentView = findRootViewById(R.id.custom_content);

        titleLayout = findRootViewById(R.id.rl_title);

        // Width starts at 260dp. A non-zero controller getWidth() value replaces it, and a
        // non-zero getHeight() replaces the WRAP_CONTENT height. Both values only reach the window
        // in onStart.
        width = ViewHelper.dp2px(getActivity(), 260);

        // The controller is attached before its height, width and cancel flags are read. The
        // cancel flags go straight to getDialog(), so the dialog must already exist when the view
        // is created.
        if (controller != null) {
            // 设置rootview
            controller.attach(this);
            // 设置高度
            if (controller.getHeight() != 0) {
                height = controller.getHeight();
            }
            // 设置宽度
            if (controller.getWidth() != 0) {
                width = controller.getWidth();
            }
            // 是否可取消
            getDialog().setCancelable(controller.isCancelable());
            // 点击外部是否可取消
            getDialog().setCanceledOnTouchOutside(controller.isCanceledOnTouchOutside());
        }

        rootLayout = findRootViewById(R.id.ll_dialog_root);
        // dialog 内边距
        if (controller != null && controller.getRootPadding() != null) {
            // The array is read as left, top, right, bottom and needs at least four entries;
            // Builder.setPadding always builds exactly four.
            int[] padding = controller.getRootPadding();
            rootLayout.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
        // 确定按钮背景
        if (controller != null && controller.getPositiveButtonBackground() != -1) {
            TextView positiveButtonTv = findRootViewById(R.id.dialog_positive_button);
            positiveButtonTv.setBackgroundResource(controller.getPositiveButtonBackground());
        }
        // button布局
        buttonLayout = findRootViewById(R.id.button_layout);

        if (controller != null && controller.getButtonMargins() != null) {
            int[] margins = controller.getButtonMargins();
            // The cast relies on the button row sitting inside a LinearLayout in custom_dialog.
            // Margins use the same left, top, right, bottom order as the padding.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
            buttonLayout.setLayoutParams(lp);
        }

        // Buttons are set up after the optional margins and before the title; the resulting button
        // count decides which spacer views show.
        setupButtons(); //设置按钮
        titleView = findRootViewById(R.id.button_dialog_title);
        // A null or empty title hides both the title text and its container.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (titleSize != -1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        }
        // The listener runs after buttons and title are set, so it sees the finished layout and
        // can still adjust it before the view is returned.
        if (showListener != null) {
            showListener.onShow(this, controller);
        }
        // Reapplies the flag now that the view exists, since setFocusable may have run before the
        // view was created.
        setExitVisible(focusable);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win;
        // When the window is null, size, background and keyboard mode are skipped, but text-change
        // handling below is still enabled.
        if ((win = getDialog().getWindow()) != null) {
            // A transparent window background leaves only the added layout to draw the dialog's
            // background.
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = win.getAttributes();
            // Size is reapplied on every start. For example, with no controller the width is 260dp
            // converted to pixels and the height wraps its content.
            lp.width = width;
            lp.height = height;
            win.setAttributes(lp);
            // With no controller, or when isAutoFocus() is false, the soft keyboard is forced
            // visible. Otherwise the root is made focusable in touch mode so it can take focus
            // instead.
            if (controller == null || !controller.isAutoFocus()) {
                win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                rootLayout.setFocusable(true);
                rootLayout.setFocusableInTouchMode(true);
            }
        }
        if (controller != null) {
            // Text-change handling is switched on only once the dialog starts, after the view and
            // its elements have been built.
            controller.setTextChangeEnabled(true);
        }
    }

    /**
     * This fragment becomes the click listener of all three buttons. Each controller call that
     * returns true adds one to the count; with no controller the count stays 0 and the spacer
     * views keep their layout visibility.
     */
    private void setupButtons() {
        buttonLayout.findViewById(R.id.dialog_negative_button).setOnClickListener(this);
        buttonLayout.findViewById(R.id.dialog_neutral_button).setOnClickListener(this);
        buttonLayout.findViewById(R.id.dialog_positive_button).setOnClickListener(this);

        int numberOfButtons = 0;
        if (controller != null) {
            // The views passed are, in order, the negative, neutral and positive button views; the
            // count depends only on how many calls return true.
            if (controller.onNeutralClick(findRootViewById(R.id.dialog_negative_button))) {
                numberOfButtons++;
            }
            if (controller.onNegativeClick(findRootViewById(R.id.dialog_neutral_button))) {
                numberOfButtons++;
            }
            if (controller.onPositiveClick(findRootViewById(R.id.dialog_positive_button))) {
                numberOfButtons++;
            }
        }

        // Spacers frame the buttons by count: one button shows outer spacers 1 and 4, two buttons
        // show all four, three buttons show only inner spacers 2 and 3. Any other count leaves
        // them as they are.
        if (numberOfButtons == 1) {
            buttonLayout.findViewById(R.id.empty_view_1).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_2).setVisibility(View.GONE);
            buttonLayout.findViewById(R.id.empty_view_3).setVisibility(View.GONE);
            buttonLayout.findViewById(R.id.empty_view_4).setVisibility(View.VISIBLE);
        } else if (numberOfButtons == 2) {
            buttonLayout.findViewById(R.id.empty_view_1).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_2).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_3).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_4).setVisibility(View.VISIBLE);
        } else if (numberOfButtons == 3) {
            buttonLayout.findViewById(R.id.empty_view_1).setVisibility(View.GONE);
            buttonLayout.findViewById(R.id.empty_view_2).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_3).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_4).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_negative_button:
            case R.id.dialog_neutral_button:
            case R.id.dialog_positive_button:
                // Any of the three buttons dismisses the dialog after its click has been
                // dispatched, unless keepOpen is set. Other ids are ignored.
                if (!keepOpen) {
                    CustomDialog.this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null before onCreateView has run.
     */
    public ViewGroup getContentView() {
        return contentView;
    }

    /**
     * Must be set before the view is created, since onCreateView reads the controller once to
     * build the layout.
     */
    public void setController(CustomDialogController controller) {
        this.controller = controller;
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    /**
     * Read once in onCreateView, so a later call does not change a title already on screen.
     */
    public void setDialogTitle(String title) {
        this.title = title;
    }

    /**
     * Interpreted in sp; -1 leaves the layout's size.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setOnShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Replaces any earlier binding: the old handler is unregistered from its ids first, then a new
     * one is made with this fragment as callback, so messages for the new ids arrive in
     * handleMessage.
     */
    public void bindMessageListener(MessageListener messageListener, int[] messageIds) {
        if (registeredHandler != null) {
            registeredHandler.unregister();
        }
        this.messageListener = messageListener;
        registeredHandler = new RegisteredHandler(this);
        registeredHandler.register(messageIds);
    }

    public CustomDialogController getController() {
        return controller;
    }

    /**
     * Requires an earlier bindMessageListener, as registeredHandler is null until then.
     */
    public void releaseHandler() {
        registeredHandler.unregister();
    }

    /**
     * Only delegates to the base dismiss; keyboard and handler cleanup happen in onDismiss and
     * onDetach.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The controller must be set before detach. The handler is released here only when
        // autoDismiss is on, which Builder.setMessageEnabled sets, and a handler was bound.
        if (controller.isAutoDismiss() && registeredHandler != null) {
            releaseHandler();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When isAutoFocus() is true, the keyboard is hidden and a watcher is attached before
        // super.onDismiss runs. The watcher outlives the dialog until its first callback.
        if (controller.isAutoFocus()) {
            // 收起键盘
            Context context = controller.getContext();
            // Keyboard handling runs only when the controller's context is an Activity; otherwise
            // only the base dismiss runs.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityHelper.hideSoftInput(activity);
                singleMatchTask = new KeyboardVisibilityWatcher().attachTo(activity).setVisibilityListener(visible -> onSoftInputClosed((Activity) context, visible));
            }
        }
        super.onDismiss(dialog);
    }

    /**
     * Runs on the watcher's first report: a keyboard that is still visible is hidden again, then
     * the watcher is detached either way.
     */
    private void onSoftInputClosed(Activity activity, boolean visible) {
        if (visible) {
            ActivityHelper.hideSoftInput(activity);
        }
        if (singleMatchTask != null)
            singleMatchTask.detach();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning false lets Handler fall through to its own handleMessage, which
        // RegisteredHandler does not override.
        messageListener.handleMessage(this, message);
        return false;
    }

    /**
     * Unlike the other setters this takes effect at once through setExitVisible, and onCreateView
     * applies it again.
     */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        setExitVisible(this.focusable);
    }

    /**
     * A Handler whose messages go to the Callback it was built with, here the dialog. It keeps its
     * ids so unregister removes the same set from MessageProxy.
     */
    static class RegisteredHandler extends Handler {

        int[] registeredIds;

        public RegisteredHandler(Callback callback) {
            super(callback);
        }

        /**
         * Stores the caller's array itself, so unregister later passes that same array to
         * MessageProxy.
         */
        public void register(int[] register) {
            registeredIds = register;
            MessageProxy.register(registeredIds, this);
        }

        /**
         * Clearing the ids afterwards lets the handler be registered again with a new set.
         */
        public void unregister() {
            MessageProxy.unregister(registeredIds, this);
            registeredIds = null;
        }
    }

    /**
     * Collects settings, most of them straight into a new CustomDialogController, plus a few
     * dialog-level fields that show copies onto the CustomDialog.
     */
    public static class Builder {
        public CustomDialogController controller;
        private MessageListener messageListener;
        private String title;
        /**
         * -1 means no title size override and is passed as is to the dialog.
         */
        private int titleSize = -1;
        private ShowListener showListener;
        int[] messageIds;
        boolean focusable = true;
        boolean keepOpen = false;
        private Context context;
        /**
         * Defaults to true, so a listener given to setMessageListener is bound unless
         * setMessageEnabled(false) is called.
         */
        private boolean messageEnabled = true;

        /**
         * The same context builds the controller and every element the add methods create.
         */
        public Builder(Context context) {
            this.controller = new CustomDialogController(context);
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved with the app-wide context from AppUtils, not the builder's
         * context.
         */
        public Builder setTitle(int resId) {
            this.title = AppUtils.getContext().getString(resId);
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder addText(int textResId) {
            controller.addElement(new CustomDialogController.TextViewElement(context).setTextRes(textResId));
            return this;
        }

        /**
         * A null element is replaced by a new TextViewElement; either way centering and text are
         * set before it is added in call order.
         */
        public Builder addText(String text, boolean centered, CustomDialogController.TextViewElement textViewElement) {
            if (textViewElement == null) {
                textViewElement = new CustomDialogController.TextViewElement(context);
            }
            textViewElement.setCentered(centered);
            controller.addElement(textViewElement.setText(text));
            return this;
        }

        /**
         * The hint is a string resource id. A null element is replaced by a new EditTextElement.
         */
        public Builder addEditText(int hint, CustomDialogController.EditTextElement editTextElement) {
            if (editTextElement == null) {
                editTextElement = new CustomDialogController.EditTextElement(context);
            }
            controller.addElement(editTextElement.setHint(hint));
            return this;
        }

        /**
         * A null argument adds a default ImageViewElement.
         */
        public Builder addImage(CustomDialogController.ImageViewElement imageViewElements) {
            if (imageViewElements == null) {
                imageViewElements = new CustomDialogController.ImageViewElement(context);
            }
            controller.addElement(imageViewElements);

            return this;
        }

        public Builder addElement(CustomDialogController.ViewElement viewElement) {
            controller.addElement(viewElement);
            return this;
        }

        /**
         * Both addButton overloads set the controller's positive button; only this overload sets
         * its enabled state.
         */
        public Builder addButton(String text, boolean enabled, ButtonClickListener listener) {
            controller.setPositiveButton(new CustomDialogController.ButtonElement(context).setEnabled(enabled).setText(text).setClickListener(listener));
            return this;
        }

        public Builder addButton(int textResId, ButtonClickListener listener) {
            controller.setPositiveButton(new CustomDialogController.ButtonElement(context).setText(textResId).setClickListener(listener));
            return this;
        }

        /**
         * Sets the controller's neutral button.
         */
        public Builder addButtonFirst(int textResId, ButtonClickListener listener) {
            controller.setNeutralButton(new CustomDialogController.ButtonElement(context).setText(textResId).setClickListener(listener));
            return this;
        }

        /**
         * The value is stored through controller.setWidth. onCreateView reads it back through
         * getWidth() and uses it as the dialog width when non-zero.
         */
        public Builder setWidth(int width) {
            controller.setWidth(width);
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * Writes the focusable flag only; the controller's cancelable value is left unchanged.
         */
        public Builder setCancelable(boolean cancelable) {
            return setFocusable(cancelable);
        }

        public Builder setKeepOpen(boolean keepOpen) {
            this.keepOpen = keepOpen;
            return this;
        }

        /**
         * The values are stored as the controller's root padding, and onCreateView applies them as
         * root layout padding. Order is left, top, right, bottom.
         */
        public Builder setPadding(int left, int top, int right, int bottom) {
            int[] padding = new int[]{left, top, right, bottom};
            controller.setRootPadding(padding);
            return this;
        }

        /**
         * The values are stored as the controller's button margins, and onCreateView applies them as
         * margins of the button row.
         */
        public Builder setMargins(int left, int top, int right, int bottom) {
            int[] margins = new int[]{left, top, right, bottom};
            controller.setButtonMargins(margins);
            return this;
        }

        /**
         * The value is stored as the controller's positive button background. When it is not -1, it
         * is used as the positive button's background resource.
         */
        public Builder setPositiveButtonBackground(int backgroundResId) {
            controller.setPositiveButtonBackground(backgroundResId);
            return this;
        }

        /**
         * This sets the controller's autoFocus flag. That flag picks the keyboard mode in onStart
         * and the keyboard handling on dismiss.
         */
        public Builder setAutoFocus(boolean autoFocus) {
            controller.setAutoFocus(autoFocus);
            return this;
        }

        /**
         * One flag does two jobs: show binds the message listener only when it is true, and the
         * controller's autoDismiss, which makes onDetach release the handler, gets the same value.
         */
        public Builder setMessageEnabled(boolean enabled) {
            this.messageEnabled = enabled;
            controller.setAutoDismiss(enabled);
            return this;
        }

        public Builder setEventListener(CustomDialogController.DialogEventListener eventListener) {
            controller.setEventListener(eventListener);
            return this;
        }

        /**
         * Only stored here; binding happens in show. Calling it with no ids gives an empty array,
         * which still counts as non-null there.
         */
        public Builder setMessageListener(MessageListener messageListener, int... messageIds) {
            this.messageListener = messageListener;
            this.messageIds = messageIds;
            return this;
        }

        /**
         * Settings are copied onto a new CustomDialog before showSafely, so later builder changes
         * do not reach it, except through the controller, which the dialog shares with the
         * builder.
         */
        public CustomDialog show(FragmentActivity activity, String tag) {
            CustomDialog dialog = new CustomDialog();
            dialog.setController(controller);
            dialog.setDialogTitle(title);
            dialog.setTitleSize(titleSize);
            dialog.setFocusable(focusable);
            dialog.setOnShowListener(showListener);
            if (messageListener != null && messageIds != null && messageEnabled) {
                dialog.bindMessageListener(messageListener, messageIds);
            }
            dialog.setKeepOpen(keepOpen);
            dialog.showSafely(activity, tag);
            return dialog;
        }
    }

    /**
     * Receives the dialog with each message so the listener can act on it.
     */
    public interface MessageListener {
        void handleMessage(CustomDialog dialog, Message message);
    }

    /**
     * Called at the end of each onCreateView, after title and buttons are set up.
     */
    public interface ShowListener {
        void onShow(CustomDialog dialog, CustomDialogController controller);
    }

    public interface ButtonClickListener {
        void onClick(CustomDialog customDialog);
    }

    /**
     * Exposes findRootViewById to callers; the view type comes from the target the result is
     * assigned to.
     */
    public <T extends View> T findView(int id) {
        return findRootViewById(id);
    }
}
