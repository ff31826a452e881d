/*
 * Shows a dialog fragment with two labels built in code, one to call the master's own pet and one
 * for the other pet. A tap passes the stored PetStatusInfo to the matching PetUiHelper call and
 * dismisses the dialog. setPetCallData should run before the dialog is shown, because the clicks
 * hand on whatever was stored, null included.
 */
package pet.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import common.widget.dialog.YWDialogFragment;
import pet.manager.PetUiHelper;
import pet.model.PetStatusInfo;

/**
 * Asks which pet to call into the room: the master's own pet or the partner's; each choice goes
 * through PetUiHelper, which checks whether the pet may come and shows why not.
 */
public class RoomCallPetDialog extends YWDialogFragment implements View.OnClickListener {
    /**
     * Set by the caller before display; read only when a button is tapped.
     */
    private PetStatusInfo petCallData;
    /**
     * Assigned in onCreateView; onClick tells the buttons apart by identity with these fields.
     */
    private TextView ownButton;
    private TextView otherButton;

    public void setPetCallData(PetStatusInfo data) {
        petCallData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels, used both for the dialog's padding and for each button's padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        ownButton = new TextView(getContext());
        ownButton.setText(R.string.pet_call_own);
        ownButton.setPadding(padding, padding, padding, padding);
        ownButton.setOnClickListener(this);
        root.addView(ownButton);
        otherButton = new TextView(getContext());
        otherButton.setText(R.string.pet_call_other);
        otherButton.setPadding(padding, padding, padding, padding);
        otherButton.setOnClickListener(this);
        root.addView(otherButton);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == ownButton) {
            PetUiHelper.beckonPetInRoom(petCallData);
        } else if (v == otherButton) {
            PetUiHelper.beckonPetOther(petCallData);
        }
        // Dismisses after either choice, whatever PetUiHelper decided.
        dismiss();
    }
}
