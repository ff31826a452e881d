/*
 * Lets the user pick local tracks to add to the chat room play list. The selection cap depends on
 * ownership: the room owner gets PlaylistManager's max track count, others its last sync index.
 * Commit saves the selection through HiddenMusicTable on a worker thread. On the UI thread it then
 * sets result 203, with the tracks and the "music_play_list_quick_to_collect" action, and passes
 * the list to PlaylistManager.addToPlayList. Explorer results are merged by URL, but once the cap
 * is reached further tracks are listed without being selected, and a toast is shown.
 */
package chatroom.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.DataUtils;

import common.music.MusicExplorerUI;
import common.music.model.MusicItem;
import common.music.scan.MusicLoader;

import database.FunctionDb;
import database.group.HiddenMusicTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 音乐添加到播放列表Presenter
 */
public class MusicAddToPlayListPresenter extends MusicModifyBasePresenter {
    public MusicAddToPlayListPresenter(MusicModifyListUI ui) {
        super(ui);
        // Compares the room owner's id with the current user's id to decide which cap applies.
        if (ChatRoomManager.getRoomInfo().getOwnerId() == MasterManager.getMasterId()) {
            maxCount = PlaylistManager.getMaxTrackCount();
        } else {
            maxCount = PlaylistManager.getLastSyncIndex();
        }
    }

    @Override
    void initContent() {
        commitView.setText(R.string.chat_room_music_add_play_list);
        deleteView.setVisibility(View.GONE);
        getContainer().getHeader().getActionTextView().setText(R.string.chat_room_music_local_store);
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
                final List<MusicItem> list = DataUtils.mapToValueList(selectedMusic);
                final Intent intent = new Intent();
                // saveHiddenMusic runs even when nothing is selected, in which case it receives an
                // empty list.
                DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).saveHiddenMusic(list);
                // The extra and the action are set only for a non-empty selection; otherwise the
                // result intent is empty.
                if (selectedMusic.size() != 0) {
                    ArrayList<MusicItem> selectedList = DataUtils.mapToValueList(selectedMusic);
                    intent.putParcelableArrayListExtra("extra_music_list", selectedList);
                    intent.setAction("music_play_list_quick_to_collect");
                }
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is set first on the UI thread, then the same list saved above
                        // goes to PlaylistManager.addToPlayList.
                        getContainer().setResult(203, intent);
                        PlaylistManager.addToPlayList(getContainer(), list);
                    }
                });
            }
        });
    }

    @Override
    void importManually() {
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
        // The track list is read on the calling thread; the merge works on a copy of musicList off
        // the UI thread.
        final ArrayList<MusicItem> list = bundle.getParcelableArrayList("extra_music_list");
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final Set<String> currentMusicIds = new HashSet<>();
                final ArrayList<MusicItem> musicLists = new ArrayList<>(musicList);
                for (MusicItem item : musicLists) {
                    currentMusicIds.add(item.getUrl());
                }
                if (list != null) {
                    for (MusicItem item : list) {
                        // Deduplication checks only the URLs listed before the merge began.
                        if (!currentMusicIds.contains(item.getUrl())) {
                            musicLists.add(item);
                        }
                        // Example: with maxCount 50 and 49 selected, three new tracks are all
                        // listed. The first is selected, making 50, and the other two each show
                        // the cap toast.
                        if (selectedMusic.size() >= maxCount) {
                            getContainer().showToast(getContainer().getString(R.string.chat_room_playlist_add_music_owner_defeated_tip, maxCount));
                        } else {
                            addToSelection(item);
                        }
                    }
                }
                // Unlike the moment picker, sorting and the posted refresh run even when the
                // incoming list is null.
                Collections.sort(musicLists);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // musicList is replaced only on the handler thread, then the adapter,
                        // select-all state and buttons are refreshed.
                        musicList.clear();
                        musicList.addAll(musicLists);
                        refreshAdapter();
                        refreshSelectAll();
                        updateButtons();
                    }
                });
            }
        });
    }
}
