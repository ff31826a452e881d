/*
 * Shows one seat as a large card with role image, name, seat number, dislike badge, voice
 * animation and a tools panel, or an empty-seat placeholder after reset. setMember and setState
 * fetch role images through ImageFileManager with a key that MatchGameDataCache builds from the
 * current round status, role id and a state number, and apply the bitmap in a callback.
 * startFloating hides the overlays and stopFloating brings back only the dislike badge. setLocked
 * and clearMember drive the tools panel, whose visibility isEmpty reports, and setHighlighted
 * starts or stops a looping seat-bubble animation.
 */
package call.matchgame.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.matchgame.controller.MatchGameDataCache;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.imagefile.ImageFileManager;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.util.UserCardManager;
import common.widget.RippleView;

public class BigRoleView extends RelativeLayout implements RoleView {
    private ImageView roleImageView;
    private TextView nameView;
    private RippleView voiceAnimView;
    private ImageView voiceBubbleView;
    private AnimationDrawable voiceAnimation;
    private ImageView dislikeView;
    private MatchGameToolsView toolsView;

    private ImageView seatNumberView;
    private ImageView seatHolderView;

    private TextView seatBubbleView;
    /**
     * The running bubble animation, or null when there is none; showSeatBubble replaces it and
     * hideSeatBubble cancels and clears it.
     */
    ObjectAnimator translateAnimator;

    /**
     * The member shown, or null after reset; setState and setLiked check it before use.
     */
    private MatchGameMember member;

    public BigRoleView(Context context) {
        super(context);
        initView(context);
    }

    public BigRoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.match_game_big_role, this, true);

        roleImageView = findViewById(R.id.role_image);
        nameView = findViewById(R.id.role_name);
        voiceAnimView = findViewById(R.id.voice_anim_view);
        voiceBubbleView = findViewById(R.id.voice_anim_bubble);
        dislikeView = findViewById(R.id.dislike);
        seatBubbleView = findViewById(R.id.seat_bubble_text);
        toolsView = findViewById(R.id.match_game_tools);
        // Checked once, when the view is built: the 30 dp top margin for the voice bubble applies
        // only if the round status is 6 at that moment, and later status changes do not move it.
        if (MatchGameManager.getRoundStatus() == 6) {
            LayoutParams params = (LayoutParams) voiceBubbleView.getLayoutParams();
            params.topMargin = ViewHelper.dp2px(context, 30.0F);
            voiceBubbleView.requestLayout();
        }

        seatNumberView = findViewById(R.id.seat_number);
        seatHolderView = findViewById(R.id.seat_holder);
        roleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an empty seat, or on the card whose user id equals
                // MasterManager.getMasterId(), send nothing; any other tap posts message 40250032
                // with the member.
                if (member == null || member.getUserId() == MasterManager.getMasterId()) {
                    return;
                }
                MessageProxy.sendMessage(40250032, member);
            }
        });
        // Stops this layout from clipping each child to its bounds, so content drawn past a
        // child's edge, such as the moving seat bubble, stays visible.
        setClipChildren(false);
    }

    @Override
    public void setMember(final MatchGameMember member) {
        // Undoes reset: hides the placeholder and shows the parts that reset hid, except the voice
        // bubble, which is left to setLiked.
        this.member = member;
        toolsView.setMember(member);
        seatHolderView.setVisibility(GONE);
        roleImageView.setVisibility(VISIBLE);
        nameView.setVisibility(VISIBLE);
        seatNumberView.setVisibility(VISIBLE);
        dislikeView.setVisibility(VISIBLE);
        voiceAnimView.setVisibility(VISIBLE);

        // getUiX() must be 0 to 5, one value per seatDrawables entry; a member with uiX 6 throws
        // ArrayIndexOutOfBoundsException.
        seatNumberView.setImageResource(seatDrawables[member.getUiX()]);
        // State 0 requests the default role image, and the callback uses the member passed to this
        // call rather than the field.
        ImageFileManager.getImageBitmap(MatchGameDataCache.getTextByType(MatchGameManager.getRoundStatus(), member.getRoleId(), 0), new Callback() {
            @Override
            public void onCallback(int requestId, int responseCode, Object params) {
                onBitmapLoaded(requestId, responseCode, (Bitmap) params);
            }

            public void onBitmapLoaded(int requestId, int responseCode, Bitmap result) {
                if (result != null) {
                    roleImageView.setImageBitmap(result);
                } else {
                    // With no bitmap, the placeholder image and name come from the user card's
                    // gender type: 1 selects the male drawable, any other value the female one.
                    if (UserCardManager.requestCard(member.getUserId(), null).getGenderType() == 1) {
                        roleImageView.setImageResource(R.drawable.match_game_male_loading);
                        nameView.setText("鱼丸君");
                    } else {
                        roleImageView.setImageResource(R.drawable.match_game_female_loading);
                        nameView.setText("樱桃酱");
                    }
                }
            }

            @Override
            public void onTimeout(int requestId) {
            }
        });
        // The localized name replaces the text only when it is non-empty; otherwise the name view
        // keeps its current text.
        String name = MatchGameDataCache.getLocalizedTextById(MatchGameManager.getRoundStatus(), member.getRoleId());
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        // The card whose user id matches getMasterId() gets its own name background and voice
        // animation; every other member gets the shared ones.
        if (this.member.getUserId() == MasterManager.getMasterId()) {
            nameView.setBackgroundResource(R.drawable.match_game_self_name_text_background);
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_list_match_game_voice_me);
        } else {
            nameView.setBackgroundResource(R.drawable.match_game_text_background);
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_list_match_game_voice_other);
        }
        // The drawable is kept in voiceAnimation so that setLiked and reset start and stop the
        // same animation the bubble shows.
        voiceBubbleView.setImageDrawable(voiceAnimation);

        // Reapplies the dislike badge for the new member, since startFloating may have hidden it.
        stopFloating();
    }

    @Override
    public MatchGameMember getMember() {
        return member;
    }

    @Override
    public void reset() {
        // Clears the member first, so setState and setLiked then treat the seat as empty;
        // clearMember hides the tools panel.
        member = null;
        clearMember();
        seatHolderView.setVisibility(VISIBLE);
        // The placeholder image is keyed only by round status; a null bitmap leaves seatHolderView
        // unchanged.
        ImageFileManager.getImageBitmap(MatchGameDataCache.getAvatarUrlById(MatchGameManager.getRoundStatus()), new Callback() {
            @Override
            public void onCallback(int requestId, int responseCode, Object params) {
                onBitmapLoaded(requestId, responseCode, (Bitmap) params);
            }

            public void onBitmapLoaded(int requestId, int responseCode, Bitmap result) {
                if (result != null) {
                    seatHolderView.setImageBitmap(result);
                }
            }

            @Override
            public void onTimeout(int requestId) {
            }
        });

        roleImageView.setVisibility(GONE);
        nameView.setVisibility(GONE);        
        seatNumberView.setVisibility(GONE);
        dislikeView.setVisibility(GONE);

        voiceAnimView.setVisibility(GONE);
        // Both animations are stopped as well as hidden, matching the stop calls in
        // setLiked(false).
        voiceAnimView.stop();
        voiceBubbleView.setVisibility(GONE);
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }
	
    @Override
    public View getRoleImageView() {
        return roleImageView;
    }	

    @Override
    public void startFloating() {
        // stopFloating restores only the dislike badge, so the name stays hidden until the next
        // setMember.
        nameView.setVisibility(GONE);
        voiceAnimView.setVisibility(GONE);
        voiceBubbleView.setVisibility(GONE);
        dislikeView.setVisibility(GONE);
    }

    @Override
    public void setLiked(boolean isLiked) {
        // Starts only when the bubble is not already showing, so repeated setLiked(true) calls do
        // not restart the animations; with no member, even true takes the stop branch.
        if (isLiked && member != null) {
            if (voiceBubbleView.getVisibility() != VISIBLE) {
                voiceBubbleView.setVisibility(VISIBLE);
                voiceAnimView.start();
                if (voiceAnimation != null) {
                    voiceAnimation.start();
                }
            }
        } else {
            voiceAnimView.stop();
            if (voiceAnimation != null) {
                voiceAnimation.stop();
            }
            voiceBubbleView.setVisibility(GONE);
        }
    }

    @Override
    public void setState(final int state) {
        if (member != null) {
            // The state number selects which role image to fetch, and a null bitmap keeps the
            // current image; with no member, the seat falls back to reset.
            ImageFileManager.getImageBitmap(MatchGameDataCache.getTextByType(MatchGameManager.getRoundStatus(), member.getRoleId(), state), new Callback() {
                @Override
                public void onCallback(int requestId, int responseCode, Object params) {
                    onBitmapLoaded(requestId, responseCode, (Bitmap) params);
                }

                public void onBitmapLoaded(int requestId, int responseCode, Bitmap result) {
                    if (result != null) {
                        roleImageView.setImageBitmap(result);
                    }
                }

                @Override
                public void onTimeout(int requestId) {
                }
            });
        } else {
            reset();
        }
    }

    @Override
    public void stopFloating() {
        if (member != null) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout while the member is
            // not disliked.
            dislikeView.setVisibility(member.isDisliked() ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setLikeCount(final int count) {
        // Do nothing.
    }

    @Override
    public void hideCard() {
        // Do nothing.
    }

    @Override
    public boolean isEmpty() {
        // True exactly while the tools panel is visible, which setLocked(true) causes and
        // setLocked(false) or clearMember undo.
        return toolsView.getVisibility() == VISIBLE;
    }

    @Override
    public void clearMember() {
        toolsView.setVisibility(GONE);
        toolsView.setMode(0);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            showSeatBubble();
        } else {
            hideSeatBubble();
        }
    }

    @Override
    public void setLocked(boolean locked) {
        // Mode 1 is set and the like button refreshed before the panel is shown or hidden;
        // clearMember sets mode 0 instead.
        toolsView.setMode(1);
        toolsView.refreshLikeButton();
        toolsView.setVisibility(locked ? VISIBLE : GONE);
    }

    private void showSeatBubble() {
        seatBubbleView.setVisibility(VISIBLE);
        // Each call cancels any running animator before starting a new one, so hideSeatBubble
        // only ever has one to cancel.
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        // The bubble moves through a 15-pixel range of translationY, each leg taking 1000 ms at a
        // linear rate.
        translateAnimator = ObjectAnimator.ofFloat(seatBubbleView, new com.transitionseverywhere.utils.FloatProperty<View>() {
            @Override
            public void setValue(View object, float value) {
              object.setTranslationY(value);
            }
          }, seatBubbleView.getY(), seatBubbleView.getY() + 15);
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.setDuration(1000);
        // INFINITE repeats forever and REVERSE makes it bob up and down, so it runs until
        // hideSeatBubble cancels it.
        translateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        translateAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        translateAnimator.start();
    }

    //隐藏座位气泡
    public void hideSeatBubble() {
        // Nulling the field after cancelling lets the next showSeatBubble skip its cancel step.
        seatBubbleView.setVisibility(GONE);
        if (translateAnimator != null) {
            translateAnimator.cancel();
            translateAnimator = null;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * One seat-number image per position, indexed by getUiX() from 0 to 5.
     */
    private static final int[] seatDrawables = {
            R.drawable.match_game_seat_1,
            R.drawable.match_game_seat_2,
            R.drawable.match_game_seat_3,
            R.drawable.match_game_seat_4,
            R.drawable.match_game_seat_5,
            R.drawable.match_game_seat_6
    };
}
