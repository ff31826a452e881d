/*
 * Shows a pet upgrade as a task popup. getLayoutId supplies the popup's layout, and bindViewData
 * fills its picture, level name and text from the PetUpgradeInfo that the server pushed.
 */
package pet.model;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import pet.manager.PetResManager;
import task.data.TaskPopModel;

/**
 * The task popup that tells the owner that a pet grew a level: the pet's picture, its new level
 * name and the server's text.
 */
public class PetUpgradeDialog extends TaskPopModel {
    private final PetUpgradeInfo upgradeInfo;

    public PetUpgradeDialog(PetUpgradeInfo upgradeInfo) {
        // Keeps the upgrade for bindViewData, which reads it without a null check, so it must not
        // be null.
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    protected boolean bindViewData(ViewGroup pop) {
        RecyclingImageView image = pop.findViewById(R.id.pet_upgrade_image);
        TextView level = pop.findViewById(R.id.pet_upgrade_level);
        TextView content = pop.findViewById(R.id.pet_upgrade_content);
        // Builds a PetDetailInfo only for the picture. The upgrade's pet type goes in as the type
        // argument, so the image code sees it through getGrade, together with the pet id and grade
        // level.
        PetResManager.showPetImage(new PetDetailInfo(upgradeInfo.getPetId(), upgradeInfo.getPetType(), upgradeInfo.getGradeLevel()), image);
        level.setText(upgradeInfo.getCurGradeLevel());
        content.setText(upgradeInfo.getContent());
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pop_pet_upgrade;
    }

    @Override
    protected int getPriority() {
        return 3;
    }

    @Override
    protected boolean isActivityStyle() {
        return true;
    }
}
