/*
 * Lets the user pick local tracks to attach to an app moment and returns them to the caller
 * without writing to the database. Tracks the caller passes under "extra_music_list" are recorded
 * by URL in existingIds at construction. Commit drops selected tracks with empty titles on a
 * worker thread, then on the UI thread returns the rest with result code 205 and finishes. Tracks
 * returned by the file explorer are merged into the list by URL and selected. The list is rebuilt
 * off the UI thread and swapped in through the handler.
 */
package chatroom.music;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.DataUtils;

import common.music.MusicExplorerUI;
import common.music.model.MusicItem;
import common.music.scan.MusicLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 音乐添加到App动态Presenter
 */
public class MusicAddToMomentPresenter extends MusicModifyBasePresenter {

    public MusicAddToMomentPresenter(MusicModifyListUI ui) {
        super(ui);
        maxCount = 9999;
        // When the caller passes no list, this is null and existingIds keeps what the base put
        // there.
        ArrayList<MusicItem> items = getContainer().getIntent().getParcelableArrayListExtra("extra_music_list");
        if (items != null) {
            existingIds.addAll(DataUtils.convertListByItemValue(items, MusicAddToMomentPresenter::extractMusicKey));
        }
    }

    /**
     * The URL serves as the track identity here, matching how existingIds and the explorer merge
     * compare tracks.
     */
    private static String extractMusicKey(MusicItem item) {
        return item.getUrl();
    }

    @Override
    void initContent() {
        commitView.setText(R.string.moment_record_add_music);
        deleteView.setVisibility(View.GONE);
        getContainer().getHeader().getActionTextView().setText(R.string.chat_room_music_local_store);
        // The empty overlay is set up front as well as in showEmptyState, so it is configured
        // before any load finishes.
        setEmptyOverlay(R.string.chat_room_music_no_useable_music, 0);
    }

    @Override
    List<MusicItem> getMusicList() {
        return MusicLoader.loadMusic(getContainer());
    }

    @Override
    void updateButtons() {
        commitView.setEnabled(!selectedMusic.isEmpty());
        deleteView.setVisibility(View.GONE);
    }

    @Override
    void commitSelection() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent();
                // With an empty selection the intent carries no extra, so the caller gets result
                // 205 with no list.
                if (selectedMusic.size() != 0) {
                    final ArrayList<MusicItem> items = DataUtils.mapToValueList(selectedMusic);
                    // The iterator's remove avoids a ConcurrentModificationException while
                    // filtering. Example: 3 selected tracks, one with an empty title, return a
                    // list of 2.
                    Iterator<MusicItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        if (TextUtils.isEmpty(iterator.next().getTitle())) {
                            iterator.remove();
                        }
                    }
                    intent.putParcelableArrayListExtra("extra_music_list", items);
                }
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getContainer().setResult(205, intent);
                        getContainer().finish();
                    }
                });
            }
        });
    }

    @Override
    void importManually() {
        // Unlike the collection picker, the explorer is opened without a collection id.
        MusicExplorerUI.start(getContainer());
    }

    @Override
    void showEmptyState() {
        setEmptyOverlay(R.string.chat_room_music_no_useable_music, 0);
    }

    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 303) {
            addMusicFromIntent(data);
        } else {
            loadMusicList();
        }
    }

    @Override
    protected void addMusicFromIntent(final Intent data) {
        final Bundle bundle = data.getExtras();
        // The track list is read on the calling thread before the background work starts.
        final ArrayList<MusicItem> list = bundle.getParcelableArrayList("extra_music_list");
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final Set<String> currentMusicIds = new HashSet<>();
                // The background work uses a copy, so musicList, which the adapter shows, is
                // changed only in the runnable posted to the handler.
                final ArrayList<MusicItem> musicLists = new ArrayList<>(musicList);
                for (MusicItem item : musicLists) {
                    currentMusicIds.add(item.getUrl());
                }
                // A null list posts nothing, so the screen stays as it was.
                if (list != null) {
                    for (MusicItem item : list) {
                        // Only URLs present before the merge are checked. Example: with a and b
                        // listed and incoming b and c, the list becomes a, b, c.
                        if (!currentMusicIds.contains(item.getUrl())) {
                            musicLists.add(item);
                        }
                        // Every incoming track is selected, including ones already listed; no
                        // maxCount check is made here.
                        addToSelection(item);
                    }
                    // The merged list is sorted by MusicItem's natural order before it is shown.
                    Collections.sort(musicLists);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced in place on the handler thread, then the
                            // adapter, select-all state and buttons are refreshed in that order.
                            musicList.clear();
                            musicList.addAll(musicLists);
                            refreshAdapter();
                            refreshSelectAll();
                            updateButtons();
                        }
                    });
                }
            }
        });
    }

}
