/*
 * Holds final, typed references to the item_game layout's views and offers static inflate and bind
 * methods that return this type. Overloads without a DataBindingComponent substitute
 * DataBindingUtil's default and delegate. Every path therefore reaches DataBindingUtil with
 * R.layout.item_game, which creates the concrete subclass. The protected constructor assigns each
 * field once.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.pengpeng.R;

import home.widget.RenlaliaRankFlipper;

import moment.widget.MomentDiscoverViewerLayout;

public abstract class ItemGameBinding extends ViewDataBinding {
  public final RenlaliaRankFlipper flipperGameTextMore;

  public final LinearLayout llDetailBg;

  public final MomentDiscoverViewerLayout rankView;

  public final TextView tvDetailText;

  public final TextView tvName;

  /**
   * Subclasses must pass the views in this order; because tvDetailText and tvName are both
   * TextView, swapping them would compile but mix them up.
   */
  protected ItemGameBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RenlaliaRankFlipper flipperGameTextMore, LinearLayout llDetailBg,
      MomentDiscoverViewerLayout rankView, TextView tvDetailText, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flipperGameTextMore = flipperGameTextMore;
    this.llDetailBg = llDetailBg;
    this.rankView = rankView;
    this.tvDetailText = tvDetailText;
    this.tvName = tvName;
  }

  /**
   * attachToRoot true adds the inflated view to root; false uses root only to build layout
   * parameters.
   */
  public static ItemGameBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemGameBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot,
      DataBindingComponent component) {
    return DataBindingUtil.<ItemGameBinding>inflate(inflater, R.layout.item_game, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the layout root's layout parameters are not applied against a
   * container.
   */
  public static ItemGameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ItemGameBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    return DataBindingUtil.<ItemGameBinding>inflate(inflater, R.layout.item_game, null, false, component);
  }

  /**
   * The view must already be the root of an item_game layout.
   */
  public static ItemGameBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemGameBinding bind(View view, DataBindingComponent component) {
    return (ItemGameBinding)bind(component, view, R.layout.item_game);
  }
}
