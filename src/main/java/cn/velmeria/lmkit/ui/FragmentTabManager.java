/*
 * Switches between a fixed list of Fragment tabs that share one container. setCurrent hides every
 * other tab's Fragment, creates the chosen one on its first selection and only shows it
 * afterwards, then informs the Fragment and the listener. Fragments are looked up by tag each
 * time, so the manager holds no Fragment references and reuses Fragments the FragmentManager
 * already has.
 */
package cn.velmeria.lmkit.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * 在同一容器中切换一组 Fragment: 每个 Tab 的 Fragment 首次切到时创建, 之后只显示或隐藏.
 */
public class FragmentTabManager {

    /**
     * Tab 描述: Fragment 类, 参数与标签.
     */
    public static class FragmentTab {
        final Class<? extends Fragment> clazz;
        final Bundle args;
        /**
         * The tag identifies the Fragment in the FragmentManager. It defaults to the class name,
         * so two tabs of the same class need explicit, distinct tags.
         */
        final String tag;

        public FragmentTab(Class<? extends Fragment> clazz, Bundle args) {
            this(clazz, args, clazz.getName());
        }

        public FragmentTab(Class<? extends Fragment> clazz, Bundle args, String tag) {
            this.clazz = clazz;
            this.args = args;
            this.tag = tag;
        }
    }

    /**
     * 由 Tab 的 Fragment 实现, 切到该 Tab 时回调.
     */
    public interface OnTabListener {
        void onTabSelected();
    }

    public interface OnTabChangedListener {
        void onTabChanged(Fragment current, int currentPosition);
    }

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final List<FragmentTab> mTabs;
    private final int mContainerId;
    /**
     * Stays -1 until the first successful setCurrent, so the first call always runs.
     */
    private int mCurrentPosition = -1;
    private OnTabChangedListener mOnTabChangedListener;

    public FragmentTabManager(Context context, FragmentManager fragmentManager, List<FragmentTab> tabs, int containerId) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mTabs = tabs;
        mContainerId = containerId;
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        mOnTabChangedListener = listener;
    }

    /**
     * 切到标签为 tag 的 Tab, 没有该标签时不变.
     */
    public void setCurrent(String tag) {
        for (int i = 0; i < mTabs.size(); i++) {
            // The first tab with an equal tag wins.
            if (mTabs.get(i).tag.equals(tag)) {
                setCurrent(i);
                return;
            }
        }
    }

    public void setCurrent(int position) {
        // Out-of-range positions and reselecting the current tab are ignored, so the callbacks
        // fire only on a real change.
        if (position < 0 || position >= mTabs.size() || position == mCurrentPosition) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // All other tabs are checked, not only the previous one, so Fragments left visible in a
        // restored FragmentManager are hidden too.
        for (int i = 0; i < mTabs.size(); i++) {
            Fragment fragment = mFragmentManager.findFragmentByTag(mTabs.get(i).tag);
            if (i != position && fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        FragmentTab tab = mTabs.get(position);
        Fragment current = mFragmentManager.findFragmentByTag(tab.tag);
        if (current == null) {
            current = Fragment.instantiate(mContext, tab.clazz.getName(), tab.args);
            transaction.add(mContainerId, current, tab.tag);
        } else {
            transaction.show(current);
        }
        // commitAllowingStateLoss lets a switch after onSaveInstanceState go through instead of
        // throwing, but such a switch is not saved.
        transaction.commitAllowingStateLoss();
        // Running the transaction now attaches the new Fragment before onTabSelected is called,
        // and lets findFragmentByTag find it.
        mFragmentManager.executePendingTransactions();
        mCurrentPosition = position;
        if (current instanceof OnTabListener) {
            ((OnTabListener) current).onTabSelected();
        }
        if (mOnTabChangedListener != null) {
            mOnTabChangedListener.onTabChanged(current, position);
        }
    }

    public Fragment getCurrentFragment() {
        if (mCurrentPosition < 0) {
            return null;
        }
        return mFragmentManager.findFragmentByTag(mTabs.get(mCurrentPosition).tag);
    }
}
