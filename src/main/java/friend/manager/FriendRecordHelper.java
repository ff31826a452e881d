/*
 * Records friend tracks and moment notices in the track table. Each database step runs on the
 * common thread and is followed by a posted message so screens can reload. The save, update,
 * delete and query methods return before their work finishes, and callers see results only through
 * those messages.
 */
package friend.manager;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.UserSettings;

import database.FunctionDb;
import database.group.MomentTable;
import database.group.MyTrackTable;

import friend.model.FriendNotice;
import friend.model.TrackInfo;

import java.util.List;

import moment.model.MomentInfo;

public class FriendRecordHelper {

    /**
     * The pending value is captured before the setting is emptied, so the import still gets it
     * even though the clear on this thread runs first. An empty value skips both the import and
     * the clear.
     */
    public static void clearPendingRequest() {
        final String recentlyView = UserSettings.getChatRoomRecentlyView();
        if (TextUtils.isEmpty(recentlyView)) {
            return;
        }
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MyTrackTable.class).importTracks(recentlyView);
            }
        });
        UserSettings.setChatRoomRecentlyView("");
    }

    public static void saveFriendRecord(int userId, int indexType) {
        // The track is built on the calling thread and only written on the common thread, after
        // which the list-change message is posted.
        final TrackInfo trackInfo = new TrackInfo();
        trackInfo.setSrcId(userId);
        trackInfo.setType(indexType);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MyTrackTable.class).addTrack(trackInfo);
                MessageProxy.sendEmptyMessage(40060022);
            }
        });
    }

    public static void saveMomentFriendMessage(MomentInfo momentInfo, int trackType) {
        // Moments by the master user are not recorded. The notice's source id is the hash code of
        // the moment id, so two different ids can share it.
        if (momentInfo.getUserId() == MasterManager.getMasterId()) {
            return;
        }
        final FriendNotice friendNotice = new FriendNotice();
        friendNotice.setSrcId(momentInfo.getMomentId().hashCode());
        friendNotice.setType(2);
        friendNotice.setUserId(momentInfo.getUserId());
        friendNotice.setUserName(momentInfo.getUserName());
        friendNotice.setMomentId(momentInfo.getMomentId());
        friendNotice.setMomentTrackType(trackType);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MyTrackTable.class).addTrack(friendNotice);
                DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                MessageProxy.sendEmptyMessage(40060019);
            }
        });
    }

    /**
     * Removes one track by source id and type, then posts the type so that list reloads.
     */
    public static void updateFriendRecord(int sourceId, int trackType) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MyTrackTable.class).removeTrack(sourceId, trackType);
                MessageProxy.sendMessage(40060020, 0, trackType);
            }
        });
    }

    /**
     * Clears every track of the given type and posts the same message as updateFriendRecord.
     */
    public static void deleteFriendRecord(int trackType) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MyTrackTable.class).clearTracks(trackType);
                MessageProxy.sendMessage(40060020, 0, trackType);
            }
        });
    }

    /**
     * A time of 0 loads from the current time. The reply carries the time cast to int, the row
     * count and the loaded list.
     */
    public static void queryFriendRecords(final long time, final int rows) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MyTrackTable myTrackTable = DatabaseManager.getDataTable(FunctionDb.class, MyTrackTable.class);
                List<TrackInfo> rs = myTrackTable.loadTracks(time == 0 ? System.currentTimeMillis() : time, rows);
                MessageProxy.sendMessage(40060017, (int) time, rows, rs);
            }
        });
    }
}
