/*
 * Shows one seat in the werewolf room: seat number, name, avatar, role tag, life or connection
 * status, a pending operation button, a police badge, votes received, a speaking animation and a
 * speaking countdown. The layout side is chosen once from the seat number. After that, the caller
 * assigns a Role and calls refresh, which reads the current game from WerewolfManager and runs the
 * update methods. The bound flag makes the first refresh with a role set the name and the pre-game
 * ready or master tag. Later refreshes while the game stage is enabled update only the in-game
 * parts.
 */
package werewolf.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import werewolf.display.RoleResources;
import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

public class WerewolfMemberItem extends LinearLayout {
    private Context context;
    private RelativeLayout avatarLayout;
    private TextView operateText;
    private RelativeLayout operateLayout;
    private TextView readyText;
    private TextView seatNumText;
    private TextView nameText;
    private ImageView characterImage;
    private RecyclingImageView avatarImage;
    private ImageView statusImage;
    private int seat;
    private Role role;
    private boolean speaking;
    private ImageView voiceBubble;
    private AnimationDrawable speakingAnimation;
    private boolean bound;
    private ViewGroup itemContainer;
    private TargetLayout targetLayout;
    private int side;
    private SpeakClockView speakClock;
    private ImageOptions imageOptions;
    public View maskView;
    private ImageView policeBadge;
    /**
     * Tapping the operate button sends a vote carrying this player's id and the value of their
     * current role state; it does nothing when there is no game or the role lacks a user or state.
     */
    private View.OnClickListener operateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WerewolfGame game = WerewolfManager.getGame();
            if (game == null) {
                return;
            }
            if (role != null && role.getWolfUser() != null && role.getRoleState() != null) {
                game.vote(role.getWolfUser().getPlayerId(), role.getRoleState().getValue());
            }
        }
    };
    /**
     * An empty seat (no role) requests a move to this seat; an occupied seat sends message
     * 40290028 with the occupant's player id.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (role == null) {
                WerewolfManager.changeSeat(seat);
            }else {
                MessageProxy.sendMessage(40290028,role.getWolfUser().getPlayerId());
            }
        }
    };

    /**
     * bound starts false, so the first refresh that sees a role loads the full player information.
     */
    public WerewolfMemberItem(Context context, int seat, ImageOptions imageOptions) {
        super(context);
        this.context = context;
        this.seat = seat;
        this.bound = false;
        this.imageOptions = imageOptions;
        initViews();
    }

    /**
     * Copies the measured height into the layout params, which requires the parent to have given
     * this view LinearLayout.LayoutParams; otherwise the cast fails.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = getMeasuredHeight();
        setLayoutParams(params);
    }

    private void initViews() {
        WerewolfGame game = getRoom();
        // With no current game nothing is inflated and every view field stays null.
        if (game == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Seats in the first half use the left layout (side 1) and the rest use the right (side
        // 2); with 12 max members, seats 1 to 6 are left and 7 to 12 are right. Because inflate
        // attaches to this view, itemContainer is this view and its lookups are equivalent to
        // findViewById.
        if (seat <= game.getMaxMembers() / 2) {
            itemContainer = (ViewGroup) inflater.inflate(R.layout.item_wolf_member_left, this);
            side = 1;
        } else {
            itemContainer = (ViewGroup) inflater.inflate(R.layout.item_wolf_member_right, this);
            side = 2;
        }
        targetLayout = (TargetLayout) findViewById(R.id.layout_item_target);
        avatarLayout = (RelativeLayout) findViewById(R.id.layout_werewolf_avatar);
        voiceBubble = (ImageView) itemContainer.findViewById(R.id.voice_anim_bubble);
        seatNumText = (TextView) itemContainer.findViewById(R.id.text_item_werewolf_seat_num);
        nameText = (TextView) itemContainer.findViewById(R.id.text_item_werewolf_user_name);
        readyText = (TextView) itemContainer.findViewById(R.id.text_werewolf_player_ready);
        operateText = (TextView) itemContainer.findViewById(R.id.text_werewolf_player_operate);
        operateLayout = (RelativeLayout) itemContainer.findViewById(R.id.layout_werewolf_player_operate);
        avatarImage = (RecyclingImageView) itemContainer.findViewById(R.id.img_werewolf_member_avatar);
        characterImage = (ImageView) itemContainer.findViewById(R.id.img_werewolf_character);
        statusImage = (ImageView) itemContainer.findViewById(R.id.img_werewolf_player_stat);
        speakClock = (SpeakClockView) findViewById(R.id.item_wolf_speak_clock);
        maskView = findViewById(R.id.mask);
        policeBadge = (ImageView) itemContainer.findViewById(R.id.iv_police_badge);
        // set listeners
        avatarImage.setOnClickListener(avatarClickListener);
        operateLayout.setOnClickListener(operateClickListener);
        // The vote targets stay hidden until updateTarget finds the stage timer flag set.
        targetLayout.setVisibility(INVISIBLE);
        updateSeatNumber();
        // At construction no role is set yet, so this draws the empty-seat state.
        refresh();
    }

    private void updateSeatNumber() {
        seatNumText.setText("" + seat);
    }

    public void setWerewolfRole(Role role) {
        setRole(role);
    }

    public void refresh() {
        if (role == null) {
            //role is null or seat is empty.
            nameText.setText("");
            avatarImage.setImageResource(R.drawable.none);
            statusImage.setVisibility(INVISIBLE);
            characterImage.setVisibility(INVISIBLE);
            readyText.setVisibility(View.GONE);
            operateLayout.setVisibility(View.GONE);
            voiceBubble.setVisibility(View.GONE);
            policeBadge.setVisibility(View.GONE);
            updateBackground();
        } else {
            WerewolfGame game = getRoom();
            if (game == null) {
                return;
            }
            if (game.getGameStage().isEnabled() && bound) {
                //Already bound while the game is running: refresh only the in-game state.
                AvatarOrnamentHelper.loadAvatar(role.getWolfUser().getPlayerId(), avatarImage, imageOptions);
                updateCharacter();
                readyText.setVisibility(GONE);
                updateTarget();
                updateStatus();
                updateOperate();
                updateBackground();
                updatePoliceBadge();
            } else {
                //If the item is not bind, then load the other's information.
                bound = true;
                nameText.setText(role.getWolfUser().getDisplayName());
                AvatarOrnamentHelper.loadAvatar(role.getWolfUser().getPlayerId(), avatarImage, imageOptions);
                updateBackground();
                // The master or ready tag is only shown before the game stage is enabled; once the
                // game runs, the first branch hides readyText on each refresh.
                if (!game.getGameStage().isEnabled()) {
                    AppLogger.e("updateMasterAndReady isReady=" + role.isReady() + ", userId=" + role.getWolfUser().getPlayerId());
                    updateMasterState();
                }
                updateCharacter();
                updateStatus();
                updateOperate();
                updateTarget();
                updatePoliceBadge();
            }
        }
    }

    public void updateBackground() {
        // A tile that belongs to the current user (master id) gets the "me" background for its
        // side.
        if (role != null && role.getWolfUser().getPlayerId() == MasterManager.getMasterId()) {
            //current user, whose background may be different from others.
            if (side == 1) {
                avatarLayout.setBackground(getResources().getDrawable(R.drawable.wolf_item_bg_left_me));
            } else if (side == 2) {
                avatarLayout.setBackground(getResources().getDrawable(R.drawable.wolf_item_bg_right_me));
            }
        } else {
            if (side == 1) {
                avatarLayout.setBackground(getResources().getDrawable(R.drawable.wolf_item_bg_left));
            } else if (side == 2) {
                avatarLayout.setBackground(getResources().getDrawable(R.drawable.wolf_item_bg_right));
            }
        }
    }

    public void updateCharacter() {
        if (role.getRoleType() == 0) {
            characterImage.setVisibility(INVISIBLE);
        } else {
            characterImage.setVisibility(VISIBLE);
            // When the current user's role type is 3 and the game is running, a tile whose role
            // type is 2 shows tag 7 instead, and other types show their own tag. For example, type
            // 2 shows 7, while type 5 shows 5.
            if (getRoom().getMasterPlayer().getRoleType() == 3 && getRoom().getGameStage().isEnabled()) {
                int role = this.role.getRoleType() == 2 ? 7 : this.role.getRoleType();
                characterImage.setImageResource(RoleResources.getRoleTagRes(role));
            } else {
                characterImage.setImageResource(RoleResources.getRoleTagRes(this.role.getRoleType()));
            }
        }
    }

    private void updateReady() {
        //show the ready tag only for ready players.
        if (role.isReady()) {
            readyText.setVisibility(VISIBLE);
        } else {
            readyText.setVisibility(GONE);
        }
    }

    private void updateMasterState() {
        // The current speaker gets the master label on its own colour. Everyone else gets the
        // ready label, shown only if ready. The background must be a GradientDrawable for the
        // colour change to work.
        if (WerewolfManager.getGame().isCurrentSpeaker(role.getWolfUser().getPlayerId())) {
            ((GradientDrawable) readyText.getBackground()).setColor(0xffe5a402);
            readyText.setTextColor(0xff000000);
            readyText.setVisibility(VISIBLE);
            readyText.setText(R.string.werewolf_room_master);
        } else {
            ((GradientDrawable) readyText.getBackground()).setColor(0xffcd4f39);
            readyText.setTextColor(0xff000000);
            readyText.setText(R.string.werewolf_ready);
            updateReady();
        }
    }

    private void updateStatus() {
        // The status code comes from getVotes() on the user and is consulted only while the role
        // state is active; a dead player always shows the death icon.
        int userStatus = role.getWolfUser().getVotes();
        if (role.getRoleState().isActive()) {
            //alive, check the status.
            if (userStatus == 4) {
                //escaped.
                statusImage.setImageResource(R.drawable.wolf_escape);
                statusImage.setClickable(false);
                statusImage.setVisibility(VISIBLE);
            } else if (userStatus == 2) {
                //offline.
                statusImage.setImageResource(R.drawable.wolf_outline);
                statusImage.setClickable(false);
                statusImage.setVisibility(VISIBLE);
            } else {
                //normal.
                statusImage.setImageResource(R.drawable.none);
                statusImage.setClickable(false);
                statusImage.setVisibility(INVISIBLE);
            }
        } else {
            //dead.
            statusImage.setImageResource(R.drawable.wolf_death);
            statusImage.setVisibility(VISIBLE);
            statusImage.setClickable(false);
        }
    }

    public void updateOperate() {
        int operateType = role.getRoleState().getValue();
        // State values 0 and 8 hide the operate button. Any other value picks both the label and
        // the background colour from RoleResources using that same value.
        if (operateType == 0 || operateType == 8) {
            operateText.setVisibility(View.GONE);
            operateLayout.setVisibility(View.GONE);
        } else {
            operateText.setVisibility(View.VISIBLE);
            operateLayout.setVisibility(View.VISIBLE);
            operateText.setText(RoleResources.getOperationNameRes(operateType));
            ((GradientDrawable) operateText.getBackground()).setColor(RoleResources.getRoleColor(operateType));
        }

    }

    public void updatePoliceBadge() {
        // The badge is made visible first and hidden again only when none of candidate,
        // quit-contest or contesting applies; candidate takes priority over the other two.
        policeBadge.setVisibility(VISIBLE);
        if (role.isCandidate()) {
            policeBadge.setImageResource(R.drawable.werewolf_police_badge);
        } else if (role.isQuitedContest()) {
            policeBadge.setImageResource(R.drawable.werewolf_contest_quited_badge);
        } else if (role.isContesting()) {
            policeBadge.setImageResource(R.drawable.werewolf_contest_badge);
        } else {
            policeBadge.setVisibility(GONE);
        }
    }

    /**
     * The animation is attached and started only while speaking, and the bubble is hidden
     * otherwise. speakingAnimation is null until a non-null role has been set, which is why it is
     * checked before start and stop.
     */
    public void setSpeaking(boolean isSpeaking) {
        speaking = isSpeaking;
        if (speaking) {
            voiceBubble.setImageDrawable(speakingAnimation);
            if (speakingAnimation != null) {
                speakingAnimation.start();
            }
        } else {
            voiceBubble.setImageDrawable(null);
            if (speakingAnimation != null) {
                speakingAnimation.stop();
            }
        }
        if (speaking) {
            voiceBubble.setVisibility(VISIBLE);
        } else {
            voiceBubble.setVisibility(GONE);
        }
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
        if (this.role != null) {
            // Each non-null role gets a freshly loaded animation drawable on the bubble; whether
            // it runs and shows is left to setSpeaking.
            speakingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_wolf_speaking);
            voiceBubble.setImageDrawable(speakingAnimation);
        } else {
            // Clearing the role also stops any running animation and hides the bubble.
            setSpeaking(false);
        }
    }

    private WerewolfGame getRoom() {
        return WerewolfManager.getGame();
    }

    private void updateTarget() {
        // Votes received are shown only while the stage timer flag is set; side 1 tells
        // TargetLayout the item is on the left.
        if (getRoom().getGameStage().getTimer().getFlag()) {
            targetLayout.setVisibility(VISIBLE);
            targetLayout.showVotes(role.getVoteMeList(), side == 1);
        } else {
            targetLayout.setVisibility(INVISIBLE);
        }
    }

    public void startSpeakClock(int time) {
        speakClock.startCountdown(time);
    }

    public void stopSpeakClock() {
        speakClock.stopCountdown();
    }
}
