/*
 * Connects the views of an inflated item layout to typed fields and keeps the dirty-flag state
 * that ViewDataBinding uses to schedule rebinds. The public constructor has mapBindings walk the
 * view tree into an 11-slot array, with slot 0 as the root and slots 1 to 10 as the ids in
 * sViewsWithIds. The private constructor then casts those slots into the parent constructor's
 * parameter order. No variables or observable fields are bound, so a rebind only clears the flags.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

public class ItemCoupleInviteBindingImpl extends ItemCoupleInviteBinding  {

    /**
     * No included layouts, so null is passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. The slot numbers must
     * match the casts in the private constructor: for example, R.id.iconAvatar goes to slot 4 and
     * is cast to RecyclingImageView.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTips, 1);
        sViewsWithIds.put(R.id.alpha, 2);
        sViewsWithIds.put(R.id.layoutItem, 3);
        sViewsWithIds.put(R.id.iconAvatar, 4);
        sViewsWithIds.put(R.id.textNickname, 5);
        sViewsWithIds.put(R.id.myGenderAndAge, 6);
        sViewsWithIds.put(R.id.myTorvedorLocation, 7);
        sViewsWithIds.put(R.id.iconNetworkType, 8);
        sViewsWithIds.put(R.id.mark, 9);
        sViewsWithIds.put(R.id.tvInvite, 10);
    }
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before invalidateAll
     * runs; only executeBindings sets it back to 0.
     */
    private long mDirtyFlags = -1L;
    /**
     * The root LinearLayout from slot 0, kept here because the parent constructor takes no
     * argument for it.
     */
    private final LinearLayout mboundView0;

    public ItemCoupleInviteBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemCoupleInviteBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (RecyclingImageView) bindings[4]
            , (ImageView) bindings[8]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[9]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[5]
            , (TextView) bindings[10]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings read on the root; setRootTag then stores this binding on
        // the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so the first executeBindings pass is
        // scheduled right after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags under the lock, so a change made during the pass is kept for
        // the next one. The copy is not used afterwards because nothing is bound.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
