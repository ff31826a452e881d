/*
 * Shows a horizontal row of a 40 dp pet picture and a name label that opens the pet's diary when
 * tapped. setPetInfo stores the PetEventInfo, sets the name and asks PetResManager for the
 * picture. onClick reads the stored info, so taps do nothing until setPetInfo has been called.
 */
package pet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetEventInfo;

/**
 * The pet entry on the "me" page: the pet that sent the last pet message, with its name; a tap
 * opens the pet's diary.
 */
public class PetPageMeLayout extends LinearLayout implements View.OnClickListener {
    private final RecyclingImageView petImage;
    private final TextView nameText;
    /**
     * Null until setPetInfo; onClick checks it before opening the diary.
     */
    private PetEventInfo petInfo;

    public PetPageMeLayout(Context context) {
        this(context, null);
    }

    public PetPageMeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
        petImage = new RecyclingImageView(context);
        // Default picture shown until PetResManager supplies the pet's own.
        petImage.setImageResource(R.drawable.icon_pet_give_default);
        // 40 dp square; at density 3.0 this is 120 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(petImage, new LayoutParams(size, size));
        nameText = new TextView(context);
        addView(nameText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * info must not be null, since its name is read at once.
     */
    public void setPetInfo(PetEventInfo info) {
        petInfo = info;
        nameText.setText(info.getPetName());
        // Loads the pet's picture; the name is replaced by the pet's own once its info loads.
        PetResManager.showPetImage(info.getPetId(), nameText, petImage);
    }

    @Override
    public void onClick(View v) {
        if (petInfo != null) {
            // Passes the stored pet id and MasterManager.getMasterId() to
            // PetUiHelper.showPetDiary.
            PetUiHelper.showPetDiary(petInfo.getPetId(), MasterManager.getMasterId());
        }
    }
}
