/*
 * Holds final references to the ten views of the item_couple_invite layout: seven TextViews, two
 * image views and a LinearLayout. Static factories pass R.layout.item_couple_invite to the data
 * binding library, which builds the binding instance. There are no included bindings, so the
 * constructor only stores references and registers no children. Any binding logic beyond holding
 * views belongs to the subclass the library instantiates, since this class is abstract.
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

public abstract class ItemCoupleInviteBinding extends ViewDataBinding {
    public final TextView alpha;
    public final RecyclingImageView iconAvatar;
    public final ImageView iconNetworkType;
    public final LinearLayout layoutItem;
    public final TextView mark;
    public final TextView myGenderAndAge;
    public final TextView myTorvedorLocation;
    public final TextView textNickname;
    public final TextView tvInvite;
    public final TextView tvTips;

    protected ItemCoupleInviteBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                      TextView alpha, RecyclingImageView iconAvatar, ImageView iconNetworkType, LinearLayout layoutItem,
                                      TextView mark, TextView myGenderAndAge, TextView myTorvedorLocation, TextView textNickname, TextView tvInvite,
                                      TextView tvTips) {
        // The count is passed to the base class unchanged, where it sizes the table of observed
        // fields.
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is final and set once from the views the subclass located, so a holder can
        // keep the binding and reuse these references on every rebind.
        this.alpha = alpha;
        this.iconAvatar = iconAvatar;
        this.iconNetworkType = iconNetworkType;
        this.layoutItem = layoutItem;
        this.mark = mark;
        this.myGenderAndAge = myGenderAndAge;
        this.myTorvedorLocation = myTorvedorLocation;
        this.textNickname = textNickname;
        this.tvInvite = tvInvite;
        this.tvTips = tvTips;
    }

    public static ItemCoupleInviteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemCoupleInviteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // A non-null root with attachToRoot false gives the item root its parent's layout params
        // without adding it. That suits list adapters that attach rows themselves.
        return DataBindingUtil.<ItemCoupleInviteBinding>inflate(inflater, R.layout.item_couple_invite, root, attachToRoot, bindingComponent);
    }

    public static ItemCoupleInviteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemCoupleInviteBinding inflate(LayoutInflater inflater,
            DataBindingComponent bindingComponent) {
        // With no parent, the returned row has no container layout params until it is added
        // somewhere.
        return DataBindingUtil.<ItemCoupleInviteBinding>inflate(inflater, R.layout.item_couple_invite, null, false, bindingComponent);
    }

    public static ItemCoupleInviteBinding bind(View view) {
        // The default component is the one registered app-wide through DataBindingUtil, or null if
        // none was set.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemCoupleInviteBinding bind(View view,
            DataBindingComponent bindingComponent) {
        // The view must be the tagged root of an item_couple_invite tree. The cast relies on the
        // library returning the binding generated for that layout.
        return (ItemCoupleInviteBinding) bind(bindingComponent, view, R.layout.item_couple_invite);
    }
}
