/*
 * Hosts the gift setup screen as two tabs, random and designated, in a ViewPager whose pages come
 * from SpreadGiftFragmentAdapter, which is given the source and room id from the intent. Extras
 * are read in onPreInitView, the header and tabs are built in onInitView, and the adapter is
 * created in onInitData. A page change listener keeps currentPage in step, so message 40150013 and
 * its arg1 go to the page being shown. Message 40120016 closes the screen only when it was opened
 * from source 1, and every finish hides the soft keyboard first.
 */
package gift.spreadgift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包或礼物设置界面
 */
public class SpreadGiftSetUI extends BaseActivity {
    private boolean isInChatRoom = false;
    private ViewPager viewPager;
    private SpreadGiftFragmentAdapter giftPageProvider;
    /**
     * Defaults to 1 when the extra is missing; handleMessage and the page adapter both read it.
     */
    private int fromSource;
    private int roomId;
    /**
     * Registered in onCreate; handleMessage acts on these two ids.
     */
    private int[] messageIds = new int[]{40120016, 40150013};

    /**
     * Index of the visible tab, 0 for random and 1 for designated, matching the order of the
     * titles in onInitData.
     */
    private int currentPage;


    /**
     * Leaves out the chat room flag, so onPreInitView reads it as false.
     */
    public static void openSet(Context context, int from, int roomId) {
        Intent intent = new Intent(context, SpreadGiftSetUI.class);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_room_id", roomId);
        context.startActivity(intent);
    }


    public static void openSetInChatRoom(Context context, int from, int roomId, boolean isInChatRoom) {
        Intent intent = new Intent(context, SpreadGiftSetUI.class);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_is_in_chat_room", isInChatRoom);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                // Only source 1 closes on this message; other sources stay open.
                if (fromSource == 1) {
                    finish();
                }
                break;
            case 40150013:
                // Forwards the message's arg1 to the page that is visible at this moment.
                giftPageProvider.notifyPageData(currentPage, msg.arg1);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_send_distribute_gift_set);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        fromSource = getIntent().getIntExtra("extra_from", 1);
        roomId = getIntent().getIntExtra("extra_room_id", 0);
        isInChatRoom = getIntent().getBooleanExtra("extra_is_in_chat_room", false);
        // A missing or zero room id closes the screen.
        if (roomId == 0) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        viewPager = (ViewPager) findViewById(R.id.gift_viewpager);
        // The tab strip is tied to the pager here, before the pager gets its adapter in
        // onInitData.
        initHeaderTab(viewPager);
        YwTabLayout tab = (YwTabLayout) findViewById(R.id.tab_layout);
        // Unselected tabs use white at about 40% opacity (alpha 0x66), and the selected tab uses
        // opaque white.
        tab.setTabTextColors(0x66ffffff, 0xffffffff);
        tab.setSelectedTabIndicatorColor(0xffffffff);

        getHeader().getHeaderLayout().setBackgroundColor(getResources().getColor(R.color.chat_room_distribute_gift_header_color));
        getHeader().getLeftIconButton().setImageResource(R.drawable.common_exit_icon_normal);
        getHeader().getTitleText().setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        List<String> list = new ArrayList<>();
        list.add(getContext().getString(R.string.chat_room_distribute_gift_random));
        list.add(getContext().getString(R.string.chat_room_distribute_gift_design));
        // Starts at 0 because a new pager shows its first page, and the listener only reports
        // later changes.
        currentPage = 0;
        giftPageProvider = new SpreadGiftFragmentAdapter(list);
        // Source and room id reach the pages only through the adapter, so both setters must run
        // before the pager adapter is built.
        giftPageProvider.setFrom(fromSource);
        giftPageProvider.setRoomId(roomId);
        BaseFragmentPageAdapter adapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), giftPageProvider);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step so handleMessage targets the page the user sees.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard before any finish, including the ones from handleMessage and
        // onPreInitView.
        ActivityHelper.hideSoftInput(this);
        super.finish();
    }
}
