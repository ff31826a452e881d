package chatroom.music.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.TorvedorButtonDialogBase;

/**
 * 新建或重命名歌单: mode 1 creates a playlist, mode 2 renames one and starts from its old name. The
 * name and the mode go to the listener, and the dialog closes.
 */
public class CreatePlaylistDialog extends TorvedorButtonDialogBase implements View.OnClickListener {
    private EditText inputEditText;
    private TextView positiveButton;
    private TextView negativeButton;
    private final int mode;
    private OnConfirmListener listener;

    public CreatePlaylistDialog(Context context, String name, int mode) {
        super(context);
        this.mode = mode;
        setDialogTitle(context.getString(mode == 2 ? R.string.chat_room_music_collect_rename
                : R.string.chat_room_music_new_collect_list));
        inputEditText = addMessgeEditText(InputType.TYPE_CLASS_TEXT);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (!TextUtils.isEmpty(name)) {
            inputEditText.setText(name);
            inputEditText.setSelection(name.length());
        }
        positiveButton = setPositionButton(context.getString(R.string.common_ok), this);
        negativeButton = setNegativeButton(context.getString(R.string.common_cancel), this);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return inputEditText;
    }

    @Override
    public void onClick(View view) {
        if (view == positiveButton) {
            String name = inputEditText.getText().toString().trim();
            // An empty name keeps the dialog open.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (listener != null) {
                listener.onConfirm(name, mode);
            }
            dismiss();
        } else if (view == negativeButton) {
            dismiss();
        }
    }

    public interface OnConfirmListener {
        void onConfirm(String newName, int id);
    }
}
