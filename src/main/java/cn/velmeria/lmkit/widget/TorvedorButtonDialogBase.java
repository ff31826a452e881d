/*
 * Builds a dialog with a title, a content container and up to three bottom buttons on top of
 * TorvedorDialogBase. The button layout is loaded into the base class's frame. Both setContentView
 * overloads add views to an inner container rather than replacing the content. The Builder
 * collects button texts and listeners, then create() builds or reuses a dialog and wraps each
 * listener in OnBtnClick. OnBtnClick forwards the click with the dialog, or dismisses the dialog
 * when no listener was given. Helper methods create styled text and input fields for the content
 * container.
 */
package cn.velmeria.lmkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.lang.ref.WeakReference;

@Deprecated
public class TorvedorButtonDialogBase extends TorvedorDialogBase {
    
    /**
     * The inner container that this class's setContentView overloads add to; it is found inside
     * the base class's frame.
     */
    private ViewGroup  mContentView; // dialog内容视图容器
    
    private LinearLayout mBtnLayout; // 按钮布局
    
    private TextView mPositiveButton; // 确定按钮
    
    private TextView mNegativeButton; // 取消按钮
    
    private TextView mNeutralButton; // 中间按钮
    
    private TextView mTitle; // dialog标题
    
    public TorvedorButtonDialogBase(Context context) {
        super(context);
        initView();
    }
    
    public TorvedorButtonDialogBase(Context context, int themeId) {
        super(context, themeId);
        initView();
    }
    
    private void initView() {
        // This must call the base version: this class's own setContentView(int) adds to
        // mContentView, which is still null here. The base inflates the layout into its frame, and
        // the findViewById calls below search that base root.
        super.setContentView(R.layout.common_button_dialod_base);
        mContentView = (ViewGroup)findViewById(R.id.button_dialog_content);
        mBtnLayout = (LinearLayout)findViewById(R.id.button_layout);
        mPositiveButton = (TextView)findViewById(R.id.dialog_positive_button);
        mNegativeButton = (TextView)findViewById(R.id.dialog_negative_button);
        mNeutralButton = (TextView)findViewById(R.id.dialog_neutral_button);
        mTitle = (TextView)findViewById(R.id.button_dialog_title);
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        // Sets the background on the base root view.
        setBackground(R.drawable.button_dialog_bg);

        // Runs from the constructor after every view above is found, so overrides can use them.
        // Subclass field initializers have not run yet at this point.
        initViewElements();
    }

    protected void initViewElements() {
        
    }
    
    /**
     * Adds rather than replaces, so each call stacks another view after the earlier ones.
     */
    @Override
    public void setContentView(View view) {
        mContentView.addView(view);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        // getContentView() returns the base class's frame, not mContentView. The inflated root's
        // layout attributes are therefore resolved against a FrameLayout before the view is added
        // here.
        View contentView = getLayoutInflater().inflate(layoutResID, getContentView(), false);
        mContentView.addView(contentView);
    }
    
    /**
     * Carries one button's text and listener from the Builder to create().
     */
    public static class ButtonParams {
        public String                  text;
        public DialogInterface.OnClickListener onClick;
        public int visible;
    }
    
    public static class Builder {
        protected Context               mContext;
        private   ButtonParams          mPositiveParams;
        private   ButtonParams          mNegativeParams;
        private   ButtonParams          mNeutralParams;
        /**
         * Protected so a subclass can place its own dialog here before create(); create() builds a
         * plain TorvedorButtonDialogBase only while this is still null.
         */
        protected TorvedorButtonDialogBase mDialog;
        
        public Builder(Context context) {
            mContext = context;
        }
        
        /**
         *  在底部按钮添加positive button
         * @param text 按钮的text
         * @param onClick 按钮的click传入null则点击后dimiss dialog
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener onClick) {
            mPositiveParams = new ButtonParams();
            // A null text throws NullPointerException here. The String overloads of
            // setNeutralButton take the text as it is.
            mPositiveParams.text = text.toString();
            mPositiveParams.onClick = onClick;
            return this;
        }
        
        /**
         *  在底部按钮添加positive button
         * @param text 按钮的text
         * @param onClick 按钮的click传入null则点击后dimiss dialog
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener onClick) {
            mPositiveParams = new ButtonParams();
            mPositiveParams.text = mContext.getString(text);
            mPositiveParams.onClick = onClick;
            return this;
        }
    
        public Builder setNeutralButton(String text, DialogInterface.OnClickListener onClick) {
            mNeutralParams = new ButtonParams();
            mNeutralParams.text = text;
            mNeutralParams.onClick = onClick;
            return this;
        }

        public Builder setNeutralButton(int text, DialogInterface.OnClickListener onClick) {
            mNeutralParams = new ButtonParams();
            mNeutralParams.text = mContext.getString(text);
            mNeutralParams.onClick = onClick;
            return this;
        }
        
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClick) {
            mNegativeParams = new ButtonParams();
            mNegativeParams.text = text.toString();
            mNegativeParams.onClick = onClick;
            return this;
        }
        
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener onClick) {
            mNegativeParams = new ButtonParams();
            mNegativeParams.text = mContext.getString(text);
            mNegativeParams.onClick = onClick;
            return this;
        }
        
        /**
         * Calling create() again returns the same dialog and sets the buttons again with new
         * wrappers. Buttons that were never set keep whatever visibility the layout gives them.
         */
        public TorvedorDialogBase create() {
            if (mDialog == null) {
                mDialog = new TorvedorButtonDialogBase(mContext);
            }
            if (mPositiveParams != null) {
                mDialog.setPositionButton(mPositiveParams.text,
                        new OnBtnClick(mPositiveParams.onClick, mDialog));
            }
            if (mNegativeParams != null) {
                mDialog.setNegativeButton(mNegativeParams.text,
                        new OnBtnClick(mNegativeParams.onClick, mDialog));
            }
            if (mNeutralParams != null) {
                mDialog.setNeutralButton(mNeutralParams.text,
                        new OnBtnClick(mNeutralParams.onClick, mDialog));
            }
            return mDialog;
        }
        
    }
    
    /**
     * Adapts a DialogInterface.OnClickListener to a view click. The dialog is held weakly, so this
     * listener alone does not keep it reachable.
     */
    public static class OnBtnClick implements View.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener;
    
        private WeakReference<Dialog> mDialog;
        
        public OnBtnClick(DialogInterface.OnClickListener l, Dialog d) {
            mOnClickListener = l;
            mDialog = new WeakReference<>(d);
        }
    
        @Override
        public void onClick(View v) {
            if(mOnClickListener != null) {
                // The "which" argument is the clicked view's resource id, for example
                // R.id.dialog_positive_button, not a DialogInterface.BUTTON_* constant.
                // mDialog.get() returns null once the dialog has been collected.
                mOnClickListener.onClick(mDialog.get(), v.getId());
            } else if (mDialog != null) {
                // With no listener, a click dismisses the dialog.
                mDialog.get().dismiss();
            }
        }
    }
    
    /**
     * Each button setter shows its button, replaces its text and listener, and returns the view so
     * callers can style it further.
     */
    public TextView setPositionButton(String text, View.OnClickListener listener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(listener);
        return mPositiveButton;
    }
    
    public TextView setNeutralButton(String text, View.OnClickListener listener) {
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setText(text);
        mNeutralButton.setOnClickListener(listener);
        return  mNeutralButton;
    }
    
    public TextView setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
        return mNegativeButton;
    }
    
    public void setDialogTitle(String text) {
        mTitle.setText(text);
    }
    
    /**
     *  在dialog内容区添加textview
     * @return 返回增加的textview
     */
    public TextView addMessageTextView() {
        TextView msgTextView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_dialog_element_margin);
        params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_dialog_element_margin);
        int padding = mContentView.getResources().getDimensionPixelSize(R.dimen.common_dialog_element_padding);
        msgTextView.setPadding(padding, 0, padding, 0);
        msgTextView.setLayoutParams(params);
        return msgTextView;
    }

    /**
     * 只提供登录样式
     * @param inputType EditInfo：
     *                  InputType.TYPE_CLASS_TEXT
     *                  InputType.TYPE_NUMBER_VARIATION_PASSWORD
     *                  InputType.TYPE_TEXT_VARIATION_PASSWORD
     */
    public EditText addMessgeEditText(int inputType) {
        // Creates, styles and adds a ClearableEditText in one call. The field is 32.6dp tall with
        // margins from dimension resources. Its left padding is a fixed 16dp, while its right
        // padding comes from the shared element padding.
        EditText editText = new ClearableEditText(mContext);
        editText.setInputType(inputType);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ViewHelper.dp2px(mContext,32.6f));
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.common_dialog_element_hor_margin);
        int verMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_dialog_element_ver_margin);
        params.setMargins(margin, verMargin, margin, verMargin);
        int padding = mContentView.getResources().getDimensionPixelSize(R.dimen.common_dialog_element_padding);
        editText.setPadding(ViewHelper.dp2px(mContext,16), 0, padding, 0);
        editText.setBackgroundResource(R.drawable.login_input);
        // The size is in dip, so it does not follow the user's font scale setting.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setHintTextColor(0xffcccccc);
        mContentView.addView(editText, params);
        return editText;
    }

    /**
     * Each padding argument is in dp and is converted separately; for example, left 16 at density
     * 2 gives about 32 px. Unlike the overload above, no margins are set.
     */
    public EditText addMessgeEditText(int inputType, int left, int top, int ringt, int bottom) {
        EditText editText = new ClearableEditText(mContext);
        editText.setInputType(inputType);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ViewHelper.dp2px(mContext,32.6f));
        editText.setPadding(ViewHelper.dp2px(mContext,left), ViewHelper.dp2px(mContext,top),
                ViewHelper.dp2px(mContext,ringt), ViewHelper.dp2px(mContext,bottom));
        editText.setBackgroundResource(R.drawable.login_input);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setHintTextColor(0xffcccccc);
        mContentView.addView(editText, params);
        return editText;
    }
    
}
