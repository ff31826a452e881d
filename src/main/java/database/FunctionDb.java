/*
 * Defines the per-user database, whose file name begins with the numeric user id, so each
 * account's rooms, messages, groups, moments, music, emoji and drafts live in a separate file. It
 * passes schema version 49 to the superclass, the same number DbConfig uses. getTables returns one
 * fresh instance of each table class that belongs to this database, in a fixed order.
 */
package database;

import android.content.Context;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import database.config.PrivilegeInfoTable;
import database.group.AttachInfoTable;
import database.group.ChatBackgroundTable;
import database.group.DraftBoxTable;
import database.group.EmojiPackageTable;
import database.group.FavoriteRoomTable;
import database.group.FriendRoomTable;
import database.group.FriendUpdateTable;
import database.group.GiftNotifyTable;
import database.group.GroupCacheTable;
import database.group.GroupDeletedMessageTable;
import database.group.GroupInfoTable;
import database.group.GroupListTable;
import database.group.GroupMessageTable;
import database.group.GroupSmsTable;
import database.group.HiddenMusicTable;
import database.group.MemberApplyTable;
import database.group.MessageNotifyTable;
import database.group.MessageTable;
import database.group.MomentNewsTable;
import database.group.MomentTable;
import database.group.MovieTable;
import database.group.MusicCollectMappingTable;
import database.group.MusicListCollectTable;
import database.group.MusicListTable;
import database.group.MyTrackTable;
import database.group.PlacedTopTable;
import database.group.RecentEmojiTable;
import database.group.RoomInfoTable;
import database.group.RoomTable;
import database.group.SearchHistoryTable;
import database.group.UnfinishedOrderTable;
import database.group.RenlaliaTable;

import java.util.ArrayList;
import java.util.List;

public class FunctionDb extends Database {

    /**
     * The id is joined to the file name as text. For example, userId 1024 gives a name beginning
     * "1024_", and userId 7 gives one beginning "7_", so the two accounts never read each other's
     * rows. Reaching another user's data needs a new FunctionDb built with that user's id. No
     * check rejects zero or negative ids, which produce names such as "0_" or "-3_".
     */
    public FunctionDb(Context context, int userId) {
        super(context, userId + "_pengpeng_function.sqlite", 49);
    }

    @Override
    public List<DataTable> getTables() {
        // The list starts with capacity 0 and grows as tables are added. A new list is built on
        // every call, so each call also yields new table objects that share no state with an
        // earlier call.
        List<DataTable> tables = new ArrayList<>(0);

        // RenlaliaTable is added first and DraftBoxTable last, and the returned list keeps this
        // insertion order.
        RenlaliaTable renlaliaTable = new RenlaliaTable();
        tables.add(renlaliaTable);

        MessageNotifyTable messageNotifyTable = new MessageNotifyTable();
        tables.add(messageNotifyTable);

        UnfinishedOrderTable unfinishedOrderTable = new UnfinishedOrderTable();
        tables.add(unfinishedOrderTable);

        RoomInfoTable roomInfoTable = new RoomInfoTable();
        tables.add(roomInfoTable);

        GiftNotifyTable giftNotifyTable = new GiftNotifyTable();
        tables.add(giftNotifyTable);

        MemberApplyTable memberApplyTable = new MemberApplyTable();
        tables.add(memberApplyTable);

        GroupInfoTable groupTable = new GroupInfoTable();
        tables.add(groupTable);

        GroupDeletedMessageTable groupDeletedGroupMessageTable = new GroupDeletedMessageTable();
        tables.add(groupDeletedGroupMessageTable);

        GroupListTable groupListTable = new GroupListTable();
        tables.add(groupListTable);

        FavoriteRoomTable favoriteRoomTable = new FavoriteRoomTable();
        tables.add(favoriteRoomTable);

        FriendRoomTable friendRoomTable = new FriendRoomTable();
        tables.add(friendRoomTable);

        RecentEmojiTable recentEmojiTable = new RecentEmojiTable();
        tables.add(recentEmojiTable);

        RoomTable roomTable = new RoomTable();
        tables.add(roomTable);

        MomentTable momentTable = new MomentTable();
        tables.add(momentTable);

        AttachInfoTable attachTable = new AttachInfoTable();
        tables.add(attachTable);

        MomentNewsTable momentNewsTable = new MomentNewsTable();
        tables.add(momentNewsTable);

        MyTrackTable myTrackTable = new MyTrackTable();
        tables.add(myTrackTable);

        // The local name differs from the class name, but only the MusicListTable instance is
        // added to the list.
        MusicListTable defFavoriteMusicTable = new MusicListTable();
        tables.add(defFavoriteMusicTable);

        //群组会话缓存
        GroupCacheTable groupCacheTable = new GroupCacheTable();
        tables.add(groupCacheTable);

        // 好友变动表
        FriendUpdateTable friendUpdateTable = new FriendUpdateTable();
        tables.add(friendUpdateTable);

        // 消息表
        MessageTable messageTable = new MessageTable();
        tables.add(messageTable);

        // 群消息表
        GroupMessageTable groupMessageTable = new GroupMessageTable();
        tables.add(groupMessageTable);

        // MusicCollectMappingTable, MusicListCollectTable, MusicListTable and HiddenMusicTable are
        // all registered here, so their rows share this user's file.
        MusicCollectMappingTable musicCollectMappingTable = new MusicCollectMappingTable();
        tables.add(musicCollectMappingTable);

        // PrivilegeInfoTable is imported from database.config, but it is registered in this
        // per-user database rather than in DbConfig, so its rows belong to the file for the
        // current user id.
        PrivilegeInfoTable privilegeInfoTable = new PrivilegeInfoTable();
        tables.add(privilegeInfoTable);

        EmojiPackageTable emojiPackageTable = new EmojiPackageTable();
        tables.add(emojiPackageTable);

        ChatBackgroundTable chatBackgroundTable = new ChatBackgroundTable();
        tables.add(chatBackgroundTable);

        GroupSmsTable groupSmsTable = new GroupSmsTable();
        tables.add(groupSmsTable);

        MusicListCollectTable musicListCollectTable = new MusicListCollectTable();
        tables.add(musicListCollectTable);

        HiddenMusicTable hiddenMusicTable = new HiddenMusicTable();
        tables.add(hiddenMusicTable);

        PlacedTopTable placedTopTable = new PlacedTopTable();
        tables.add(placedTopTable);

        MovieTable movieTable = new MovieTable();
        tables.add(movieTable);

        SearchHistoryTable searchHistoryTable = new SearchHistoryTable();
        tables.add(searchHistoryTable);

        DraftBoxTable draftBoxTable = new DraftBoxTable();
        tables.add(draftBoxTable);

        // Thirty-three tables are added in total.
        return tables;
    }
}
