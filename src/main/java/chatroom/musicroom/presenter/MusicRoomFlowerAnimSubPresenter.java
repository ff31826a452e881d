/*
 * Runs the music room's gift visuals: queued gift animations played one at a time over the seats,
 * falling flowers, spread-gift result or grab screens, an all-room receive animation and a pet
 * SVGA. collectMessages routes six message ids to their handlers. Queued gifts are read with
 * RoomUIManager.peekGift and removed with pollGift only once they are played or skipped. The
 * animating flag stops playNextGift from starting a second animation until hideGiftLayer clears
 * it, and each finish path calls playNextGift again to chain the next gift. The gift layer and the
 * all-room view sit in ViewStubs inflated on first use; the request is then re-posted as a message
 * so playing is retried.
 */
package chatroom.musicroom.presenter;

import android.graphics.Point;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomSvgaPlayer;
import chatroom.core.manager.RoomTaskQueue;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.widget.AllRoomReceiveGiftView;
import chatroom.core.widget.RoomGiftAnimLayer;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.musicroom.MusicRoomFrameworkUI;
import chatroom.musicroom.MusicRoomUI;
import chatroom.seatview.widget.SeatMusicView;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import common.config2.ConfigKey;
import common.svga.NoOpSvgaListener;
import common.svga.SvgaManager;
import common.ui.SubPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;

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
 * Module: 音乐房间的 花朵动画管理presenter
 */

public class MusicRoomFlowerAnimSubPresenter extends SubPresenter<MusicRoomUI> implements RoomGiftAnimLayer.RoomGiftAnimationListener, SvgaManager.SvgaAnimationCallback {


    /**
     * Drops flowers into the container's root view for message 40120203.
     */
    private FallingGiftAnimator flowerAnimator = new FallingGiftAnimator();
    /**
     * Null until the gift-animation stub is inflated in onInflate.
     */
    private RoomGiftAnimLayer giftAnimLayer;
    /**
     * Used both to size the centring offset in getSeatPoint and as the origin in toLayerPoint.
     */
    private RecyclingImageView giftImageView;
    /**
     * True from the start of a version 1, 2 or 3 gift until hideGiftLayer runs, or until a stub
     * inflation resets it.
     */
    private boolean animating;
    /**
     * Null until the all-room stub is inflated.
     */
    private AllRoomReceiveGiftView receiveGiftView;
    private SVGAImageView beckonPetView;

    public MusicRoomFlowerAnimSubPresenter(MusicRoomUI container) {
        super(container);
        // Found eagerly, unlike the stub views, so playSvgaAnim can use it at once.
        beckonPetView = findView(R.id.chat_room_play_beckon_pet_svga);
    }


    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder
                .add(40120077, message -> handleGiftQueueMsg(message))
                .add(40320019, message -> handleGiftMsg(message))
                .add(40120203, message -> onFlowerAnimMsg(message))
                .add(40150011, message -> handleSpreadGiftMsg(message))
                .add(40120312, message -> handleAllRoomMsg(message))
                .add(40120238, message -> handleGiftAnimEndMsg(message))
                .getMessages();
    }

    private void handleGiftQueueMsg(Message message) {
        playNextGift();
    }

    private void handleGiftMsg(Message message) {
        playSvgaAnim((GiftNotifyData) message.obj);
    }


    private void onFlowerAnimMsg(Message message) {
        // Falling flowers play only on page index 1 while the fragment is user-visible; otherwise
        // the message is dropped.
        if (((MusicRoomFrameworkUI) getContainer().getActivity()).getCurrentPage() != 1 || !getContainer().getUserVisibleHint()) {
            return;
        }
        GiftSpreadData spreadData = (GiftSpreadData) message.obj;
        if (spreadData != null) {
            // Assumes the container's root view is a RelativeLayout.
            flowerAnimator.startDrop(spreadData, (RelativeLayout) getContainer().getView());
        }
    }

    private void handleSpreadGiftMsg(Message message) {
        GrabGiftEntity giftEntity = (GrabGiftEntity) message.obj;

        // 这里做判断只有是当前界面显示的是语音房,才弹出此界面
        if (message.arg1 == 0 && giftEntity.getFlag() == 1 && DaodaoMessageManager.isTargetUser(giftEntity.getStartTime())
                && AppUtils.getCurrentActivity() instanceof MusicRoomFrameworkUI
                && ((MusicRoomFrameworkUI) getContainer().getActivity()).getCurrentPage() == 1 && getContainer().getUserVisibleHint()) {
            // A non-empty grab record opens the result screen; an empty one opens the grab dialog
            // with the gift's current state.
            if (!giftEntity.getGrabRecord().getRecordList().isEmpty()) {
                SpreadGiftResultUI.openResult(getContainer().getActivity(), giftEntity.getSpreadUserId(), giftEntity.getStartTime(),
                        giftEntity.getPostscript());

            } else {
                ReadyGrabFlowerDialog.show(getContainer().getActivity(), giftEntity.getSpreadUserId(), giftEntity.getStartTime(),
                        giftEntity.getPostscript(), giftEntity.getCurState(), giftEntity.getFlag());
            }
        }
    }

    private void handleAllRoomMsg(Message message) {
        showAllRoomReceiveAnim();
    }

    private void handleGiftAnimEndMsg(Message message) {
        // arg1 values 0 and 2 only refresh the seats; 1 and any other value advance the gift
        // queue.
        switch (message.arg1) {
            case 0:
                getContainer().getSubPresenter(MusicRoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatViews();
                break;
            case 1:
                playNextGift();
                break;
            case 2:
                getContainer().getSubPresenter(MusicRoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatViews();
                break;
            default:
                playNextGift();
                break;
        }
    }

    @Override
    protected void onInflate(ViewStub stub, View inflated) {
        // Registering this class as the layer's listener is what routes the layer's finish events
        // to onAnimationFinished.
        switch (stub.getId()) {
            case R.id.stub_chat_room_gift_anim_layer:
                ChatRoomManager.logRoom("加载Stub:送礼物动画层");
                giftAnimLayer = inflated.findViewById(R.id.chat_room_gift_anim_layer);
                giftImageView = giftAnimLayer.getGiftImageView();
                giftAnimLayer.setOnRoomGiftAnimationListener(this);
                break;
            case R.id.stub_all_room_receive_gift_anim:
                receiveGiftView = findView(R.id.all_room_receive_gift_anim_layer);
                break;
        }
    }

    private void playNextGift() {
        if (animating) {
            return;
        }
        // Only peeked, so the gift stays at the head of the queue while it plays.
        final GiftNotifyData giftNotifyData = RoomUIManager.peekGift();

        if (giftNotifyData == null) {
            return;
        }

        MusicRoomFrameworkUI roomFrameworkUI = (MusicRoomFrameworkUI) getContainer().getActivity();
        if (roomFrameworkUI == null) {
            return;
        }

        int index = roomFrameworkUI.getCurrentPage();

        // When the page is not shown (page index not 1, view not visible, fragment not
        // user-visible) or VideoManager's pending flag is set, the head gift is removed without
        // playing. The recursive call repeats this, one level per gift, until the queue is empty.
        if (index != 1 || getContainer().getView().getVisibility() != View.VISIBLE
                || !getContainer().getUserVisibleHint() || VideoManager.isPendingFlag()) {
            GiftNotifyData data = RoomUIManager.pollGift();
            if (data != null && data == giftNotifyData) {
                if (data.getMagicType() > 0) {
                    // Records receiver id and magic type for gifts whose magic type is above zero;
                    // every finish path does the same.
                    ChatRoomManager.putValue(data.getReceiverId(), data.getMagicType());
                }
            }

            getContainer().getSubPresenter(MusicRoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatViews();
            playNextGift();
            return;
        }

        // Versions other than 1, 2 or 3 are removed from the queue without playing, and the next
        // gift is tried.
        if (giftNotifyData.getVersion() == 1) {
            // 礼物的版本号为 1
            animating = true;
            GiftProfile profile = GiftCache.getProp(giftNotifyData.getProductId());
            // The config value defaults to 1 when unset, so SVGA is on unless the config sets
            // another value.
            int isUseSvga = ConfigKey.getInt(ConfigKey.ROOM_IS_USE_SVGA_ANIM, 1);
            boolean isSvgaAnimOpen = isUseSvga == 1;
            // SVGA is used only when the gift profile is cached and available and the config
            // allows it; otherwise the gift flies between seats on the layer.
            if (profile != null && profile.isAvailable() && isSvgaAnimOpen) {
                playGiftAnim(giftNotifyData);
            } else {
                playLayerGift(giftNotifyData);
            }

        } else if (giftNotifyData.getVersion() == 2 || giftNotifyData.getVersion() == 3) {
            animating = true;
            playGiftAnimAlt(giftNotifyData);
        } else {
            RoomUIManager.pollGift();
            playNextGift();
        }

    }

    private void playGiftAnim(final GiftNotifyData giftNotifyData) {
        // On first use the stub is inflated and animating is reset. Message 40120077 then returns
        // through handleGiftQueueMsg to playNextGift, and the gift is still at the head because it
        // was only peeked.
        if (!getContainer().checkViewStub(R.id.stub_chat_room_gift_anim_layer)) {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            animating = false;//如果必须初始化Stub才可以播放动画，则这里需要重置状态
            MessageProxy.sendEmptyMessage(40120077);//必须延后再次播放动画，否则animating始终为真
            return;
        }

        // The gift is polled only if it is still at the head, compared by identity, so a gift
        // already removed elsewhere is not removed twice.
        giftAnimLayer.playSvgaGift(giftNotifyData, new NoOpSvgaListener() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideGiftLayer();
                GiftNotifyData data = RoomUIManager.peekGift();
                if (data != null) {
                    if (data == giftNotifyData) {
                        RoomUIManager.pollGift();
                        if (data.getMagicType() > 0) {
                            ChatRoomManager.putValue(data.getReceiverId(), data.getMagicType());
                        }
                    }
                }

                getContainer().getSubPresenter(MusicRoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatViews();
                playNextGift();
            }
        });
    }

    /**
     * Runs outside the gift queue and the animating flag; RoomSvgaPlayer reports back through
     * onLoaded or onFailed on this class.
     */
    private void playSvgaAnim(GiftNotifyData notifyData) {
        if (notifyData == null) {
            return;
        }
        beckonPetView.setLoops(1);
        RoomSvgaPlayer.playPetSvga(notifyData, this);
    }


    /**
     * Used for gift versions 2 and 3, with the same stub handling and finish steps as
     * playGiftAnim.
     */
    private void playGiftAnimAlt(final GiftNotifyData giftNotifyData) {
        if (!getContainer().checkViewStub(R.id.stub_chat_room_gift_anim_layer)) {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            animating = false;//如果必须初始化Stub才可以播放动画，则这里需要重置状态
            MessageProxy.sendEmptyMessage(40120077);//必须延后再次播放动画，否则animating始终为真
            return;
        }

        giftAnimLayer.playSvgaGiftAlt(giftNotifyData, new NoOpSvgaListener() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideGiftLayer();
                GiftNotifyData data = RoomUIManager.peekGift();
                if (data != null) {
                    if (data == giftNotifyData) {
                        RoomUIManager.pollGift();
                        if (data.getMagicType() > 0) {
                            ChatRoomManager.putValue(data.getReceiverId(), data.getMagicType());
                        }
                    }
                }

                getContainer().getSubPresenter(MusicRoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatViews();
                playNextGift();
            }
        });
    }

    private void playLayerGift(final GiftNotifyData giftNotifyData) {
        if (!getContainer().checkViewStub(R.id.stub_chat_room_gift_anim_layer)) {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            animating = false;//如果必须初始化Stub才可以播放动画，则这里需要重置状态
            MessageProxy.sendEmptyMessage(40120077);//必须延后再次播放动画，否则animating始终为真
            return;
        }

        giftAnimLayer.setVisibility(View.VISIBLE);
        // Either point is null when that user is absent or not on a seat.
        Point fromPoint = toLayerPoint(getSeatPoint(giftNotifyData.getGiverId()));
        Point toPoint = toLayerPoint(getSeatPoint(giftNotifyData.getReceiverId()));

        // The seat-to-seat animation is used only when both seat indexes are valid and the product
        // id is neither -199 nor -200. Otherwise playGiftByModel gets the same points, which may
        // be null.
        if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(giftNotifyData.getGiverId())
                && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(giftNotifyData.getReceiverId())
                && giftNotifyData.getProductId() != -199 && giftNotifyData.getProductId() != -200) {
            giftAnimLayer.playGiftAnimation(giftNotifyData, fromPoint, toPoint);
        } else {
            giftAnimLayer.playGiftByModel(giftNotifyData, fromPoint, toPoint);
        }
    }

    private void hideGiftLayer() {
        giftAnimLayer.setVisibility(View.INVISIBLE);
        animating = false;
    }

    /**
     * Returns the on-screen point at which the gift image would sit centred over the user's seat.
     * For example, a 120-wide seat at x 200 with a 60-wide image gives xPadding 30 and x 230.
     */
    private Point getSeatPoint(int uid) {

        if (!ChatRoomManager.isMemberPresent(uid)) {
            return null;
        }

        Integer index = ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(uid);

        // A missing index or one below 1 counts as not seated.
        if (index == null || index < 1) {
            return null;
        }

        SeatMusicView seatMusicView = (SeatMusicView) getPresenter(MusicRoomSeatSubPresenter.class).getSeatLayout().getSeatView(index);

        if (seatMusicView != null) {
            Point point = ViewHelper.getLocationOnScreen(seatMusicView);

            int xPadding = (seatMusicView.getWidth() - giftImageView.getWidth()) / 2;
            int yPadding = (seatMusicView.getHeight() - giftImageView.getHeight()) / 2;

            int x = point.x + xPadding;
            int y = point.y + yPadding;

            return new Point(x, y);
        }

        return null;
    }

    /**
     * Converts a screen point into the gift image's coordinates. For example, (230, 500) with the
     * image at (0, 100) on screen gives (230, 400).
     */
    private Point toLayerPoint(Point point) {
        if (point == null) {
            return null;
        }
        Point parentPoint = ViewHelper.getLocationOnScreen(giftImageView);
        return new Point(point.x - parentPoint.x, point.y - parentPoint.y);
    }


    @Override
    public void onAnimationFinished(boolean loadFailed, GiftNotifyData giftNotifyData) {
        hideGiftLayer();
        GiftNotifyData data = RoomUIManager.peekGift();
        if (data != null) {
            if (data == giftNotifyData) {
                RoomUIManager.pollGift();
                if (data.getMagicType() > 0) {
                    ChatRoomManager.putValue(data.getReceiverId(), data.getMagicType());
                }
            }
        }

        getContainer().getSubPresenter(MusicRoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatViews();
        // The queue advances only when the layer reports a gift; a null gift still hides the layer
        // and refreshes the seats.
        if (giftNotifyData != null) {
            playNextGift();
        }
    }


    private void showAllRoomReceiveAnim() {
        MusicRoomFrameworkUI roomFrameworkUI = (MusicRoomFrameworkUI) getContainer().getActivity();
        if (roomFrameworkUI == null) {
            return;
        }
        int index = roomFrameworkUI.getCurrentPage();
        // When the page is hidden, one task is popped from RoomTaskQueue without playing.
        if (index != 1 || !getContainer().getUserVisibleHint() || VideoManager.isPendingFlag()) {
            RoomTaskQueue.pop();
            return;
        }

        if (!getContainer().checkViewStub(R.id.stub_all_room_receive_gift_anim)) {
            getContainer().inflateViewStub(R.id.stub_all_room_receive_gift_anim);
            // Relies on onInflate having set receiveGiftView during inflateViewStub. It clears the
            // playing state and re-posts 40120312 to retry.
            receiveGiftView.setPlayingAnim(false);
            MessageProxy.sendEmptyMessage(40120312);
            return;
        }
        receiveGiftView.showNextGift();

    }

    @Override
    protected void release() {
        super.release();
        beckonPetView.d();
        // Nulling the view makes a later onLoaded do nothing, through its null check.
        beckonPetView = null;
    }

    @Override
    public void onLoaded(SVGADrawable drawable) {
        // A drawable that loads after release is ignored.
        if (beckonPetView != null) {
            beckonPetView.setVisibility(View.VISIBLE);
            beckonPetView.setImageDrawable(drawable);
            beckonPetView.b();
        }
    }

    @Override
    public void onFailed() {

    }
}
