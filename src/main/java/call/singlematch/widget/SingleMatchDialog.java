/*
 * Lays out one of three single-match dialogs picked by an integer type: type 1 has only a confirm
 * button, type 2 a text message with confirm and cancel, and type 3 a scrollable message with
 * close, cancel and confirm. The nested builder collects the type, text, listener and cancel
 * flags, and create copies them into a new dialog. Every button is wired to onClick, which
 * forwards the tap to the ActionListener.
 */
package call.singlematch.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseCustomDialog;

public class SingleMatchDialog extends BaseCustomDialog implements View.OnClickListener {
    private ActionListener listener;
    /**
     * Read by prepareLayout to choose the layout; only the values 1, 2 and 3 are handled there.
     */
    private int type;
    private String content;
    private Spanned spannedContent;
    private boolean cancelable, canceledOnTouchOutside;

    public SingleMatchDialog(SingleMatchDialogBuilder builder) {
        super(builder.context);
        this.listener = builder.listener;
        this.content = builder.content;
        this.type = builder.type;
        this.spannedContent = builder.spannedContent;
        // Each of the builder's two flags is assigned to the field of the same name.
        this.cancelable = builder.cancelable;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
    }

    @Override
    protected void prepareLayout() {
        if (type == 1)// 余额不足
        {
            setContentView(R.layout.single_match_custom_not_coin_dialog);
            findView(R.id.single_custom_sure).setOnClickListener(this);
        } else if (type == 2) {
            setContentView(R.layout.single_match_custom_text_dialog);
            findView(R.id.single_custom_cancel).setOnClickListener(this);
            // For type 2 both text forms are optional. If both are set, the spanned text is shown,
            // because its setText runs last and overwrites the plain string.
            if (content != null) {
                ((TextView) findView(R.id.single_match_content)).setText(content);
            }
            //处理两个变量，稍微的sb了一点。
            if (spannedContent != null) {
                ((TextView) findView(R.id.single_match_content)).setText(spannedContent);
            }
            findView(R.id.single_custom_sure).setOnClickListener(this);
        } else if (type == 3) {
            // Type 3 always writes content to the text view and makes it scrollable, so a message
            // longer than the view can be scrolled in place.
            setContentView(R.layout.update_experience_dialog);
            findView(R.id.update_experience_close).setOnClickListener(this);
            findView(R.id.update_experience_cancel).setOnClickListener(this);
            findView(R.id.update_experience_confirm).setOnClickListener(this);
            ((TextView) findView(R.id.update_experience_dynamic_content)).setText(content);
            ((TextView) findView(R.id.update_experience_dynamic_content)).setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        // These run after super.onPrepared(). Both flags default to true in the builder.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
    }


    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Replaces the listener given to the builder. onClick reads the field at the moment of each
     * click, so a change here affects every later click.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public static class SingleMatchDialogBuilder {
        private Context context;
        private ActionListener listener;
        private int type;
        private String content;
        private Spanned spannedContent;
        /**
         * Both default to true, so a dialog built without setCancelable can be closed with back or
         * with a touch outside it.
         */
        private boolean cancelable = true, canceledOnTouchOutside = true;

        /**
         * The type is fixed here. Text, listener and cancelable are optional chained setters.
         */
        public SingleMatchDialogBuilder(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        public SingleMatchDialogBuilder setSpannedContent(Spanned spannedContent) {
            this.spannedContent = spannedContent;
            return this;
        }

        public SingleMatchDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public SingleMatchDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SingleMatchDialogBuilder setListener(ActionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values, so one builder can
         * produce several dialogs.
         */
        public SingleMatchDialog create() {
            return new SingleMatchDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm callbacks leave the dialog open, so the listener must dismiss it if it should
        // close. Cancel and close callbacks are followed by dismiss. When no listener is set, no
        // branch does anything.
        switch (v.getId()) {
            case R.id.single_custom_sure:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.single_custom_cancel://取消
                if (listener != null) {
                    listener.onCancel();
                    this.dismiss();
                }
                break;
            case R.id.update_experience_close:
                if (listener != null) {
                    listener.onCancel();
                    this.dismiss();
                }
                break;
            case R.id.update_experience_cancel:
                if (listener != null) {
                    listener.onCancel();
                    this.dismiss();
                }
                break;
            case R.id.update_experience_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }
}
