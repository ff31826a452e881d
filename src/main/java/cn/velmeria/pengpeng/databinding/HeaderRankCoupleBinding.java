/*
 * Gives typed access to a layout holding three included item bindings and two container views,
 * built through the data binding library. Every static inflate and bind method ends in one library
 * call with R.layout.header_rank_couple. That call creates the concrete subclass and runs this
 * constructor. The shorter overloads only add DataBindingUtil.getDefaultComponent() and forward to
 * the fuller ones.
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

public abstract class HeaderRankCoupleBinding extends ViewDataBinding {
    public final HeaderItemCoupleBinding includeFirst;
    public final HeaderItemCoupleBinding includeSecond;
    public final HeaderItemCoupleBinding includeThird;
    public final LinearLayout llRankBg;
    public final RelativeLayout rlRankBg;

    /**
     * All five fields are final and set only here, so a binding's view references never change.
     * Each include is registered with setContainedBinding so the library treats it as a child of
     * this binding. The two plain views are stored without that step.
     */
    protected HeaderRankCoupleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                      HeaderItemCoupleBinding includeFirst, HeaderItemCoupleBinding includeSecond, HeaderItemCoupleBinding includeThird,
                                      LinearLayout llRankBg, RelativeLayout rlRankBg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.includeFirst = includeFirst;
        setContainedBinding(this.includeFirst);
        this.includeSecond = includeSecond;
        setContainedBinding(this.includeSecond);
        this.includeThird = includeThird;
        setContainedBinding(this.includeThird);
        this.llRankBg = llRankBg;
        this.rlRankBg = rlRankBg;
    }

    public static HeaderRankCoupleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankCoupleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // With a root and attachToRoot false, the parent still supplies layout params to the
        // inflated root but does not add it.
        return DataBindingUtil.<HeaderRankCoupleBinding>inflate(inflater, R.layout.header_rank_couple, root, attachToRoot, bindingComponent);
    }

    public static HeaderRankCoupleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankCoupleBinding inflate(LayoutInflater inflater,
            DataBindingComponent bindingComponent) {
        // With no parent, the returned root carries no container layout params, so whoever adds it
        // later must supply them.
        return DataBindingUtil.<HeaderRankCoupleBinding>inflate(inflater, R.layout.header_rank_couple, null, false, bindingComponent);
    }

    public static HeaderRankCoupleBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static HeaderRankCoupleBinding bind(View view,
            DataBindingComponent bindingComponent) {
        // The view must be the tagged root of a header_rank_couple tree. The cast holds because
        // the library returns the binding class generated for that layout id.
        return (HeaderRankCoupleBinding) bind(bindingComponent, view, R.layout.header_rank_couple);
    }
}
