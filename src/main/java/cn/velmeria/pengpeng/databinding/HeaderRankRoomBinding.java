/*
 * Gives typed access to the room rank header layout, with three included room item bindings and
 * two container views. All six static factories end in a data binding library call with
 * R.layout.header_rank_room. That call constructs the generated subclass, which in turn calls this
 * constructor.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.velmeria.pengpeng.R;

public abstract class HeaderRankRoomBinding extends ViewDataBinding {
    public final HeaderItemRoomBinding includeFirst;
    public final HeaderItemRoomBinding includeSecond;
    public final HeaderItemRoomBinding includeThird;
    public final LinearLayout llRankBg;
    public final RelativeLayout rlRankBg;

    protected HeaderRankRoomBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                    HeaderItemRoomBinding includeFirst, HeaderItemRoomBinding includeSecond, HeaderItemRoomBinding includeThird,
                                    LinearLayout llRankBg, RelativeLayout rlRankBg) {
        // The local field count is forwarded untouched; the base class uses it to size its table
        // of observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.includeFirst = includeFirst;
        // Registering each include with setContainedBinding makes it a child of this binding. The
        // plain LinearLayout and RelativeLayout are stored without it.
        setContainedBinding(this.includeFirst);
        this.includeSecond = includeSecond;
        setContainedBinding(this.includeSecond);
        this.includeThird = includeThird;
        setContainedBinding(this.includeThird);
        this.llRankBg = llRankBg;
        this.rlRankBg = rlRankBg;
    }

    public static HeaderRankRoomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankRoomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // With attachToRoot false, root only supplies layout params; the caller adds the view
        // itself.
        return DataBindingUtil.<HeaderRankRoomBinding>inflate(inflater, R.layout.header_rank_room, root, attachToRoot, bindingComponent);
    }

    public static HeaderRankRoomBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankRoomBinding inflate(LayoutInflater inflater,
            DataBindingComponent bindingComponent) {
        // Inflating with a null root leaves the result detached and without container layout
        // params.
        return DataBindingUtil.<HeaderRankRoomBinding>inflate(inflater, R.layout.header_rank_room, null, false, bindingComponent);
    }

    public static HeaderRankRoomBinding bind(View view) {
        // Falls back to the app's default component, which is null if none was registered.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankRoomBinding bind(View view,
            DataBindingComponent bindingComponent) {
        // The view must be the tagged root of a header_rank_room tree. The cast matches the class
        // the library generates for that layout.
        return (HeaderRankRoomBinding) bind(bindingComponent, view, R.layout.header_rank_room);
    }
}
