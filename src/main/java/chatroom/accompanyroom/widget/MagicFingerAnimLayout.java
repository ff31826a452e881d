/*
 * Shows one gift animation row, made of a sender avatar, a receiver avatar and a gift image, and
 * fills it in as a side effect of the FilterCallback check. Every constructor chains to the
 * three-argument one, which inflates the layout into this LinearLayout and caches the three image
 * views and one shared set of round avatar options. Each isAllowed call with a non-null bulletin
 * reloads an avatar only when the bulletin differs from the one tagged on that view, then redraws
 * the gift image.
 */
package chatroom.accompanyroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.FilterCallback;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import java.util.Objects;

public class MagicFingerAnimLayout extends LinearLayout implements FilterCallback {

    private RecyclingImageView sendAvatar;
    private RecyclingImageView receiveAvatar;
    private RecyclingImageView typeImage;
    private ImageOptions imageOptions;

    public MagicFingerAnimLayout(Context context) {
        this(context, null);
    }

    public MagicFingerAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicFingerAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_send_magic_finger_anim, this);
        // Clipping is turned off here so children of this layout can draw outside its bounds and
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
        setGravity(Gravity.CENTER_VERTICAL);

        sendAvatar = (RecyclingImageView) findViewById(R.id.magic_finger_send_avatar);
        receiveAvatar = (RecyclingImageView) findViewById(R.id.magic_finger_receive_avatar);
        typeImage = (RecyclingImageView) findViewById(R.id.magic_finger_type);

        // Built once and reused for both avatars: fully rounded, with the same fallback drawable
        // while loading and on failure.
        ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
        imageOptionsBuilder.isRounded(true);
        imageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = imageOptionsBuilder.build();
    }

    @Override
    public boolean isAllowed(GiftMessageBulletin message) {
        if (message == null) {
            return false;
        }
        int targetId = message.getSendToId();
        int senderId = message.getSendFromId();
        int giftId = message.getProductId();

        // The comparison uses the bulletin's equals, so checking an equal bulletin again skips the
        // avatar reload.
        boolean isTagSame = Objects.equals(message, sendAvatar.getTag());
        if (!isTagSame) {
            AvatarOrnamentHelper.loadAvatar(senderId, sendAvatar, imageOptions);
        }
        sendAvatar.setTag(message);

        isTagSame = Objects.equals(message, receiveAvatar.getTag());
        if (!isTagSame) {
            AvatarOrnamentHelper.loadAvatar(targetId, receiveAvatar, imageOptions);
        }
        receiveAvatar.setTag(message);

        // The product id is passed straight in as a drawable resource id.
        typeImage.setImageResource(giftId);
        return true;
    }

    @Override
    public boolean isBlocked(GiftMessageBulletin message) {
        return false;
    }
}
