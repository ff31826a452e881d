/*
 * Hosts the three track tabs, room, renlalia and moment, in a ViewPager linked to the header tabs,
 * and clears the current tab's tracks from the header's right button. The clear goes through a
 * confirmation dialog, then empties that tab's displayed tracks through the pager adapter and
 * deletes the stored records of the same type.
 */
package friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.DialogUtil;

import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import friend.manager.FriendRecordHelper;

import java.util.Arrays;

public class MyTrackUI extends BaseActivity {
    private ViewPager viewPager;
    private TrackPagerAdapter tabAdapter;
    private BaseFragmentPageAdapter pagerAdapter;

    /**
     * Registered in onCreate; handleMessage below consumes none of them.
     */
    private int[] messageIds = new int[]{
            40060017
    };
    /**
     * The order sets both the page index and the track type used when clearing.
     */
    private String[] tabTitles = new String[]{"房间", "玩友", "动态"};

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyTrackUI.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.ui_my_track);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.TEXT);
        getHeader().getRightView().setText(R.string.common_clear);
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        // A limit of 2 with three pages keeps all pages alive from any position, so a tab's list
        // survives switching away.
        viewPager.setOffscreenPageLimit(2);
        initHeaderTab(viewPager);
        tabAdapter = new TrackPagerAdapter(Arrays.asList(tabTitles));
        pagerAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), tabAdapter);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the room tab without a page animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // The page index doubles as the track type passed to the clear dialog: 0 room, 1 renlalia, 2
        // moment. It must stay in step with the tabTitles order.
        switch (viewPager.getCurrentItem()) {
            case 0:// 房间
                showClearDialog(getString(R.string.circle_my_tracks_clear_room_tip), 0);
                break;
            case 1:// 玩友
                showClearDialog(getString(R.string.circle_my_tracks_clear_renlalia_tip), 1);
                break;
            case 2:// 动态
                showClearDialog(getString(R.string.circle_my_tracks_clear_moment_tip), 2);
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Returns false, so no message is consumed here.
        return false;
    }

    /**
     * The dialog only appears while the activity is running; confirming empties the tab's
     * on-screen tracks and then deletes the stored records for the same type, and cancel has no
     * listener.
     */
    public void showClearDialog(String content, final int type) {
        if (ActivityHelper.isActivityRunning(this)) {
            DialogUtil.showCustomTextDialog(this, getString(R.string.common_prompt), content,
                    getString(R.string.common_clear), getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tabAdapter.clearTrack(type);
                                    FriendRecordHelper.deleteFriendRecord(type);
                                }
                            },
                    null);
        }
    }
}
