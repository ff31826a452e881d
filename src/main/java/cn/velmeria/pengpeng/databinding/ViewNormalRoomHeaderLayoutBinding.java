/*
 * Defines the typed view references for the view_normal_room_header_layout header and a bindable
 * roomTitle presenter that a subclass sets and observes. Static inflate and bind factories create
 * a binding or attach one to existing views through DataBindingUtil. Overloads called without a
 * component fall back to the default DataBindingComponent.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.Bindable;
import android.view.View;

public abstract class ViewNormalRoomHeaderLayoutBinding extends android.databinding.ViewDataBinding {

    /**
     * Here the exit control is a TextView, unlike the ImageView exit button in the music header
     * binding.
     */
    public final android.widget.TextView chatRoomExitBtn;
    public final android.widget.TextView chatRoomInviteBtn;
    public final cn.velmeria.lmkit.widget.DrawableCenterTextView chatRoomMainTimeLimitSpeakView;
    public final android.widget.ImageView chatRoomMinimize;
    public final android.widget.TextView chatRoomName;
    public final android.widget.LinearLayout chatRoomNameLayout;
    public final android.widget.TextView chatRoomOnlineStatus;
    public final android.widget.ImageView chatRoomPcsAliveDots;
    public final android.widget.ProgressBar chatRoomReconnectLoading;
    public final android.widget.TextView chatRoomToolsLimitJoin;
    /**
     * Marked bindable so that notifyPropertyChanged on its id tells observers of this binding when
     * the presenter changes.
     */
    @Bindable
    protected chatroom.core.presenters.RoomTitleSubPresenter mRoomTitle;

    /**
     * Subclasses pass the views in the order of these parameters. localFieldCount sets how many
     * observable slots they may register.
     */
    protected ViewNormalRoomHeaderLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.TextView chatRoomExitBtn
        , android.widget.TextView chatRoomInviteBtn
        , cn.velmeria.lmkit.widget.DrawableCenterTextView chatRoomMainTimeLimitSpeakView
        , android.widget.ImageView chatRoomMinimize
        , android.widget.TextView chatRoomName
        , android.widget.LinearLayout chatRoomNameLayout
        , android.widget.TextView chatRoomOnlineStatus
        , android.widget.ImageView chatRoomPcsAliveDots
        , android.widget.ProgressBar chatRoomReconnectLoading
        , android.widget.TextView chatRoomToolsLimitJoin
    ) {
        super(bindingComponent, root, localFieldCount);
        this.chatRoomExitBtn = chatRoomExitBtn;
        this.chatRoomInviteBtn = chatRoomInviteBtn;
        this.chatRoomMainTimeLimitSpeakView = chatRoomMainTimeLimitSpeakView;
        this.chatRoomMinimize = chatRoomMinimize;
        this.chatRoomName = chatRoomName;
        this.chatRoomNameLayout = chatRoomNameLayout;
        this.chatRoomOnlineStatus = chatRoomOnlineStatus;
        this.chatRoomPcsAliveDots = chatRoomPcsAliveDots;
        this.chatRoomReconnectLoading = chatRoomReconnectLoading;
        this.chatRoomToolsLimitJoin = chatRoomToolsLimitJoin;
    }
    /**
     * Abstract so that the subclass decides how a new presenter is registered and which dirty bits
     * it sets.
     */
    public abstract void setRoomTitle(chatroom.core.presenters.RoomTitleSubPresenter RoomTitle);
    public chatroom.core.presenters.RoomTitleSubPresenter getRoomTitle() {
        return mRoomTitle;
    }

    /**
     * Inflates into the given parent. With attachToRoot false, the parent only supplies layout
     * parameters.
     */
    public static ViewNormalRoomHeaderLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewNormalRoomHeaderLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ViewNormalRoomHeaderLayoutBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_normal_room_header_layout, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and without attaching, using the default component.
     */
    public static ViewNormalRoomHeaderLayoutBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewNormalRoomHeaderLayoutBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ViewNormalRoomHeaderLayoutBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_normal_room_header_layout, null, false, bindingComponent);
    }
    /**
     * Creates a binding for a view already inflated from view_normal_room_header_layout.
     */
    public static ViewNormalRoomHeaderLayoutBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The layout id selects the binding class for this layout; the result is cast to this base
     * type.
     */
    public static ViewNormalRoomHeaderLayoutBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        return (ViewNormalRoomHeaderLayoutBinding)bind(bindingComponent, view, cn.velmeria.pengpeng.R.layout.view_normal_room_header_layout);
    }
}
