/*
 * Lists pages of online music from MomentApi in a pull-to-refresh list and previews tracks through
 * the shared AudioPlayerManager. A chosen track is handed on through
 * MomentManager.openMomentAudio, and when no valid local file exists it is first downloaded in
 * OnlineDownloadDialog. Paging uses nextCursor: 0 loads a first page that replaces the rows, any
 * other value appends, and each page's timestamp becomes the next cursor. Player callbacks flip
 * each item's checked flag and send message 40200046 through the fragment handler, and
 * onHandleMessage answers it by redrawing the adapter. onDestroy removes the player listener that
 * initPlayer registered and stops playback.
 */
package moment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.request.ApiResult2;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.audio.player.callback.PlayerCallback;
import common.ui.BaseFragment;

import moment.adapter.OnlineMusicAdapter;
import moment.data.AudioPlayerManager;
import moment.data.MomentManager;
import moment.model.ListItem;
import moment.model.ListPage;

/**
 * 在线音乐页面
 * <p>
 */
public class OnlineMusicFragment extends BaseFragment implements OnRefreshListener, OnlineMusicAdapter.OnMusicActionListener {

    /**
     * Cached so a recreated view reuses the inflated layout. Messages are registered and views set
     * up only on the first inflation.
     */
    private View rootView;
    private PtrWithListView listView;
    private OnlineMusicAdapter adapter;
    /**
     * Cursor for the next page request. 0 asks for the first page and makes showMusicList replace
     * the rows rather than append.
     */
    private long nextCursor;
    private boolean hasMore;
    private AudioPlayerManager playerManager;
    private ListItem playingMusic;
    private OnlineDownloadDialog downloadDialog;

    /**
     * The one id here is handled in onHandleMessage and sent by sendRefreshMessage.
     */
    private int[] refreshMessageIds = new int[]{40200046};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            registerMessages(refreshMessageIds);
            rootView = inflater.inflate(R.layout.fragment_record_online_music, container, false);
            initView(rootView);
        }
        return rootView;
    }

    public static OnlineMusicFragment newInstance() {
        OnlineMusicFragment fragment = new OnlineMusicFragment();
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40200046:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        return false;
    }

    private void initView(View rootView) {
        listView = rootView.findViewById(R.id.online_music_list_listview);
        listView.setOnRefreshListener(this);
        adapter = new OnlineMusicAdapter(getContext());
        listView.getListView().setAdapter(adapter);
        adapter.setOnMusicActionListener(this);
        initPlayer();
    }


    /**
     * The first page request is sent before playerListener is added to the shared player.
     */
    private void initPlayer() {
        loadMusicList();
        playerManager = AudioPlayerManager.getInstance();
        playerManager.addListener(playerListener);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Resetting the cursor makes the response replace the list instead of appending to it.
        nextCursor = 0;
        loadMusicList();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        // Uses the cursor left by the previous page, so the result is appended.
        loadMusicList();
    }


    private void loadMusicList() {
        MomentApi.getMusicList(nextCursor, result -> onMusicListResponse(result));
    }

    /**
     * Both branches post to the UI thread before touching views. A failed response or one without
     * data only ends the refresh indicator.
     */
    private void onMusicListResponse(ApiResult2 result) {
        if (!result.isSuccess() || result.getData() == null) {
            Dispatcher.runOnUiThread(() -> finishRefresh());
        } else {
            Dispatcher.runOnUiThread(() -> showMusicList(result));
        }
    }

    private void showMusicList(ApiResult2 result) {
        ListPage listPage = (ListPage) result.getData();
        // An empty page ends the refresh with the same arguments that finishRefresh uses.
        if (listPage.getItems() == null || listPage.getItems().size() <= 0) {
            listView.onRefreshComplete(adapter.isEmpty(), true);
        } else {
            if (nextCursor == 0) {
                // On a first-page load the old rows are dropped, and refreshPlayingItem re-points
                // the playing item to the matching new row object.
                adapter.getItems().clear();
                adapter.getItems().addAll(listPage.getItems());
                refreshPlayingItem();
            } else {
                adapter.getItems().addAll(listPage.getItems());
            }
            // Example: a page whose timestamp is 500 makes the next loadMusicList call request
            // cursor 500.
            nextCursor = listPage.getTimestamp();
            // hasMore is true only when the page reports a page size of 0. Any non-zero size marks
            // the list as finished.
            hasMore = listPage.getPageSize() != 0 ? false : true;
            listView.onRefreshComplete(adapter.isEmpty(), hasMore);
            adapter.notifyDataSetChanged();
        }
    }

    private void finishRefresh() {
        listView.onRefreshComplete(adapter.isEmpty(), true);
    }


    /**
     * Toggles preview. Tapping the item the player is currently playing, matched by id, stops it
     * and unchecks it. Any other case starts this item, including a paused item, a different item
     * or nothing loaded.
     */
    @Override
    public void onPlayClicked(ListItem item) {
        if (playerManager.getPlayingItem() != null && playerManager.getPlayingItem() instanceof ListItem) {
            ListItem playingItem = (ListItem) (playerManager.getPlayingItem());
            if (playingItem.getId() == item.getId() && playerManager.isPlaying()) {
                stopPlayback();
                item.setChecked(false);
                // The onStop callback unchecks the player's own object. When that object is a
                // different instance with the same id, for example from an earlier page load, the
                // tapped row is redrawn here.
                if (playingItem != item) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                playMusic(item);
            }
        } else {
            playMusic(item);
        }
    }

    /**
     * Any current playback is stopped and released before the new track starts. The title is
     * passed as the sound source, and the item itself is passed as the callback extra, which is
     * how playerListener finds the row to update.
     */
    private void playMusic(ListItem item) {
        if (playingMusic != null) {
            playingMusic.setEnabled(false);
            adapter.notifyDataSetChanged();
            playingMusic = null;
        }
        stopPlayback();
        playerManager.playSound(item.getTitle(), item);
        // Checked at once, so the row shows as playing before onStart arrives.
        item.setChecked(true);
        adapter.notifyDataSetChanged();

    }

    /**
     * Stops and then releases the player. This runs before each new track, before using a track,
     * and in onDestroy.
     */
    private void stopPlayback() {
        playerManager.stop();
        playerManager.release();
    }

    /**
     * Playback stops first. If the local file is already valid it opens directly. Otherwise an
     * empty title or a missing network ends with a toast, and the download dialog is created once
     * and reused for later downloads.
     */
    @Override
    public void onUseClicked(ListItem item) {
        stopPlayback();
        if (MomentManager.isMomentFileValid(item)) {
            MomentManager.openMomentAudio(getActivity(), item);
        } else {
            if (TextUtils.isEmpty(item.getTitle())) {
                showToast(getString(R.string.moment_online_download_error));
                return;
            }
            if (!NetworkHelper.isConnected(getContext())) {
                showToast(getString(R.string.moment_online_music_net_disconnect));
                return;
            }
            if (downloadDialog == null) {
                downloadDialog = new OnlineDownloadDialog();
            }
            downloadDialog.showSafely(getActivity(), "");
            downloadDialog.startDownload(item);
        }
    }

    /**
     * Only ListItem extras are updated. Start and resume check the row, while stop, pause and
     * error uncheck it, and each change sends a refresh message instead of touching the adapter
     * directly.
     */
    private PlayerCallback playerListener = new PlayerCallback() {

        @Override
        public void onStart(Object extra) {
            if (extra instanceof ListItem) {
                ListItem item = (ListItem) extra;
                item.setChecked(true);
                sendRefreshMessage();
            }
        }

        @Override
        public void onReady(Object extra) {
        }

        @Override
        public void onPreparing(Object extra) {
        }

        @Override
        public void onStop(Object extra) {
            if (extra instanceof ListItem) {
                ListItem item = (ListItem) extra;
                item.setChecked(false);
                sendRefreshMessage();
            }
        }

        @Override
        public void onProgress(Object extra, int currentTime, int totalTime) {

        }

        @Override
        public void onResume(Object extra) {
            if (extra instanceof ListItem) {
                ListItem item = (ListItem) extra;
                item.setChecked(true);
                sendRefreshMessage();
            }
        }

        @Override
        public void onPause(Object extra) {
            if (extra instanceof ListItem) {
                ListItem item = (ListItem) extra;
                item.setChecked(false);
                sendRefreshMessage();
            }
        }

        @Override
        public void onBufferingUpdate(Object extra, int percent) {

        }

        @Override
        public void onError(Object extra, int what, int extra2) {
            // The error toast is shown for any extra, even one that is not a ListItem.
            showToast(getString(R.string.moment_online_music_play_error));
            if (extra instanceof ListItem) {
                ListItem item = (ListItem) extra;
                item.setChecked(false);
                sendRefreshMessage();
            }
        }
    };

    /**
     * Goes through the fragment handler, so player events become a redraw in onHandleMessage.
     */
    private void sendRefreshMessage() {
        getHandler().sendEmptyMessage(40200046);

    }

    /**
     * After a reload, finds the row with the playing item's id that is a different object,
     * switches playingMusic to it and marks it enabled. The scan stops at the first such row.
     */
    private void refreshPlayingItem() {
        if (playingMusic != null) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (playingMusic.getId() == ((ListItem) adapter.getItems().get(i)).getId() && playingMusic != adapter.getItems().get(i)) {
                    playingMusic = (ListItem) adapter.getItems().get(i);
                    playingMusic.setEnabled(true);
                    break;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the field is cleared, so the shared player no longer
        // calls back into this fragment.
        playerManager.removeListener(playerListener);
        playerListener = null;
        playingMusic = null;
        downloadDialog = null;
        stopPlayback();
    }
}
