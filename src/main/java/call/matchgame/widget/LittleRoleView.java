/*
 * Shows one seat as a small role image with a voice animation, a dislike badge and a countdown
 * label fed by setLikeCount. setMember and setState fetch the role image through ImageFileManager
 * using a key that MatchGameDataCache builds from the round status, role id and state, and fall
 * back to bundled gender-based drawables when no bitmap arrives. countdownEnabled gates the label:
 * setMember and reset turn it on, and startFloating and hideCard turn it off. The highlight, lock
 * and clearMember calls do nothing here, and isEmpty always returns false.
 */
package call.matchgame.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

import common.util.UserCardManager;
import common.widget.RippleView;

public class LittleRoleView extends RelativeLayout implements View.OnClickListener, RoleView {
    private ImageView roleImageView;
    private RippleView voiceAnimView;
    private ImageView voiceBubbleView;
    private AnimationDrawable voiceAnimation;
    private ImageView dislikeView;
    private TextView countdownView;

    private MatchGameMember member;
    /**
     * Gates setLikeCount: while this is false, the countdown label stays hidden whatever count
     * arrives.
     */
    private boolean countdownEnabled = true;

    public LittleRoleView(Context context) {
        super(context);
        initView();
    }

    public LittleRoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_game_little_role, this, true);

        roleImageView = findViewById(R.id.role_image);
        voiceAnimView = findViewById(R.id.voice_anim_view);
        voiceBubbleView = findViewById(R.id.voice_anim_bubble);
        dislikeView = findViewById(R.id.dislike);
        countdownView = findViewById(R.id.select_timer);

        // Only the role image gets this listener, and onClick checks it by id.
        roleImageView.setOnClickListener(this);
        setClipChildren(false);
    }

    @Override
    public void setMember(final MatchGameMember member) {
        this.member = member;
        int roleId = member.getRoleId();
        // State 0 requests the default role image, and the callback uses the member passed to this
        // call rather than the field.
        ImageFileManager.getImageBitmap(MatchGameDataCache.getTextByType(MatchGameManager.getRoundStatus(), roleId, 0), new Callback() {
            @Override
            public void onCallback(int requestId, int responseCode, Object params) {
                onBitmapLoaded(requestId, responseCode, (Bitmap) params);
            }

            public void onBitmapLoaded(int requestId, int responseCode, Bitmap result) {
                if (result != null) {
                    roleImageView.setImageBitmap(result);
                    return;
                }
                // Gender type 1 selects the male placeholder and any other value the female one;
                // this path always shows the plain placeholder, whereas setState varies it by
                // state.
                if (UserCardManager.requestCard(member.getUserId(), null).getGenderType() == 1) {
                    roleImageView.setImageResource(R.drawable.match_game_male_loading);
                } else {
                    roleImageView.setImageResource(R.drawable.match_game_female_loading);
                }
            }

            @Override
            public void onTimeout(int requestId) {
            }
        });
        if (this.member.getUserId() == MasterManager.getMasterId()) {
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_list_match_game_voice_me);
        } else {
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_list_match_game_voice_other);
        }
        voiceBubbleView.setImageDrawable(voiceAnimation);
        // Only the ripple view is made visible here; the bubble appears after setLiked(true), and
        // the view's own visibility is not changed.
        voiceAnimView.setVisibility(VISIBLE);
        countdownEnabled = true;
        // Restores the dislike badge that startFloating or setLikeCount may have hidden.
        stopFloating();
    }

    @Override
    public MatchGameMember getMember() {
        return member;
    }

    @Override
    public void reset() {
        // The member is cleared first, so later setState calls see no member. Pending image
        // callbacks keep the member they were started for.
        member = null;
        // Hides the whole view, not just its parts; setMember does not set it back to VISIBLE.
        setVisibility(GONE);
        voiceAnimView.stop();
        voiceAnimView.setVisibility(GONE);
        voiceBubbleView.setVisibility(GONE);
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        dislikeView.setVisibility(GONE);
        countdownView.setVisibility(GONE);
        countdownEnabled = true;
    }

    @Override
    public View getRoleImageView() {
        return roleImageView;
    }

    @Override
    public void startFloating() {
        voiceAnimView.setVisibility(GONE);
        voiceBubbleView.setVisibility(GONE);
        dislikeView.setVisibility(GONE);
        countdownView.setVisibility(GONE);
        // Also turns the countdown off until the next setMember or reset.
        countdownEnabled = false;
    }

    @Override
    public void setLiked(boolean isLiked) {
        // Unlike BigRoleView, this restarts the animations on every setLiked(true) call and does
        // not check for a member.
        if (isLiked) {
            voiceAnimView.start();
            if (voiceAnimation != null) {
                voiceAnimation.start();
            }
            voiceBubbleView.setVisibility(VISIBLE);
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
            // Captured so that the fallback looks up the gender of the member the request was made
            // for.
            final MatchGameMember stateMember = member;
            ImageFileManager.getImageBitmap(MatchGameDataCache.getTextByType(MatchGameManager.getRoundStatus(), member.getRoleId(), state), new Callback() {
                @Override
                public void onCallback(int requestId, int responseCode, Object params) {
                    onBitmapLoaded(requestId, responseCode, (Bitmap) params);
                }

                public void onBitmapLoaded(int requestId, int responseCode, Bitmap result) {
                    if (result != null) {
                        roleImageView.setImageBitmap(result);
                    } else {
                        if (UserCardManager.requestCard(stateMember.getUserId(), null).getGenderType() == 1) {
                            setStateImage(roleImageView, state, true);
                        } else {
                            setStateImage(roleImageView, state, false);
                        }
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

    /**
     * Maps a state to a bundled placeholder per gender: 2 selects the like image, 3 the cry image
     * and any other state the plain one, so state 3 for gender type 1 shows
     * match_game_male_cry_loading.
     */
    private void setStateImage(ImageView roleImage, int state, boolean isMale) {
        if (isMale) {
            switch (state) {
                case 2:
                    roleImage.setImageResource(R.drawable.match_game_male_like_loading);
                    break;
                case 3:
                    roleImage.setImageResource(R.drawable.match_game_male_cry_loading);
                    break;
                default:
                    roleImage.setImageResource(R.drawable.match_game_male_loading);
                    break;
            }
        } else {
            switch (state) {
                case 2:
                    roleImage.setImageResource(R.drawable.match_game_female_like_loading);
                    break;
                case 3:
                    roleImage.setImageResource(R.drawable.match_game_female_cry_loading);
                    break;
                default:
                    roleImage.setImageResource(R.drawable.match_game_female_loading);
                    break;
            }
        }
    }

    @Override
    public void stopFloating() {
        // The picked slot must be negative, so a member that has been picked keeps the badge as it
        // is.
        if (member != null && member.getPickedSlot() < 0) {
            dislikeView.setVisibility(member.isDisliked() ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setLikeCount(final int count) {
        if (member != null) {
            // A negative count or a disabled countdown hides the label; count 5 while enabled
            // shows "5" and hides the dislike badge in its place.
            if (count < 0 || !countdownEnabled) {
                countdownView.setVisibility(GONE);
            } else {
                countdownView.setVisibility(VISIBLE);
                dislikeView.setVisibility(GONE);
                countdownView.setText(String.valueOf(count));
            }
        }
    }

    @Override
    public void hideCard() {
        // Disables the countdown too, so later setLikeCount calls keep the label hidden until
        // setMember or reset.
        countdownView.setVisibility(GONE);
        countdownEnabled = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.role_image) {
            // Taps on an empty seat, or on the member whose id equals getMasterId(), send nothing;
            // otherwise message 40250032 carries the member.
            if (member != null && member.getUserId() != MasterManager.getMasterId()) {
                MessageProxy.sendMessage(40250032, member);
            }
        }
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // Do nothing
    }

    @Override
    public void setLocked(boolean locked) {
        // Do nothing
    }

    @Override
    public boolean isEmpty() {
        // Always false, because this view has no tools panel to report.
        return false;
    }

    @Override
    public void clearMember() {
        // Do nothing
    }

    @Override
    public View getView() {
        return this;
    }
}
