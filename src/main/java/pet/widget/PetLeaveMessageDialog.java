/*
 * Builds a dialog in code with a hinted text field above a send label for one fixed pet id;
 * tapping send trims the text, passes it to PetRequest.sendPetMsg with that id and the master
 * name, and closes the dialog.
 */
package pet.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.PetRequest;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

/**
 * Leaves a message for a pet: a text field and a send button; an empty text is not sent.
 */
public class PetLeaveMessageDialog extends TorvedorDialogBase {
    /**
     * Fixed at construction; every message sent from this dialog goes to this pet.
     */
    private final int petId;

    public PetLeaveMessageDialog(Context context, int petId) {
        super(context);
        this.petId = petId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 this is 32 px, used for the outer padding and for the
        // gap above send.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(getContext());
        input.setHint(R.string.pet_leave_message_hint);
        root.addView(input);
        TextView send = new TextView(getContext());
        send.setText(R.string.pet_leave_message_send);
        send.setPadding(0, padding, 0, 0);
        send.setOnClickListener((View v) -> {
            String content = input.getText().toString().trim();
            // Trimming first means text of only spaces counts as empty; the click then returns and
            // the dialog stays open with its text.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            PetRequest.sendPetMsg(petId, content, MasterManager.getMasterName());
            // Closes only after a non-empty message was handed to sendPetMsg.
            dismiss();
        });
        root.addView(send);
        setContentView(root);
    }
}
