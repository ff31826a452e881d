package chatroom.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import chatroom.core.adapter.RollRoomPagerAdapter;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.widget.VelocityViewPager;

/**
 * Looping room pager. The first and last pages are copies, and the pager jumps silently from the
 * edge copies to the real pages.
 */
public class RollRoomLayout extends LinearLayout implements ViewPager.OnPageChangeListener, RollRoomPagerAdapter.PagerListener {

    private VelocityViewPager rollPager;
    private RollRoomPagerAdapter pagerAdapter;
    /**
     * Static, so the last settled position is shared by every instance.
     */
    private static int currentPosition = 1;

    public RollRoomLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        View view = inflate(getContext(), R.layout.ui_room_roll, this);
        rollPager = view.findViewById(R.id.roll_room_pager);
        pagerAdapter = new RollRoomPagerAdapter(getContext());
        rollPager.setAdapter(pagerAdapter);
        rollPager.setOnPageChangeListener(this);
        rollPager.setDuration(2000);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onCountdownFinished() {
        rollPager.setCurrentItem(rollPager.getCurrentItem() + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            pagerAdapter.preloadAdjacent(rollPager.getCurrentItem());
            // Reaching the last copy jumps without animation to page 1, and reaching page 0 jumps
            // to count minus 2, e.g. with 5 pages it goes to 3. This needs at least three pages.
            if (rollPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                rollPager.setCurrentItem(1, false);
            }
            if (rollPager.getCurrentItem() == 0) {
                rollPager.setCurrentItem(pagerAdapter.getCount() - 2, false);
            }
            pagerAdapter.selectPage(rollPager.getCurrentItem());
            currentPosition = rollPager.getCurrentItem();
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            pagerAdapter.stopCountdown();
        }
    }

    @Override
    public void onRoomClick(RoomInfo2 room) {
        if (room != null) {
            // The 8 marks where this join request came from.
            JoinRoom joinRoom = new JoinRoom(room, 8);
            RoomJoinManager.requestJoinRoom((BaseActivity) getContext(), joinRoom);
        }
    }
}
