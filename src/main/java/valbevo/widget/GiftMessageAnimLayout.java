/*
 * Gift banner row for the room. As a FilterCallback it never blocks a message; isAllowed fills the
 * row with the giver's avatar and name, a line naming the receiver and the gift, and a gift or pet
 * icon, then accepts the message. Names come from the friend list first and then from user cards,
 * and a missing card is requested so that a later message can show the name. The row's views and
 * rounded avatar options are created once in initView and reused for each message.
 */
package valbevo.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.FilterCallback;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;

import friend.manager.FriendManager2;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftProfile;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

import java.util.Objects;

/**
 * 房间送礼横幅
 */
public class GiftMessageAnimLayout extends LinearLayout implements FilterCallback {
    private RecyclingImageView avatarView;
    private TextView giverText;
    private TextView contentText;
    private RecyclingImageView giftIconView;
    private RecyclingImageView petIconView;

    private ImageOptions avatarOptions;

    public GiftMessageAnimLayout(Context context) {
        this(context, null);
    }

    public GiftMessageAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMessageAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_guess_gift_message_anim, this);
        setClipChildren(false);
        setClipToPadding(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Replaces any layout params the parent gave, fixing the row at full width and 56dp
        // height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewHelper.dp2px(context,56)));

        avatarView = ViewHelper.findView(this, R.id.draw_guess_gift_message_avatar);
        giverText = ViewHelper.findView(this, R.id.draw_guess_gift_message_giver);
        contentText = ViewHelper.findView(this, R.id.draw_guess_gift_message_content);
        giftIconView = ViewHelper.findView(this, R.id.draw_guess_gift_message_gift_icon);
        petIconView = ViewHelper.findView(this, R.id.draw_guess_gift_message_pet_icon);

        // Fully rounded avatar, with the same placeholder image while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed)
                .showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    /**
     * Never blocks; the row's content is set only in isAllowed.
     */
    @Override
    public boolean isBlocked(GiftMessageBulletin message) {
        return false;
    }

    @Override
    public boolean isAllowed(GiftMessageBulletin message) {
        final int fromId = message.getSendFromId();
        final int toId = message.getSendToId();
        // The avatar view's tag holds the last message shown, so the avatar reload is skipped when
        // an equal message is bound again.
        Object tag = avatarView.getTag();

        // 避免重复设置头像
        if (!Objects.equals(message, tag)) {
            AvatarOrnamentHelper.loadAvatar(fromId, avatarView, avatarOptions);
        }
        
        avatarView.setTag(message);

        // Lookup order: friend name, then cached user card name; if both are empty a card request
        // is sent with no callback, and this pass shows the empty name.
        String fromName = FriendManager2.getFriendName(fromId);
        if(TextUtils.isEmpty(fromName)){
            fromName = UserCardManager.getUserName(fromId);
            if(TextUtils.isEmpty(fromName)){
                UserCardManager.requestCard(fromId,null);
            }
        }
        // Giver names over 7 characters keep the first 7 plus "...", so a 9-character name becomes
        // 10 characters.
        if (fromName != null && fromName.length() > 7) {
            fromName = fromName.substring(0,7)+"...";
        }
        giverText.setText(fromName);

        String toName = FriendManager2.getFriendName(toId);
        if(TextUtils.isEmpty(toName)){
            toName = UserCardManager.getUserName(toId);
            if(TextUtils.isEmpty(toName)){
                UserCardManager.requestCard(toId,null);
            }
        }
        // Receiver names are cut shorter, at 4 characters plus "...", since they sit inside the
        // content line.
        if (toName != null && toName.length() > 4) {
            toName = toName.substring(0,4)+"...";
        }
        // The gift name stays empty when GiftCache has no profile for the product id.
        String giftName = "";
        GiftProfile giftProfile = GiftCache.getProp(message.getProductId());
        if (giftProfile != null) {
            giftName = giftProfile.getName();
        }
        String content = getResources().getString(R.string.draw_guess_gift_message, toName, giftName);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The colored span runs from index 2 to 2 plus the receiver name's length, so the name is
        // expected at index 2 of the formatted string; a name of 4 characters gives 2 to 6.
        builder.setSpan(new ForegroundColorSpan(0xFF328FCA), 2, 2+toName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(builder);

        // Pet products load through PetResManager into the pet view and others through
        // GiftImageLoader into the gift view; the other view is hidden so only one icon shows.
        if (PetInfoCache.isPetId(message.getProductId())) {
            giftIconView.setVisibility(View.GONE);
            petIconView.setVisibility(View.VISIBLE);
            PetResManager.showPetImage(message.getProductId(), petIconView);
        } else {
            petIconView.setVisibility(View.GONE);
            giftIconView.setVisibility(View.VISIBLE);
            GiftImageLoader.loadProductIcon(message.getProductId(), giftIconView);
        }

        return true;
    }
}
