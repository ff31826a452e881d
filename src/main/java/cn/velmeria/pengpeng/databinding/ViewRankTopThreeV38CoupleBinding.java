/*
 * Declares the typed view holder for the view_rank_top_three_v38_couple layout, with one public
 * final field per view. Each of the three ranks shows two avatars. Each rank has a frame, linear
 * and relative container, two avatar images each with a round view, two name texts and one coin
 * number text, plus a shared frameLayoutRedBg. The static inflate and bind factories pass this
 * layout id, with the default component unless one is given, to DataBindingUtil or
 * ViewDataBinding.bind. The subclass instance they return hands every view to the protected
 * constructor, which stores it in the matching field.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * The class is abstract, so instances come only from the factories below or from a subclass that
 * supplies every view.
 */
public abstract class ViewRankTopThreeV38CoupleBinding extends ViewDataBinding {
    public final android.widget.FrameLayout flRankFirst;
    public final android.widget.FrameLayout flRankSecond;
    public final android.widget.FrameLayout flRankThird;
    public final android.widget.FrameLayout frameLayoutRedBg;
    /**
     * Avatars come in pairs per rank, the plain field and the one ending in 2, and each has a
     * matching round view below.
     */
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankFirst;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankFirst2;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankSecond;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankSecond2;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankThird;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankThird2;
    public final android.view.View headRoundRankFirst;
    public final android.view.View headRoundRankFirst2;
    public final android.view.View headRoundRankSecond;
    public final android.view.View headRoundRankSecond2;
    public final android.view.View headRoundRankThird;
    public final android.view.View headRoundRankThird2;
    public final android.widget.LinearLayout llRankFirst;
    public final android.widget.LinearLayout llRankSecond;
    public final android.widget.LinearLayout llRankThird;
    public final android.widget.RelativeLayout rlRankFirst;
    public final android.widget.RelativeLayout rlRankSecond;
    public final android.widget.RelativeLayout rlRankThird;
    /**
     * Each rank has one coin number text but two name texts; the second name text ends in 1, not
     * 2.
     */
    public final android.widget.TextView tvRankFistCoinNum;
    public final android.widget.TextView tvRankFistName;
    public final android.widget.TextView tvRankFistName1;
    public final android.widget.TextView tvRankSecondCoinNum;
    public final android.widget.TextView tvRankSecondName;
    public final android.widget.TextView tvRankSecondName1;
    public final android.widget.TextView tvRankThirdCoinNum;
    public final android.widget.TextView tvRankThirdName;
    public final android.widget.TextView tvRankThirdName1;
    /**
     * _localFieldCount is the number of observed objects the subclass tracks; the views arrive
     * already cast, in field order, and are stored as given.
     */
    protected ViewRankTopThreeV38CoupleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout flRankFirst
        , android.widget.FrameLayout flRankSecond
        , android.widget.FrameLayout flRankThird
        , android.widget.FrameLayout frameLayoutRedBg
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankFirst
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankFirst2
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankSecond
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankSecond2
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankThird
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankThird2
        , android.view.View headRoundRankFirst
        , android.view.View headRoundRankFirst2
        , android.view.View headRoundRankSecond
        , android.view.View headRoundRankSecond2
        , android.view.View headRoundRankThird
        , android.view.View headRoundRankThird2
        , android.widget.LinearLayout llRankFirst
        , android.widget.LinearLayout llRankSecond
        , android.widget.LinearLayout llRankThird
        , android.widget.RelativeLayout rlRankFirst
        , android.widget.RelativeLayout rlRankSecond
        , android.widget.RelativeLayout rlRankThird
        , android.widget.TextView tvRankFistCoinNum
        , android.widget.TextView tvRankFistName
        , android.widget.TextView tvRankFistName1
        , android.widget.TextView tvRankSecondCoinNum
        , android.widget.TextView tvRankSecondName
        , android.widget.TextView tvRankSecondName1
        , android.widget.TextView tvRankThirdCoinNum
        , android.widget.TextView tvRankThirdName
        , android.widget.TextView tvRankThirdName1
    ) {
        // Sets up ViewDataBinding with the root and field count; the views below are only stored
        // and never read again in this class.
        super(_bindingComponent, _root, _localFieldCount);
        this.flRankFirst = flRankFirst;
        this.flRankSecond = flRankSecond;
        this.flRankThird = flRankThird;
        this.frameLayoutRedBg = frameLayoutRedBg;
        this.headRankFirst = headRankFirst;
        this.headRankFirst2 = headRankFirst2;
        this.headRankSecond = headRankSecond;
        this.headRankSecond2 = headRankSecond2;
        this.headRankThird = headRankThird;
        this.headRankThird2 = headRankThird2;
        this.headRoundRankFirst = headRoundRankFirst;
        this.headRoundRankFirst2 = headRoundRankFirst2;
        this.headRoundRankSecond = headRoundRankSecond;
        this.headRoundRankSecond2 = headRoundRankSecond2;
        this.headRoundRankThird = headRoundRankThird;
        this.headRoundRankThird2 = headRoundRankThird2;
        this.llRankFirst = llRankFirst;
        this.llRankSecond = llRankSecond;
        this.llRankThird = llRankThird;
        this.rlRankFirst = rlRankFirst;
        this.rlRankSecond = rlRankSecond;
        this.rlRankThird = rlRankThird;
        this.tvRankFistCoinNum = tvRankFistCoinNum;
        this.tvRankFistName = tvRankFistName;
        this.tvRankFistName1 = tvRankFistName1;
        this.tvRankSecondCoinNum = tvRankSecondCoinNum;
        this.tvRankSecondName = tvRankSecondName;
        this.tvRankSecondName1 = tvRankSecondName1;
        this.tvRankThirdCoinNum = tvRankThirdCoinNum;
        this.tvRankThirdName = tvRankThirdName;
        this.tvRankThirdName1 = tvRankThirdName1;
    }
    /**
     * Uses the default component. With attachToRoot false, the tree gets its layout params from
     * root but is not added to it.
     */
    public static ViewRankTopThreeV38CoupleBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates view_rank_top_three_v38_couple through DataBindingUtil, which creates the binding
     * and returns it typed as this class.
     */
    public static ViewRankTopThreeV38CoupleBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
        return DataBindingUtil.<ViewRankTopThreeV38CoupleBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_rank_top_three_v38_couple, root, attachToRoot, component);
    }
    /**
     * Detached inflation that uses the default component.
     */
    public static ViewRankTopThreeV38CoupleBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passes a null parent with attachToRoot false, so the returned root has no parent and no
     * layout params from one.
     */
    public static ViewRankTopThreeV38CoupleBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent component) {
        return DataBindingUtil.<ViewRankTopThreeV38CoupleBinding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_rank_top_three_v38_couple, null, false, component);
    }
    /**
     * Wraps a view that is already inflated, using the default component.
     */
    public static ViewRankTopThreeV38CoupleBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view must come from view_rank_top_three_v38_couple; the result of ViewDataBinding.bind
     * is cast to this type.
     */
    public static ViewRankTopThreeV38CoupleBinding bind(android.view.View view, DataBindingComponent component) {
        return (ViewRankTopThreeV38CoupleBinding)bind(component, view, cn.velmeria.pengpeng.R.layout.view_rank_top_three_v38_couple);
    }
}
