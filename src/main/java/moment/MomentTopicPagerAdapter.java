/*
 * Builds the two topic pages for a pager: a MomentTopicNewFragment at position 0 and a
 * MomentTopicHotFragment at position 1. Each page gets the topic name and listener stored on the
 * adapter, so setTopicName and setTopicListener must run before a page is created. The adapter
 * keeps a weak reference to each page it creates. The host calls notifyFragmentShown and
 * notifyFragmentHidden to refresh or pause the page at a given position.
 */
package moment;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import common.pager.TitledFragmentAdapter;
import common.ui.listener.Pausable;
import common.ui.listener.Refreshable;

import java.lang.ref.WeakReference;
import java.util.List;

public class MomentTopicPagerAdapter extends TitledFragmentAdapter {
    private String topicName; // 话题名

    private TopicListener topicListener; // 话题监听器
    /**
     * The references are weak so this cache never keeps a dropped page alive; once a page is
     * collected, the notify methods treat its position as empty.
     */
    private SparseArray<WeakReference<Fragment>> fragmentCache = new SparseArray<>();

    public MomentTopicPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = MomentTopicNewFragment.newInstance(topicName).setScrollListener(topicListener);
                break;
            case 1:
                fragment = MomentTopicHotFragment.newInstance(topicName).setScrollListener(topicListener);
                break;
            default:
                return null;
        }
        // Only positions 0 and 1 reach this line, and creating a page again for the same position
        // replaces the earlier reference.
        fragmentCache.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    /**
     * Refreshes the page only if a reference was stored for this position, the page still exists
     * and it implements Refreshable; otherwise nothing happens, because instanceof is false for
     * null.
     */
    public void notifyFragmentShown(int position) {
        WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
        if (fragmentRef == null) {
            return;
        }
        Fragment fragment = fragmentRef.get();
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * Mirrors notifyFragmentShown and calls pause only on a live cached page that implements
     * Pausable.
     */
    public void notifyFragmentHidden(int position) {
        WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
        if (fragmentRef == null) {
            return;
        }
        Fragment fragment = fragmentRef.get();
        if (fragment instanceof Pausable) {
            ((Pausable) fragment).pause();
        }
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicListener(TopicListener topicListener) {
        this.topicListener = topicListener;
    }

    public interface TopicListener {
        void onTopicClicked();

        void onTopicRefresh();
    }
}
