/*
 * Concrete binding for view_rank_top_three_v38 that has no variables and observes nothing. The
 * constructor resolves 32 views, with slot 0 the root and slots 1 to 31 from the id map, and
 * passes them to the base class in its parameter order. The dirty-flag methods keep the usual
 * rebind cycle running, but executeBindings only clears mDirtyFlags and changes no view.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import cn.velmeria.pengpeng.R;

public class ViewRankTopThreeV38BindingImpl extends ViewRankTopThreeV38Binding  {

    /**
     * There are no included layouts. Every view except the root is found by its id through the map
     * below, and each slot number is the index the constructor reads from the bindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frameLayout_red_bg, 1);
        sViewsWithIds.put(R.id.llRankFirst, 2);
        sViewsWithIds.put(R.id.rlRankFirst, 3);
        sViewsWithIds.put(R.id.headRankFirst, 4);
        sViewsWithIds.put(R.id.headRoundRankFirst, 5);
        sViewsWithIds.put(R.id.rlRankFirstCount, 6);
        sViewsWithIds.put(R.id.ivFirstNum, 7);
        sViewsWithIds.put(R.id.tvRankFistCoinNum, 8);
        sViewsWithIds.put(R.id.tvRankFistName, 9);
        sViewsWithIds.put(R.id.llRankFistGenderBg, 10);
        sViewsWithIds.put(R.id.ivRanKFirstGender, 11);
        sViewsWithIds.put(R.id.tvRankFirstAge, 12);
        sViewsWithIds.put(R.id.tvRankFirstPlace, 13);
        sViewsWithIds.put(R.id.llRankThird, 14);
        sViewsWithIds.put(R.id.headRankThird, 15);
        sViewsWithIds.put(R.id.headRoundRankThird, 16);
        sViewsWithIds.put(R.id.ivThirdNum, 17);
        sViewsWithIds.put(R.id.tvRankThirdCoinNum, 18);
        sViewsWithIds.put(R.id.tvRankThirdName, 19);
        sViewsWithIds.put(R.id.llRankThirdGenderBg, 20);
        sViewsWithIds.put(R.id.ivRankThirdGender, 21);
        sViewsWithIds.put(R.id.tvRankThirdAge, 22);
        sViewsWithIds.put(R.id.llRankSecond, 23);
        sViewsWithIds.put(R.id.headRankSecond, 24);
        sViewsWithIds.put(R.id.headRoundRankSecond, 25);
        sViewsWithIds.put(R.id.ivSecondNum, 26);
        sViewsWithIds.put(R.id.tvRankSecondCoinNum, 27);
        sViewsWithIds.put(R.id.tvRankSecondName, 28);
        sViewsWithIds.put(R.id.llRankSecondGenderBg, 29);
        sViewsWithIds.put(R.id.ivRankSecondGender, 30);
        sViewsWithIds.put(R.id.tvRankSecondAge, 31);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;

    /**
     * 32 slots: one for the root plus the 31 mapped ids.
     */
    public ViewRankTopThreeV38BindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private ViewRankTopThreeV38BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed local fields, which is why onFieldChange reports no change for any field.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[4]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[24]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[15]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[16]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Only the root's tag is cleared here, before setRootTag links the root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding sets, and executeBindings clears it again.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings runs, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // There is no variable to store, so the value is ignored and true is returned for every
        // id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so no field change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Consumes the pending flags; nothing else follows, so a rebind only resets the pending
        // state.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
