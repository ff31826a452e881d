/*
 * Declares the typed view holder for the view_rank_top_three_v38 layout, with one public final
 * field per view. The fields are grouped into first, second and third ranks. Each rank has an
 * avatar image, a round view, a number image, a gender icon with its background, and texts for
 * coin number, name and age. Only the first rank also has a place text and a count container. The
 * static inflate and bind factories pass this layout id, with the default or a given
 * DataBindingComponent, to DataBindingUtil or ViewDataBinding.bind, and the subclass instance they
 * return supplies every view through the protected constructor.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * The class is abstract, so only a subclass can fill the view fields, and it must pass each view
 * in the constructor's parameter order.
 */
public abstract class ViewRankTopThreeV38Binding extends ViewDataBinding {
    /**
     * Being final, each field keeps the view instance found at construction for the whole life of
     * the binding.
     */
    public final android.widget.FrameLayout frameLayoutRedBg;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankFirst;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankSecond;
    public final cn.velmeria.lmkit.graphics.RecyclingImageView headRankThird;
    public final android.view.View headRoundRankFirst;
    public final android.view.View headRoundRankSecond;
    public final android.view.View headRoundRankThird;
    public final android.widget.ImageView ivFirstNum;
    public final android.widget.ImageView ivRanKFirstGender;
    public final android.widget.ImageView ivRankSecondGender;
    public final android.widget.ImageView ivRankThirdGender;
    public final android.widget.ImageView ivSecondNum;
    public final android.widget.ImageView ivThirdNum;
    public final android.widget.LinearLayout llRankFirst;
    public final android.widget.LinearLayout llRankFistGenderBg;
    public final android.widget.LinearLayout llRankSecond;
    public final android.widget.LinearLayout llRankSecondGenderBg;
    public final android.widget.LinearLayout llRankThird;
    public final android.widget.LinearLayout llRankThirdGenderBg;
    public final android.widget.RelativeLayout rlRankFirst;
    /**
     * Only the first rank has this count container and the place text below.
     */
    public final android.widget.RelativeLayout rlRankFirstCount;
    public final android.widget.TextView tvRankFirstAge;
    public final android.widget.TextView tvRankFirstPlace;
    public final android.widget.TextView tvRankFistCoinNum;
    public final android.widget.TextView tvRankFistName;
    public final android.widget.TextView tvRankSecondAge;
    public final android.widget.TextView tvRankSecondCoinNum;
    public final android.widget.TextView tvRankSecondName;
    public final android.widget.TextView tvRankThirdAge;
    public final android.widget.TextView tvRankThirdCoinNum;
    public final android.widget.TextView tvRankThirdName;
    /**
     * _localFieldCount is the number of observed objects the subclass tracks; the views arrive
     * already cast, in field order, and are stored as given.
     */
    protected ViewRankTopThreeV38Binding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout frameLayoutRedBg
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankFirst
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankSecond
        , cn.velmeria.lmkit.graphics.RecyclingImageView headRankThird
        , android.view.View headRoundRankFirst
        , android.view.View headRoundRankSecond
        , android.view.View headRoundRankThird
        , android.widget.ImageView ivFirstNum
        , android.widget.ImageView ivRanKFirstGender
        , android.widget.ImageView ivRankSecondGender
        , android.widget.ImageView ivRankThirdGender
        , android.widget.ImageView ivSecondNum
        , android.widget.ImageView ivThirdNum
        , android.widget.LinearLayout llRankFirst
        , android.widget.LinearLayout llRankFistGenderBg
        , android.widget.LinearLayout llRankSecond
        , android.widget.LinearLayout llRankSecondGenderBg
        , android.widget.LinearLayout llRankThird
        , android.widget.LinearLayout llRankThirdGenderBg
        , android.widget.RelativeLayout rlRankFirst
        , android.widget.RelativeLayout rlRankFirstCount
        , android.widget.TextView tvRankFirstAge
        , android.widget.TextView tvRankFirstPlace
        , android.widget.TextView tvRankFistCoinNum
        , android.widget.TextView tvRankFistName
        , android.widget.TextView tvRankSecondAge
        , android.widget.TextView tvRankSecondCoinNum
        , android.widget.TextView tvRankSecondName
        , android.widget.TextView tvRankThirdAge
        , android.widget.TextView tvRankThirdCoinNum
        , android.widget.TextView tvRankThirdName
    ) {
        // Passes the root and the observed-field count to ViewDataBinding; the views below are
        // only stored and never read again in this class.
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayoutRedBg = frameLayoutRedBg;
        this.headRankFirst = headRankFirst;
        this.headRankSecond = headRankSecond;
        this.headRankThird = headRankThird;
        this.headRoundRankFirst = headRoundRankFirst;
        this.headRoundRankSecond = headRoundRankSecond;
        this.headRoundRankThird = headRoundRankThird;
        this.ivFirstNum = ivFirstNum;
        this.ivRanKFirstGender = ivRanKFirstGender;
        this.ivRankSecondGender = ivRankSecondGender;
        this.ivRankThirdGender = ivRankThirdGender;
        this.ivSecondNum = ivSecondNum;
        this.ivThirdNum = ivThirdNum;
        this.llRankFirst = llRankFirst;
        this.llRankFistGenderBg = llRankFistGenderBg;
        this.llRankSecond = llRankSecond;
        this.llRankSecondGenderBg = llRankSecondGenderBg;
        this.llRankThird = llRankThird;
        this.llRankThirdGenderBg = llRankThirdGenderBg;
        this.rlRankFirst = rlRankFirst;
        this.rlRankFirstCount = rlRankFirstCount;
        this.tvRankFirstAge = tvRankFirstAge;
        this.tvRankFirstPlace = tvRankFirstPlace;
        this.tvRankFistCoinNum = tvRankFistCoinNum;
        this.tvRankFistName = tvRankFistName;
        this.tvRankSecondAge = tvRankSecondAge;
        this.tvRankSecondCoinNum = tvRankSecondCoinNum;
        this.tvRankSecondName = tvRankSecondName;
        this.tvRankThirdAge = tvRankThirdAge;
        this.tvRankThirdCoinNum = tvRankThirdCoinNum;
        this.tvRankThirdName = tvRankThirdName;
    }
    /**
     * Uses the default component. With attachToRoot false, the tree gets its layout params from
     * root but is not added to it.
     */
    public static ViewRankTopThreeV38Binding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates view_rank_top_three_v38 through DataBindingUtil, which creates the binding and
     * returns it typed as this class.
     */
    public static ViewRankTopThreeV38Binding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
        return DataBindingUtil.<ViewRankTopThreeV38Binding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_rank_top_three_v38, root, attachToRoot, component);
    }
    /**
     * Detached inflation that uses the default component.
     */
    public static ViewRankTopThreeV38Binding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passes a null parent with attachToRoot false, so the returned root has no parent and no
     * layout params from one.
     */
    public static ViewRankTopThreeV38Binding inflate(android.view.LayoutInflater inflater, DataBindingComponent component) {
        return DataBindingUtil.<ViewRankTopThreeV38Binding>inflate(inflater, cn.velmeria.pengpeng.R.layout.view_rank_top_three_v38, null, false, component);
    }
    /**
     * Wraps a view that is already inflated, using the default component.
     */
    public static ViewRankTopThreeV38Binding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewRankTopThreeV38Binding bind(android.view.View view, DataBindingComponent component) {
        // The view must come from view_rank_top_three_v38; the result of ViewDataBinding.bind is
        // cast to this type.
        return (ViewRankTopThreeV38Binding)bind(component, view, cn.velmeria.pengpeng.R.layout.view_rank_top_three_v38);
    }
}
