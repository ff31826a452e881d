/*
 * Defines the typed view references for the view_music_header layout and a bindable roomTitle
 * presenter that subclasses set and observe. Static inflate and bind factories create or attach a
 * binding through DataBindingUtil. Overloads called without a DataBindingComponent use the default
 * one, so callers can skip it.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.Bindable;
import android.view.View;

public abstract class ViewMusicHeaderBinding extends android.databinding.ViewDataBinding {

    /**
     * These view references are set once in the constructor and never reassigned; subclasses fill
     * them from their binding slot array.
     */
    public final android.widget.ImageView chatRoomExitBtn;
    public final android.widget.TextView chatRoomInviteBtn;
    public final cn.velmeria.lmkit.widget.DrawableCenterTextView chatRoomMainTimeLimitSpeakView;
    public final android.widget.ImageView chatRoomMinimize;
    public final android.widget.ImageView chatRoomPcsAliveDots;
    public final android.widget.ProgressBar chatRoomReconnectLoading;
    public final android.widget.TextView chatRoomToolsLimitJoin;
    public final android.widget.RelativeLayout musicRoomHeader;
    public final android.widget.TextView musicRoomMessage;
    public final android.widget.TextView musicRoomRoomName;
    /**
     * Marked bindable so that notifyPropertyChanged on its property id tells observers of this
     * binding that the presenter was replaced.
     */
    @Bindable
    protected chatroom.core.presenters.RoomTitleSubPresenter mRoomTitle;

    /**
     * localFieldCount is passed to ViewDataBinding and sets how many observable slots the subclass
     * may register with updateRegistration.
     */
    protected ViewMusicHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.ImageView chatRoomExitBtn
        , android.widget.TextView chatRoomInviteBtn
        , cn.velmeria.lmkit.widget.DrawableCenterTextView chatRoomMainTimeLimitSpeakView
        , android.widget.ImageView chatRoomMinimize
        , android.widget.ImageView chatRoomPcsAliveDots
        , android.widget.ProgressBar chatRoomReconnectLoading
        , android.widget.TextView chatRoomToolsLimitJoin
        , android.widget.RelativeLayout musicRoomHeader
        , android.widget.TextView musicRoomMessage
        , android.widget.TextView musicRoomRoomName
    ) {
        super(bindingComponent, root, localFieldCount);
        this.chatRoomExitBtn = chatRoomExitBtn;
        this.chatRoomInviteBtn = chatRoomInviteBtn;
        this.chatRoomMainTimeLimitSpeakView = chatRoomMainTimeLimitSpeakView;
        this.chatRoomMinimize = chatRoomMinimize;
        this.chatRoomPcsAliveDots = chatRoomPcsAliveDots;
        this.chatRoomReconnectLoading = chatRoomReconnectLoading;
        this.chatRoomToolsLimitJoin = chatRoomToolsLimitJoin;
        this.musicRoomHeader = musicRoomHeader;
        this.musicRoomMessage = musicRoomMessage;
        this.musicRoomRoomName = musicRoomRoomName;
    }
    /**
     * Abstract so that each layout's subclass decides how a new presenter is registered and which
     * dirty bits it sets.
     */
    public abstract void setRoomTitle(chatroom.core.presenters.RoomTitleSubPresenter RoomTitle);
    public chatroom.core.presenters.RoomTitleSubPresenter getRoomTitle() {
        return mRoomTitle;
    }

    /**
     * Inflates view_music_header into the given parent. When attachToRoot is false, the parent is
     * used only for layout parameters.
     */
    public static ViewMusicHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewMusicHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ViewMusicHeaderBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_music_header, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and without attaching, using the default component.
     */
    public static ViewMusicHeaderBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewMusicHeaderBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ViewMusicHeaderBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_music_header, null, false, bindingComponent);
    }
    /**
     * Attaches a binding to a view that was already inflated from view_music_header, instead of
     * inflating a new one.
     */
    public static ViewMusicHeaderBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewMusicHeaderBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Passes the layout id so the library builds the binding class for this layout; the result
        // is cast to this base type.
        return (ViewMusicHeaderBinding)bind(bindingComponent, view, cn.velmeria.pengpeng.R.layout.view_music_header);
    }
}
