/*
 * Binds the room rank header layout by forwarding each binding pass to its three included room
 * item bindings and keeping a bit mask of reported changes. Construction maps the tagged views
 * into five slots, hands them to the base class, clears their tags, stores the binding on the root
 * and schedules a first pass. Include change callbacks set bits, and executeBindings swaps the
 * mask for zero before running the includes in the order second, first, third. The mask is only
 * touched inside synchronized(this).
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import cn.velmeria.pengpeng.R;

public class HeaderRankRoomBindingImpl extends HeaderRankRoomBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The includes sit under slot 1, the LinearLayout, and fill slots 2 to 4. No view is
        // looked up by id, so sViewsWithIds is null.
        sIncludes.setIncludes(1, 
            new String[] {"header_item_room", "header_item_room", "header_item_room"},
            new int[] {2, 3, 4},
            new int[] {R.layout.header_item_room, R.layout.header_item_room,
                R.layout.header_item_room});
        sViewsWithIds = null;
    }

    public HeaderRankRoomBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private HeaderRankRoomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 becomes includeFirst, slot 2 includeSecond and slot 4 includeThird, so the fields
        // do not follow slot order. The 3 is the count of local observed fields, ids 0 to 2.
        super(bindingComponent, root, 3
            , (cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding) bindings[3]
            , (cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding) bindings[2]
            , (cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Binding tags have served their purpose once mapBindings has found the views, so they are
        // cleared for app code.
        this.llRankBg.setTag(null);
        this.rlRankBg.setTag(null);
        // Lets DataBindingUtil return this same binding for the root view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x8 bit stands for no expression and only keeps the mask nonzero until the
                // next pass. Each include is invalidated because this binding has no data of its
                // own.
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
            // Returns early on any set bit; the includes are queried only when this mask is clear.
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
        // An unknown id falls through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeThird((cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding) object, fieldId);
            case 1 :
                return onChangeIncludeFirst((cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding) object, fieldId);
            case 2 :
                return onChangeIncludeSecond((cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeThird(cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding IncludeThird, int fieldId) {
        // Only field id 0 sets the bit and returns true, prompting the base class to rebind. For
        // example, includeSecond reporting id 0 on a clear mask leaves it at 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeFirst(cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding IncludeFirst, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeSecond(cn.velmeria.pengpeng.databinding.HeaderItemRoomBinding IncludeSecond, int fieldId) {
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
            // Taking and clearing the mask in one locked step means a change during the pass sets
            // a new bit instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(includeSecond);
        executeBindingsOn(includeFirst);
        executeBindingsOn(includeThird);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Holds no variables; any id and value are accepted and ignored.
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
