/*
 * Shows a pet card to another viewer and routes its buttons to PetUiHelper. onCreate builds the
 * views with a default picture, then asks PetInfoCache for the pet's details, and the callback
 * fills in the name and picture when they arrive. Feeding needs those details, while hit and gift
 * use only the request's pet id. Any button press closes the dialog.
 */
package pet.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;
import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetActionRequest;
import pet.model.PetDetailInfo;

/**
 * The card of a pet seen by someone: its picture and name, and buttons to feed it, hit it or
 * give it a gift. The pet's details load through PetInfoCache.
 */
public class PetInfoDialog extends TorvedorDialogBase implements View.OnClickListener {
    private final PetActionRequest request;
    private RecyclingImageView image;
    private TextView nameText;
    private TextView feedButton;
    private TextView hitButton;
    private TextView giftButton;
    private PetDetailInfo petInfo;

    /**
     * The request supplies the context the dialog is built on, the pet id and the displayed user
     * id, so it must not be null.
     */
    public PetInfoDialog(PetActionRequest request) {
        super(request.getContext());
        this.request = request;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        image = new RecyclingImageView(context);
        image.setImageResource(R.drawable.icon_pet_give_default);
        root.addView(image, new LinearLayout.LayoutParams(size, size));
        nameText = new TextView(context);
        root.addView(nameText);
        feedButton = addButton(root, R.string.pet_house_feed);
        hitButton = addButton(root, R.string.pet_room_hit);
        giftButton = addButton(root, R.string.gift);
        setContentView(root);
        // Loads after the views exist, so the callback always finds nameText and image created,
        // even if it runs at once.
        PetInfoCache.loadPetInfo(request.getPetId(), this::onPetInfoLoaded);
    }

    private TextView addButton(LinearLayout root, int textRes) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setOnClickListener(this);
        root.addView(button);
        return button;
    }

    private void onPetInfoLoaded(PetDetailInfo info) {
        // A null result leaves the default picture and an empty name, and petInfo stays null, so
        // the feed button then does nothing.
        if (info == null) {
            return;
        }
        petInfo = info;
        nameText.setText(info.getPetName());
        PetResManager.showPetImage(info, image);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (v == feedButton) {
            if (petInfo != null) {
                // Uses the dialog's context when it is an Activity, and the request's context
                // otherwise.
                PetUiHelper.checkPetFeed(context instanceof Activity ? context : request.getContext(), petInfo, request.getDisplayUserId());
            }
        } else if (v == hitButton) {
            PetUiHelper.hitPet(request.getPetId());
        } else if (v == giftButton) {
            PetUiHelper.sendGiftToPet(request.getContext(), request.getPetId());
        }
        // Runs for every click, so a feed tap before the details load closes the card without
        // feeding.
        dismiss();
    }
}
