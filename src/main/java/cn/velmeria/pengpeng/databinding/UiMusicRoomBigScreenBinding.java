/*
 * Declares the typed view references, one bindable room title presenter and the factory methods
 * for the big-screen music room layout, leaving the title setter to a subclass. Every inflate
 * overload ends in DataBindingUtil.inflate with the ui_music_room_big_screen layout, and both bind
 * overloads end in ViewDataBinding's bind with the same layout, using the default component when
 * none is given. The constructor stores each view once in a final field and registers the included
 * header binding, so the header takes part in this binding's rebind passes.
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
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import com.opensource.svgaplayer.SVGAImageView;

import common.svga.YWSVGAView;
import common.widget.danmaku.DanmakuView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

/**
 * Abstract binding whose view fields are fixed at construction; the only mutable state is
 * mRoomTitle, kept protected so a subclass setter can assign it.
 */
public abstract class UiMusicRoomBigScreenBinding extends ViewDataBinding {

    public final DynamicMessageView chatRoomDynamicMsg;

    public final ImageView chatRoomLikeRank;

    public final DaodaoLikeView chatRoomLikeView;

    public final YWSVGAView chatRoomMonutsSvga;

    public final ImageView chatRoomOperationActive;

    public final SVGAImageView chatRoomPlayBeckonPetSvga;

    public final RedPacketView chatRoomRedPacket;

    public final ImageView chatRoomWealthRank;

    public final DanmakuInputBox danmakuInputBox;

    public final DanmakuView danmakuView;

    public final LinearLayout danmakuViewRoot;

    public final TextView daodaoSpreadCommandTips;

    public final TextView daodaoSpreadCommandTipsA;

    public final View daodaoSpreadCommandTipsDiv;

    public final RelativeLayout daodaoSpreadCommandTipsLayout;

    public final RelativeInputSmoothSwitchRoot msuicRoomRootLayout;

    public final LinearLayout musicRoomContentLayout;

    public final ImageView musicRoomEmptyImg;

    public final RecyclingImageView musicRoomGroundGlassImg;

    /**
     * Binding of an included header layout rather than a view; the constructor registers it as
     * contained so it runs within this binding's passes.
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

    /**
     * Proxies for two stubs inflated on demand; their bindings exist only after the stub is
     * inflated.
     */
    public final ViewStubProxy stubAllRoomReceiveGiftAnim;

    public final ViewStubProxy stubChatRoomGiftAnimLayer;

    @Bindable
    protected RoomTitleSubPresenter mRoomTitle;

    /**
     * Stores every view the subclass has already located; argument order must match the subclass's
     * super call exactly, since many parameters share a type (two
     * GiftMessageBulletinAnimGroupLayout, many TextView) and a swap would still compile.
     */
    protected UiMusicRoomBigScreenBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        DynamicMessageView chatRoomDynamicMsg, ImageView chatRoomLikeRank,
        DaodaoLikeView chatRoomLikeView, YWSVGAView chatRoomMonutsSvga,
        ImageView chatRoomOperationActive, SVGAImageView chatRoomPlayBeckonPetSvga,
        RedPacketView chatRoomRedPacket, ImageView chatRoomWealthRank,
        DanmakuInputBox danmakuInputBox, DanmakuView danmakuView, LinearLayout danmakuViewRoot,
        TextView daodaoSpreadCommandTips, TextView daodaoSpreadCommandTipsA,
        View daodaoSpreadCommandTipsDiv, RelativeLayout daodaoSpreadCommandTipsLayout,
        RelativeInputSmoothSwitchRoot msuicRoomRootLayout, LinearLayout musicRoomContentLayout,
        ImageView musicRoomEmptyImg, RecyclingImageView musicRoomGroundGlassImg,
        ViewMusicHeaderBinding musicRoomHeader, LinearLayout musicRoomLayoutTopic,
        TextView musicRoomMusicName, SeatViewLinearLayout musicRoomSeatLayout,
        RecyclingImageView musicRoomShareAvatar, RelativeLayout musicRoomShareLayout,
        TextView musicRoomShareUserName, LinearLayout musicRoomShareUserNameLayout,
        TextView musicRoomShareUserNameTip, TextView musicRoomTopic, TextView musicRoomTopicLabel,
        GiftMessageBulletinAnimGroupLayout myBulletin, PeriscopeLayout periscopeLayout,
        FrameLayout petRoomLayout, GiftMessageBulletinAnimGroupLayout publicBulletin,
        ViewStubProxy stubAllRoomReceiveGiftAnim, ViewStubProxy stubChatRoomGiftAnimLayer) {
        // _localFieldCount sizes the table of observed slots the subclass registers into.
        super(_bindingComponent, _root, _localFieldCount);
        this.chatRoomDynamicMsg = chatRoomDynamicMsg;
        this.chatRoomLikeRank = chatRoomLikeRank;
        this.chatRoomLikeView = chatRoomLikeView;
        this.chatRoomMonutsSvga = chatRoomMonutsSvga;
        this.chatRoomOperationActive = chatRoomOperationActive;
        this.chatRoomPlayBeckonPetSvga = chatRoomPlayBeckonPetSvga;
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
        // Registering the header makes this binding its container, so a rebind of this binding can
        // run the header's bindings too.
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
        this.stubAllRoomReceiveGiftAnim = stubAllRoomReceiveGiftAnim;
        this.stubChatRoomGiftAnimLayer = stubChatRoomGiftAnimLayer;
    }

    /**
     * Left abstract because observing the presenter and marking it dirty belong to the subclass's
     * change tracking.
     */
    public abstract void setRoomTitle(RoomTitleSubPresenter roomTitle);

    /**
     * Returns whatever the subclass setter last stored, or null before any call.
     */
    public RoomTitleSubPresenter getRoomTitle() {
        return mRoomTitle;
    }

    /**
     * Overloads without a component use DataBindingUtil's default component; with attachToRoot
     * false the view takes root's layout params but is not added to it.
     */
    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot,
        DataBindingComponent component) {
        return (UiMusicRoomBigScreenBinding)DataBindingUtil.inflate(inflater, R.layout.ui_music_room_big_screen, root, attachToRoot, component);
    }

    /**
     * These overloads pass a null parent and attachToRoot false, so the new view is detached and
     * has no parent layout params.
     */
    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater,
        DataBindingComponent component) {
        return (UiMusicRoomBigScreenBinding)DataBindingUtil.inflate(inflater, R.layout.ui_music_room_big_screen, null, false, component);
    }

    /**
     * Wraps a view already inflated from ui_music_room_big_screen, using the default component.
     */
    public static UiMusicRoomBigScreenBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Delegates to ViewDataBinding's static bind with this layout ID, then casts the result to
     * this type.
     */
    public static UiMusicRoomBigScreenBinding bind(View view,
        DataBindingComponent component) {
        return (UiMusicRoomBigScreenBinding)bind(component, view, R.layout.ui_music_room_big_screen);
    }
}
