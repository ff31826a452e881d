/*
 * Hosts a chat room as a three-page horizontal pager (room info, music room, user list) inside a
 * vertical pager whose page moves minimize the room. onCreate reads the current room from
 * ChatRoomManager and picks the start page. onInitView builds image options and looks up the views
 * that onInitData's page and background setup then use. Messages registered in onCreate arrive in
 * handleMessage, which refreshes the background, sends a pending topic tag or leaves the room. A
 * back press goes first to the hidden pager, then to the current page's key handler, then back to
 * the start page, and only then to the default handling.
 */
package chatroom.musicroom;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.UserSettings;
import api.request.AvatarBackgroundApi;

import chatroom.core.BaseRoomFrameworkActivity;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.RoomInfoUI;
import chatroom.core.RoomRightUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;
import chatroom.core.presenters.RoomDanmakuSubPresenter;
import chatroom.core.widget.RoomViewPager;
import chatroom.core.widget.YWViewPagerIndicatorLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.SimpleFragmentPagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;

import common.image.AvatarOrnamentHelper;
import common.stats.StatsHelper;
import common.widget.PageChangeListener;
import common.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import login.LoginUI;

public class MusicRoomFrameworkUI extends BaseRoomFrameworkActivity {

    private RoomViewPager viewPager;
    private YWViewPagerIndicatorLayout pagerIndicator;
    private SimpleFragmentPagerAdapter pagerAdapter;
    /**
     * Index of the start page, which is also the page the back key returns to.
     */
    private int defaultPage;
    private MusicRoomUI musicRoomPage;
    private RoomInfoUI infoPage;
    private RoomRightUI userListPage;
    private VerticalViewPager rootPager;
    /**
     * Set on the first window focus so the setup in onWindowFocusChanged runs once per activity
     * instance.
     */
    private boolean hasShown;

    /**
     * Snapshot of the current room taken in onCreate; its type picks defaultPage and its owner id
     * feeds the blurred background.
     */
    private RoomInfo2 roomData;

    /**
     * Message ids registered in onCreate so that handleMessage receives them; an id with no case
     * there falls to the default branch and is ignored.
     */
    private int[] messageIds = new int[]{
            40120012,
            40120004,
            40120012,
            40120033,
            40000016,
            40140031,
            40121040,
            40121039,
            40120241,
            40120242,
            40120317,
            40120264,
            40120265,
            40120225,
            40120310
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before defaultPage is computed; getType is called on the result directly, so a
        // room is expected to be present here.
        roomData = ChatRoomManager.getRoomInfo();
        // Room type 0 starts on page 1 (music room); any other type starts on page 0 (info page).
        defaultPage = roomData.getType() == 0 ? 1 : 0;

        setContentView(R.layout.ui_music_room_framework);
        registerMessages(messageIds);
        RoomUIManager.setAudioMuted(false);
        hideSystemUi();
    }

    private ImageOptions plainOptions;
    private ImageOptions blurOptions;
    private RecyclingImageView blurAvatar;

    @Override
    protected void onInitView() {
        // One builder yields two option sets: a blurred one with radius 4 for the owner-avatar
        // background, and a non-blurred one for chosen background images and room thumbnails.
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBlur(true);
        optionsBuilder.blurRadius(4);
        blurOptions = optionsBuilder.build();
        optionsBuilder.isBlur(false);
        optionsBuilder.isBlur(false);
        plainOptions = optionsBuilder.build();

        viewPager = findViewById(R.id.music_room_framework_viewpager);
        blurAvatar = findViewById(R.id.music_room_framework_blur_avatar);
        pagerIndicator = findViewById(R.id.chat_room_viewpager_pagerindicator);
        rootPager = (VerticalViewPager) $(R.id.root_layout);
        // Vertical scrolling is banned when the signed-in master id owns the room.
        rootPager.setIsBanScroll(ChatRoomManager.isOwner(MasterManager.getMasterId()));
        // Starts on screen 2 of the vertical pager; onWindowFocusChanged sets the same screen
        // again on first focus.
        rootPager.setToScreen(2);
        rootPager.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int offset, int state, int screen) {
                // Equal values mean there was no net move, so the room stays open; otherwise the
                // direction of the move picks the boolean passed to minimizeRoom, and the screen
                // reached is passed through.
                if (offset == state) {
                    return;
                }
                if (offset > state) {
                    RoomLauncher.minimizeRoom(MusicRoomFrameworkUI.this, false, screen);
                } else {
                    RoomLauncher.minimizeRoom(MusicRoomFrameworkUI.this, true, screen);
                }
            }

            @Override
            public void onPageSettled() {
                MessageProxy.sendEmptyMessage(40120318);
            }
        });
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onInitData() {
        initPages();
        refreshBackground();
    }

    /**
     * 刷新房间背景
     */
    private void refreshBackground() {
        // Three cases by background id: 0 shows the owner's avatar blurred. 999 with a non-empty
        // cached string shows that custom image, from the local file when the auto flag is set and
        // otherwise from the URL built from the cached value. Every other id, including 999 with
        // nothing cached, shows the room thumbnail for that id.
        if (ChatRoomManager.getRoomBgId() == 0) {
            AvatarOrnamentHelper.loadAvatar(roomData.getOwnerId(), blurAvatar, blurOptions);
        } else if (ChatRoomManager.getRoomBgId() == 999
                && !"".equals(RoomUIManager.getCachedString())) {
            if (RoomUIManager.isAutoFlag()) {
                setBackgroundImage(false);
            } else {
                RoomBackgroundManager.displayUrl(AvatarBackgroundApi.getImageUrl(RoomUIManager.getCachedString()),
                        blurAvatar, plainOptions);
            }
        } else {
            RoomBackgroundManager.displayRoomThumb(ChatRoomManager.getRoomBgId(), blurAvatar, plainOptions);
        }
    }

    /**
     * 设置房间背景
     */
    private void setBackgroundImage(boolean isReset) {
        // The cached string is used as a local file path. Fresco caches images by URI, so when
        // isReset is true the entry is evicted first; without that, a new file written to the same
        // path would still show the old picture.
        Uri uri = Uri.parse("file://" + RoomUIManager.getCachedString());
        if (isReset) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
        blurAvatar.setImageURI(uri);
    }

    private void initPages() {
        musicRoomPage = new MusicRoomUI();
        infoPage = new RoomInfoUI();
        userListPage = new RoomRightUI();
        // The list order fixes the indices used throughout this class: 0 is the info page, 1 the
        // music room page and 2 the user list page.
        List<Fragment> mRoomHomeFragments = new ArrayList<>();
        mRoomHomeFragments.add(infoPage);
        mRoomHomeFragments.add(musicRoomPage);
        mRoomHomeFragments.add(userListPage);

        // The offscreen limit equals the page count, so none of the three pages is torn down while
        // off screen.
        viewPager.setOffscreenPageLimit(mRoomHomeFragments.size());
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), mRoomHomeFragments);
        viewPager.setOnPageChangeListener(new PageChangeListenerImpl());
        viewPager.setAdapter(pagerAdapter);
        // Jumps to the start page without animation; the indicator is set up with the same index
        // and count, so both agree from the start.
        viewPager.setCurrentItem(defaultPage, false);
        pagerIndicator.setup(R.drawable.icon_room_viewpager_indicator_selected,
                R.drawable.icon_room_viewpager_indicator_unselected, mRoomHomeFragments.size(), defaultPage);
    }

    private void trackPageSelected(int position) {
        // Logs one stats event per selected index; indices outside 0–2 log nothing.
        if (position == 0) {
            StatsHelper.onEvent(getContext(), "room_sel_info", "聊天室_信息页");
        } else if (position == 1) {
            StatsHelper.onEvent(getContext(), "room_sel_home", "聊天室_首页");
        } else if (position == 2) {
            StatsHelper.onEvent(getContext(), "room_sel_users", "聊天室_用户列表页");
        }
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public boolean isRoomPage() {
        // True while the music room page (index 1) is current.
        return getCurrentPage() == 1;
    }

    @Override
    public boolean isFullscreen() {
        // True while the user list page (index 2) is current.
        return getCurrentPage() == 2;
    }

    @Override
    public void setToggled(boolean opened) {
        super.setToggled(opened);
    }

    @Override
    public void onFragmentAdded(Fragment fragment) {
        // Moves to the page left of the added fragment. A fragment at index 2 sends the pager to
        // 1, and one at 0 gives -1, so there is no move. If the fragment is not in the adapter,
        // index keeps its 0 and the pager goes to the info page.
        int index = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragment(i) == fragment) {
                index = i - 1;
                break;
            }
        }

        if (index >= 0) {
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onFragmentRemoved(Fragment fragment) {
        // Moves to the page right of the removed fragment. Index 0 goes to 1, while the last page
        // (2) gives 3, which equals the count and causes no move. A fragment not in the adapter
        // leaves index at 0, so the pager goes to the info page.
        int index = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragment(i) == fragment) {
                index = i + 1;
                break;
            }
        }

        if (index < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Keeps the three pages, the vertical pager and the danmaku layer in step with horizontal
     * paging: a drag opens every page's stash, and when a page settles only that page flushes its
     * stash.
     */
    private class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            AppLogger.d("RoomFrameWorkUI", "onPageSelected, position = " + position);
            // Flushes the new page's stash and sets the vertical-move ban as soon as the page is
            // chosen; the later idle state change repeats this for the same page.
            onScrollEnded(position);
            trackPageSelected(position);
            pagerIndicator.setCurrentIndex(position);
            // Closes any soft keyboard left open by the page being left.
            ActivityHelper.hideSoftInput(MusicRoomFrameworkUI.this);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppLogger.d("RoomFrameWorkUI", "onPageScrollStateChanged, state = " + state);
            // The presenter is looked up on each state change and may be null, so every use below
            // is guarded.
            RoomDanmakuSubPresenter roomDanmakuSubPresenter = musicRoomPage.getSubPresenter(RoomDanmakuSubPresenter.class);
            // At rest, danmaku is hidden on the music room page and paused on the others. While
            // dragging or settling with the music room page current, it is started, so it runs
            // during the swipe.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                onScrollEnded(viewPager.getCurrentItem());
                if (roomDanmakuSubPresenter != null) {
                    if (viewPager.getCurrentItem() == 1) {
                        roomDanmakuSubPresenter.hideDanmaku();
                    } else {
                        roomDanmakuSubPresenter.pauseDanmaku();
                    }
                }
            } else {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Only a user drag opens the stashes; settling on its own does not.
                    onScrollStarted(getCurrentPage());
                }
                if (viewPager.getCurrentItem() == 1 && roomDanmakuSubPresenter != null) {
                    roomDanmakuSubPresenter.startDanmaku();
                }
            }
        }

        /**
         * targetPosition is only logged; every page opens its stash whatever the direction.
         */
        private void onScrollStarted(final int targetPosition) {
            AppLogger.d("RoomFrameWorkUI", "onStartScroll, targetPosition = " + targetPosition, false);
            musicRoomPage.openStash();
            userListPage.openStash();
            infoPage.openStash();
        }

        private void onScrollEnded(int position) {
            AppLogger.d("RoomFrameWorkUI", "onEndScroll, position = " + position, false);
            // Vertical moves are allowed only on the music room page (1); the info and user list
            // pages ban them. Positions outside 0–2 change nothing.
            switch (position) {
                case 0:
                    infoPage.suspendAndFlushStash();
                    rootPager.setIsBanMoveView(true);
                    break;
                case 1:
                    musicRoomPage.suspendAndFlushStash();
                    rootPager.setIsBanMoveView(false);
                    break;
                case 2:
                    userListPage.suspendAndFlushStash();
                    rootPager.setIsBanMoveView(true);
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain. It resets the vertical pager to screen 2 and bans
        // vertical moves while the room is live or an accompany countdown is running.
        if (hasFocus && !hasShown) {
            rootPager.setToScreen(2);
            rootPager.setIsBanMoveView(RoomUIManager.isLiveFlag() || RoomUIManager.hasAccompanyCountdown());
            hasShown = true;
            MessageProxy.sendEmptyMessage(40120250);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000016:
                // When arg1 is not 1020047, the pending topic is sent and cleared, but only while
                // this activity is the current one. When arg1 equals 1020047 and arg2 is 0, a
                // sensitive-word toast is shown and the topic stays pending.
                if (msg.arg1 != 1020047) {
                    if (AppUtils.getCurrentActivity() == this) {
                        sendTopicTag(pendingTopic);
                        pendingTopic = null;
                    }
                } else if (msg.arg2 == 0) {
                    showToast(R.string.common_contain_sensitive_word);
                }
                break;
            case 40120004:
            case 40120033:
                exitRoom();
                break;
            case 40120012:
                exitRoom();
                break;
            case 40120225:
                refreshBackground();
                break;
            case 40120241:
                // Only an arg1 of 0 disables messages; other values leave the setting alone.
                if (msg.arg1 == 0) {
                    RoomUIManager.setMessagesEnabled(false);
                }
                break;
            case 40120264:
                refreshBackground();
                break;
            case 40120265:
                refreshBackground();
                break;
            case 40120310:
                // Reloads the custom background file after evicting its cached copy.
                setBackgroundImage(true);
                break;
            case 40120317:
                finish();
                break;
            case 40121039:
                // A zero arg1 skips the refresh.
                if (msg.arg1 != 0) {
                    refreshBackground();
                }
                break;
            case 40121040:
                refreshBackground();
                break;
            case 40140031:
                // The toast shows only when arg1 is 2.
                if (msg.arg1 == 2) {
                    AppUtils.showToast(R.string.task_like_newbie_finish_tip);
                }
                break;
            default:
                break;
        }
        // Returns false for every id, including the ones handled above.
        return false;
    }

    /**
     * Closes the room screen first, then branches on MasterManager's user id: an id of 0 opens the
     * login screen and sends one broadcast, and any other id sends a different one.
     */
    private void exitRoom() {
        dismissWaitingDialog();
        finish();
        if (MasterManager.getMaster().getUserId() == 0) {
            startActivity(new Intent(this, LoginUI.class));
            MessageProxy.sendEmptyMessage(40000013);
        } else {
            MessageProxy.sendEmptyMessage(40120016);
        }
    }

    /**
     * Lets a page fragment take the back key before the host does; onKeyDown asks it first and
     * stops if it returns true.
     */
    public interface KeyEventListener {
        boolean handleKeyEvent(int keyCode, KeyEvent event);
    }

    /**
     * Topic tag waiting for the sensitive-word reply; handleTopicTag sets it, and handleMessage
     * clears it once the tag is sent.
     */
    private RoomTagModel pendingTopic;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for these three request codes are rebroadcast as a message carrying both codes
        // and the data intent.
        if (requestCode == 20088 || requestCode == 32765 || requestCode == 32667) {
            MessageProxy.sendMessage(40120065, requestCode, resultCode, data);
        } else if (requestCode == 38644 && resultCode == RESULT_OK) {
            String topic = data.getStringExtra("topic");
            String id = data.getStringExtra("tag_name");
            int type = data.getIntExtra("tag_type", 0);
            String color = data.getStringExtra("tag_colour");
            handleTopicTag(new RoomTagModel(topic, type, color, id));
        }
    }

    public void handleTopicTag(RoomTagModel topicTag) {
        // A tag with empty tips is sent at once. Otherwise the tag is held in pendingTopic, its
        // tips text goes to a sensitive-word check, and handleMessage sends it when the reply
        // allows. A second call before the reply replaces the held tag.
        if (TextUtils.isEmpty(topicTag.getTips())) {
            ChatRoomRequest.changeChatRoomTips(topicTag);
        } else {
            pendingTopic = topicTag;
            UserSettings.checkSensitiveWord(0, topicTag.getTips());
        }
    }

    private void sendTopicTag(RoomTagModel topicTag) {
        // The null check covers a reply that arrives with no tag pending, such as a second reply
        // after the first one cleared it.
        if (topicTag != null) {
            ChatRoomRequest.changeChatRoomTips(topicTag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling runs in priority order, and each step that succeeds consumes the press.
        // First a hidden pager is shown again. Next the current page gets the key: a
        // KeyEventListener is asked before, and instead of, a KeyEventInterceptor. Then the pager
        // returns to the start page. Only if all of these decline does the default handling run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (showHiddenPager()) {
                return true;
            }
            Fragment currentFrag = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (currentFrag != null && currentFrag instanceof MusicRoomFrameworkUI.KeyEventListener) {
                if (((MusicRoomFrameworkUI.KeyEventListener) currentFrag).handleKeyEvent(keyCode, event)) {
                    return true;
                }
            } else if (currentFrag != null && currentFrag instanceof RoomFrameworkUI.KeyEventInterceptor) {
                if (((RoomFrameworkUI.KeyEventInterceptor) currentFrag).handleKeyDown(keyCode, event)) {
                    // handled
                    return true;
                }
            }

            if (viewPager.getCurrentItem() != defaultPage) {
                /*
                 * 按下返回键时，如果当前页不是默认页，切换回默认页
                 */
                viewPager.setCurrentItem(defaultPage, true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean showHiddenPager() {
        // Reports whether it consumed the back press. A hidden horizontal pager is shown again,
        // danmaku is hidden and true is returned; a visible pager returns false and nothing
        // changes.
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
            RoomDanmakuSubPresenter roomDanmakuSubPresenter = musicRoomPage.getSubPresenter(RoomDanmakuSubPresenter.class);
            // Here the danmaku presenter is checked for null, as in
            // onPageScrollStateChanged.
            if (roomDanmakuSubPresenter != null) {
                roomDanmakuSubPresenter.hideDanmaku();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        // Called before super so the activity appears without a transition animation.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the silenced flag that MusicRoomUI.handleKeyEvent sets when back is pressed on
        // the music room page.
        RoomUIManager.setSilenced(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
