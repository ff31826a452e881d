/*
 * A lazily built right-side panel of the chat room, holding a DaoDaoUI page, an AudienceListUI
 * page and, for room type 0, a LikeListUI page. onCreate reads the current room and picks tab
 * titles. onCreateView returns an empty container and listens only for 40120250, and that message
 * makes ensureInflated build the header, warning text and pager once. The handler then refreshes
 * the header action and the warning, or switches tabs. Message 40120239 pauses the listened set
 * until 40120242 refreshes the views and restores it. Stash calls are forwarded to the DaoDao
 * page, and key handling asks that page whether its input is visible.
 */
package chatroom.core;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import booter.BaseApplication;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.FragmentCallback;
import chatroom.core.model.RoomInfo2;
import chatroom.daodao.DaoDaoUI;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.ui.SimpleFragmentPagerAdapter;

import common.audio.AudioPlayerManager;
import common.stats.StatsHelper;
import common.ui.BaseFragment;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间右侧页面.
 */
public class RoomRightUI extends BaseFragment implements RoomFrameworkUI.KeyEventInterceptor{

    private ViewPager viewPager;
    private TextView warningText;
    private String[] tabTitles;

    private SimpleFragmentPagerAdapter pagerAdapter;

    private RoomInfo2 roomInfo;
    private DaoDaoUI daoDaoFragment;
    private View daoDaoModeLayout;
    /**
     * True while page 0 is current. It starts true even before the pager exists, so isDaoDaoPage
     * reports true before inflation.
     */
    private boolean daoDaoPageSelected = true;

    /**
     * Registered only at the end of inflateContent, because every handler for these ids touches
     * views created there.
     */
    private int[] messageIds = new int[]{
            40120064,
            40120118,
            40120074,
            40150013,
            40120235,
            40122006,
            40120117,
            40120059,
            40120063,
            40120239,
            40000034
    };

    /**
     * Set once by ensureInflated; handleKeyDown relies on it because pagerAdapter and viewPager
     * are null until then.
     */
    private boolean tabsInflated;

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40000034:
                // The warning is refreshed only when stashMessage returns false; when it returns
                // true, this branch does nothing further.
                if (!stashMessage(msg, true)) {
                    updateWarningText();
                }
                break;

            case 40120059:
            case 40120063:
            case 40120117:
            case 40122006:
                if (!stashMessage(msg, true)) {
                    updateWarningText();
                }
                break;

            case 40120064:
            case 40120074:
            case 40120118:
                if (!stashMessage(msg, true)) {
                    updateHeaderButtonState();
                }
                break;

            case 40120235:
                // arg1 is taken as a page index. For rooms whose type is not 0 there are only
                // pages 0 and 1.
                selectTab(msg.arg1);
                break;

            case 40120239:
                // Pauses the whole set, leaving only 40120242 and the inflate trigger registered
                // from onCreateView.
                unregisterMessages(messageIds);
                registerMessages(new int[]{40120242});
                break;

            case 40120242:
                // Refreshes first, because changes that arrived while the set was unregistered
                // were not seen. It then restores the set and drops 40120242, so each pause is
                // undone once.
                updateHeaderButtonState();
                updateWarningText();
                registerMessages(messageIds);
                unregisterMessages(new int[]{40120242});
                break;

            case 40120250:
                ensureInflated();
                break;

            case 40150013:
                // Only the pair arg1 == 0 and arg2 == 1 jumps back to the first tab; other values
                // are ignored.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    selectTab(0);
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roomInfo = ChatRoomManager.getRoomInfo();
        // On a missing or invalid room, 40120033 is sent and title setup is skipped, so tabTitles
        // stays null.
        if (roomInfo == null || !roomInfo.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }

        // Type 0 gets three titles and every other type gets two. setupViewPager adds the third
        // page only for type 0.
        if (roomInfo.getType() != 0) {
            tabTitles = new String[]{
                    getAppString(R.string.chat_room_daodao),
                    getAppString(R.string.chat_room_audience_list_title)
            };
        } else {
            tabTitles = new String[]{
                    getAppString(R.string.chat_room_daodao),
                    getAppString(R.string.chat_room_audience_list_title),
                    getAppString(R.string.chat_room_like_list_title)
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inflate trigger is registered here. The returned layout is the empty parent
        // that inflateContent fills by attaching to getView().
        registerMessages(new int[]{40120250});
        return inflater.inflate(R.layout.common_relativelayout, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void ensureInflated() {
        // The flag is set before inflating, so a repeated 40120250 cannot inflate the content
        // twice.
        if (tabsInflated) {
            return;
        }

        tabsInflated = true;
        inflateContent();
    }

    /**
     * 初始化ui.
     */
    private void inflateContent() {
        // Attaches to getView(), so this must run after onCreateView has returned the container.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ui_chat_room_right, (ViewGroup) getView(), true);
        setupHeader(contentView, HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);

        View titleHeaderLayout = contentView.findViewById(R.id.v5_common_header);
        titleHeaderLayout.setPadding(0, 0, 0, 0);

        getHeader().getLeftImageView().setImageResource(R.drawable.chat_room_icon_minimize);

        ColorStateList tabTextColor = getResources().getColorStateList(R.color.room_header_tab_text_color_selector);
        showHeaderTabs(tabTitles, tabTextColor, R.drawable.room_tab_indicator_bg_selector);
        getHeader().getHeaderLayout().setBackgroundResource(android.R.color.transparent);
        getHeader().getActionTextView().setTextColor(getResources().getColorStateList(R.color.chat_room_header_text_color));
        // Tab 0 is selected to match setCurrentItem(0) in setupViewPager.
        getHeader().setSelectedTab(0);

        contentView.setOnClickListener(new OnQuickClickListener(300, 2) {
            @Override
            public void onQuickClick(View view) {
                // Any click on the content view sends 40122004.
                MessageProxy.sendEmptyMessage(40122004);
            }
        });

        daoDaoModeLayout = contentView.findViewById(R.id.daodao_mode_layout);
        warningText = (TextView) contentView.findViewById(R.id.chat_room_warning);
        viewPager = (ViewPager) contentView.findViewById(R.id.chat_room_right_view_pager);

        // These calls run only after the header and warningText exist, since both use them.
        updateHeaderButtonState();
        updateWarningText();

        setupViewPager();

        // Posted, so refreshDaoDaoPage runs after this call returns. It only acts if the adapter
        // then returns a DaoDaoUI for the current page.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshDaoDaoPage();
            }
        });

        registerMessages(messageIds);
    }

    /**
     * 刷新房间模式view.
     */
    private void refreshDaoDaoPage() {
        // getFragment may return null, and only a DaoDaoUI receives the mode layout.
        Fragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment != null && currentFragment instanceof DaoDaoUI) {
            DaoDaoUI chatRoomDaoDaoUI = (DaoDaoUI) currentFragment;
            chatRoomDaoDaoUI.initModeView(daoDaoModeLayout);
        }
    }

    /**
     * 设置页面.
     */
    private void setupViewPager() {
        daoDaoFragment = new DaoDaoUI();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(daoDaoFragment);
        fragments.add(new AudienceListUI());
        // The page count matches tabTitles from onCreate: three for type 0 and two otherwise.
        if (roomInfo.getType() == 0) {
            fragments.add(new LikeListUI());
        }

        // The limit equals the page count, so every page stays alive when off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                reportPageSelected(position);

                // Runs for swipes and for setCurrentItem changes. It keeps the header, the mode
                // layout and daoDaoPageSelected in step with the page.
                updateTabVisibility(position);
                if (position == 0) {
                    daoDaoPageSelected = true;
                } else {
                    daoDaoPageSelected = false;
                }
            }
        });

        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The adapter starts at 0, so onPageSelected may not fire here; the flag is therefore set
        // directly on the next line.
        viewPager.setCurrentItem(0, false);
        daoDaoPageSelected = true;

        // The DaoDao stash is opened as soon as the fragment exists.
        daoDaoFragment.openStash();
    }

    @Override
    public void openStash() {
        super.openStash();

        // daoDaoFragment is null until inflation, so before that only this fragment's own stash is
        // opened.
        if (daoDaoFragment != null) {
            daoDaoFragment.openStash();
        }
    }

    @Override
    public void suspendAndFlushStash() {
        super.suspendAndFlushStash();

        // Before inflation only this fragment's own stash is flushed, for the same reason as
        // openStash.
        if (daoDaoFragment != null) {
            daoDaoFragment.suspendAndFlushStash();
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        ((FragmentCallback) getActivity()).onFragmentAdded(this);
    }

    @Override
    public void onHeaderTabClick(int currentTab) {
        selectTab(currentTab);

        ActivityHelper.hideSoftInput(getActivity());
    }

    private void selectTab(int position) {
        // updateTabVisibility is also called directly, because setCurrentItem on the page already
        // shown does not trigger onPageSelected.
        viewPager.setCurrentItem(position);
        updateTabVisibility(position);
    }

    private void updateTabVisibility(int currentTab) {
        getHeader().setSelectedTab(currentTab);

        if (currentTab == 0) {
            daoDaoModeLayout.setVisibility(View.VISIBLE);
        } else {
            daoDaoModeLayout.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the action text's space in the header, whereas the mode layout above is
        // removed with GONE.
        getHeader().getActionTextView().setVisibility(currentTab == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 更新标题栏按钮状态.
     */
    private void updateHeaderButtonState() {
        // The action is disabled whenever DaodaoMessageManager.isLocked() is true.
        getHeader().getActionTextView().setEnabled(!DaodaoMessageManager.isLocked());
    }

    /**
     * 警告文字.
     */
    private void updateWarningText() {
        // Parts are appended with no separator. An active video in a room whose limit type is not
        // 0, together with interrupted audio, shows both strings joined. With neither condition
        // the hint stays empty and the view is hidden.
        String hint = "";

        if (VideoManager.hasActiveVideo() && roomInfo.getLimitType() != 0) {
            hint += getString(R.string.app_warning);
        }

        if (AudioPlayerManager.getInstance().isInterrupted()) {
            hint += getString(R.string.audio_has_interrupted);
        }

        if (TextUtils.isEmpty(hint)) {
            warningText.setVisibility(View.GONE);
        } else {
            warningText.setText(hint);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上报当前页面选择.
     *
     * @param position 当前页面位置
     */
    private void reportPageSelected(int position) {
        // Only positions 0 to 2 are reported; any other position sends no event.
        if (position == 0) {
            StatsHelper.onEvent(getActivity(), "room_sel_users_speakers", "聊天室_用户列表页_发言列表");
        } else if (position == 1) {
            StatsHelper.onEvent(getActivity(), "room_sel_users_audiences", "聊天室_用户列表页_旁听列表");
        } else if (position == 2) {
            StatsHelper.onEvent(getActivity(), "room_sel_users_likes", "聊天室_用户列表页_点赞列表");
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Before inflation there is no pager to ask, so the key is not intercepted.
        if (!tabsInflated) {
            return false;
        }

        Fragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment != null && currentFragment instanceof DaoDaoUI) {
            DaoDaoUI daoDaoUI = (DaoDaoUI) currentFragment;
            // The result is whether the DaoDao page's input is visible; other pages always give
            // false.
            return daoDaoUI.isInputVisible();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The destroyed fragment is handed to the application's ref watcher.
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    public boolean isDaoDaoPage() {
        return daoDaoPageSelected;
    }
}
