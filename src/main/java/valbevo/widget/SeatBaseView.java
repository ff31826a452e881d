/*
 * Base for seat views: subclasses supply the layout through inflateContent, which init calls
 * first, and the shared voice ripple, avatar, name and expression views are then found by id.
 * seatInfo, set through setSeatInfo, drives the avatar-tap dialog and the speaking animation,
 * while name and avatar are updated separately by user id. Subclasses read seatInfo in their own
 * initViews.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;

import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;
import valbevo.model.VipGoldInfo;

import java.util.Set;

public abstract class SeatBaseView extends RelativeLayout{
    public OrnamentAvatarView avatarView;
    protected TextView nameText;
    protected VipGoldInfo seatInfo;
    protected RippleView voiceAnimView;
    private ImageView expressionView;
    private ImageOptions circleAvatarOptions;

    public SeatBaseView(Context context) {
        super(context);
        init();
    }

    public SeatBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeatBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so inflateContent runs during superclass construction, before
     * the subclass constructor body and its field initializers.
     */
    private void init() {
        inflateContent();

        voiceAnimView = findView(R.id.draw_guess_seat_voice_anim_view);
        // The ripple starts hidden and is shown only by updateSpeaking.
        voiceAnimView.setVisibility(View.GONE);

        avatarView = findView(R.id.draw_guess_seat_avatar);
        nameText = findView(R.id.draw_guess_user_name);

        // Once seat info is set, a tap opens the dialog for that member id; before that, taps are
        // ignored.
        avatarView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (seatInfo != null) {
                    ValbeVoActions.showValbeVoDialog(seatInfo.getMemberId());
                }
            }
        });

        expressionView = findView(R.id.draw_guess_expression);
    }

    /**
     * The cast is unchecked and takes the type the caller assigns to, so a wrong view type fails
     * with ClassCastException at the assignment.
     */
    public final <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    protected abstract void inflateContent();

    public void clearName() {
        nameText.setText("");
    }

    /**
     * Null is ignored and the previous seat info stays, so this method cannot clear it.
     */
    public void setSeatInfo(VipGoldInfo seatInfo) {
        if (seatInfo != null) {
            this.seatInfo = seatInfo;
        }
    }

    /**
     * uid 0 returns with the name untouched. With no card or a card type other than 0, the given
     * nickname is shown with emoji parsed to small images; a type-0 card goes through
     * UserViewHelper with the nickname as fallback.
     */
    public void updateUserName(int uid, String nickname) {
        AppLogger.i("SeatBaseView", "updateUserName userId " + uid + " userName:" + nickname);
        if (uid == 0) {
            return;
        }

        UserCard userCard = UserCardManager.requestCard(uid, null);
        if (userCard == null || userCard.getCardType() != 0) {
            AppLogger.i("SeatBaseView", " updateUserName userName:" + nickname);
            nameText.setText(ParseIOSEmoji.getContainFaceString(getContext(), nickname,
                    ParseIOSEmoji.EmojiType.SMALL));
        } else {
            AppLogger.i("SeatBaseView", " updateUserName userCard.getUserName() " + userCard.getUserName() + " userName:" + nickname);
            UserViewHelper.setDisplayNameWithFallback(nameText, uid, userCard, getContext(), nickname);
        }

        // Selected only when the game state is not 0 and uid is the master per MasterManager;
        // otherwise the flag is cleared, so a reused view drops the mark.
        if (ValbeVoManager.getGameState() != 0 && MasterManager.isMaster(uid)) {
            nameText.setSelected(true); // 标记房主
        } else {
            nameText.setSelected(false);
        }
    }

    /**
     * speakingUserIds must not be null. The ripple starts only if it is not already visible, so
     * repeated updates while the member keeps speaking do not restart it.
     */
    public void updateSpeaking(Set<Integer> speakingUserIds) {
        if (seatInfo == null) {
            return;
        }

        int userId = seatInfo.getMemberId();
        if (speakingUserIds.contains(userId)) {
            if (voiceAnimView.getVisibility() != View.VISIBLE) {
                voiceAnimView.setVisibility(View.VISIBLE);
                voiceAnimView.start();
            }
        } else {
            voiceAnimView.stop();
            voiceAnimView.setVisibility(View.GONE);
        }
    }
    
    public void loadAvatar(int userId) {
        AvatarOrnamentHelper.showOrnamentAvatar(userId, 0, avatarView, getCircleAvatarDisplayOpts());
    }

    /**
     * Built once per view on first use and reused for every loadAvatar call.
     */
    private ImageOptions getCircleAvatarDisplayOpts() {
        if (circleAvatarOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            builder.showImageOnLoading(R.drawable.default_avatar_failed)
                    .showImageOnFail(R.drawable.default_avatar_failed);
            circleAvatarOptions = builder.build();
        }
        return circleAvatarOptions;
    }
}
