package task.widget;

import android.content.Context;
import android.view.View;

import cn.velmeria.lmkit.widget.TorvedorDialogBase;

/**
 * A one-screen guide shown over a room: the given layout fills the dialog, and a tap anywhere on
 * it closes the dialog.
 */
public class InviteDialog extends TorvedorDialogBase {

    public InviteDialog(Context context, int layoutRes) {
        super(context);
        View content = View.inflate(context, layoutRes, null);
        content.setOnClickListener(v -> dismiss());
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }
}
