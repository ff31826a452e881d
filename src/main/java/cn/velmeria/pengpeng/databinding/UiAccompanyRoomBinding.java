/*
 * Gathers final, typed references to the views of the ui_accompany_room layout, including three
 * view stubs, and supplies static inflate and bind methods that return this type. Each overload
 * without a DataBindingComponent fills in DataBindingUtil's default and delegates. Every path
 * therefore reaches DataBindingUtil with R.layout.ui_accompany_room, which creates the concrete
 * subclass and runs the protected constructor. That constructor forwards the component, root and
 * local field count to ViewDataBinding and then stores each view once. Fields typed as plain View
 * or as ViewStubProxy need extra steps before their content can be used, as noted on them.
 */
package cn.velmeria.pengpeng.databinding;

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

import chatroom.accompanyroom.widget.AccompanyFlyView;
import chatroom.accompanyroom.widget.AccompanyRoomHeartView;
import chatroom.accompanyroom.widget.AccompanyRoomInputBox;
import chatroom.accompanyroom.widget.AccompanyVideoSeatView;
import chatroom.common.widget.RedPacketView;
import chatroom.core.widget.DynamicMessageView;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.HintBubbleView;
import chatroom.core.widget.MagicFingerView;
import chatroom.core.widget.RoomMessageView;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.video.widget.ChatRoomFullVideoView;

import cn.velmeria.pengpeng.R;

import com.opensource.svgaplayer.SVGAImageView;

import common.svga.YWSVGAView;
import common.widget.YWInterceptRecyclerView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

public abstract class UiAccompanyRoomBinding extends ViewDataBinding {
  public final AccompanyRoomInputBox accompanyDanmakuInputBox;

  public final LinearLayout accompanyDoutuLayout;

  /**
   * Typed as plain View, so a cast is needed for anything beyond View methods.
   * chatRoomMoviePlayTimeControl, chatRoomMusicPlayMinLayout and daodaoSpreadCommandTipsDiv are
   * typed the same way.
   */
  public final View accompanyHeaderLayout;

  public final RelativeLayout accompanyHeartAnimLayout;

  /**
   * An SVGAImageView from the svgaplayer library; chatRoomPlayBeckonPetSvga shares this type,
   * while chatRoomMonutsSvga uses YWSVGAView instead.
   */
  public final SVGAImageView accompanyShowViewHeart;

  public final ImageView accompanyVideoPaster;

  public final HintBubbleView accompanyVideoPasterTips;

  public final RelativeLayout accompanyVideoPasterView;

  public final AccompanyVideoSeatView accompanyVideoSeatView;

  public final AccompanyRoomHeartView chatRoomAccompanyRoomHeart;

  public final DynamicMessageView chatRoomDynamicMsg;

  public final DaodaoLikeView chatRoomLikeView;

  public final MagicFingerView chatRoomMagicFingerView;

  public final RelativeLayout chatRoomMainMusicAndRecordIcon;

  public final RoomMessageView chatRoomMessageView;

  public final YWSVGAView chatRoomMonutsSvga;

  public final View chatRoomMoviePlayTimeControl;

  public final View chatRoomMusicPlayMinLayout;

  public final ImageView chatRoomOperationActive;

  public final SVGAImageView chatRoomPlayBeckonPetSvga;

  public final RedPacketView chatRoomRedPacket;

  public final RelativeInputSmoothSwitchRoot chatRoomRootLayout;

  public final TextView chatRoomTopicLabel;

  public final TextView chatRoomTopicText;

  public final TextView daodaoSpreadCommandTips;

  public final TextView daodaoSpreadCommandTipsA;

  public final View daodaoSpreadCommandTipsDiv;

  public final RelativeLayout daodaoSpreadCommandTipsLayout;

  public final ChatRoomFullVideoView fullVideoContainer;

  public final LinearLayout labelLayout;

  public final LinearLayout layoutTopic;

  public final RelativeLayout mainContainer;

  public final YWInterceptRecyclerView msgRecyclerView;

  public final TextView newMsgRemind;

  public final FrameLayout petRoomLayout;

  public final AccompanyFlyView roomHeartFlyAnim;

  public final GiftMessageBulletinAnimGroupLayout roomMagicFingerLayout;

  /**
   * This is a ViewStubProxy rather than the view itself, so the view it stands for exists only
   * after the stub is inflated. Check isInflated() first, then read getRoot() or getBinding(). The
   * same applies to stubChatRoomGiftAnimLayer and stubChatRoomWarning.
   */
  public final ViewStubProxy stubAllRoomReceiveGiftAnim;

  public final ViewStubProxy stubChatRoomGiftAnimLayer;

  public final ViewStubProxy stubChatRoomWarning;

  /**
   * Only subclasses call this, and the argument order must match this parameter list exactly. Many
   * parameters share a type, such as TextView, LinearLayout, RelativeLayout or View, so a swap
   * would compile but assign views to the wrong fields.
   */
  protected UiAccompanyRoomBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AccompanyRoomInputBox accompanyDanmakuInputBox,
      LinearLayout accompanyDoutuLayout, View accompanyHeaderLayout,
      RelativeLayout accompanyHeartAnimLayout, SVGAImageView accompanyShowViewHeart,
      ImageView accompanyVideoPaster, HintBubbleView accompanyVideoPasterTips,
      RelativeLayout accompanyVideoPasterView, AccompanyVideoSeatView accompanyVideoSeatView,
      AccompanyRoomHeartView chatRoomAccompanyRoomHeart, DynamicMessageView chatRoomDynamicMsg,
      DaodaoLikeView chatRoomLikeView, MagicFingerView chatRoomMagicFingerView,
      RelativeLayout chatRoomMainMusicAndRecordIcon, RoomMessageView chatRoomMessageView,
      YWSVGAView chatRoomMonutsSvga, View chatRoomMoviePlayTimeControl,
      View chatRoomMusicPlayMinLayout, ImageView chatRoomOperationActive,
      SVGAImageView chatRoomPlayBeckonPetSvga, RedPacketView chatRoomRedPacket,
      RelativeInputSmoothSwitchRoot chatRoomRootLayout, TextView chatRoomTopicLabel,
      TextView chatRoomTopicText, TextView daodaoSpreadCommandTips,
      TextView daodaoSpreadCommandTipsA, View daodaoSpreadCommandTipsDiv,
      RelativeLayout daodaoSpreadCommandTipsLayout, ChatRoomFullVideoView fullVideoContainer,
      LinearLayout labelLayout, LinearLayout layoutTopic, RelativeLayout mainContainer,
      YWInterceptRecyclerView msgRecyclerView, TextView newMsgRemind, FrameLayout petRoomLayout,
      AccompanyFlyView roomHeartFlyAnim, GiftMessageBulletinAnimGroupLayout roomMagicFingerLayout,
      ViewStubProxy stubAllRoomReceiveGiftAnim, ViewStubProxy stubChatRoomGiftAnimLayer,
      ViewStubProxy stubChatRoomWarning) {
    // Hands the local field count to ViewDataBinding before any field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.accompanyDanmakuInputBox = accompanyDanmakuInputBox;
    this.accompanyDoutuLayout = accompanyDoutuLayout;
    this.accompanyHeaderLayout = accompanyHeaderLayout;
    this.accompanyHeartAnimLayout = accompanyHeartAnimLayout;
    this.accompanyShowViewHeart = accompanyShowViewHeart;
    this.accompanyVideoPaster = accompanyVideoPaster;
    this.accompanyVideoPasterTips = accompanyVideoPasterTips;
    this.accompanyVideoPasterView = accompanyVideoPasterView;
    this.accompanyVideoSeatView = accompanyVideoSeatView;
    this.chatRoomAccompanyRoomHeart = chatRoomAccompanyRoomHeart;
    this.chatRoomDynamicMsg = chatRoomDynamicMsg;
    this.chatRoomLikeView = chatRoomLikeView;
    this.chatRoomMagicFingerView = chatRoomMagicFingerView;
    this.chatRoomMainMusicAndRecordIcon = chatRoomMainMusicAndRecordIcon;
    this.chatRoomMessageView = chatRoomMessageView;
    this.chatRoomMonutsSvga = chatRoomMonutsSvga;
    this.chatRoomMoviePlayTimeControl = chatRoomMoviePlayTimeControl;
    this.chatRoomMusicPlayMinLayout = chatRoomMusicPlayMinLayout;
    this.chatRoomOperationActive = chatRoomOperationActive;
    this.chatRoomPlayBeckonPetSvga = chatRoomPlayBeckonPetSvga;
    this.chatRoomRedPacket = chatRoomRedPacket;
    this.chatRoomRootLayout = chatRoomRootLayout;
    this.chatRoomTopicLabel = chatRoomTopicLabel;
    this.chatRoomTopicText = chatRoomTopicText;
    this.daodaoSpreadCommandTips = daodaoSpreadCommandTips;
    this.daodaoSpreadCommandTipsA = daodaoSpreadCommandTipsA;
    this.daodaoSpreadCommandTipsDiv = daodaoSpreadCommandTipsDiv;
    this.daodaoSpreadCommandTipsLayout = daodaoSpreadCommandTipsLayout;
    this.fullVideoContainer = fullVideoContainer;
    this.labelLayout = labelLayout;
    this.layoutTopic = layoutTopic;
    this.mainContainer = mainContainer;
    this.msgRecyclerView = msgRecyclerView;
    this.newMsgRemind = newMsgRemind;
    this.petRoomLayout = petRoomLayout;
    this.roomHeartFlyAnim = roomHeartFlyAnim;
    this.roomMagicFingerLayout = roomMagicFingerLayout;
    this.stubAllRoomReceiveGiftAnim = stubAllRoomReceiveGiftAnim;
    this.stubChatRoomGiftAnimLayer = stubChatRoomGiftAnimLayer;
    this.stubChatRoomWarning = stubChatRoomWarning;
  }

  /**
   * When attachToRoot is true the inflated view is added to root; when false, root is used only to
   * build layout parameters for the new view.
   */
  public static UiAccompanyRoomBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The given component is passed to DataBindingUtil and travels with the created binding instead
   * of the default one.
   */
  public static UiAccompanyRoomBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot,
      DataBindingComponent component) {
    return DataBindingUtil.<UiAccompanyRoomBinding>inflate(inflater, R.layout.ui_accompany_room, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the layout root's layout parameters are not
   * resolved against any container until the caller adds the view somewhere.
   */
  public static UiAccompanyRoomBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static UiAccompanyRoomBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    return DataBindingUtil.<UiAccompanyRoomBinding>inflate(inflater, R.layout.ui_accompany_room, null, false, component);
  }

  /**
   * For a view already inflated from ui_accompany_room; the view must be that layout's root.
   */
  public static UiAccompanyRoomBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static UiAccompanyRoomBinding bind(View view,
      DataBindingComponent component) {
    // The cast relies on DataBindingUtil returning a binding created for this layout id.
    return (UiAccompanyRoomBinding)bind(component, view, R.layout.ui_accompany_room);
  }
}
