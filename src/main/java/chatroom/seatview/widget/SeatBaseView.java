/*
 * Base view for a chat room seat. Subclasses build their layout in initLayout, and this class
 * supplies shared binders that read cached per-user state to show or hide the vote badge, gift
 * icon, speaking ripple and magic animation. Each binder hides or clears its view when there is
 * nothing to show, so a reused seat drops the previous member's state. The on* methods are empty
 * hooks for subclasses to override.
 */
package chatroom.seatview.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.cache.ProfileCache;
import chatroom.cache.StatusCache;
import chatroom.cache.model.ItemSelection;
import chatroom.core.MemberGiftAnimationUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;
import chatroom.core.model.SeatPosition;
import chatroom.magic.animation.MagicAnimationLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.OrnamentAvatarView;
import common.widget.RippleView;

import gift.image.GiftImageLoader;

import java.util.Set;

public abstract class SeatBaseView extends RelativeLayout implements ViewStub.OnInflateListener {

    private LayoutInflater layoutInflater;


    public SeatBaseView(Context context) {
        super(context);
        init();
    }

    public SeatBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors, so initLayout is called during the superclass constructor,
     * before any subclass field initializers have run.
     */
    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        initLayout(layoutInflater);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * The id must name a ViewStub in the inflated layout, or setOnInflateListener is called on
     * null.
     */
    protected void setStubListener(int id) {
        ViewStub viewStub = findViewById(id);
        viewStub.setOnInflateListener(this);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // nothing to do, but it has to override this method
    }

    protected void inflateStub(int id) {
        ViewHelper.inflateViewStubIfNeed(findViewById(id));
    }
    /**
     * The badge is shown only when the member has a cached selection with a non-zero count.
     * Otherwise it is made invisible, so a reused seat keeps no stale count.
     */
    protected void bindVoteView(final MemberInfo member, TextView voteTextView) {
        if (member == null) {
            voteTextView.setVisibility(INVISIBLE);
            return;
        }
        final ItemSelection selection = StatusCache.get(member.getUserId());
        if (selection == null || selection.getCount() == 0) {
            if (voteTextView != null) {
                voteTextView.setVisibility(INVISIBLE);
            }
        } else {
            voteTextView.setVisibility(VISIBLE);
            voteTextView.setSingleLine(true);
            voteTextView.setEllipsize(TextUtils.TruncateAt.END);
            // The member's own selection uses a different background from other members'
            // selections.
            voteTextView.setBackgroundResource(selection.isSelected() ? R.drawable.chat_room_vote_bg_self : R.drawable.chat_room_vote_bg);
            voteTextView.setText(String.format(getResources().getString(R.string.chat_room_vote_number_text), selection.getCount()));
            View.OnClickListener clickListener = null;
            if(selection.getCount() != 0) {
                clickListener = v -> onVoteClick(selection, v);
            }
            voteTextView.setOnClickListener(clickListener);
        }
    }

    private void onVoteClick(ItemSelection sel, View v) {
        // Compares the selection id with the current user's id to choose between the self and
        // other toast texts, both formatted with the count.
        if (sel.getId() == MasterManager.getMasterId()) {
            AppUtils.showToast(String.format(getResources().getString(R.string.chat_room_vote_number_self), sel.getCount()));
        } else {
            AppUtils.showToast(String.format(getResources().getString(R.string.chat_room_vote_number_other), sel.getCount()));
        }
    }

    /**
     * Any role that is not a MemberInfo stops and hides the ripple. For a member in the talking
     * set, the ripple is started only if it is not already visible, so repeated updates do not
     * restart the animation.
     */
    public void updateRipple(Set<Integer> talkingUserSet, MemberRole role, RippleView ripple) {
        if (!(role instanceof MemberInfo)) {
            if (ripple != null) {
                ripple.stop();
                ripple.setVisibility(GONE);
            }
            return;
        }
        MemberInfo member = (MemberInfo) role;
        if (talkingUserSet.contains(member.getUserId())) {
            if (ripple.getVisibility() != VISIBLE) {
                ripple.setVisibility(VISIBLE);
                // The colour comes from the seat level of the seat the user holds in the music
                // room.
                ripple.setColor(ChatRoomHelper.getLevelColor(ChatRoomManagers.getMusicRoomManager().getSeatByUid(member.getUserId())));
                ripple.start();
            }
        } else {
            ripple.stop();
            ripple.setVisibility(GONE);
        }
    }

    /**
     * The value stored for the type chooses the case: -1 hides the view, 0 leaves it unchanged,
     * and any other value is used as a magic id whose animation is loaded and played.
     */
    protected void  playGiftAnimation(int type, ImageView giftView) {
        int data = ChatRoomManager.getValue(type);
        switch (data) {
            case -1:
                if (giftView != null) {
                    giftView.setVisibility(INVISIBLE);
                }
                break;
            case 0:
                // case 0 nothing to do
                break;
            default:
                giftView.setVisibility(VISIBLE);
                MagicInfo magicInfo = new MagicInfo();
                magicInfo.setMagicId(data);
                MagicAnimationLoader.load(magicInfo, new RoomBackgroundManager.AnimationCallback() {
                    @Override
                    public void onComplete(final AnimationDrawable drawable) {
                        // The load callback may arrive off the main thread, so setting and
                        // starting the drawable is posted to the UI thread.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                giftView.setImageDrawable(drawable);
                                drawable.start();
                            }
                        });
                    }
                });
                break;
        }
    }

    public void bindGiftView(MemberInfo member, RecyclingImageView giftView) {
        if (member == null) {
            if (giftView != null) {
                giftView.setVisibility(INVISIBLE);
            }
            return;
        }
        // Hides and clears the icon when there is no cached position for the member or no view to
        // bind.
        final SeatPosition position = ProfileCache.get(member.getUserId());
        if (position == null || giftView == null) {
            if (giftView != null) {
                giftView.setVisibility(INVISIBLE);
                giftView.setImageDrawable(null);
            }
            return;
        }
        giftView.setVisibility(VISIBLE);
        // The seat column of the cached position is the value passed to the product icon loader.
        GiftImageLoader.loadProductIcon(position.getSeatColumn(), giftView);
        giftView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The cast needs this view to be hosted with an Activity context.
                MemberGiftAnimationUI.showGiftAnimation((Activity) getContext(), position);
            }
        });
    }

    protected void hideAndClear(View view) {
        if (view != null) {
            // The drawable is released before hiding, so an image view keeps no stale bitmap.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            view.setVisibility(INVISIBLE);
        }
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public abstract void initLayout(LayoutInflater inflater);
    public abstract void bindAvatar(MemberRole role, ImageOptions options);
    public void setSpeakingUsers(Set<Integer> speakingUsers) {}
    public abstract OrnamentAvatarView getAvatar();
    public void onShow() {
        // nothing to do
    }

    public void onHide() {
        // nothing to do
    }

    public void onMicOn() {
        // nothing to do
    }

    public void onMicOff() {
        // nothing to do
    }

    public void onSpeakStart() {
        // nothing to do
    }

    public void onSpeakStop() {
        // nothing to do
    }

    public void onGiftReceived() {
        // nothing to do
    }

    public void onReset() {
        // nothing to do
    }

    public void onTalkEnd() {
        // nothing to do
    }

    public void onSeatLocked() {
        // nothing to do
    }

    public void onSeatUnlocked() {
        // nothing to do
    }

}
