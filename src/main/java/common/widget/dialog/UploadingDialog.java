/*
 * Shows a modal upload-progress dialog with a title message, a percentage text and a close
 * control. setProgress stores the value and, once the view exists, posts a text update through
 * Dispatcher; onCreateView resets the display to 0%. onStart makes the window background
 * transparent, dims what is behind it and centers it. Pressing close notifies cancelListener, if
 * one is set, before dismissing.
 */
package common.widget.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

public class UploadingDialog extends YWDialogFragment implements View.OnClickListener
{
    private TextView messageView;
    private View     closeView;
    private TextView progressView;
    private int      progress;

    CancelListener cancelListener;

    public interface CancelListener
    {
        void onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);

        View root;
        root = inflater.inflate(R.layout.ui_uploading_dialog, container);
        if (root != null)
        {
            messageView = (TextView) root.findViewById(R.id.waiting_dialog_message);
            closeView = root.findViewById(R.id.waiting_dialog_close);
            progressView = (TextView) root.findViewById(R.id.uploading_progress_text);

            messageView.setText(R.string.file_uploading_title);

            closeView.setOnClickListener(this);
            setProgress(0);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(final int progress)
    {
        // A repeated nonzero value returns early. Zero always passes, so the setProgress(0) in
        // onCreateView always redraws "0%" and resets any value stored earlier. Example:
        // setProgress(40) twice updates the text only once.
        if (this.progress == progress && this.progress != 0) return;
        this.progress = progress;
        if (progressView != null)
        {
            // Before the view exists only the number is stored, and no text update is posted.
            Dispatcher.runOnUiThread(() -> updateProgressText(progress));
        }
    }

    private void updateProgressText(int progress)
    {
        progressView.setText(progress + "%");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.waiting_dialog_close:
                if (cancelListener != null)
                {
                    cancelListener.onCancel();
                }
                // Listener first, then dismiss; the listener still runs while the dialog is
                // showing.
                dismiss();
                break;
        }
    }
}
