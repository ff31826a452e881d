/*
 * Shows a bottom-anchored, full-width panel of room tools. Which tools it offers depends on the
 * kind of room and on the current user's role. The constructor sets the layout and configures the
 * window. It then builds pages of four-column grids with up to eight items each, and after that
 * registers for two message codes, either of which closes the panel. Tapping the root view or
 * outside the window also closes it. dismiss removes the message registration and the adapter
 * hookup, and it closes the window only while the host activity is running.
 */
package chatroom.core;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import chatroom.core.adapter.RoomToolAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomToolMenus;
import chatroom.core.widget.RoomToolPanelViewPager;
import chatroom.core.widget.YWViewPagerIndicatorLayout;
import chatroom.expression.adapter.ViewPagerAdapter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.ui.BaseActivity;
import common.widget.WrapHeightGridView;
import common.widget.YWBaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间工具面板
 */
public class RoomToolDialog extends YWBaseDialog implements MessageListener {

    /**
     * Registered at the end of the constructor and unregistered in dismiss; handleMessage answers
     * both codes by closing the panel.
     */
    private int[] messageIds = new int[]{
            40120094,
            40120016
    };
    /**
     * This dialog is passed as the listener and the handler is what MessageProxy registers for
     * messageIds.
     */
    private Handler handler = new WeakHandler(this);


    private RoomToolPanelViewPager viewPager;
    private YWViewPagerIndicatorLayout indicator;
    private List<GridView> gridViews;
    private BaseActivity activity;
    private RoomToolAdapter adapter;

    public RoomToolDialog(BaseActivity activity) {
        super(activity, R.style.NoDimDialogStyle);
        setContentView(cn.jiubanapp.android.R.layout.custom_chat_room_tools_panel);
        this.activity = activity;
        configureWindow();
        initViews();
        MessageProxy.register(messageIds, handler);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
            case 40120094:
                dismiss();
                break;
        }
    }

    /**
     * Pins the window to the bottom edge, stretches it to the full width and lets its height
     * follow the content.
     */
    private void configureWindow() {
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initViews() {
        indicator = (YWViewPagerIndicatorLayout) findViewById(cn.jiubanapp.android.R.id.room_tool_indicator);
        findViewById(cn.jiubanapp.android.R.id.root_view).setOnClickListener(v -> onRootClick(v));

        viewPager = (RoomToolPanelViewPager) findViewById(cn.jiubanapp.android.R.id.chat_room_tool_view_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator's current dot in step with the page the user swipes to.
                indicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        populatePanel();

    }

    private void onRootClick(View root) {
        dismiss();
    }

    @SuppressWarnings("ResourceType")
    private void populatePanel() {
        gridViews = new ArrayList<>();
        // Menu choice: in a public room the owner gets the top tools and everyone else the
        // live-video tools. A private room type gives everyone the basic set. Any other room gives
        // the owner the main tools, an admin the simple tools and all others the record-screen
        // tools. Owner is tested before admin, so an owner who is also an admin gets the owner
        // set.
        boolean isOwnerMode = MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId() ? true : false;
        boolean isAdminMode = ChatRoomManager.isAdmin(MasterManager.getMasterId());
        List menus;


        if (ChatRoomManager.isPublicRoom()) {
            if (isOwnerMode) {
                menus = RoomToolMenus.buildTopTools(ChatRoomManager.getRoomInfo().getOwnerId());
            } else {
                menus = RoomToolMenus.buildLiveVideoTools();
            }
        } else if (ChatRoomManager.isPrivateRoomType()) {
            menus = RoomToolMenus.buildBasicTools(ChatRoomManager.getRoomInfo().getOwnerId());
        } else {

            if (isOwnerMode) {
                menus = RoomToolMenus.buildMainTools();
            } else if (isAdminMode) {
                menus = RoomToolMenus.buildSimpleTools();
            } else {
                menus = RoomToolMenus.buildRecordScreenTools();
            }
        }


        // An empty menu closes the panel before any page, adapter or pager content is created.
        if (menus.size() == 0) {
            dismiss();
            return;
        }
        // One page holds eight items as two rows of four columns: 11 items give ceil(11 / 8.0) = 2
        // pages. The indicator is shown only when there is more than one page.
        int pageCount = (int) Math.ceil(menus.size() / 8.0);
        if (pageCount == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setup(cn.jiubanapp.android.R.drawable.icon_room_viewpager_indicator_selected
                    , cn.jiubanapp.android.R.drawable.icon_room_viewpager_indicator_unselected, pageCount, 0);
        }

        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            WrapHeightGridView gridView = new WrapHeightGridView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            gridView.setLayoutParams(params);
            gridView.setSelector(cn.jiubanapp.android.R.color.full_transparent);
            gridView.setHorizontalSpacing(5);
            gridView.setVerticalSpacing(5);
            gridView.setNumColumns(4);

            List pageMenus = new ArrayList<>();
            // Page pageIndex takes items from pageIndex*8 up to but not including pageIndex*8+8,
            // capped at the list size; with 11 items, page 1 takes indices 8 to 10.
            for (int i = pageIndex * 8; i < pageIndex * 8 + 8 && i < menus.size(); i++) {
                pageMenus.add(menus.get(i));
            }
            adapter = new RoomToolAdapter(activity, pageMenus);
            gridView.setAdapter(adapter);

            gridViews.add(gridView);

        }


        // The pager's adapter is set once, after every grid has been built.
        viewPager.setAdapter(new ViewPagerAdapter<>(gridViews));

    }

    /**
     * Unregistering and releasing the adapter happen before the activity check, so this cleanup
     * runs even when super.dismiss is skipped because the activity is no longer running.
     */
    @Override
    public void dismiss() {
        MessageProxy.unregister(messageIds, handler);
        if (adapter != null) {
            adapter.unregister();
        }

        if (ActivityHelper.isActivityRunning(activity)) {
            super.dismiss();
        }

    }

}
