package chatroom.music.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.music.model.MusicItem;
import common.music.model.RankItem;
import common.widget.dialog.YWDialogFragment;

import database.FunctionDb;
import database.group.MusicCollectMappingTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速收藏: the songs just added to the play list can go into one of the user's playlists, or into
 * a new one.
 */
public class QuickAddCollectDialog extends YWDialogFragment {
    private static final String EXTRA_MUSIC_LIST = "extra_music_list";

    public static QuickAddCollectDialog newInstance(ArrayList<? extends Parcelable> musicList) {
        QuickAddCollectDialog dialog = new QuickAddCollectDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_MUSIC_LIST, musicList);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<MusicItem> musicList = getArguments() != null
                ? getArguments().<MusicItem>getParcelableArrayList(EXTRA_MUSIC_LIST) : null;
        final List<RankItem> lists = PlaylistManager.filterValidLists(PlaylistManager.getLocalLists());
        String[] names = new String[lists.size() + 1];
        for (int i = 0; i < lists.size(); i++) {
            names[i] = lists.get(i).getName();
        }
        names[lists.size()] = getString(R.string.chat_room_music_new_collect_list);
        final Context context = getActivity();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.chat_room_music_add_to_collect)
                .setItems(names, (dialog, which) -> {
                    if (musicList == null || musicList.isEmpty()) {
                        return;
                    }
                    if (which < lists.size()) {
                        saveToList(lists.get(which).getScore(), musicList);
                    } else {
                        createList(context, musicList);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    private static void saveToList(final int collectId, final List<MusicItem> musicList) {
        Dispatcher.runOnCommonThread(() -> {
            DatabaseManager.getDataTable(FunctionDb.class, MusicCollectMappingTable.class)
                    .saveMusicList(collectId, musicList);
            Dispatcher.runOnUiThread(() -> AppUtils.showToast(R.string.chat_room_playlist_add_music_success_tip));
        });
    }

    @SuppressWarnings("unchecked")
    private static void createList(Context context, final List<MusicItem> musicList) {
        CreatePlaylistDialog createDialog = new CreatePlaylistDialog(context, "", 1);
        createDialog.setListener((newName, id) -> PlaylistManager.addLocalList(newName, id, (List) musicList));
        createDialog.show();
    }
}
