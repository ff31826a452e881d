/*
 * Manages the songs of one collection: the list comes from the collection mapping table, ticked
 * songs can be added to the play list or deleted, and the header button opens the
 * add-to-collection screen for the same id. Songs returned from that screen are ticked up to the
 * limit and the list is then reloaded from the database.
 */
package chatroom.music;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.DataUtils;

import common.music.model.MusicItem;

import database.FunctionDb;
import database.group.HiddenMusicTable;
import database.group.MusicCollectMappingTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 管理我的歌单
 *
 */
public class MusicOfCollectPresenter extends MusicModifyBasePresenter {

    public MusicOfCollectPresenter(MusicModifyListUI ui) {
        super(ui);

        // The limit is set after super(ui) returns, so during the base constructor, including
        // initContent and the start of the first load, maxCount still holds the base default. The
        // room owner gets the maximum track count; other users get the last sync index.
        if (ChatRoomManager.getRoomInfo().getOwnerId() == MasterManager.getMasterId()) {
            maxCount = PlaylistManager.getMaxTrackCount();
        } else {
            maxCount = PlaylistManager.getLastSyncIndex();
        }
    }

    @Override
    void initContent() {
        commitView.setText(R.string.chat_room_music_add_play_list);
        deleteView.setVisibility(View.VISIBLE);
        findView(R.id.music_fun_tools).setVisibility(View.GONE);
        getContainer().getHeader().getTitleText().setText(getContainer().collectName);
        getContainer().getHeader().getRightButton().setVisibility(View.VISIBLE);
        getContainer().getHeader().getRightButton().setText(R.string.chat_room_music_add);
        getContainer().getHeader().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicModifyListUI.launchAddToCollect(getContainer(), getContainer().collectId);
            }
        });
    }

    @Override
    List<MusicItem> getMusicList() {
        return DatabaseManager.getDataTable(FunctionDb.class, MusicCollectMappingTable.class).getMusicInCollection(getContainer().collectId);
    }

    @Override
    void updateButtons() {
        // Both add and delete need at least one ticked song.
        commitView.setEnabled(!selectedMusic.isEmpty());
        deleteView.setEnabled(!selectedMusic.isEmpty());
    }

    @Override
    void commitSelection() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Snapshot taken on the background thread; the same list goes into the result
                // intent, the hidden-music table and the play list.
                final List<MusicItem> selected = DataUtils.mapToValueList(selectedMusic);
                final Intent data = new Intent();
                data.putParcelableArrayListExtra("extra_music_list", (ArrayList<? extends Parcelable>) selected);
                DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).saveHiddenMusic(selected);

                // 加进播放列表
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen stays open here; finishWithResult later sets its own result
                        // code 204 before closing.
                        getContainer().setResult(203, data);
                        PlaylistManager.addToPlayList(getContainer(), selected);
                    }
                });
            }
        });
    }

    @Override
    void importManually() {
    }

    @Override
    void showEmptyState() {
        setEmptyOverlay(R.string.chat_room_music_no_music_yet,
                cn.velmeria.lmkit.R.drawable.ptr_layout_empty);
    }

    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent is handled without checking the request or result code; no data or
        // no song list leaves the screen unchanged.
        if (data == null)
            return;

        final ArrayList<MusicItem> extraMusic = data.getParcelableArrayListExtra("extra_music_list");

        if (extraMusic == null)
            return;

        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // 规范化歌曲数据
                MusicUtils.fillSortNames(extraMusic);
                // 排序
                Collections.sort(extraMusic);
                // Stops at the first song the limit refuses. With maxCount 10, 8 already ticked
                // and 5 returned, the first two in sorted order are ticked, the third shows the
                // toast and the rest are skipped.
                for (MusicItem item : extraMusic) {
                    if (!addToSelection(item)) {
                        getContainer().showToast(getContainer().getString(R.string.chat_room_playlist_add_music_owner_defeated_tip, maxCount));
                        break;
                    }
                }
                // Reloads from the database whether or not any song was ticked.
                loadMusicList();
            }
        });
    }
}
