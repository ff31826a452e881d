/*
 * Concrete binding for header_item_couple. It finds the eleven id-bearing views plus the root in
 * the inflated tree, passes them to the abstract parent, and keeps the dirty flag that
 * ViewDataBinding checks. No variables or observed fields exist, so the binding pass just clears
 * the flag and never touches the views.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import cn.velmeria.pengpeng.R;

public class HeaderItemCoupleBindingImpl extends HeaderItemCoupleBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers for each view id, with slot 0 kept for the root; for example, R.id.header
        // maps to 7, which the constructor reads as bindings[7] for the header field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvNoData, 1);
        sViewsWithIds.put(R.id.llHaveData, 2);
        sViewsWithIds.put(R.id.headerBg, 3);
        sViewsWithIds.put(R.id.header2, 4);
        sViewsWithIds.put(R.id.headerBorder2, 5);
        sViewsWithIds.put(R.id.flHeader, 6);
        sViewsWithIds.put(R.id.header, 7);
        sViewsWithIds.put(R.id.headerBorder, 8);
        sViewsWithIds.put(R.id.tvCount, 9);
        sViewsWithIds.put(R.id.tvName, 10);
        sViewsWithIds.put(R.id.tvName2, 11);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;

    public HeaderItemCoupleBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 slots = the root at index 0 + the 11 ids above; a null sIncludes means no included
        // layouts are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private HeaderItemCoupleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type in the layout: bindings[6] is the FrameLayout
        // flHeader, and bindings[8] and bindings[5] are the plain View borders.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[6]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[7]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root tag is cleared after mapBindings used it, and setRootTag then stores this
        // binding on root so it can be found from that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is ever used, so invalidateAll sets 1 and requestRebind schedules the
                // pass that clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until executeBindings runs, because the constructor calls
        // invalidateAll.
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
        // Nothing is observed (the local field count is 0), so a field change never asks for a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
