/*
 * Holds typed references to the views of the couple rank layout, found once when the binding is
 * created. The public constructor lets mapBindings walk the view tree and fill a 32-entry array.
 * The private constructor then casts each entry to its field type and passes them to the parent in
 * order. With no variables or observed fields, a rebind only clears the dirty flags and writes
 * nothing to the views.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import cn.velmeria.pengpeng.R;

/**
 * Binding for the couple rank layout with no variables: slot 0 is the root and every view with an
 * id has its own slot, in the parent's field order.
 */
public class ViewRankTopThreeV38CoupleBindingImpl extends ViewRankTopThreeV38CoupleBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its index in the bindings array; indices 1 to 31 must match the cast
     * order in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.flRankFirst, 1);
        sViewsWithIds.put(R.id.flRankSecond, 2);
        sViewsWithIds.put(R.id.flRankThird, 3);
        sViewsWithIds.put(R.id.frameLayout_red_bg, 4);
        sViewsWithIds.put(R.id.headRankFirst, 5);
        sViewsWithIds.put(R.id.headRankFirst2, 6);
        sViewsWithIds.put(R.id.headRankSecond, 7);
        sViewsWithIds.put(R.id.headRankSecond2, 8);
        sViewsWithIds.put(R.id.headRankThird, 9);
        sViewsWithIds.put(R.id.headRankThird2, 10);
        sViewsWithIds.put(R.id.headRoundRankFirst, 11);
        sViewsWithIds.put(R.id.headRoundRankFirst2, 12);
        sViewsWithIds.put(R.id.headRoundRankSecond, 13);
        sViewsWithIds.put(R.id.headRoundRankSecond2, 14);
        sViewsWithIds.put(R.id.headRoundRankThird, 15);
        sViewsWithIds.put(R.id.headRoundRankThird2, 16);
        sViewsWithIds.put(R.id.llRankFirst, 17);
        sViewsWithIds.put(R.id.llRankSecond, 18);
        sViewsWithIds.put(R.id.llRankThird, 19);
        sViewsWithIds.put(R.id.rlRankFirst, 20);
        sViewsWithIds.put(R.id.rlRankSecond, 21);
        sViewsWithIds.put(R.id.rlRankThird, 22);
        sViewsWithIds.put(R.id.tvRankFistCoinNum, 23);
        sViewsWithIds.put(R.id.tvRankFistName, 24);
        sViewsWithIds.put(R.id.tvRankFistName1, 25);
        sViewsWithIds.put(R.id.tvRankSecondCoinNum, 26);
        sViewsWithIds.put(R.id.tvRankSecondName, 27);
        sViewsWithIds.put(R.id.tvRankSecondName1, 28);
        sViewsWithIds.put(R.id.tvRankThirdCoinNum, 29);
        sViewsWithIds.put(R.id.tvRankThirdName, 30);
        sViewsWithIds.put(R.id.tvRankThirdName1, 31);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;

    public ViewRankTopThreeV38CoupleBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 32 is the root at index 0 plus the 31 id entries, and sIncludes is null because there
        // are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private ViewRankTopThreeV38CoupleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which this layout does not have.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[5]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[6]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[7]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[8]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[9]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's layout tag; setRootTag then records this binding on the root so it can
        // be found from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, since there are no variables to track.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock that invalidateAll and executeBindings use.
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
        // Nothing is observed, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock; with no bound expressions, nothing else
        // happens.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
