/*
 * Holds the views of the header_item_couple layout, which has two RecyclingImageView headers, two
 * border views, two name texts and separate no-data and data containers. It builds the binding
 * through static inflate and bind factories. Each factory passes R.layout.header_item_couple to
 * DataBindingUtil or ViewDataBinding.bind, and the overloads without a component take
 * DataBindingUtil.getDefaultComponent(). The concrete subclass supplies the found views to the
 * protected constructor once, and callers then read the public final fields directly.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

public abstract class HeaderItemCoupleBinding extends ViewDataBinding {
  public final FrameLayout flHeader;

  public final RecyclingImageView header;

  public final RecyclingImageView header2;

  public final ImageView headerBg;

  public final View headerBorder;

  public final View headerBorder2;

  public final LinearLayout llHaveData;

  public final TextView tvCount;

  public final TextView tvName;

  public final TextView tvName2;

  public final TextView tvNoData;

  /**
   * The argument order must match the subclass call, which passes the views by slot index;
   * swapping two View or TextView arguments would still compile but bind the wrong views.
   */
  protected HeaderItemCoupleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flHeader, RecyclingImageView header, RecyclingImageView header2, ImageView headerBg,
      View headerBorder, View headerBorder2, LinearLayout llHaveData, TextView tvCount, TextView tvName,
      TextView tvName2, TextView tvNoData) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flHeader = flHeader;
    this.header = header;
    this.header2 = header2;
    this.headerBg = headerBg;
    this.headerBorder = headerBorder;
    this.headerBorder2 = headerBorder2;
    this.llHaveData = llHaveData;
    this.tvCount = tvCount;
    this.tvName = tvName;
    this.tvName2 = tvName2;
    this.tvNoData = tvNoData;
  }

  /**
   * With attachToRoot true the new layout joins root; with false, root is used only for layout
   * parameters.
   */
  public static HeaderItemCoupleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static HeaderItemCoupleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
    return (HeaderItemCoupleBinding) DataBindingUtil.inflate(inflater, R.layout.header_item_couple, root, attachToRoot, component);
  }

  public static HeaderItemCoupleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the caller has to attach the binding's root view itself.
   */
  public static HeaderItemCoupleBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    return (HeaderItemCoupleBinding) DataBindingUtil.inflate(inflater, R.layout.header_item_couple, null, false, component);
  }

  public static HeaderItemCoupleBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Only a view inflated from header_item_couple gives a binding of this type for the cast.
   */
  public static HeaderItemCoupleBinding bind(View view, DataBindingComponent component) {
    return (HeaderItemCoupleBinding)bind(component, view, R.layout.header_item_couple);
  }
}
