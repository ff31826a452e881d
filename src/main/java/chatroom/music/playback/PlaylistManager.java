/*
 * Keeps the chat room's playlist state in static fields. These are the server playlist (playList),
 * a second list exposed by getPlayList(), the current and next PlayInfo, the locally saved lists,
 * and many flags. Saved lists pair RankItem rows with MusicCache.itemGroups entries keyed by each
 * list's score. Database work for saved lists runs on Dispatcher threads and reports back through
 * MessageProxy messages. Adding turns file paths into ids through MusicCache and sends addMusic;
 * removing sends delMusic and also purges the path from saved lists and the hidden-path table.
 * updatePlayList() applies server list updates, and resetAll() clears this state together with
 * MusicPlayer.
 */
package chatroom.music.playback;

import android.support.v4.app.FragmentActivity;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.NewsFeed;
import chatroom.music.MusicUtils;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicPlaylist;
import chatroom.music.model.MusicShareInfo;
import chatroom.music.model.PlayInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.music.scan.MusicCache;
import common.music.model.RankItem;
import common.prefs.UserSettings;
import common.widget.dialog.YWAlertDialog;

import database.FunctionDb;
import database.group.HiddenMusicTable;
import database.group.MusicCollectMappingTable;
import database.group.MusicListCollectTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PlaylistManager {

    /**
     * Cleared whenever a saved list is removed and on resetAll(); removeMusicById() records a
     * path's index in it before deleting that path.
     */
    private static MusicPlaylist playerState = new MusicPlaylist();
    private static List<RankItem> localLists = new ArrayList<>();
    private static PlayInfo currentMusic = new PlayInfo();
    private static PlayInfo nextMusic = new PlayInfo();
    /**
     * Most readers lock on this list and hand out copies, so callers iterate without holding the
     * lock.
     */
    private static final List<MusicItem> playList = new ArrayList<>();
    private static final List<MusicItem> playedList = new ArrayList<>();
    private static final List<MusicShareInfo> pendingFavorites = new ArrayList<>();
    private static boolean changing;

    /**
     * Returns the live playedList, not playList. updatePlayList() and resetAll() clear it through
     * this getter.
     */
    public static List<MusicItem> getPlayList() {
        return playedList;
    }

    /**
     * Returns a new list holding playedList entries first, then a snapshot of playList.
     */
    public static List<MusicItem> getAllMusic() {
        List<MusicItem> musics = new ArrayList<>();
        musics.addAll(getPlayList());
        musics.addAll(getPlayListCopy());
        return musics;
    }

    /**
     * The copy is taken under the lock, so the caller may iterate or modify it freely.
     */
    public static List<MusicShareInfo> getFavorites() {
        synchronized (pendingFavorites) {
            return new ArrayList<>(pendingFavorites);
        }
    }

    public static void setFavorites(List<MusicShareInfo> favorites) {
        synchronized (pendingFavorites) {
            pendingFavorites.clear();
            pendingFavorites.addAll(favorites);
        }
    }

    public static MusicPlaylist getPlayerState() {

        return playerState;
    }

    /**
     * A null field, as set by updatePlayList() or resetAll(), is replaced by a fresh empty
     * PlayInfo. Callers therefore never see null, but changes made to that object are not stored.
     */
    public static PlayInfo getCurrentMusic() {
        return currentMusic != null ? currentMusic : new PlayInfo();
    }

    /**
     * The next track wins whenever its user id is nonzero; otherwise the current track is used.
     */
    public static PlayInfo getActiveMusic() {
        return getNextMusic().getUserId() != 0 ? getNextMusic() : getCurrentMusic();
    }

    public static void setCurrentMusic(PlayInfo musicInfo) {
        PlaylistManager.currentMusic = musicInfo;
    }

    public static PlayInfo getNextMusic() {
        return nextMusic != null ? nextMusic : new PlayInfo();
    }

    public static void setNextMusic(PlayInfo musicInfo) {
        PlaylistManager.nextMusic = musicInfo;
    }

    public static List<RankItem> getLocalLists() {
        return localLists;
    }

    public static List<MusicItem> getPlayListCopy() {
        synchronized (playList) {
            return new ArrayList<>(playList);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public static MusicItem getMusicAt(int index) {
        synchronized (playList) {
            return playList.get(index);
        }
    }

    public static int getPlayListSize() {
        return playList.size();
    }

    /**
     * True only when the next track has a nonzero user id equal to userId and that id differs from
     * the room id. For example, next user 42, room 7 and userId 42 give true, while room 42 gives
     * false.
     */
    public static boolean isCurrentPlaying(int userId) {
        boolean result = false;
        if (getNextMusic().getUserId() != 0) {
            result = getNextMusic().getUserId() == userId
                    && getNextMusic().getUserId() != ChatRoomManager.getRoomInfo().getRoomId();
        }
        return result;
    }

    private static boolean locked = false;

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean locked) {
        PlaylistManager.locked = locked;
    }

    private static final Object lockObject = new Object();

    private static int lastSyncIndex = 0;

    public static int getLastSyncIndex() {
        return lastSyncIndex;
    }

    public static void setLastSyncIndex(int index) {
        lastSyncIndex = index;
    }

    private static int maxTrackCount = 0;

    public static int getMaxTrackCount() {
        return maxTrackCount;
    }

    public static void setMaxTrackCount(int maxCount) {
        maxTrackCount = maxCount;
    }

    private static boolean sorting = false;

    public static boolean isSorting() {
        return sorting;
    }

    public static void setSorting(boolean isSorting) {
        sorting = isSorting;
    }

    private static boolean enabled = false;

    public static boolean isLooping() {
        return enabled;
    }

    public static void setLooping(boolean isLooping) {
        enabled = isLooping;
    }

    private static boolean autoPlay = false;

    public static boolean isAutoPlay() {
        return autoPlay;
    }

    public static void setAutoPlay(boolean autoPlay) {
        PlaylistManager.autoPlay = autoPlay;
    }

    private static long lastActionTime = 0;

    public static void setLastActionTime(long time) {
        lastActionTime = time;
    }

    private static boolean roomLimited = false;

    public static boolean isRoomLimited() {
        return roomLimited;
    }

    public static void setRoomLimited(boolean limit) {
        roomLimited = limit;
    }

    public static boolean isChanging() {
        return changing;
    }

    public static boolean hasCurrentMusic() {
        return getNextMusic().getUserId() != 0;
    }

    /**
     * Whether the active track (the next one when set, else the current one) is playing.
     */
    public static boolean isPlaying() {
        return getActiveMusic().isPlaying();
    }

    private static boolean playRequested = false;

    public static boolean isPlayRequested() {
        return playRequested;
    }

    public static void setPlayRequested(boolean requested) {
        playRequested = requested;
    }

    /**
     * Asks the server for the room's music list again, so the current and next tracks are
     * refreshed.
     */
    public static void syncState() {
        api.cpp.request.ChatRoomRequest.getMusicList(ChatRoomManager.getRoomInfo().getRoomId());
    }

    public static void setChanging(boolean isChanging) {
        changing = isChanging;
    }

    private static long lastPlayTime = 0;

    public static long getLastPlayTime() {
        return lastPlayTime;
    }

    public static void setLastPlayTime(long time) {
        lastPlayTime = time;
    }

    private static int lastSenderId = 0;

    public static int getLastSenderId() {
        return lastSenderId;
    }

    public static void setLastSenderId(int senderId) {
        lastSenderId = senderId;
    }

    private static int localIdCounter;

    private static boolean loaded = false;

    public static boolean isPlaylistLoaded() {
        return loaded;
    }

    /**
     * Returns at once after a finished load; resetAll() clears the flag, so the next call loads
     * again.
     */
    public static void loadPlayListAsync() {
        if (loaded) {
            return;
        }

        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                loadFromDatabase();
            }
        });
    }

    /**
     * Fills the item cache for every list before it publishes localLists and sets loaded, then
     * sends two notifications.
     */
    private static void loadFromDatabase() {
        MusicListCollectTable listTable = DatabaseManager.getDataTable(FunctionDb.class,
                MusicListCollectTable.class);

        List<RankItem> data = listTable.loadAllMusicLists();

        loadLocalLists(data);

        localLists = data;

        loaded = true;

        MessageProxy.sendEmptyMessage(40121001);
        MessageProxy.sendEmptyMessage(40121037);
    }

    /**
     * Each list's items are cached under its score, replacing any earlier entry for that score.
     */
    private static void loadLocalLists(List<RankItem> data) {

        for (int i = 0; i < data.size(); i++) {
            MusicCollectMappingTable collectDb = DatabaseManager.getDataTable(FunctionDb.class,
                    MusicCollectMappingTable.class);

            List<common.music.model.MusicItem> musicItems = collectDb.getMusicInCollection(data.get(i).getScore());

            MusicCache.itemGroups.put(data.get(i).getScore(), musicItems);

        }

    }

    /**
     * Returns before the list exists. Completion is signalled by message 40121052 carrying the new
     * score and the name.
     */
    public static void addLocalList(String listName, int listType, List<common.music.model.MusicItem> items) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                addLocalListAsync(listName, listType, items);
            }
        });
    }

    /**
     * Items are saved to the database, and the cache entry for the new list holds a copy of them.
     */
    private static void addLocalListAsync(String listName, int listType, List items) {
        final RankItem rankItem = DatabaseManager.getDataTable(FunctionDb.class,
                MusicListCollectTable.class).createMusicList(listName, listType);

        MusicCollectMappingTable collectDb = DatabaseManager.getDataTable(FunctionDb.class,
                MusicCollectMappingTable.class);

        // The score returned by createMusicList keys both the mapping rows and the cache entry.
        collectDb.saveMusicList(rankItem.getScore(), items);

        localLists.add(rankItem);

        MusicCache.itemGroups.put(rankItem.getScore(), new ArrayList<>(items));

        MessageProxy.sendMessage(40121052, rankItem.getScore(), listName);

    }

    /**
     * Keeps only lists whose getVotes() is 1 and always returns a new list. For example, votes 1,
     * 0 and 1 give a two-item result.
     */
    public static List<RankItem> filterValidLists(List<RankItem> originalList) {
        if (originalList.size() == 0) {
            return new ArrayList<>();
        } else {
            List<RankItem> items = new ArrayList<>();
            for (RankItem p : originalList) {
                if (p.getVotes() == 1) {
                    items.add(p);
                }
            }
            return items;
        }
    }

    public static void renameLocalList(RankItem item, String newName) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                renameLocalListAsync(item, newName);
            }
        });
    }

    /**
     * Matches lists by score, updates only the first match in memory and in the database, and
     * broadcasts the lists even when nothing matched.
     */
    private static void renameLocalListAsync(RankItem item, String newName) {
        for (RankItem obj : localLists) {
            if (obj.getScore() == item.getScore()) {
                obj.setName(newName);
                MusicListCollectTable collectDb = DatabaseManager.getDataTable(FunctionDb.class,
                        MusicListCollectTable.class);
                collectDb.updateMusicList(item, newName);
                break;
            }
        }
        MessageProxy.sendMessage(40121037, localLists);
    }

    /**
     * Runs entirely on the caller's thread. It expects a cache entry for the list's score, because
     * it reads and later clears that entry.
     */
    public static void removeLocalList(RankItem item) {
        localLists.remove(item);

        boolean isOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());

        List<String> paths = new ArrayList();
        for (common.music.model.MusicItem e : MusicCache.itemGroups.get(item.getScore())) {
            paths.add(e.getUrl());
        }

        HashSet<String> nameSet = new HashSet<String>();
        // Only paths currently present in the playlist name cache are removed from the hidden-path
        // table below.
        for (String p : paths) {
            if (MusicCache.containsName(p)) {
                nameSet.add(p);
            }
        }

        List<Long> ids = getIdsForPaths(paths);

        // Asks the server to delete, in mode 1, every playlist id whose cached name is one of the
        // list's paths; an empty id list sends nothing.
        setMusicIds(1, ids);

        if (isOwner) {
            // The hidden-path table is partitioned by room kind, 2 for category-1 rooms and 1
            // otherwise, matching getNextPlayMode().
            DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class)
                    .deleteHiddenPaths(
                            ChatRoomManager.getRoomInfo().getCategory() == 1 ?
                                    2 : 1, nameSet);
        }

        playerState.clear();

        MusicCache.itemGroups.get(item.getScore()).clear();

        DatabaseManager.getDataTable(FunctionDb.class, MusicListCollectTable.class)
                .deleteMusicList(item.getScore());

        MusicCollectMappingTable tempDb = DatabaseManager.getDataTable(FunctionDb.class,
                MusicCollectMappingTable.class);

        tempDb.deleteCollection(item.getScore());

        MessageProxy.sendMessage(40121037, localLists);

    }

    /**
     * fromType is not used; the contents are replaced unsynchronized.
     */
    public static void setPlayList(int fromType, List<MusicItem> musicInfos) {
        playList.clear();
        playList.addAll(musicInfos);
    }

    /**
     * Expects a non-empty list when updateType is 0, because every decision reads the first item.
     * Any other updateType wipes playList, the name cache, the current and next tracks, the lock
     * flag and playedList. Message 40121039 carrying updateType is sent in every case.
     */
    public static void updatePlayList(int updateType, List<MusicItem> musicInfos) {

        if (updateType == 0) {
            synchronized (PlaylistManager.playList) {
                // A share count of 0 with a positive fromType means append: ids with known paths
                // are registered and the items are added at the end.
                if (musicInfos.get(0).getShareCount() == 0) {
                    if (musicInfos.get(0).getFromType() > 0) {
                        saveMusicToDb(musicInfos);
                        PlaylistManager.playList.addAll(musicInfos);


                        // Sorting is switched on whenever the first item's type differs from the
                        // owner id.
                        boolean isChanged = musicInfos.get(0).getType() !=
                                ChatRoomManager.getRoomInfo().getOwnerId();

                        setSorting(isChanged);

                        if (musicInfos.get(0).getType() != ChatRoomManager
                                .getRoomInfo().getOwnerId()) {
                            // Notices about other senders are throttled to one per 5000 ms. For
                            // example, a second add 3000 ms after the last notice sends nothing
                            // and leaves lastSenderId unchanged.
                            if (System.currentTimeMillis() - getLastPlayTime() > 5000) {
                                setLastPlayTime(System.currentTimeMillis());
                                setLastSenderId(musicInfos.get(0).getType());

                                if (ChatRoomManager.getRoomInfo()
                                        .getCategory() == 1) {

                                    NewsFeed feedMsg = new NewsFeed(musicInfos.get(0).getType(),
                                            musicInfos.get(0).getTitle(),
                                            0);

                                    RoomUIManager.enqueueDynamic(feedMsg);
                                }

                                MessageProxy.sendMessage(40121051);
                            }
                        }

                    }
                } else {
                    // A nonzero share count with fromType 0 removes the items. A positive fromType
                    // moves an item: the entry at index shareCount-1 is removed and the incoming
                    // item is inserted at fromType-1. For example, shareCount 3 with fromType 1
                    // removes index 2 and puts the item at the front.
                    if (musicInfos.get(0).getFromType() == 0) {
                        removeFromPlayList(musicInfos);
                    } else if (musicInfos.get(0).getFromType() > 0) {
                        (musicInfos.get(0)).setShareUserId(musicInfos.get(0).getMusicId());
                        PlaylistManager.playList.remove(musicInfos.get(0).getShareCount() - 1);
                        PlaylistManager.playList.add(musicInfos.get(0).getFromType() - 1,
                                musicInfos.get(0));
                        // After a move, every entry's share user id is set to the moved item's
                        // music id.
                        for (MusicItem item : PlaylistManager.playList) {
                            item.setShareUserId(musicInfos.get(0).getMusicId());
                        }
                    }

                }

            }
        } else {
            AppLogger.i("devtag", "updatePlayMusicList sAddPlayMusicInfo clear");
            synchronized (PlaylistManager.playList) {
                PlaylistManager.playList.clear();
            }
            MusicCache.clearNames();
            setCurrentMusic(null);
            setNextMusic(null);
            setLocked(false);
            getPlayList().clear();
        }
        MessageProxy.sendMessage(40121039, updateType);
    }

    /**
     * Items are sorted after their sort names are filled, so the paths are sent in sorted order.
     */
    public static void addToPlayList(FragmentActivity activity, List<common.music.model.MusicItem> musicItems) {

        MusicUtils.fillSortNames(musicItems);

        Collections.sort(musicItems);

        List<String> tempList = new ArrayList<>();
        for (common.music.model.MusicItem item : musicItems) {
            tempList.add(item.getUrl());
        }

        boolean isOwner = ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId());

        // Adding is allowed only for a present member, an owner or admin, or in a category-1 room.
        // Even then the caller must be owner or admin, or the changing flag must be set.
        if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId()) || isOwner ||
                ChatRoomManager.getRoomInfo().getCategory() == 1) {
            if (!(isOwner || isChanging())) {
                AppUtils.showToast(R.string.chat_room_music_share_member_tip);
                return;
            }
            // The limit is maxTrackCount for owners and admins and lastSyncIndex for others. For
            // example, 18 cached names plus 5 new paths against a limit of 20 shows the
            // confirmation dialog. Either path ends by adding all of them and finishing the
            // activity.
            if (MusicCache.nameCount() + tempList.size() > (isOwner ? getMaxTrackCount() :
                    getLastSyncIndex())) {

                YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.chat_room_music_add_music_replace);
                builder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
                    if (!tempList.isEmpty()) {
                        addMusicPaths(tempList, isOwner);
                        activity.finish();
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                builder.setCancelable(true).show(activity, "addToPlayList");
            } else {
                if (!tempList.isEmpty()) {
                    addMusicPaths(tempList, isOwner);
                    activity.finish();
                }
            }
        } else {
            AppUtils.showToast(R.string.chat_room_playlist_add_music_off);
        }

    }

    /**
     * Only ids that already have a path in idPaths get a name-cache entry. Only the room owner
     * persists those paths, on the single database thread.
     */
    public static void saveMusicToDb(List<MusicItem> musicItems) {

        List<String> music = new ArrayList<>();

        boolean isOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());
        for (MusicItem info : musicItems) {
            if (MusicCache.idPaths.get(info.getMusicId()) != null) {
                MusicCache.putName(info.getMusicId(), MusicCache.idPaths.get(info.getMusicId()));
                music.add(MusicCache.idPaths.get(info.getMusicId()));
            }
        }
        if (!music.isEmpty() && isOwner) {
            Dispatcher.runOnDBSingleThread(new Runnable() {
                @Override
                public void run() {
                    saveMusicListAsync(music);
                }
            });
        }
    }

    private static void saveMusicListAsync(List music) {
        HiddenMusicTable hiddenTable = DatabaseManager.getDataTable(FunctionDb.class,
                HiddenMusicTable.class);

        hiddenTable.saveHiddenPaths(
                ChatRoomManager.getRoomInfo().getCategory() == 1 ? 2 : 1, music);
    }

    public static void loadMusicAsync() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                loadMusicFromDb();
            }
        });
    }

    /**
     * A non-owner, or an owner with no stored paths, only gets looping switched on. Otherwise up
     * to maxTrackCount paths are re-added with autoPlay set.
     */
    private static void loadMusicFromDb() {
        HiddenMusicTable hiddenTable = DatabaseManager.getDataTable(FunctionDb.class,
                HiddenMusicTable.class);

        List<String> paths = hiddenTable
                .getHiddenPaths(ChatRoomManager.getRoomInfo().getCategory() == 1 ?
                        2 : 1);

        if (paths.isEmpty() || !ChatRoomManager.isOwner(
                MasterManager.getMasterId())) {
            setLooping(true);
        } else {
            if (paths.size() <= getMaxTrackCount()) {
                setAutoPlay(true);
                addMusicPaths(paths, true);
            } else {
                HashSet<String> remaining = new HashSet<>();


                // Walks backward so that remove(i) never shifts entries not yet visited. For
                // example, 25 paths with a maximum of 20 drop indices 24 down to 20, and those 5
                // paths are deleted from the table.
                for (int i = paths.size() - 1; i >= getMaxTrackCount(); i--) {
                    remaining.add(paths.get(i));
                    paths.remove(i);
                }

                setAutoPlay(true);
                addMusicPaths(paths, true);

                DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class)
                        .deleteHiddenPaths(ChatRoomManager.getRoomInfo().getCategory() ==
                                1 ? 2 : 1, remaining);
            }
        }

    }

    /**
     * Each incoming item removes only the first playList entry with the same id, drops its cached
     * name, and clears currentMusic when the ids match.
     */
    public static void removeFromPlayList(List<MusicItem> uris) {
        synchronized (playList) {
            for (MusicItem e : uris) {
                if (playList != null) {
                    Iterator<MusicItem> it = playList.iterator();
                    while (it.hasNext()) {
                        if (it.next().getMusicId() == e.getMusicId()) {
                            it.remove();
                            MusicCache.removeName(e.getMusicId());
                            if (currentMusic != null) {


                                if (e.getMusicId() == currentMusic.getMusicId()) {
                                    setCurrentMusic(null);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Removes the first cached item in the listType group whose URL equals path. Before deleting
     * the path, it stores the path's playerState index in lastCode.
     */
    public static void removeMusicById(int listType, String path) {
        synchronized (MusicCache.itemGroups) {
            List<common.music.model.MusicItem> items = MusicCache.itemGroups.get(listType);
            if (items != null) {
                Iterator<common.music.model.MusicItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getUrl().equals(path)) {
                        iterator.remove();
                        break;
                    }
                }
            }

            lastCode = playerState.indexOf(path);

            playerState.removeById(path);
        }
    }

    public static void removeMusicSet(int listType, HashSet<String> pathSet) {
        MusicCollectMappingTable collectDb = DatabaseManager.getDataTable(FunctionDb.class,
                MusicCollectMappingTable.class);

        collectDb.deleteMusicPaths(listType, pathSet);
    }

    /**
     * The delete request is sent on the caller's thread and skipped when no id is found; the local
     * cleanup runs on the common thread.
     */
    public static void removeMusicByPath(String path) {
        long id = getMusicIdByPath(path);

        setMusicId(1, id);

        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                removeMusicByIdAsync(id, path);
            }
        });
    }

    private static void removeMusicByIdAsync(long id, String path) {
        boolean isOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());

        HashSet<String> nameSet = new HashSet<>();

        // The path itself is the key used by the mapping and hidden tables.
        nameSet.add(path);

        List<RankItem> lists = getLocalLists();

        if (lists != null) {
            // Only lists passing filterValidLists() are purged, both in the cache and in their
            // mapping rows.
            for (RankItem item : filterValidLists(lists)) {
                removeMusicById(item.getScore(), path);
                removeMusicSet(item.getScore(), nameSet);
            }
        }

        if (isOwner) {
            DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class)
                    .deleteHiddenPaths(
                            ChatRoomManager.getRoomInfo().getCategory() == 1 ?
                                    2 : 1, nameSet);
        }
    }

    private static int lastCode;

    /**
     * An existing file yields an item titled with its file name and carrying its path as URL. A
     * missing file is purged from saved lists, the server playlist and, for owners, the hidden
     * table, and an item without URL is returned, which loadAndPlay() treats as a failure.
     */
    public static common.music.model.MusicItem getMusicByPath(String path) {

        common.music.model.MusicItem item = new common.music.model.MusicItem();

        if (new File(path).exists()) {
            item.setTitle(StorageUtil.getFileName(path));
            item.setUrl(path);
            return item;
        }

        boolean isOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());

        // The id is looked up before any purge, so the delete request below can still find it.
        long id = getMusicIdByPath(path);

        HashSet<String> nameSet = new HashSet<>();
        nameSet.add(path);

        List<RankItem> lists = getLocalLists();

        if (lists != null) {
            for (RankItem obj : filterValidLists(lists)) {
                removeMusicById(obj.getScore(), path);
                removeMusicSet(obj.getScore(), nameSet);
            }
        }

        AppLogger.e("deletePlayMusicList because file not exists: " + path);

        setMusicId(1, id);

        if (isOwner) {
            DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class)
                    .deleteHiddenPaths(
                            ChatRoomManager.getRoomInfo().getCategory() == 1 ?
                                    2 : 1, nameSet);
        }

        return item;
    }

    /**
     * Cached paths reuse their id and are skipped when the lookup returns -1. Uncached paths only
     * get an idPaths entry here; saveMusicToDb() adds the name entry once items with these ids
     * reach it. Only uncached titles have the tag stripped by removeMqmsTag.
     */
    public static void addMusicPaths(List<String> paths, boolean isAdmin) {

        List<PlayInfo> infos = new ArrayList<>();

        // Uncached paths get local ids derived from the master id
        long baseId = (long) MasterManager.getMasterId() * 10000;

        for (String path : paths) {
            if (!MusicCache.containsName(path)) {
                PlayInfo playInfo = new PlayInfo();

                // New ids are masterId * 10000 + localIdCounter. For example, master 123 with
                // counter 5 gives 1230005. The counter is not reset by resetAll().
                MusicCache.idPaths.put(baseId + localIdCounter, path);

                playInfo.setMusicId(baseId + localIdCounter);
                playInfo.setTitle(MusicUtils.removeMqmsTag(StorageUtil.getFileName(path)));

                infos.add(playInfo);

                localIdCounter++;
            } else {
                long id = getMusicIdByPath(path);
                if (id != -1) {
                    PlayInfo playInfo = new PlayInfo();
                    playInfo.setMusicId(id);
                    playInfo.setTitle(StorageUtil.getFileName(path));
                    infos.add(playInfo);
                }
            }

        }
        api.cpp.request.ChatRoomRequest.addMusic(infos);
    }

    /**
     * An id of -1 sends nothing; -1 is the value addMusicPaths() also treats as having no id.
     */
    public static void setMusicId(int mode, long id) {
        if (id != -1) {
            api.cpp.request.ChatRoomRequest.delMusic(mode, id);
        }
    }

    public static void setMusicIds(int mode, List<Long> ids) {
        if (ids.size() != 0) {
            api.cpp.request.ChatRoomRequest.delMusic(mode, ids);
        }
    }

    /**
     * Returns the id after currentId, wrapping to the start, or -1 when that next id equals the
     * first item's id. For example, for ids 10, 20 and 30, 20 gives 30, while 30 wraps to 10 and
     * gives -1. A one-item list or an unknown id also gives -1.
     */
    public static long getNextMusicId(long currentId) {
        synchronized (PlaylistManager.playList) {
            for (int i = 0; i < PlaylistManager.playList.size(); i++) {
                if (PlaylistManager.playList != null && PlaylistManager.playList.get(i)
                        .getMusicId() == currentId) {
                    if (PlaylistManager.playList.get((i + 1) % PlaylistManager.playList.size())
                            .getMusicId() != PlaylistManager.playList.get(0).getMusicId()) {
                        return PlaylistManager.playList.get((i + 1) % PlaylistManager.playList
                                .size()).getMusicId();
                    }
                }
            }
            return -1L;
        }
    }

    /**
     * True within 1000 ms of the last setLastActionTime() value.
     */
    public static boolean isRecentlyActed() {
        return System.currentTimeMillis() - lastActionTime < 1000L;
    }

    public static long getMusicIdByPath(String path) {
        return MusicCache.findId(path);
    }

    /**
     * Scans every idNames entry and keeps the keys whose name is in nameList, in idNames order. An
     * empty input returns a new empty list without taking the lock.
     */
    public static List<Long> getIdsForPaths(Collection<String> nameList) {

        if (!nameList.isEmpty()) {
            List<Long> ids = new ArrayList<>();

            synchronized (MusicCache.idNames) {
                for (int i = 0; i < MusicCache.idNames.size(); i++) {
                    if (nameList.contains(MusicCache.idNames.valueAt(i))) {
                        ids.add(MusicCache.idNames.keyAt(i));
                    }
                }

                return ids;
            }

        }

        return new ArrayList<>();
    }

    /**
     * A lighter reset than resetAll(): saved lists, the current and next tracks and the player
     * state are kept.
     */
    public static void clearAll() {

        synchronized (playList) {
            playList.clear();
        }

        MusicCache.clearNames();

        enabled = false;

        UserSettings.setChatRoomMusicLastPlayMusicMemberCollectId(-1);
    }

    /**
     * Also resets MusicPlayer and zeroes its source values, so playback state matches the emptied
     * playlist.
     */
    public static void resetAll() {

        playerState.clear();
        setLocked(false);
        setSorting(false);
        loaded = false;
        autoPlay = false;
        enabled = false;

        synchronized (playList) {
            playList.clear();
        }
        getPlayList().clear();
        changing = false;


        MusicCache.itemGroups.clear();

        setCurrentMusic(null);
        lastSenderId = 0;

        MusicCache.clearNames();

        setNextMusic(null);

        pendingFavorites.clear();

        MusicPlayer.reset();
        MusicPlayer.setSource(0, 0);

        UserSettings.setChatRoomMusicLastPlayMusicMemberCollectId(-1);
    }

    /**
     * Uses the same category test as the hidden-path calls: 2 for category-1 rooms, 1 otherwise.
     */
    public static int getNextPlayMode() {
        return ChatRoomManager.getRoomInfo().getCategory() == 1 ?
                2 : 1;
    }


    private static boolean creating = false;

    public static boolean isCreating() {
        return creating;
    }

    public static void setCreating(boolean create) {
        creating = create;
    }

    /**
     * Records the creating flag before the request, then sends the same list request that
     * syncState() sends, passing id instead of the room id.
     */
    public static void playMusicById(long id, boolean isCreate) {
        setCreating(isCreate);
        api.cpp.request.ChatRoomRequest.getMusicList(id);
    }
}
