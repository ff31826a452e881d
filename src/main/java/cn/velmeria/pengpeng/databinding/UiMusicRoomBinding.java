/*
 * Declares the shared view fields and factory methods for bindings of the ui_music_room layout.
 * Each public final field holds a view, the nested header binding, or a proxy for a stub that may
 * not be inflated yet. A concrete subclass hands these in once through the constructor, so callers
 * can reach views without searching the tree. The inflate and bind overloads delegate to
 * DataBindingUtil with R.layout.ui_music_room, and the runtime returns whichever concrete subclass
 * it maps to that layout. The room title presenter is the single bindable variable here, and its
 * setter is left to the subclass.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.widget.RedPacketView;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.widget.DanmakuInputBox;
import chatroom.core.widget.DynamicMessageView;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.PeriscopeLayout;
import chatroom.core.widget.RoomMessageView;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.musicroom.widget.ShadowImageView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import com.opensource.svgaplayer.SVGAImageView;

import common.svga.YWSVGAView;
import common.widget.danmaku.DanmakuView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

/**
 * The class is abstract because setRoomTitle, and the binding work that ViewDataBinding requires,
 * are supplied by a generated subclass for each layout variant. Callers obtain instances through
 * the static inflate and bind methods.
 */
public abstract class UiMusicRoomBinding extends ViewDataBinding {
    public final DynamicMessageView chatRoomDynamicMsg;
    public final ImageView chatRoomLikeRank;
    public final DaodaoLikeView chatRoomLikeView;
    public final RoomMessageView chatRoomMessageView;
    public final YWSVGAView chatRoomMonutsSvga;
    public final ImageView chatRoomOperationActive;
    public final SVGAImageView chatRoomPlayBeckonPetSvga;
    public final LinearLayout chatRoomRankLayout;
    public final RedPacketView chatRoomRedPacket;
    public final ImageView chatRoomWealthRank;
    public final DanmakuInputBox danmakuInputBox;
    public final DanmakuView danmakuView;
    public final LinearLayout danmakuViewRoot;
    public final TextView daodaoSpreadCommandTips;
    public final TextView daodaoSpreadCommandTipsA;
    /**
     * Typed as a plain View, so callers can only change generic properties such as visibility
     * without casting.
     */
    public final View daodaoSpreadCommandTipsDiv;
    public final RelativeLayout daodaoSpreadCommandTipsLayout;
    public final RelativeInputSmoothSwitchRoot msuicRoomRootLayout;
    public final LinearLayout musicRoomContentLayout;
    public final ImageView musicRoomEmptyImg;
    public final RecyclingImageView musicRoomGroundGlassImg;
    /**
     * Holds a binding rather than a view. Once the constructor registers it as contained, its
     * bindings run as part of this binding.
     */
    public final ViewMusicHeaderBinding musicRoomHeader;
    public final LinearLayout musicRoomLayoutTopic;
    public final TextView musicRoomMusicName;
    public final SeatViewLinearLayout musicRoomSeatLayout;
    public final RecyclingImageView musicRoomShareAvatar;
    public final RelativeLayout musicRoomShareLayout;
    public final TextView musicRoomShareUserName;
    public final LinearLayout musicRoomShareUserNameLayout;
    public final TextView musicRoomShareUserNameTip;
    public final TextView musicRoomTopic;
    public final TextView musicRoomTopicLabel;
    public final GiftMessageBulletinAnimGroupLayout myBulletin;
    public final PeriscopeLayout periscopeLayout;
    public final FrameLayout petRoomLayout;
    public final GiftMessageBulletinAnimGroupLayout publicBulletin;
    public final ShadowImageView shadowImage;
    /**
     * getBinding on either proxy stays null until its stub is inflated. Code that needs the stub's
     * views must inflate it first, or check for null.
     */
    public final ViewStubProxy stubAllRoomReceiveGiftAnim;
    public final ViewStubProxy stubChatRoomGiftAnimLayer;
    @Bindable
    protected RoomTitleSubPresenter mRoomTitle;

    /**
     * A generated subclass calls this with views it has already cast from its mapped array.
     * _localFieldCount tells ViewDataBinding how many observable slots to reserve for
     * onFieldChange. Each view argument is stored exactly as given, including null.
     */
    protected UiMusicRoomBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, DynamicMessageView chatRoomDynamicMsg, ImageView chatRoomLikeRank, DaodaoLikeView chatRoomLikeView, RoomMessageView chatRoomMessageView, YWSVGAView chatRoomMonutsSvga, ImageView chatRoomOperationActive, SVGAImageView chatRoomPlayBeckonPetSvga, LinearLayout chatRoomRankLayout, RedPacketView chatRoomRedPacket, ImageView chatRoomWealthRank, DanmakuInputBox danmakuInputBox, DanmakuView danmakuView, LinearLayout danmakuViewRoot, TextView daodaoSpreadCommandTips, TextView daodaoSpreadCommandTipsA, View daodaoSpreadCommandTipsDiv, RelativeLayout daodaoSpreadCommandTipsLayout, RelativeInputSmoothSwitchRoot msuicRoomRootLayout, LinearLayout musicRoomContentLayout, ImageView musicRoomEmptyImg, RecyclingImageView musicRoomGroundGlassImg, ViewMusicHeaderBinding musicRoomHeader, LinearLayout musicRoomLayoutTopic, TextView musicRoomMusicName, SeatViewLinearLayout musicRoomSeatLayout, RecyclingImageView musicRoomShareAvatar, RelativeLayout musicRoomShareLayout, TextView musicRoomShareUserName, LinearLayout musicRoomShareUserNameLayout, TextView musicRoomShareUserNameTip, TextView musicRoomTopic, TextView musicRoomTopicLabel, GiftMessageBulletinAnimGroupLayout myBulletin, PeriscopeLayout periscopeLayout, FrameLayout petRoomLayout, GiftMessageBulletinAnimGroupLayout publicBulletin, ShadowImageView shadowImage, ViewStubProxy stubAllRoomReceiveGiftAnim, ViewStubProxy stubChatRoomGiftAnimLayer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatRoomDynamicMsg = chatRoomDynamicMsg;
        this.chatRoomLikeRank = chatRoomLikeRank;
        this.chatRoomLikeView = chatRoomLikeView;
        this.chatRoomMessageView = chatRoomMessageView;
        this.chatRoomMonutsSvga = chatRoomMonutsSvga;
        this.chatRoomOperationActive = chatRoomOperationActive;
        this.chatRoomPlayBeckonPetSvga = chatRoomPlayBeckonPetSvga;
        this.chatRoomRankLayout = chatRoomRankLayout;
        this.chatRoomRedPacket = chatRoomRedPacket;
        this.chatRoomWealthRank = chatRoomWealthRank;
        this.danmakuInputBox = danmakuInputBox;
        this.danmakuView = danmakuView;
        this.danmakuViewRoot = danmakuViewRoot;
        this.daodaoSpreadCommandTips = daodaoSpreadCommandTips;
        this.daodaoSpreadCommandTipsA = daodaoSpreadCommandTipsA;
        this.daodaoSpreadCommandTipsDiv = daodaoSpreadCommandTipsDiv;
        this.daodaoSpreadCommandTipsLayout = daodaoSpreadCommandTipsLayout;
        this.msuicRoomRootLayout = msuicRoomRootLayout;
        this.musicRoomContentLayout = musicRoomContentLayout;
        this.musicRoomEmptyImg = musicRoomEmptyImg;
        this.musicRoomGroundGlassImg = musicRoomGroundGlassImg;
        this.musicRoomHeader = musicRoomHeader;
        // Must follow the assignment above, because it registers the header that was just stored.
        // After that, rebind requests and lifecycle from this binding reach the header too.
        setContainedBinding(this.musicRoomHeader);
        this.musicRoomLayoutTopic = musicRoomLayoutTopic;
        this.musicRoomMusicName = musicRoomMusicName;
        this.musicRoomSeatLayout = musicRoomSeatLayout;
        this.musicRoomShareAvatar = musicRoomShareAvatar;
        this.musicRoomShareLayout = musicRoomShareLayout;
        this.musicRoomShareUserName = musicRoomShareUserName;
        this.musicRoomShareUserNameLayout = musicRoomShareUserNameLayout;
        this.musicRoomShareUserNameTip = musicRoomShareUserNameTip;
        this.musicRoomTopic = musicRoomTopic;
        this.musicRoomTopicLabel = musicRoomTopicLabel;
        this.myBulletin = myBulletin;
        this.periscopeLayout = periscopeLayout;
        this.petRoomLayout = petRoomLayout;
        this.publicBulletin = publicBulletin;
        this.shadowImage = shadowImage;
        this.stubAllRoomReceiveGiftAnim = stubAllRoomReceiveGiftAnim;
        this.stubChatRoomGiftAnimLayer = stubChatRoomGiftAnimLayer;
    }
    /**
     * Left to the subclass, so each layout variant decides whether setting the presenter marks
     * dirty bits or requests a rebind.
     */
    public abstract void setRoomTitle(RoomTitleSubPresenter RoomTitle);
    /**
     * Returns the presenter last stored by a subclass, or null until one is stored.
     */
    public RoomTitleSubPresenter getRoomTitle() {
        return mRoomTitle;
    }
    public static UiMusicRoomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component held by DataBindingUtil. That component is null unless the
        // app has set one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static UiMusicRoomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
        // Inflates R.layout.ui_music_room under root. When attachToRoot is false, root only
        // supplies layout params and the caller attaches the returned root view.
        return DataBindingUtil.<UiMusicRoomBinding>inflate(inflater, R.layout.ui_music_room, root, attachToRoot, component);
    }
    public static UiMusicRoomBinding inflate(LayoutInflater inflater) {
        // Same as the overload below, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static UiMusicRoomBinding inflate(LayoutInflater inflater, DataBindingComponent component) {
        // Inflates with no parent and without attaching, so the caller must add getRoot() of the
        // result to a view hierarchy itself.
        return DataBindingUtil.<UiMusicRoomBinding>inflate(inflater, R.layout.ui_music_room, null, false, component);
    }
    public static UiMusicRoomBinding bind(View view) {
        // For a view already inflated from ui_music_room by some other means. Uses the default
        // component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static UiMusicRoomBinding bind(View view, DataBindingComponent component) {
        // Looks up the layout-to-binding mapping for R.layout.ui_music_room. The cast relies on
        // that mapping producing a subclass of this type for the given view.
        return (UiMusicRoomBinding)bind(component, view, R.layout.ui_music_room);
    }
}
