/*
 * Holds the views of the header_item_renlalia layout, including the header image and its
 * background, an empty-state text and the row of gender, age, place, charm, grade and wealth
 * views. It builds the binding through static inflate and bind factories. Each inflate overload
 * funnels into DataBindingUtil.inflate with R.layout.header_item_renlalia, and each bind overload
 * funnels into ViewDataBinding.bind. The two-argument forms fill in
 * DataBindingUtil.getDefaultComponent(). The concrete subclass locates the views and passes them
 * to the protected constructor, which assigns all fifteen fields once.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

/**
 * Binding for header_item_renlalia, showing gender, age, place and charm, grade and wealth icons
 * beside the header image.
 */
public abstract class HeaderItemRenlaliaBinding extends ViewDataBinding {
  public final RecyclingImageView header;

  public final ImageView headerBg;

  public final ImageView ivCharm;

  public final ImageView ivGender;

  public final ImageView ivGrade;

  public final ImageView ivPlace;

  public final ImageView ivUnit;

  public final ImageView ivWealth;

  public final LinearLayout llDataSet;

  public final LinearLayout llGender;

  public final TextView tvAge;

  public final TextView tvCount;

  public final TextView tvName;

  public final TextView tvNoData;

  public final TextView tvPlace;

  /**
   * The parameters are in field-name order, not layout order, and the subclass maps them from
   * scattered slots, such as ivCharm from bindings[13]. The number of observed fields goes to
   * ViewDataBinding as _localFieldCount.
   */
  protected HeaderItemRenlaliaBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RecyclingImageView header, ImageView headerBg, ImageView ivCharm, ImageView ivGender,
      ImageView ivGrade, ImageView ivPlace, ImageView ivUnit, ImageView ivWealth,
      LinearLayout llDataSet, LinearLayout llGender, TextView tvAge, TextView tvCount,
      TextView tvName, TextView tvNoData, TextView tvPlace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.headerBg = headerBg;
    this.ivCharm = ivCharm;
    this.ivGender = ivGender;
    this.ivGrade = ivGrade;
    this.ivPlace = ivPlace;
    this.ivUnit = ivUnit;
    this.ivWealth = ivWealth;
    this.llDataSet = llDataSet;
    this.llGender = llGender;
    this.tvAge = tvAge;
    this.tvCount = tvCount;
    this.tvName = tvName;
    this.tvNoData = tvNoData;
    this.tvPlace = tvPlace;
  }

  /**
   * Uses the default component; with attachToRoot false, root still supplies layout parameters for
   * the inflated view.
   */
  public static HeaderItemRenlaliaBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static HeaderItemRenlaliaBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
    // The cast relies on header_item_renlalia being a data binding layout.
    return (HeaderItemRenlaliaBinding) DataBindingUtil.inflate(inflater, R.layout.header_item_renlalia, root, attachToRoot, component);
  }

  public static HeaderItemRenlaliaBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates detached with a null parent, leaving the caller to add the root view to the
   * hierarchy.
   */
  public static HeaderItemRenlaliaBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    return (HeaderItemRenlaliaBinding) DataBindingUtil.inflate(inflater, R.layout.header_item_renlalia, null, false, component);
  }

  /**
   * Resolves the default DataBindingComponent before delegating to the two-argument bind.
   */
  public static HeaderItemRenlaliaBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static HeaderItemRenlaliaBinding bind(View view, DataBindingComponent component) {
    // Only a header_item_renlalia root view gives a matching binding.
    return (HeaderItemRenlaliaBinding)bind(component, view, R.layout.header_item_renlalia);
  }
}
