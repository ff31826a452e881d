/*
 * Fills the ItemCoupleRankBinding fields from an inflated view tree and keeps the dirty-flag state
 * that ViewDataBinding uses to schedule rebinds. mapBindings walks the tree into an 11-slot array,
 * with the root at slot 0 and the ids in sViewsWithIds at slots 1 to 10. The private constructor
 * then casts each slot into the parent constructor's parameter order. The layout binds no
 * expressions, so executeBindings only clears the flags.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

public class ItemCoupleRankBindingImpl extends ItemCoupleRankBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slot numbers must agree with the casts below: for example, R.id.head1 is slot 6 and becomes
     * head1, while R.id.head2 is slot 3 and becomes head2.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvCount, 1);
        sViewsWithIds.put(R.id.flRankSecond, 2);
        sViewsWithIds.put(R.id.head2, 3);
        sViewsWithIds.put(R.id.headRoundRankFirst2, 4);
        sViewsWithIds.put(R.id.flRankFirst, 5);
        sViewsWithIds.put(R.id.head1, 6);
        sViewsWithIds.put(R.id.headRoundRankFirst, 7);
        sViewsWithIds.put(R.id.tvName1, 8);
        sViewsWithIds.put(R.id.tvName2, 9);
        sViewsWithIds.put(R.id.tvAccompanyValue, 10);
    }
    /**
     * All bits are set at start, so hasPendingBindings is true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ItemCoupleRankBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemCoupleRankBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields are registered, so onFieldChange never has anything to
        // handle. The root at slot 0 is exposed as llItem instead of being held privately.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[5]
            , (FrameLayout) bindings[2]
            , (RecyclingImageView) bindings[6]
            , (RecyclingImageView) bindings[3]
            , (View) bindings[7]
            , (View) bindings[4]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[10]
            , (TextView) bindings[1]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            );
        // Clears the tag that mapBindings read on the root; setRootTag then stores this binding on
        // the root view.
        this.llItem.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests a rebind, so a first pass is scheduled right after
        // construction.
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
        // Takes and zeroes the flags under the lock; no view is changed afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
