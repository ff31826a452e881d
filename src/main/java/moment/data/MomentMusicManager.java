/*
 * Holds the two music lists for recording a moment: three bundled tracks copied from the app
 * assets into the music directory, and the user's own tracks stored in a database table. The user
 * list changes only on the UI thread, and each change is followed by the same broadcast message so
 * screens can reload. Database reads and writes run on the common worker thread. Both getters hand
 * out the live lists rather than copies.
 */
package moment.data;

import android.content.res.AssetManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.HanziToPinyinEx;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.music.model.MusicItem;
import common.util.StoragePaths;

import database.FunctionDb;
import database.group.MusicListTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MomentMusicManager {
    /**
     * Filled by initPresetMusic; each call appends three more items, so it is meant to run once.
     */
    private static List<MusicItem> presetMusic = new ArrayList<>();
    /**
     * Changed only inside the runOnUiThread blocks below, so readers on the UI thread never see a
     * change half applied.
     */
    private static List<MusicItem> userMusic = new ArrayList<>();

    public static void initPresetMusic() {
         /*region Preset1*/
        final AssetManager assetManager = AppUtils.getContext().getAssets();
        MusicItem bdMusic = new MusicItem();
        bdMusic.setTitle("悲伤");
        bdMusic.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
        // The file name follows the title, so a copy made on an earlier run is found again and not
        // copied twice.
        bdMusic.setUrl(StoragePaths.getMomentMusicPath() + "/悲伤.mp3");
        // copy the bundled track out of the assets on first use
        if (!StorageUtil.isExists(bdMusic.getUrl())) {
            StorageUtil.copyAsset(assetManager, "moment_record_bg_1.mp3", bdMusic.getUrl());
        }
        /*endregion*/

        /*region Preset2*/
        MusicItem bdMusic2 = new MusicItem();
        bdMusic2.setTitle("抒情");
        bdMusic2.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
        bdMusic2.setUrl(StoragePaths.getMomentMusicPath() + "/抒情.mp3");
        if (!StorageUtil.isExists(bdMusic2.getUrl())) {
            StorageUtil.copyAsset(assetManager, "moment_record_bg_2.mp3", bdMusic2.getUrl());
        }
        /*endregion*/

        /*region Preset3*/
        MusicItem bdMusic3 = new MusicItem();
        bdMusic3.setTitle("恐怖");
        bdMusic3.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
        bdMusic3.setUrl(StoragePaths.getMomentMusicPath() + "/恐怖.mp3");
        if (!StorageUtil.isExists(bdMusic3.getUrl())) {
            StorageUtil.copyAsset(assetManager, "moment_record_bg_3.mp3", bdMusic3.getUrl());
        }
        /*endregion*/

        presetMusic.add(bdMusic);
        presetMusic.add(bdMusic2);
        presetMusic.add(bdMusic3);
    }

    public static List<MusicItem> getPresetMusic() {
        return presetMusic;
    }

    public static List<MusicItem> getUserMusic() {
        return userMusic;
    }

    /**
     * Reads the table on the common thread. The list, which the screens read on the UI thread, is
     * cleared and refilled in place there, so references handed out earlier still point at the
     * same list.
     */
    public static void loadUserMusic() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Pinyin sort names are computed here on the worker thread, before the handoff, so
                // the UI-thread block below only swaps contents and sorts.
                MusicListTable musicListTable = DatabaseManager.getDataTable(FunctionDb.class, MusicListTable.class);
                List<MusicItem> musicList = musicListTable.getMusicList();
                for (MusicItem musicItem : musicList) {
                    musicItem.setSortName(HanziToPinyinEx.getInstance().getPinyinEx(musicItem.getTitle()));
                }
                Dispatcher.runOnUiThread(() -> {
                    userMusic.clear();
                    userMusic.addAll(musicList);
                    // Sorted by MusicItem's natural ordering after every reload.
                    Collections.sort(userMusic);
                    // user music list changed
                    MessageProxy.sendEmptyMessage(40200011);
                });
            }
        });
    }

    public static void addMusics(final List<MusicItem> musics) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Selection is cleared on the tracks already listed and set on the new ones, so
                // afterwards only the tracks just added are selected.
                Dispatcher.runOnUiThread(() -> {
                    for (MusicItem musicItem : userMusic) {
                        musicItem.setSelected(false);
                    }
                    for (MusicItem musicItem : musics) {
                        musicItem.setSelected(true);
                        musicItem.setSortName(HanziToPinyinEx.getInstance().getPinyinEx(musicItem.getTitle()));
                    }
                    // There is no check against tracks already listed, so adding the same track
                    // twice lists it twice.
                    userMusic.addAll(musics);
                    Collections.sort(userMusic);
                    MessageProxy.sendEmptyMessage(40200011);
                });

                // The database write is not waited for, so a listener that reloads right away may
                // not see the new rows yet.
                MusicListTable musicListTable = DatabaseManager.getDataTable(FunctionDb.class, MusicListTable.class);
                musicListTable.saveMusicList(musics);
            }
        });
    }

    public static void removeMusics(final Set<String> urls) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                Dispatcher.runOnUiThread(() -> {
                    // Removal goes through the iterator because removing from the list during a
                    // for-each would throw ConcurrentModificationException; the remaining items
                    // keep their sorted order, so no sort follows.
                    Iterator<MusicItem> iterator = userMusic.iterator();
                    while (iterator.hasNext()) {
                        MusicItem musicItem = iterator.next();
                        if (urls.contains(musicItem.getUrl())) {
                            iterator.remove();
                        }
                    }
                    MessageProxy.sendEmptyMessage(40200011);
                });
                // The rows are deleted by the same URLs on the common thread, independent of the
                // in-memory update posted above.
                MusicListTable musicListTable = DatabaseManager.getDataTable(FunctionDb.class, MusicListTable.class);
                musicListTable.deleteMusicByPaths(urls);
            }
        });
    }

    public static void removeMusic(String url) {
        // Wraps the single URL in a set so both remove paths share removeMusics.
        Set<String> set = new HashSet<>();
        set.add(url);
        removeMusics(set);
    }
}
