/*
 * Draws the pet house as a vertical column built in code and forwards clicks to one optional
 * listener. The column holds the picture, name, vitality, tip, feed button and room button. Data
 * comes in through bindPetDetail or refreshPet, which keep the last detail so that later feed
 * results can redraw the vitality from it; clearPetDetail resets the texts and the picture. The
 * owner and guest modes differ only in whether the house background is clickable.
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
import pet.model.PetDetailInfo;
import pet.model.PetFeedInfo;

/**
 * The pet house on a user card and on the couple page: the pet's picture, name and vitality, a
 * feed button, and a room button when the pet sits in a room. The owner mode shows the house
 * owner's actions; the guest mode only the feed button.
 */
public class PetHouseLayout extends LinearLayout implements View.OnClickListener {

    /** Every callback is optional; each screen overrides the ones it offers. */
    public interface OnPetClickListener {
        default void onPetClick() {
        }

        default void onHouseClick() {
        }

        default void onFeedClick() {
        }

        default void onPetWidgetClick() {
        }

        default void onRoomClick() {
        }
    }

    private final RecyclingImageView petImage;
    private final TextView nameText;
    private final TextView vitalityText;
    private final TextView tipText;
    private final TextView feedButton;
    private final TextView roomButton;
    private OnPetClickListener listener;
    /**
     * The last bound detail, which updatePetAction reads to redraw the vitality; it is null after
     * clearPetDetail or a null bind.
     */
    private PetDetailInfo petDetail;

    public PetHouseLayout(Context context) {
        this(context, null);
    }

    public PetHouseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Makes the house itself a click target, so clicks that miss the picture and the buttons
        // reach onHouseClick through the final else in onClick.
        setOnClickListener(this);
        petImage = new RecyclingImageView(context);
        petImage.setImageResource(R.drawable.icon_pet_give_default);
        petImage.setOnClickListener(this);
        addView(petImage, new LayoutParams(dp(64), dp(64)));
        nameText = addText(context);
        vitalityText = addText(context);
        tipText = addText(context);
        feedButton = addText(context);
        feedButton.setText(R.string.pet_house_feed);
        feedButton.setOnClickListener(this);
        roomButton = addText(context);
        roomButton.setText(R.string.pet_house_room);
        roomButton.setOnClickListener(this);
        // Stays hidden until refreshPet finds the pet in a room.
        roomButton.setVisibility(GONE);
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 64 dp at density 1.5 gives 64 × 1.5 + 0.5 = 96.5, which the
        // cast turns into 96.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnPetClickListener(OnPetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is dropped, house clicks included.
        if (listener == null) {
            return;
        }
        if (v == petImage) {
            listener.onPetClick();
            // A tap on the picture fires two callbacks, onPetClick first, so a screen that
            // overrides both reacts twice.
            listener.onPetWidgetClick();
        } else if (v == feedButton) {
            listener.onFeedClick();
        } else if (v == roomButton) {
            listener.onRoomClick();
        } else {
            listener.onHouseClick();
        }
    }

    /** Shows the pet: picture, name and vitality (total of pending). */
    public void bindPetDetail(PetDetailInfo detail) {
        petDetail = detail;
        if (detail == null) {
            // clearPetDetail sets petDetail to null again, so a null bind leaves no stale detail
            // behind.
            clearPetDetail();
            return;
        }
        PetResManager.showPetImage(detail, petImage);
        nameText.setText(detail.getPetName());
        // Shows the current value over the maximum: a total of 30 and a pending of 100 give
        // 30/100.
        vitalityText.setText(detail.getTotal() + "/" + detail.getPending());
    }

    public void updatePetDetail(PetDetailInfo detail) {
        bindPetDetail(detail);
    }

    public void clearPetDetail() {
        petDetail = null;
        petImage.setImageResource(R.drawable.icon_pet_give_default);
        nameText.setText("");
        vitalityText.setText("");
        // Leaves the room button as it was; only refreshPet changes its visibility.
        tipText.setText("");
    }

    /** Binds the house and its pet; the room button shows while the pet is in a room. */
    public void bindPet(PetFeedInfo house, PetDetailInfo detail, int scene, long cpId) {
        refreshPet(house, detail);
    }

    public void refreshPet(PetFeedInfo house, PetDetailInfo detail) {
        bindPetDetail(detail);
        // getHunger returns the house's room id, so a missing house or a room id of 0 hides the
        // button, while a room id of 12 shows it.
        roomButton.setVisibility(house != null && house.getHunger() > 0 ? VISIBLE : GONE);
    }

    public void showOwnerActions() {
        switchToOwnerMode();
    }

    public void showGuestActions() {
        switchToGuestMode();
    }

    public void switchToOwnerMode() {
        feedButton.setVisibility(VISIBLE);
        // Both modes show the feed button. The difference is whether a click on the house
        // background reaches the listener: it does here and not in guest mode.
        setClickable(true);
    }

    public void switchToGuestMode() {
        feedButton.setVisibility(VISIBLE);
        setClickable(false);
    }

    /**
     * Shows the result of a pet action for the given user: 1 fed, 2 full (the vitality has
     * reached its maximum).
     */
    public void updatePetAction(int action, int userId) {
        if (action == 1) {
            tipText.setText(MasterManager.isMaster(userId) ? R.string.pet_house_fed_self : R.string.pet_house_fed);
            if (petDetail != null) {
                // Redraws from the stored detail without reloading it, so the numbers change only
                // if the caller updated that detail's total before this call.
                vitalityText.setText(petDetail.getTotal() + "/" + petDetail.getPending());
            }
        } else if (action == 2) {
            tipText.setText(R.string.pet_house_full);
        }
    }

    public void showFeedTip(int action, int userId) {
        updatePetAction(action, userId);
    }
}
