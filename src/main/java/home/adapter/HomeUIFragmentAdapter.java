/*
 * Supplies a view pager with one room-list fragment per entry of roomTypes, titled from the
 * matching entry of titles. Each fragment is built as a grid or a list according to the display
 * setting at creation time. It is registered with this adapter as its scroll listener and tracked
 * by position through a weak reference. Scroll distances from any page are forwarded to the
 * ListScrollListener given to the constructor, and setPrimaryItem records which page is current.
 */
package home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import chatroom.roomlist.RoomListBaseUI;
import chatroom.roomlist.RoomPtrGridUI;
import chatroom.roomlist.RoomPtrListUI;

import common.prefs.AppSettings;
import common.ui.BaseFragment;

import java.lang.ref.WeakReference;

public class HomeUIFragmentAdapter extends FragmentStatePagerAdapter implements RoomListBaseUI.ScrollListener
{
    private ListScrollListener         listener;
    private int[]                      roomTypes;
    private String[]                   titles;
    /**
     * Keyed by page position; weak references let the pager drop fragments it has destroyed, so a
     * lookup can yield null.
     */
    private SparseArray<WeakReference<RoomListBaseUI>> fragmentRefs;
    private BaseFragment               currentFragment;

    public HomeUIFragmentAdapter(FragmentManager fm, int[] roomTypes, String[] titles, ListScrollListener listener)
    {
        super(fm);
        this.roomTypes=roomTypes;
        this.titles=titles;
        this.listener=listener;
        fragmentRefs=new SparseArray<>();
    }

    public interface ListScrollListener
    {
        void onListScrolled(int dy);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;

        // The setting is read on each creation, so pages already built keep their layout when it
        // changes.
        if(AppSettings.isRoomListDisplayGrid())
            fragment=RoomPtrGridUI.newInstance(roomTypes[position]);
        else
            fragment=RoomPtrListUI.newInstance(roomTypes[position]);

        ((RoomListBaseUI)fragment).setScrollListener(this);
        fragmentRefs.put(position, new WeakReference<RoomListBaseUI>((RoomListBaseUI)fragment));
        return fragment;
    }

    @Override
    public int getCount()
    {
        return roomTypes.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);

        // The pager passes the page being shown, so getCurrentFragment follows swipes.
        currentFragment=(BaseFragment)object;
    }

    public BaseFragment getCurrentFragment()
    {
        return currentFragment;
    }

    public BaseFragment getFragmentAt(int position)
    {
        if(fragmentRefs==null)
            return null;

        WeakReference<RoomListBaseUI> weakRef=fragmentRefs.get(position);
        if(weakRef==null)
            return null;

        return weakRef.get();
    }

    @Override
    public void onScrolled(int dy)
    {
        listener.onListScrolled(dy);
    }
}
