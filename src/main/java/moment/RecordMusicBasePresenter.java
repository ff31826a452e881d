/*
 * Holds the song list for one music tab and drives a LocalMusicFragment. start runs the subclass's
 * initViews and then loadMusic. loadMusic reads songs through loadLocalMusic on a common
 * background thread, sorts and caps them, and posts the result to the main thread. There the list
 * is replaced, and refreshList, onDataReady and updateEmptyState run in that order. A picked song
 * is stored through RecordManager.
 */
package moment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.StorageUtil;
import common.music.model.MusicItem;
import moment.data.RecordManager;

/**
 * The logic behind a music tab of the recording page: loads the songs, shows them or an empty
 * hint, and picks a song as the background music of the recording.
 */
public abstract class RecordMusicBasePresenter {

    /**
     * Changed only in tasks posted to the main thread. The background loader builds a separate
     * list and swaps the contents in.
     */
    protected final List<MusicItem> musicList = new ArrayList<>();
    /**
     * How many songs the tab may hold.
     */
    protected int maxCount = 99999;

    private final LocalMusicFragment fragment;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RecordMusicBasePresenter(LocalMusicFragment fragment) {
        this.fragment = fragment;
    }

    public LocalMusicFragment getFragment() {
        return fragment;
    }

    protected Handler getHandler() {
        return handler;
    }

    void start() {
        initViews();
        loadMusic();
    }

    /**
     * Reads the songs off the UI thread and shows them, sorted.
     */
    protected void loadMusic() {
        Dispatcher.runOnCommonThread(() -> {
            List<MusicItem> loaded = loadLocalMusic();
            // A null result counts as no songs. Sorting always works on a copy, never on the
            // subclass's own list.
            final List<MusicItem> sorted = loaded == null ? new ArrayList<>() : new ArrayList<>(loaded);
            // Uses MusicItem's natural ordering.
            Collections.sort(sorted);
            // With maxCount 3 and 5 songs, subList(3, 5).clear() keeps the first three in sorted
            // order.
            if (sorted.size() > maxCount) {
                sorted.subList(maxCount, sorted.size()).clear();
            }
            handler.post(() -> {
                musicList.clear();
                musicList.addAll(sorted);
                refreshList();
                // onDataReady sees the new list after it is shown. updateEmptyState runs last so
                // the hint matches the final list.
                onDataReady();
                updateEmptyState();
            });
        });
    }

    protected void refreshList() {
        fragment.showMusic(musicList);
    }

    /**
     * The hint shows only while there is no song.
     */
    protected void showEmptyView(int textRes, int iconRes) {
        // With 4 songs, text 0 is passed, so the fragment hides the hint and ignores iconRes.
        fragment.showEmpty(musicList.isEmpty() ? textRes : 0, iconRes);
    }

    /**
     * A song whose file is gone cannot be picked; a picked song becomes the background music and
     * the page closes.
     */
    void onMusicPicked(MusicItem item) {
        // The file is checked when the song is picked, so a listed file that has since been
        // removed shows a toast instead.
        if (!StorageUtil.isExists(item.getUrl())) {
            fragment.showToast(R.string.moment_record_not_exists);
            return;
        }
        RecordManager.setCurrentMusic(item);
        // If the fragment has no activity, the song is still stored but nothing closes.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    abstract void initViews();

    abstract List<MusicItem> loadLocalMusic();

    abstract void startManualSelect();

    abstract void onDataReady();

    abstract void onResult(int requestCode, int resultCode, Intent data);

    abstract void updateEmptyState();

    protected abstract void mergeMusicList(Intent intent);
}
