/*
 * Presenter for the local-music tab. It loads songs with MusicLoader, opens MusicExplorerUI for
 * manual picks, and merges those picks into the list. A merge reads the incoming items from the
 * result intent, builds the union keyed by URL on a common background thread and sorts it. It then
 * replaces musicList and refreshes on the handler.
 */
package moment;

import android.content.Intent;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.music.MusicExplorerUI;
import common.music.model.MusicItem;
import common.music.scan.MusicLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地音乐调用presenter
 * <p>
 */
public class RecordLocalMusicPresenter extends RecordMusicBasePresenter {

    public RecordLocalMusicPresenter(LocalMusicFragment view) {
        super(view);
        // Set after the base constructor has run.
        maxCount = 9999;
    }

    @Override
    void initViews() {
        // 显示默认空页面
        showEmptyView(R.string.chat_room_music_no_useable_music, 0);
    }

    @Override
    List<MusicItem> loadLocalMusic() {
        return MusicLoader.loadMusic(getFragment().getContext());
    }

    @Override
    void startManualSelect() {
        // 打开音乐浏览页面
        MusicExplorerUI.start(getFragment());
    }

    @Override
    void onDataReady() {
        // 默认显示
        showEmptyView(R.string.chat_room_music_no_useable_music, 0);
    }

    /**
     * Every result, including a cancel, either merges the returned list or reloads.
     */
    @Override
    void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 303) { // 合并数据
            mergeMusicList(data);
        } else {
            // 更新数据
            loadMusic();
        }
    }

    @Override
    void updateEmptyState() {

    }

    @Override
    protected void mergeMusicList(Intent intent) {
        final ArrayList<MusicItem> incoming = intent.getExtras().getParcelableArrayList("extra_music_list");
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // URLs already listed are collected first, so an incoming song with such a URL is
                // skipped. Two incoming items that share a new URL are both added.
                Set<String> urlCache = new HashSet<>();
                // Copy built on the worker thread. musicList itself changes only inside the posted
                // runnable.
                final ArrayList<MusicItem> merged = new ArrayList<>(musicList);
                for (MusicItem item : merged) {
                    urlCache.add(item.getUrl());
                }

                // A missing incoming list ends the merge without touching musicList.
                if (incoming == null) {
                    return;
                }

                for (MusicItem item : incoming) {
                    if (!urlCache.contains(item.getUrl())) {
                        merged.add(item);
                    }
                }
                // Uses MusicItem's natural ordering.
                Collections.sort(merged);

                // Posted to the handler so that replacing the list and refreshing run there rather
                // than on the worker thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        musicList.clear();
                        musicList.addAll(merged);
                        refreshList();
                        updateEmptyState();
                    }
                });
            }
        });
    }
}
