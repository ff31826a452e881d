/*
 * Plays the gift and effect animations of an accompany room, driven by message ids that
 * collectMessages routes to handlers. Queued gift notifications are read from RoomUIManager one at
 * a time. Each one plays as an SVGA, static or flying animation, or is skipped. When it ends, the
 * gift is dequeued, its magic type is recorded, the seat view is refreshed and the next gift is
 * tried. The isPlaying flag keeps the queue to one animation at a time. Lazily inflated view stubs
 * are inflated on first use, and the same message is then re-sent so the attempt runs again.
 * Falling spread gifts, grab-flower dialogs, the receive-gift banner, heart particles and the
 * beckon pet SVGA are handled beside the queue.
 */
package chatroom.accompanyroom.presenters;

import android.graphics.Point;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.accompanyroom.AccompanyRoomUI;
import chatroom.accompanyroom.widget.AccompanyFlyView;
import chatroom.accompanyroom.widget.AccompanySeatView;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomSvgaPlayer;
import chatroom.core.manager.RoomTaskQueue;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.widget.AllRoomReceiveGiftView;
import chatroom.core.widget.RoomGiftAnimLayer;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import common.config2.ConfigKey;
import common.svga.NoOpSvgaListener;
import common.svga.SvgaManager;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import gift.manager.GiftCache;
import gift.model.GiftProfile;
import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.widget.ReadyGrabFlowerDialog;
import gift.widget.FallingGiftAnimator;

import java.util.List;

import message.data.GiftNotifyData;
import message.data.GiftSpreadData;

/**
 * Also registered as the gift layer's animation listener and as the SVGA load callback for the
 * beckon pet.
 */
public class AccompanyFlowerAnimSubPresenter extends SubPresenter<AccompanyRoomUI> implements RoomGiftAnimLayer.RoomGiftAnimationListener,
        SvgaManager.SvgaAnimationCallback {
    /**
     * Stays null until the gift layer stub is inflated; onInflate assigns it together with
     * giftImageView.
     */
    private RoomGiftAnimLayer giftAnimLayer;
    /**
     * Used as the size and origin reference when seat positions are turned into animation
     * coordinates.
     */
    private RecyclingImageView giftImageView;
    private AllRoomReceiveGiftView receiveGiftView;

    private FallingGiftAnimator giftAnimHelper = new FallingGiftAnimator();

    private AccompanyFlyView flyView;
    private SVGAImageView beckonPetSvgaView;

    /**
     * Set on the first fly animation so the particle drawables are added to flyView only once.
     */
    private boolean drawablesLoaded;
    
    /**
     * True from the start of a version 1, 2 or 3 gift until hideGiftAnimLayer runs or a stub
     * inflation resets it; while true, playNextGift returns at once.
     */
    private boolean isPlaying;

    /**
     * The fly and beckon views are looked up directly, unlike the gift layers, which come from
     * view stubs.
     */
    public AccompanyFlowerAnimSubPresenter(AccompanyRoomUI container) {
        super(container);
        flyView = findView(R.id.room_heart_fly_anim);
        beckonPetSvgaView = findView(R.id.chat_room_play_beckon_pet_svga);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // 40120077 is also the id this class sends itself to retry playNextGift after inflating
        // the gift layer stub.
        return builder.add(40120077, message -> onPlayNextGiftMessage(message))
                .add(40320019, message -> onSvgaGiftMessage(message))
                .add(40120238, message -> onSeatUpdateMessage(message))
                .add(40120203, message -> onGiftFlyMessage(message))
                .add(40150011, message -> onSpreadGiftMessage(message))
                .add(40120312, message -> onReceiveGiftMessage(message))
                .add(40120313, message -> onFlyAnimMessage(message))
                .add(40120416, message -> onOtherFlowerMessage(message))
                .getMessages();
    }

    private void onPlayNextGiftMessage(Message msg) {
        playNextGift();
    }

    private void onSvgaGiftMessage(Message msg) {
        GiftNotifyData data = (GiftNotifyData) msg.obj;
        playBeckonSvga(data);
    }

    /**
     * arg1 values 0 and 2 only refresh the seats; 1 and any other value try to start the next
     * queued gift.
     */
    private void onSeatUpdateMessage(Message msg) {
        switch (msg.arg1) {
            case 0:
                getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
                break;
            case 1:
                playNextGift();
                break;
            case 2:
                getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
                break;
            default:
                playNextGift();
                break;
        }
    }

    /**
     * Drops are shown only on page index 1 while the container is visible; otherwise the spread
     * data is ignored.
     */
    private void onGiftFlyMessage(Message msg) {
        if (((AccompanyRoomFrameworkUI) getContainer().getActivity()).getCurrentPageIndex() == 1
                && getContainer().getUserVisibleHint()) {
            GiftSpreadData spreadData = (GiftSpreadData) msg.obj;
            if (spreadData != null) {
                giftAnimHelper.startDrop(spreadData, (RelativeLayout) getContainer().getView());
            }
        }
    }

    /**
     * msg.obj must be non-null, since getFlag is read before any check. A result screen opens when
     * grab records exist; otherwise the ready-grab dialog is shown with the current state and
     * flag.
     */
    private void onSpreadGiftMessage(Message msg) {
        GrabGiftEntity grabGiftEntity = (GrabGiftEntity) msg.obj;
        if (msg.arg1 == 0 && grabGiftEntity.getFlag() == 1 && DaodaoMessageManager.isTargetUser(grabGiftEntity.getStartTime())
                && (AppUtils.getCurrentActivity() instanceof AccompanyRoomFrameworkUI)
                && ((AccompanyRoomFrameworkUI)getContainer().getActivity()).getCurrentPageIndex() == 1
                && getContainer().getUserVisibleHint()) {

            if (!grabGiftEntity.getGrabRecord().getRecords().isEmpty()) {
                SpreadGiftResultUI.openResult(getContainer().getActivity(), grabGiftEntity.getSpreadUserId(),
                        grabGiftEntity.getStartTime(), grabGiftEntity.getPostscript());
            } else {
                ReadyGrabFlowerDialog.show(getContainer().getActivity(), grabGiftEntity.getSpreadUserId(), grabGiftEntity.getStartTime(), grabGiftEntity.getPostscript(),
                        grabGiftEntity.getCurState(), grabGiftEntity.getFlag());
            }
        }
    }

    private void onReceiveGiftMessage(Message msg) {
        showReceiveGift();
    }

    private void onFlyAnimMessage(Message msg) {
        startFlyAnimation();
    }

    /**
     * Skips messages whose arg1 equals MasterManager.getMasterId().
     */
    private void onOtherFlowerMessage(Message msg) {
        if (msg.arg1 != MasterManager.getMasterId()) {
            startFlyAnimation();
        }
    }

    /**
     * Only the two gift stubs are handled; any other stub id falls through with no effect.
     */
    @Override
    protected void onInflate(ViewStub stub, View inflated) {
        switch (stub.getId()) {
            case R.id.stub_chat_room_gift_anim_layer:
                ChatRoomManager.logRoom("加载Stub:送礼物动画层");
                giftAnimLayer = findView(R.id.chat_room_gift_anim_layer);
                giftImageView = giftAnimLayer.getGiftImageView();
                // Without this listener, onAnimationFinished would not run for flying gifts and
                // the queue would stay blocked with isPlaying set.
                giftAnimLayer.setOnRoomGiftAnimationListener(this);
                break;
            case R.id.stub_all_room_receive_gift_anim:
                receiveGiftView = findView(R.id.all_room_receive_gift_anim_layer);
                break;
        }
    }

    /**
     * The head gift is only peeked here; it is removed when its animation finishes. Skipped gifts
     * are polled and the method recurses, so with a queue of [version 5, version 1] the first is
     * dropped and the second starts.
     */
    private void playNextGift() {
        if (isPlaying) {
            return;
        }

        GiftNotifyData giftData = RoomUIManager.peekGift();
        if (giftData == null) {
            return;
        }

        // If the activity is gone the gift stays queued for a later call.
        if ((AccompanyRoomFrameworkUI) getContainer().getActivity() == null) {
            return;
        }

        // While hidden or while the video pending flag is set, gifts are drained without
        // animation, but their magic types are still recorded.
        if (getContainer().getUserVisibleHint() && !VideoManager.isPendingFlag()) {

            // Only versions 1, 2 and 3 start an animation. Any other version is taken off the
            // queue without animation, and the queue moves on to the next gift.
            if (giftData.getVersion() == 1) {
                isPlaying = true;
                GiftProfile giftProfile = GiftCache.getProp(giftData.getProductId());
                // The config default of 1 means SVGA is used unless the config sets another value.
                boolean isUseSvgaAnim = ConfigKey.getInt(ConfigKey.ROOM_IS_USE_SVGA_ANIM, 1) == 1;
                if (giftProfile != null && giftProfile.isAvailable() && isUseSvgaAnim) {
                    playSvgaGift(giftData);
                } else {
                    showGiftAnimation(giftData);
                }
            } else if (giftData.getVersion() == 2 || giftData.getVersion() == 3) {
                isPlaying = true;
                playStaticGift(giftData);
            } else {
                GiftNotifyData data = RoomUIManager.pollGift();
                // The magic type is stored only when the removed item is the same object that was
                // peeked.
                if (data != null && data == giftData && data.getMagicType() > 0) {
                    ChatRoomManager.putValue(data.getReceiverId(), data.getMagicType());
                }
                getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
                getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshGifts();
                playNextGift();
            }

        } else {
            GiftNotifyData data = RoomUIManager.pollGift();
            if (data != null && data == giftData) {
                if (data.getMagicType() > 0) {
                    ChatRoomManager.putValue(data.getReceiverId(), data.getMagicType());
                }
            }
            getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
            getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshGifts();
            playNextGift();
        }
    }

    /**
     * On finish the head is polled only if it is still this same gift object, so a different head
     * is never removed. Before inflation, isPlaying is reset and 40120077 is sent, so playNextGift
     * runs again with the layer ready.
     */
    private void playSvgaGift(GiftNotifyData giftData) {
        if (getContainer().checkViewStub(R.id.stub_chat_room_gift_anim_layer)) {
            giftAnimLayer.playSvgaGift(giftData, new NoOpSvgaListener() {
                @Override
                public void onFinished() {
                    super.onFinished();
                    hideGiftAnimLayer();

                    GiftNotifyData curData = RoomUIManager.peekGift();
                    if (curData != null && curData == giftData) {
                        RoomUIManager.pollGift();

                        if (curData.getMagicType() > 0) {
                            ChatRoomManager.putValue(curData.getReceiverId(), curData.getMagicType());
                        }
                    }
                    getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
                    getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshGifts();
                    playNextGift();
                }
            });
        } else {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            isPlaying = false;
            MessageProxy.sendEmptyMessage(40120077);
        }
    }

    /**
     * Follows the same finish and inflation flow as playSvgaGift, but calls playSvgaGiftAlt for
     * version 2 and 3 gifts.
     */
    private void playStaticGift(GiftNotifyData giftData) {
        if (getContainer().checkViewStub(R.id.stub_chat_room_gift_anim_layer)) {
            giftAnimLayer.playSvgaGiftAlt(giftData, new NoOpSvgaListener() {
                @Override
                public void onFinished() {
                    super.onFinished();
                    hideGiftAnimLayer();

                    GiftNotifyData curData = RoomUIManager.peekGift();
                    if (curData != null && curData == giftData) {
                        RoomUIManager.pollGift();

                        if (curData.getMagicType() > 0) {
                            ChatRoomManager.putValue(curData.getReceiverId(), curData.getMagicType());
                        }
                    }
                    getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
                    getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshGifts();
                    playNextGift();
                }
            });
        } else {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            isPlaying = false;
            MessageProxy.sendEmptyMessage(40120077);
        }
    }

    /**
     * Null data is ignored. RoomSvgaPlayer reports back through onLoaded or onFailed on this
     * presenter.
     */
    private void playBeckonSvga(GiftNotifyData msg) {
        if (msg == null) {
            return;
        }
        beckonPetSvgaView.setLoops(1);
        RoomSvgaPlayer.playPetSvga(msg, this);
    }

    /**
     * Fallback when the gift profile is missing or unavailable, or SVGA is turned off in config.
     * Either point may be null when a member is absent or their seat is empty.
     */
    private void showGiftAnimation(GiftNotifyData giftData) {
        if (getContainer().checkViewStub(R.id.stub_chat_room_gift_anim_layer)) {
            giftAnimLayer.setVisibility(View.VISIBLE);

            Point fromPoint = toLocalPoint(getSeatPoint(giftData.getGiverId()));
            Point toPoint = toLocalPoint(getSeatPoint(giftData.getReceiverId()));

            // playGiftAnimation is used only when both members are present and the product id is
            // neither -199 nor -200; otherwise playGiftByModel gets the same points.
            if (ChatRoomManager.isMemberPresent(giftData.getGiverId()) && ChatRoomManager.isMemberPresent(giftData.getReceiverId())
                    && giftData.getProductId() != -199
                    && giftData.getProductId() != -200) {
                giftAnimLayer.playGiftAnimation(giftData, fromPoint, toPoint);
            } else {
                giftAnimLayer.playGiftByModel(giftData, fromPoint, toPoint);
            }
        } else {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            isPlaying = false;
            MessageProxy.sendEmptyMessage(40120077);
        }
    }

    /**
     * The queue moves on only when data is non-null; a null result still hides the layer and
     * refreshes the seats.
     */
    @Override
    public void onAnimationFinished(boolean interrupted, GiftNotifyData data) {
        hideGiftAnimLayer();

        GiftNotifyData curData = RoomUIManager.peekGift();
        if (curData != null && curData == data) {
            RoomUIManager.pollGift();

            if (curData.getMagicType() > 0) {
                ChatRoomManager.putValue(curData.getReceiverId(), curData.getMagicType());
            }
        }
        getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
        getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshGifts();
        if (data != null) {
            // 接着播放下一个礼物
            playNextGift();
        }
    }

    /**
     * Must run before playNextGift in each finish path, because a set isPlaying makes that call
     * return early.
     */
    private void hideGiftAnimLayer() {
        giftAnimLayer.setVisibility(View.INVISIBLE);
        isPlaying = false;
    }

    /**
     * Returns the screen point that centres giftImageView over the giver's or receiver's seat: the
     * owner's seat for the room owner, the audience seat for anyone else. Example: a seat at x 100
     * and 120 wide with a 40-wide gift image gives x = 100 + (120 - 40) / 2 = 140. Null is
     * returned when the member is absent, the seat view is missing or the seat is empty.
     */
    private Point getSeatPoint(int guestId) {
        if (!ChatRoomManager.isMemberPresent(guestId)) {
            return null;
        }
        if (guestId == ChatRoomManager.getRoomInfo().getOwnerId()) {
            if (getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView() != null) {
                AccompanySeatView seatView = getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().getOwnerSeatView();
                if (!seatView.isEmptySeat()) {
                    Point pos = ViewHelper.getLocationOnScreen(seatView);
                    return new Point(pos.x + (seatView.getWidth() - giftImageView.getWidth()) / 2,
                            pos.y + (seatView.getHeight() - giftImageView.getHeight()) / 2);
                }
            }
        } else {
            if (getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView() != null) {
                AccompanySeatView seatView = getPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().getAudienceSeatView();
                if (!seatView.isEmptySeat()) {
                    Point pos = ViewHelper.getLocationOnScreen(seatView);
                    return new Point(pos.x + (seatView.getWidth() - giftImageView.getWidth()) / 2,
                            pos.y + (seatView.getHeight() - giftImageView.getHeight()) / 2);
                }
            }
        }
        return null;
    }

    /**
     * When the banner cannot be shown, RoomTaskQueue.pop() discards the pending task so later ones
     * are not held up.
     */
    private void showReceiveGift() {
        AccompanyRoomFrameworkUI framework = (AccompanyRoomFrameworkUI) getContainer().getActivity();
        if (framework == null) {
            return;
        }
        if (framework.getCurrentPageIndex() == 1 && getContainer().getUserVisibleHint() && !VideoManager.isPendingFlag()) {
            if (getContainer().checkViewStub(R.id.stub_all_room_receive_gift_anim)) {
                receiveGiftView.showNextGift();
            } else {
                getContainer().inflateViewStub(R.id.stub_all_room_receive_gift_anim);
                // The playing flag is cleared before 40120312 is re-sent, so the retry finds the
                // inflated view idle.
                receiveGiftView.setPlayingAnim(false);
                MessageProxy.sendEmptyMessage(40120312);
            }
        } else {
            RoomTaskQueue.pop();
        }
    }

    /**
     * Converts a screen point into coordinates relative to giftImageView; a source of (140, 300)
     * with the image at (20, 50) gives (120, 250). Null input passes through as null.
     */
    private Point toLocalPoint(Point src) {
        if (src == null) {
            return null;
        }
        Point pos = ViewHelper.getLocationOnScreen(giftImageView);
        return new Point(src.x - pos.x, src.y - pos.y);
    }

    /**
     * Does nothing when the fly view was not found in the layout.
     */
    private void startFlyAnimation() {
        if (flyView != null) {
            loadFlyDrawables();
            flyView.emitTopParticles(3000, 0.8f, 1.2f);
        }
    }

    /**
     * Each of the four heart icons is added twice, so flyView receives eight drawables in total.
     */
    private void loadFlyDrawables() {
        if (flyView != null && !drawablesLoaded) {
            drawablesLoaded = true;
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_1));
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_2));
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_3));
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_4));
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_1));
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_2));
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_3));
            flyView.addDrawable(getContainer().getResources().getDrawable(R.drawable.icon_accompany_h_anim_4));
        }
    }

    /**
     * A failed beckon load leaves the beckon view unchanged.
     */
    @Override
    public void onFailed() {

    }

    @Override
    public void onLoaded(SVGADrawable drawable) {
        // Posted through getHandler() so the view is updated from the handler's queue rather than
        // inside the loader callback.
        getHandler().post(() -> showBeckonPet(drawable));
    }

    /**
     * The view is made visible before the drawable is set and b() is called on it.
     */
    private void showBeckonPet(SVGADrawable drawable) {
        beckonPetSvgaView.setVisibility(View.VISIBLE);
        beckonPetSvgaView.setImageDrawable(drawable);
        beckonPetSvgaView.b();
    }
}
