/*
 * Holds the views of the header_item_room layout, including the header image and background, rank
 * and unit icons, count and name texts, place row and no-data text. It builds the binding through
 * static inflate and bind factories. Each factory ends in DataBindingUtil or ViewDataBinding.bind
 * with R.layout.header_item_room. Overloads without a component use
 * DataBindingUtil.getDefaultComponent(). The concrete subclass passes the located views to the
 * protected constructor, which sets each public final field once.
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

public abstract class HeaderItemRoomBinding extends ViewDataBinding {
  public final RecyclingImageView header;

  public final ImageView headerBg;

  public final ImageView ivPlace;

  public final ImageView ivRank;

  public final ImageView ivUnit;

  public final LinearLayout llHaveData;

  public final LinearLayout llPlace;

  public final TextView tvCount;

  public final TextView tvName;

  public final TextView tvNoData;

  public final TextView tvPlace;

  /**
   * The order of view parameters must match the subclass call, where, for example, bindings[5] is
   * passed as ivRank and bindings[9] as llPlace.
   */
  protected HeaderItemRoomBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RecyclingImageView header, ImageView headerBg, ImageView ivPlace, ImageView ivRank,
      ImageView ivUnit, LinearLayout llHaveData, LinearLayout llPlace, TextView tvCount,
      TextView tvName, TextView tvNoData, TextView tvPlace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.headerBg = headerBg;
    this.ivPlace = ivPlace;
    this.ivRank = ivRank;
    this.ivUnit = ivUnit;
    this.llHaveData = llHaveData;
    this.llPlace = llPlace;
    this.tvCount = tvCount;
    this.tvName = tvName;
    this.tvNoData = tvNoData;
    this.tvPlace = tvPlace;
  }

  /**
   * attachToRoot true adds the inflated layout to root; false only borrows root's layout
   * parameters.
   */
  public static HeaderItemRoomBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static HeaderItemRoomBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
    return (HeaderItemRoomBinding) DataBindingUtil.inflate(inflater, R.layout.header_item_room, root, attachToRoot, component);
  }

  public static HeaderItemRoomBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and no attachment, so the caller must attach the binding's root
   * view.
   */
  public static HeaderItemRoomBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    return (HeaderItemRoomBinding) DataBindingUtil.inflate(inflater, R.layout.header_item_room, null, false, component);
  }

  public static HeaderItemRoomBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * view must be the root of an inflated header_item_room layout for the cast to succeed.
   */
  public static HeaderItemRoomBinding bind(View view, DataBindingComponent component) {
    return (HeaderItemRoomBinding)bind(component, view, R.layout.header_item_room);
  }
}
