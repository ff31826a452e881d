/*
 * Drives the renlalia rank header by delegating every binding pass to its three included item
 * bindings and recording their change reports in a bit mask. The constructor maps the tagged
 * views, clears their tags, stores this binding on the root and calls invalidateAll to schedule
 * the first pass. Change callbacks OR a bit into mDirtyFlags, and executeBindings takes and zeroes
 * the mask before running each include. All access to the mask is synchronized on the binding
 * itself.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import cn.velmeria.pengpeng.R;

public class HeaderRankRenlaliaBindingImpl extends HeaderRankRenlaliaBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots: 0 root RelativeLayout, 1 LinearLayout hosting the includes, 2 to 4 the
        // renlalia item includes.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // Each include's layout name and resource id are listed in the order of its target slot.
        // No extra views are looked up by id, hence the null sViewsWithIds.
        sIncludes.setIncludes(1, 
            new String[] {"header_item_renlalia", "header_item_renlalia", "header_item_renlalia"},
            new int[] {2, 3, 4},
            new int[] {R.layout.header_item_renlalia, R.layout.header_item_renlalia,
                R.layout.header_item_renlalia});
        sViewsWithIds = null;
    }

    public HeaderRankRenlaliaBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private HeaderRankRenlaliaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array slots are mapped to fields as slot 3 to includeFirst, slot 2 to includeSecond
        // and slot 4 to includeThird. Changing the include order in the layout shifts these
        // pairings. The literal 3 tells the base class to track three local observed fields.
        super(bindingComponent, root, 3
            , (cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding) bindings[3]
            , (cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding) bindings[2]
            , (cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Tags used by mapBindings are no longer needed once the views are found, so they are
        // cleared for app use.
        this.llRankBg.setTag(null);
        this.rlRankBg.setTag(null);
        // Records this binding on the root view so a later lookup through DataBindingUtil finds
        // it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 has no expression of its own; setting it keeps the mask nonzero until
                // the next pass runs. Every include is invalidated too, since all real bindings
                // live in them.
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
            // A nonzero mask short-circuits the check. Only a clear mask leads to asking the
            // includes, each of which may still have work.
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
        // Ids come from registration order in the base class: 0 is includeThird, 1 includeFirst, 2
        // includeSecond. Any other id returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeThird((cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding) object, fieldId);
            case 1 :
                return onChangeIncludeFirst((cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding) object, fieldId);
            case 2 :
                return onChangeIncludeSecond((cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeThird(cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding IncludeThird, int fieldId) {
        // Only field id 0 marks the include dirty and returns true, which tells the base class to
        // schedule a rebind. Example: a clear mask becomes 0x1 when includeThird reports id 0.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeFirst(cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding IncludeFirst, int fieldId) {
        // Same rule for includeFirst, which owns bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeSecond(cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBinding IncludeSecond, int fieldId) {
        // Same rule for includeSecond, which owns bit 0x4.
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
            // Zeroing the mask inside the lock lets a change reported during the pass set its bit
            // again and request another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(includeSecond);
        executeBindingsOn(includeFirst);
        executeBindingsOn(includeThird);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Keeps no variables and returns true for every id.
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
