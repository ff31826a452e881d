/*
 * Exposes the views of the dialog_cp_calender layout as public final fields and offers static
 * factories that build the binding, either by inflating that layout or by binding a view that is
 * already inflated. Every factory ends in DataBindingUtil with R.layout.dialog_cp_calender. The
 * overloads without a DataBindingComponent fill it in from DataBindingUtil.getDefaultComponent().
 * The concrete subclass finds the views in the inflated tree and hands them to the protected
 * constructor, so each field is set once.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.pengpeng.R;

import com.haibin.calendarview.CalendarView;

public abstract class DialogCpCalenderBinding extends ViewDataBinding {
  public final CalendarView calendarView;

  public final ImageView ivBack;

  public final ImageView ivHelper;

  public final ImageView ivPunch;

  public final RelativeLayout rlBack;

  public final RelativeLayout rlPunch;

  public final TextView tvMonth;

  public final TextView tvSupplementTime;

  /**
   * Subclasses pass views they have already found in the inflated tree, and _localFieldCount goes
   * to ViewDataBinding as the number of observed fields.
   */
  protected DialogCpCalenderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CalendarView calendarView, ImageView ivBack, ImageView ivHelper, ImageView ivPunch,
      RelativeLayout rlBack, RelativeLayout rlPunch, TextView tvMonth, TextView tvSupplementTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarView = calendarView;
    this.ivBack = ivBack;
    this.ivHelper = ivHelper;
    this.ivPunch = ivPunch;
    this.rlBack = rlBack;
    this.rlPunch = rlPunch;
    this.tvMonth = tvMonth;
    this.tvSupplementTime = tvSupplementTime;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root only supplies
   * layout parameters.
   */
  public static DialogCpCalenderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static DialogCpCalenderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent component) {
    return (DialogCpCalenderBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_cp_calender, root, attachToRoot, component);
  }

  public static DialogCpCalenderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and false, so the caller must add the returned binding's root view to a
   * hierarchy itself.
   */
  public static DialogCpCalenderBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    return (DialogCpCalenderBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_cp_calender, null, false, component);
  }

  public static DialogCpCalenderBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds only when view is the root of an inflated dialog_cp_calender layout.
   */
  public static DialogCpCalenderBinding bind(View view, DataBindingComponent component) {
    return (DialogCpCalenderBinding)bind(component, view, R.layout.dialog_cp_calender);
  }
}
