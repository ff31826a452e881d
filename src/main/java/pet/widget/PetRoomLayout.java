/*
 * Lays out, top to bottom, a notice label, a 64 dp pet picture, a tag label and gift and hit
 * labels, and routes taps on the picture and the two buttons to one PetRoomListener. Callers push
 * state in: setPetInfo loads the picture through PetResManager, and updateAction, showGiftNotify
 * and showIdle replace the notice text. setTagCount and setTag control the tag line, and the enter
 * and leave methods fade the whole view in or out over 300 ms.
 */
package pet.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import message.data.GiftNotifyData;
import pet.manager.PetResManager;
import pet.model.PetActionInfo;
import pet.model.PetDetailInfo;

/**
 * The pet shown in a chat room: its picture with the latest action or gift above it, the tag it
 * was given, and gift and hit buttons below.
 */
public class PetRoomLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Set through setOnPetListener; each method matches one of the three tappable views.
     */
    public interface PetRoomListener {
        void onPetClick();

        void onGiftClick();

        void onHitClick();
    }

    private final TextView noticeText;
    private final RecyclingImageView petImage;
    private final TextView tagText;
    private final TextView giftButton;
    private final TextView hitButton;
    /**
     * May be null, and taps are then ignored.
     */
    private PetRoomListener listener;

    public PetRoomLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // addText appends in call order, so the order of these calls fixes the vertical order of
        // the rows.
        noticeText = addText(context);
        petImage = new RecyclingImageView(context);
        petImage.setImageResource(R.drawable.icon_pet_give_default);
        petImage.setOnClickListener(this);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(petImage, new LayoutParams(size, size));
        tagText = addText(context);
        giftButton = addText(context);
        giftButton.setText(R.string.gift);
        giftButton.setOnClickListener(this);
        hitButton = addText(context);
        hitButton.setText(R.string.pet_room_hit);
        hitButton.setOnClickListener(this);
    }

    /**
     * Creates a centred wrap-content label, appends it as the next row and returns it so the
     * caller can keep a reference.
     */
    private TextView addText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setOnPetListener(PetRoomListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Compares by identity with the views built in the constructor; any other view falls
        // through without a call.
        if (v == petImage) {
            listener.onPetClick();
        } else if (v == giftButton) {
            listener.onGiftClick();
        } else if (v == hitButton) {
            listener.onHitClick();
        }
    }

    public void setPetInfo(PetDetailInfo info) {
        PetResManager.showPetImage(info, petImage);
    }

    /** Shows who acted on the pet last. */
    public void updateAction(PetActionInfo action) {
        // A null or empty giver name leaves the previous notice text in place rather than clearing
        // it.
        if (action.getGiverName() != null && action.getGiverName().length() > 0) {
            noticeText.setText(action.getGiverName());
        }
    }

    public void showGiftNotify(GiftNotifyData data) {
        noticeText.setText(data.getGiverName());
    }

    public void showIdle() {
        // Clears only the notice; the picture, tag and buttons keep their state.
        noticeText.setText("");
    }

    /** A negative count hides the tag. */
    public void setTagCount(int count) {
        // A zero or positive count shows the tag row again but leaves its text as it was; setTag
        // is what writes the text.
        tagText.setVisibility(count < 0 ? GONE : VISIBLE);
    }

    public void setTag(String tagName, int count) {
        tagText.setVisibility(VISIBLE);
        // Example: tag "star" with count 3 shows "star x3".
        tagText.setText(tagName + " x" + count);
    }

    public void playEnterRoom() {
        setVisibility(VISIBLE);
        // Sets VISIBLE first so the fade from alpha 0 to 1 is seen even after the view was hidden.
        startAnimation(fade(0f, 1f));
    }

    public void playLeaveRoom() {
        Animation out = fade(1f, 0f);
        // Keeps the view at alpha 0 after the animation ends; visibility stays VISIBLE until
        // playEnterRoom starts a new animation.
        out.setFillAfter(true);
        startAnimation(out);
    }

    /** The pet was pushed out of the room by another pet. */
    public void onPetPushedOut() {
        playLeaveRoom();
    }

    private static Animation fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        // Every fade in this view runs 300 ms.
        animation.setDuration(300);
        return animation;
    }
}
