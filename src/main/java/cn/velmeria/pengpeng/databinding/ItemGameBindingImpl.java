/*
 * Maps an inflated view tree onto the ItemGameBinding fields and keeps the dirty flags that
 * ViewDataBinding needs to schedule rebinds. mapBindings fills a 5-slot array, with slot 0 as the
 * root and slots 1 to 4 as the ids in sViewsWithIds. The private constructor casts each slot in
 * the parent's parameter order. Nothing is bound by expression, so a rebind only clears the flags.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.pengpeng.R;

import home.widget.RenlaliaRankFlipper;

import moment.widget.MomentDiscoverViewerLayout;

public class ItemGameBindingImpl extends ItemGameBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots must match the casts below: for example, R.id.rankView is slot 4 and is cast to
     * MomentDiscoverViewerLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvName, 1);
        sViewsWithIds.put(R.id.flipperGameTextMore, 2);
        sViewsWithIds.put(R.id.tvDetailText, 3);
        sViewsWithIds.put(R.id.rankView, 4);
    }
    /**
     * All bits are set initially, so the binding reports pending work before its first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ItemGameBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemGameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root at slot 0 is the LinearLayout exposed as llDetailBg. No observable local fields
        // are registered.
        super(bindingComponent, root, 0
            , (RenlaliaRankFlipper) bindings[2]
            , (LinearLayout) bindings[0]
            , (MomentDiscoverViewerLayout) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            );
        // Clears the tag that mapBindings read, then stores this binding on the root so the view
        // can be matched back to it.
        this.llDetailBg.setTag(null);
        setRootTag(root);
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
        // Reads and zeroes the flags under the lock; no view is updated afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
