/*
 * Declares final, typed references to the views of the item_couple_rank layout, plus static entry
 * points that create or attach a binding for it. Each inflate overload without a
 * DataBindingComponent substitutes DataBindingUtil's default and delegates. Every path therefore
 * ends in DataBindingUtil with R.layout.item_couple_rank, which creates the concrete subclass and
 * runs this constructor. bind wraps a view already inflated from that layout. The fields are
 * assigned once, so they point at the same views for the binding's whole life.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

public abstract class ItemCoupleRankBinding extends ViewDataBinding {
  public final FrameLayout flRankFirst;

  public final FrameLayout flRankSecond;

  public final RecyclingImageView head1;

  public final RecyclingImageView head2;

  /**
   * Typed as plain View, so callers must cast it to use anything beyond View methods;
   * headRoundRankFirst2 is typed the same way.
   */
  public final View headRoundRankFirst;

  public final View headRoundRankFirst2;

  public final LinearLayout llItem;

  public final TextView tvAccompanyValue;

  public final TextView tvCount;

  public final TextView tvName1;

  public final TextView tvName2;

  /**
   * Only subclasses call this, and they must pass the views in this order. Several parameters
   * share a type, so a swap would still compile but fill the wrong fields. _localFieldCount goes
   * unchanged to ViewDataBinding.
   */
  protected ItemCoupleRankBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flRankFirst, FrameLayout flRankSecond, RecyclingImageView head1,
      RecyclingImageView head2, View headRoundRankFirst, View headRoundRankFirst2,
      LinearLayout llItem, TextView tvAccompanyValue, TextView tvCount, TextView tvName1,
      TextView tvName2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flRankFirst = flRankFirst;
    this.flRankSecond = flRankSecond;
    this.head1 = head1;
    this.head2 = head2;
    this.headRoundRankFirst = headRoundRankFirst;
    this.headRoundRankFirst2 = headRoundRankFirst2;
    this.llItem = llItem;
    this.tvAccompanyValue = tvAccompanyValue;
    this.tvCount = tvCount;
    this.tvName1 = tvName1;
    this.tvName2 = tvName2;
  }

  /**
   * With attachToRoot true the inflated view is added to root; with false, root only supplies
   * layout parameters.
   */
  public static ItemCoupleRankBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemCoupleRankBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot,
      DataBindingComponent component) {
    return DataBindingUtil.<ItemCoupleRankBinding>inflate(inflater, R.layout.item_couple_rank, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the layout root's layout parameters are not resolved against any
   * container.
   */
  public static ItemCoupleRankBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ItemCoupleRankBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    return DataBindingUtil.<ItemCoupleRankBinding>inflate(inflater, R.layout.item_couple_rank, null, false, component);
  }

  /**
   * The view must be the root of an item_couple_rank layout; the result is cast to this type.
   */
  public static ItemCoupleRankBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemCoupleRankBinding bind(View view,
      DataBindingComponent component) {
    return (ItemCoupleRankBinding)bind(component, view, R.layout.item_couple_rank);
  }
}
