/*
 * Builds the pet card in code when the dialog is created: a vertical column holding a square
 * picture, the name and the introduction. The picture loads last, after the column has been set as
 * the dialog's content.
 */
package pet.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;
import pet.manager.PetResManager;
import pet.model.PetDetailInfo;

/**
 * The pet's own card: its picture, name and introduction.
 */
public class PetDivinationDialog extends TorvedorDialogBase {
    private final PetDetailInfo petInfo;

    public PetDivinationDialog(Context context, PetDetailInfo petInfo) {
        super(context);
        this.petInfo = petInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 96 dp to pixels by the screen density and truncates the result, so a density-2
        // screen gets 96 × 2.0 = 192 pixels.
        int size = (int) (96 * getContext().getResources().getDisplayMetrics().density);
        RecyclingImageView image = new RecyclingImageView(getContext());
        root.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(getContext());
        // A null name or introduction shows as blank, since TextView.setText treats null as empty
        // text.
        name.setText(petInfo.getPetName());
        root.addView(name);
        TextView intro = new TextView(getContext());
        intro.setText(petInfo.getPetIntro());
        root.addView(intro);
        setContentView(root);
        PetResManager.showPetImage(petInfo, image);
    }
}
