/*
 * Declares the typed view handles and presenter variables for the ui_chat_room layout, along with
 * the static entry points that create them. A concrete subclass locates the views and passes them,
 * in the exact parameter order, to the protected constructor. The constructor stores each one in a
 * public final field and registers the embedded header binding as its child. Three presenters are
 * held in @Bindable fields: the setters are left abstract, while the getters just return the
 * stored field. Every inflate and bind overload ends in DataBindingUtil with
 * R.layout.ui_chat_room, filling in the default binding component when none is given.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.widget.RedPacketView;
import chatroom.core.presenters.MusicShareSubPresenter;
import chatroom.core.presenters.RoomSeatSubPresenter;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.widget.ChatRoomScrawlToolBar;
import chatroom.core.widget.DanmakuInputBox;
import chatroom.core.widget.DynamicMessageView;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.MagicFingerView;
import chatroom.core.widget.RoomMessageView;
import chatroom.core.widget.ScrawlDotsView;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.opensource.svgaplayer.SVGAImageView;

import common.svga.YWSVGAView;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;
import common.widget.danmaku.DanmakuView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

/**
 * Holding the views as public final fields lets callers read them directly after inflation, and
 * none of them can be replaced once the binding is constructed.
 */
public abstract class UiChatRoomBinding extends ViewDataBinding {

    public final RelativeLayout chatRoomAvatarLayout;

    public final View chatRoomBackground;

    public final RelativeLayout chatRoomContent;

    public final DynamicMessageView chatRoomDynamicMsg;

    /**
     * Unlike the other fields, this is a binding for an embedded header layout rather than a view,
     * which is why the constructor registers it as a contained binding.
     */
    public final ViewNormalRoomHeaderLayoutBinding chatRoomHeader;

    public final ImageView chatRoomLikeRank;

    public final DaodaoLikeView chatRoomLikeView;

    public final MagicFingerView chatRoomMagicFingerView;

    public final RelativeLayout chatRoomMainMusicAndRecordIcon;

    public final RoomMessageView chatRoomMessageView;

    public final YWSVGAView chatRoomMonutsSvga;

    public final View chatRoomMoviePlayTimeControl;

    public final View chatRoomMusicPlayMinLayout;

    public final ImageView chatRoomOperationActive;

    public final OrnamentAvatarView chatRoomOwnerAvatar;

    public final ImageButton chatRoomOwnerForbid;

    public final RecyclingImageView chatRoomOwnerGift;

    public final ImageView chatRoomOwnerLiveVideo;

    public final ImageView chatRoomOwnerMagicAnimation;

    public final TextView chatRoomOwnerName;

    public final RelativeLayout chatRoomOwnerNameLayout;

    public final ImageView chatRoomOwnerOffline;

    public final ImageButton chatRoomOwnerSolo;

    public final RippleView chatRoomOwnerVoiceAnimView;

    public final TextView chatRoomOwnerVote;

    public final SVGAImageView chatRoomPlayBeckonPetSvga;

    public final LinearLayout chatRoomRankLayout;

    public final View chatRoomRecordingTimeControl;

    public final RedPacketView chatRoomRedPacket;

    public final RelativeInputSmoothSwitchRoot chatRoomRootLayout;

    public final ScrawlDotsView chatRoomScrawlDots;

    public final ChatRoomScrawlToolBar chatRoomScrawlToolBar;

    public final SeatViewLinearLayout chatRoomSeatLayout;

    public final View chatRoomShrinkAvatarLayout;

    public final TextView chatRoomTopicLabel;

    public final TextView chatRoomTopicText;

    public final View chatRoomViewFlag;

    public final ImageView chatRoomWealthRank;

    public final DanmakuInputBox danmakuInputBox;

    public final DanmakuView danmakuView;

    public final LinearLayout danmakuViewRoot;

    public final TextView daodaoSpreadCommandTips;

    public final TextView daodaoSpreadCommandTipsA;

    public final View daodaoSpreadCommandTipsDiv;

    public final RelativeLayout daodaoSpreadCommandTipsLayout;

    public final LinearLayout layoutTopic;

    public final FrameLayout petRoomLayout;

    public final GiftMessageBulletinAnimGroupLayout roomMagicFingerLayout;

    /**
     * Each ViewStubProxy wraps a stub that inflates on demand, and its binding is null until that
     * happens. The accompany-room binding checks for that null before executing a stub's binding.
     */
    public final ViewStubProxy stubAllRoomReceiveGiftAnim;

    public final ViewStubProxy stubChatRoomExpressionOperation;

    public final ViewStubProxy stubChatRoomGiftAnimLayer;

    public final ViewStubProxy stubChatRoomNoteInfoLayout;

    public final ViewStubProxy stubChatRoomOwnerActionView;

    public final ViewStubProxy stubChatRoomOwnerDice;

    public final ViewStubProxy stubChatRoomWarning;

    /**
     * Protected storage for the title presenter. getRoomTitle returns it unchanged, so it stays
     * null until a subclass setter assigns it.
     */
    @Bindable
    protected RoomTitleSubPresenter mRoomTitle;

    /**
     * Same pattern for the seat presenter, which getRoomAvatar reads back.
     */
    @Bindable
    protected RoomSeatSubPresenter mRoomAvatar;

    /**
     * Same pattern for the music-share presenter, which getMusicShare reads back.
     */
    @Bindable
    protected MusicShareSubPresenter mMusicShare;

    /**
     * Parameter order is the contract with subclasses, which pass values positionally. Inserting
     * or reordering a parameter shifts every argument after it. Where types coincide, as with the
     * several View, ImageView and ViewStubProxy parameters, such a change would still compile but
     * bind the wrong view to a field.
     */
    protected UiChatRoomBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout chatRoomAvatarLayout
        , View chatRoomBackground
        , RelativeLayout chatRoomContent
        , DynamicMessageView chatRoomDynamicMsg
        , ViewNormalRoomHeaderLayoutBinding chatRoomHeader
        , ImageView chatRoomLikeRank
        , DaodaoLikeView chatRoomLikeView
        , MagicFingerView chatRoomMagicFingerView
        , RelativeLayout chatRoomMainMusicAndRecordIcon
        , RoomMessageView chatRoomMessageView
        , YWSVGAView chatRoomMonutsSvga
        , View chatRoomMoviePlayTimeControl
        , View chatRoomMusicPlayMinLayout
        , ImageView chatRoomOperationActive
        , OrnamentAvatarView chatRoomOwnerAvatar
        , ImageButton chatRoomOwnerForbid
        , RecyclingImageView chatRoomOwnerGift
        , ImageView chatRoomOwnerLiveVideo
        , ImageView chatRoomOwnerMagicAnimation
        , TextView chatRoomOwnerName
        , RelativeLayout chatRoomOwnerNameLayout
        , ImageView chatRoomOwnerOffline
        , ImageButton chatRoomOwnerSolo
        , RippleView chatRoomOwnerVoiceAnimView
        , TextView chatRoomOwnerVote
        , SVGAImageView chatRoomPlayBeckonPetSvga
        , LinearLayout chatRoomRankLayout
        , View chatRoomRecordingTimeControl
        , RedPacketView chatRoomRedPacket
        , RelativeInputSmoothSwitchRoot chatRoomRootLayout
        , ScrawlDotsView chatRoomScrawlDots
        , ChatRoomScrawlToolBar chatRoomScrawlToolBar
        , SeatViewLinearLayout chatRoomSeatLayout
        , View chatRoomShrinkAvatarLayout
        , TextView chatRoomTopicLabel
        , TextView chatRoomTopicText
        , View chatRoomViewFlag
        , ImageView chatRoomWealthRank
        , DanmakuInputBox danmakuInputBox
        , DanmakuView danmakuView
        , LinearLayout danmakuViewRoot
        , TextView daodaoSpreadCommandTips
        , TextView daodaoSpreadCommandTipsA
        , View daodaoSpreadCommandTipsDiv
        , RelativeLayout daodaoSpreadCommandTipsLayout
        , LinearLayout layoutTopic
        , FrameLayout petRoomLayout
        , GiftMessageBulletinAnimGroupLayout roomMagicFingerLayout
        , ViewStubProxy stubAllRoomReceiveGiftAnim
        , ViewStubProxy stubChatRoomExpressionOperation
        , ViewStubProxy stubChatRoomGiftAnimLayer
        , ViewStubProxy stubChatRoomNoteInfoLayout
        , ViewStubProxy stubChatRoomOwnerActionView
        , ViewStubProxy stubChatRoomOwnerDice
        , ViewStubProxy stubChatRoomWarning
        ) {
        // The root view and the local field count go to the library base class before any field is
        // assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.chatRoomAvatarLayout = chatRoomAvatarLayout;
        this.chatRoomBackground = chatRoomBackground;
        this.chatRoomContent = chatRoomContent;
        this.chatRoomDynamicMsg = chatRoomDynamicMsg;
        this.chatRoomHeader = chatRoomHeader;
        // Records this binding as the header binding's container, which ties the two together for
        // rebinding.
        setContainedBinding(this.chatRoomHeader);
        this.chatRoomLikeRank = chatRoomLikeRank;
        this.chatRoomLikeView = chatRoomLikeView;
        this.chatRoomMagicFingerView = chatRoomMagicFingerView;
        this.chatRoomMainMusicAndRecordIcon = chatRoomMainMusicAndRecordIcon;
        this.chatRoomMessageView = chatRoomMessageView;
        this.chatRoomMonutsSvga = chatRoomMonutsSvga;
        this.chatRoomMoviePlayTimeControl = chatRoomMoviePlayTimeControl;
        this.chatRoomMusicPlayMinLayout = chatRoomMusicPlayMinLayout;
        this.chatRoomOperationActive = chatRoomOperationActive;
        this.chatRoomOwnerAvatar = chatRoomOwnerAvatar;
        this.chatRoomOwnerForbid = chatRoomOwnerForbid;
        this.chatRoomOwnerGift = chatRoomOwnerGift;
        this.chatRoomOwnerLiveVideo = chatRoomOwnerLiveVideo;
        this.chatRoomOwnerMagicAnimation = chatRoomOwnerMagicAnimation;
        this.chatRoomOwnerName = chatRoomOwnerName;
        this.chatRoomOwnerNameLayout = chatRoomOwnerNameLayout;
        this.chatRoomOwnerOffline = chatRoomOwnerOffline;
        this.chatRoomOwnerSolo = chatRoomOwnerSolo;
        this.chatRoomOwnerVoiceAnimView = chatRoomOwnerVoiceAnimView;
        this.chatRoomOwnerVote = chatRoomOwnerVote;
        this.chatRoomPlayBeckonPetSvga = chatRoomPlayBeckonPetSvga;
        this.chatRoomRankLayout = chatRoomRankLayout;
        this.chatRoomRecordingTimeControl = chatRoomRecordingTimeControl;
        this.chatRoomRedPacket = chatRoomRedPacket;
        this.chatRoomRootLayout = chatRoomRootLayout;
        this.chatRoomScrawlDots = chatRoomScrawlDots;
        this.chatRoomScrawlToolBar = chatRoomScrawlToolBar;
        this.chatRoomSeatLayout = chatRoomSeatLayout;
        this.chatRoomShrinkAvatarLayout = chatRoomShrinkAvatarLayout;
        this.chatRoomTopicLabel = chatRoomTopicLabel;
        this.chatRoomTopicText = chatRoomTopicText;
        this.chatRoomViewFlag = chatRoomViewFlag;
        this.chatRoomWealthRank = chatRoomWealthRank;
        this.danmakuInputBox = danmakuInputBox;
        this.danmakuView = danmakuView;
        this.danmakuViewRoot = danmakuViewRoot;
        this.daodaoSpreadCommandTips = daodaoSpreadCommandTips;
        this.daodaoSpreadCommandTipsA = daodaoSpreadCommandTipsA;
        this.daodaoSpreadCommandTipsDiv = daodaoSpreadCommandTipsDiv;
        this.daodaoSpreadCommandTipsLayout = daodaoSpreadCommandTipsLayout;
        this.layoutTopic = layoutTopic;
        this.petRoomLayout = petRoomLayout;
        this.roomMagicFingerLayout = roomMagicFingerLayout;
        this.stubAllRoomReceiveGiftAnim = stubAllRoomReceiveGiftAnim;
        this.stubChatRoomExpressionOperation = stubChatRoomExpressionOperation;
        this.stubChatRoomGiftAnimLayer = stubChatRoomGiftAnimLayer;
        this.stubChatRoomNoteInfoLayout = stubChatRoomNoteInfoLayout;
        this.stubChatRoomOwnerActionView = stubChatRoomOwnerActionView;
        this.stubChatRoomOwnerDice = stubChatRoomOwnerDice;
        this.stubChatRoomWarning = stubChatRoomWarning;
    }

    /**
     * Left to the subclass. Because getRoomTitle reads only mRoomTitle, an implementation must
     * assign that field for the getter to reflect the new presenter.
     */
    public abstract void setRoomTitle(RoomTitleSubPresenter roomTitle);
    public RoomTitleSubPresenter getRoomTitle() {
        return mRoomTitle;
    }

    /**
     * Same contract as setRoomTitle, for mRoomAvatar and getRoomAvatar.
     */
    public abstract void setRoomAvatar(RoomSeatSubPresenter roomAvatar);
    public RoomSeatSubPresenter getRoomAvatar() {
        return mRoomAvatar;
    }

    /**
     * Same contract as setRoomTitle, for mMusicShare and getMusicShare.
     */
    public abstract void setMusicShare(MusicShareSubPresenter musicShare);
    public MusicShareSubPresenter getMusicShare() {
        return mMusicShare;
    }

    /**
     * Uses the library's default binding component. attachToRoot behaves as it does in
     * LayoutInflater, with root also supplying layout parameters.
     */
    public static UiChatRoomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates ui_chat_room and returns its binding; the explicit type argument fixes the return
     * type, so no cast is needed here.
     */
    public static UiChatRoomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<UiChatRoomBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.ui_chat_room, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent, leaving the hierarchy detached.
     */
    public static UiChatRoomBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * A null root with attachToRoot false returns an unattached hierarchy whose root has no parent
     * layout parameters applied.
     */
    public static UiChatRoomBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<UiChatRoomBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.ui_chat_room, null, false, bindingComponent);
    }
    /**
     * Attaches a binding to a view already inflated from ui_chat_room, using the default
     * component.
     */
    public static UiChatRoomBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The inherited bind resolves the binding for this layout id, and the result is cast to this
     * type, so the view must come from ui_chat_room.
     */
    public static UiChatRoomBinding bind(View view, DataBindingComponent bindingComponent) {
        return (UiChatRoomBinding)bind(bindingComponent, view, cn.velmeria.pengpeng.R.layout.ui_chat_room);
    }
}
