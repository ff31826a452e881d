/*
 * A dim, cancelable dialog offering two ways to add a moment, text with pictures or a recording,
 * plus a close button. Each option reports the choice to the listener and then closes the dialog.
 */
package moment.widget;

import android.content.Context;
import android.view.View;

import cn.jiubanapp.android.R;

import common.widget.YWBaseDialog;

/**
 * 动态添加对话框
 */

public class MomentAddDialog extends YWBaseDialog implements View.OnClickListener {
    /**
     * May be null; onClick then only dismisses the dialog.
     */
    private MomentAddListener listener;

    public MomentAddDialog(Context context) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.ui_moment_add);
        findViewById(R.id.moment_add_close).setOnClickListener(this);
        findViewById(R.id.moment_text_picture).setOnClickListener(this);
        findViewById(R.id.moment_add_record).setOnClickListener(this);
        setCancelable(true);
        // Back and touches outside the panel dismiss the dialog without any listener call.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        // Every handled button dismisses the dialog; for the two options, the listener is called
        // first, while the dialog is still showing.
        switch (view.getId()) {
            case R.id.moment_add_close:
                dismiss();
                break;
            case R.id.moment_text_picture:
                if (listener != null) {
                    listener.onTextPictureClick();
                }
                dismiss();
                break;
            case R.id.moment_add_record:
                if (listener != null) {
                    listener.onRecordClick();
                }
                dismiss();
                break;
        }
    }

    public interface MomentAddListener {
        void onTextPictureClick();
        void onRecordClick();
    }
}
