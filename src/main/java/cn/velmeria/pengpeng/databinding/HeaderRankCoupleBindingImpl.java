/*
 * Connects the couple rank header layout to its three included item bindings and tracks, in a bit
 * mask, which parts need rebinding. Construction maps the tagged views into a five-slot array,
 * passes them to the abstract base, clears their tags and schedules a first pass. Later, an
 * include reporting a change sets its bit. executeBindings then clears the mask and forwards the
 * pass to each include in the order second, first, third. Every read and write of the mask happens
 * inside synchronized(this).
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import cn.velmeria.pengpeng.R;

public class HeaderRankCoupleBindingImpl extends HeaderRankCoupleBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // Slot 1, the LinearLayout, hosts the three includes, which fill slots 2, 3 and 4 of the
        // bindings array. sViewsWithIds is null because no view is looked up by id alone.
        sIncludes.setIncludes(1, 
            new String[] {"header_item_couple", "header_item_couple", "header_item_couple"},
            new int[] {2, 3, 4},
            new int[] {R.layout.header_item_couple, R.layout.header_item_couple,
                R.layout.header_item_couple});
        sViewsWithIds = null;
    }

    public HeaderRankCoupleBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private HeaderRankCoupleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map out of order: slot 3 becomes includeFirst, slot 2 includeSecond and slot 4
        // includeThird. Reordering the includes in the layout therefore changes which field gets
        // which item. The 3 is the number of observed local fields, matching ids 0 to 2 in
        // onFieldChange.
        super(bindingComponent, root, 3
            , (cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding) bindings[3]
            , (cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding) bindings[2]
            , (cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // mapBindings locates these views by their binding tags; clearing the tags afterwards
        // leaves setTag free for app code.
        this.llRankBg.setTag(null);
        this.rlRankBg.setTag(null);
        // Stores this binding on the root so DataBindingUtil can hand back the same instance for
        // that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 3 has no expression behind it; it only makes the mask nonzero so
                // hasPendingBindings reports true until the next pass. Each include is invalidated
                // as well, because this binding holds no data of its own.
                mDirtyFlags = 0x8L;
        }
        includeSecond.invalidateAll();
        includeFirst.invalidateAll();
        includeThird.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the all-ones starting value, means work is pending, so
            // the includes are asked only when the mask is clear.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeSecond.hasPendingBindings()) {
            return true;
        }
        if (includeFirst.hasPendingBindings()) {
            return true;
        }
        if (includeThird.hasPendingBindings()) {
            return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids follow registration order: 0 is includeThird, 1 includeFirst, 2 includeSecond.
        // An unknown id returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeThird((cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding) object, fieldId);
            case 1 :
                return onChangeIncludeFirst((cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding) object, fieldId);
            case 2 :
                return onChangeIncludeSecond((cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeThird(cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding IncludeThird, int fieldId) {
        // Only field id 0 sets the bit, and returning true asks the base class to rebind; any
        // other id is ignored. Example: includeThird reporting id 0 turns a clear mask into 0x1.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeFirst(cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding IncludeFirst, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeSecond(cn.velmeria.pengpeng.databinding.HeaderItemCoupleBinding IncludeSecond, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one locked step means a change flagged after this point sets
            // a fresh bit and calls for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(includeSecond);
        executeBindingsOn(includeFirst);
        executeBindingsOn(includeThird);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Stores nothing and reports success for any id and value.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeThird
        flag 1 (0x2L): includeFirst
        flag 2 (0x4L): includeSecond
        flag 3 (0x8L): null
    flag mapping end*/
}
