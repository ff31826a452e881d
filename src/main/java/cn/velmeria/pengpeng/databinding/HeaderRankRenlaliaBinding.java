/*
 * Exposes the renlalia rank header layout through typed fields and static factories backed by the
 * data binding library. The library builds the concrete subclass for
 * R.layout.header_rank_renlalia. The shorter factory overloads only add
 * DataBindingUtil.getDefaultComponent() and call a fuller one, so each path ends in a single
 * library call with this layout id.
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

/**
 * Binding for the header_rank_renlalia layout: three renlalia item includes plus the two background
 * containers, fixed at construction.
 */
public abstract class HeaderRankRenlaliaBinding extends ViewDataBinding {
    public final HeaderItemRenlaliaBinding includeFirst;
    public final HeaderItemRenlaliaBinding includeSecond;
    public final HeaderItemRenlaliaBinding includeThird;
    public final LinearLayout llRankBg;
    public final RelativeLayout rlRankBg;

    protected HeaderRankRenlaliaBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                      HeaderItemRenlaliaBinding includeFirst, HeaderItemRenlaliaBinding includeSecond, HeaderItemRenlaliaBinding includeThird,
                                      LinearLayout llRankBg, RelativeLayout rlRankBg) {
        // _localFieldCount goes to the base class to size its table of observed fields; the
        // subclass passes 3, one per include.
        super(_bindingComponent, _root, _localFieldCount);
        this.includeFirst = includeFirst;
        // setContainedBinding links each include to this binding as its child. The LinearLayout
        // and RelativeLayout are plain views and are stored without it.
        setContainedBinding(this.includeFirst);
        this.includeSecond = includeSecond;
        setContainedBinding(this.includeSecond);
        this.includeThird = includeThird;
        setContainedBinding(this.includeThird);
        this.llRankBg = llRankBg;
        this.rlRankBg = rlRankBg;
    }

    public static HeaderRankRenlaliaBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankRenlaliaBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // A non-null root with attachToRoot false gives the inflated root its parent's layout
        // params while leaving it detached for the caller to add.
        return DataBindingUtil.<HeaderRankRenlaliaBinding>inflate(inflater, R.layout.header_rank_renlalia, root, attachToRoot, bindingComponent);
    }

    public static HeaderRankRenlaliaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankRenlaliaBinding inflate(LayoutInflater inflater,
            DataBindingComponent bindingComponent) {
        // No parent is passed, so the returned root is detached and has no container layout
        // params.
        return DataBindingUtil.<HeaderRankRenlaliaBinding>inflate(inflater, R.layout.header_rank_renlalia, null, false, bindingComponent);
    }

    public static HeaderRankRenlaliaBinding bind(View view) {
        // The default component is whatever the app registered with DataBindingUtil, or null if
        // none was set.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds an existing view, which must come from header_rank_renlalia.
     */
    public static HeaderRankRenlaliaBinding bind(View view,
            DataBindingComponent bindingComponent) {
        // The cast relies on the library returning the binding class generated for this layout id.
        return (HeaderRankRenlaliaBinding) bind(bindingComponent, view, R.layout.header_rank_renlalia);
    }
}
