/*
 * Lets the user pick local tracks to save into one collection, identified by the container's
 * collectId. After the base load, the URLs of tracks already mapped to that collection go into
 * existingIds, and refreshSelectAll uses them to disable select-all when every listed track is
 * already saved. Committing writes the selection to MusicCollectMappingTable on a worker thread.
 * It then hops to the UI thread to return the tracks under "extra_music_list" with result code 203
 * and finish. Leaving with a non-empty selection first asks whether to save.
 */
package chatroom.music;

import android.content.Intent;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.DataUtils;

import common.music.MusicExplorerUI;
import common.music.model.MusicItem;
import common.music.scan.MusicLoader;
import common.widget.dialog.YWAlertDialog;

import database.FunctionDb;
import database.group.MusicCollectMappingTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐添加到收藏列表Presenter
 */
public class MusicAddToCollectPresenter extends MusicModifyBasePresenter {
    public MusicAddToCollectPresenter(MusicModifyListUI ui) {
        super(ui);
        // maxCount is the selection limit inherited from the base presenter; the play list picker
        // shows that the limit is checked against selectedMusic.size().
        maxCount = 99999;
    }

    @Override
    void initContent() {
        commitView.setText(R.string.chat_room_music_add_to_collect);
        // updateButtons hides the delete view again, so it stays hidden after every button
        // refresh.
        deleteView.setVisibility(View.GONE);
        getContainer().getHeader().getActionTextView().setText(R.string.chat_room_music_local_store);
    }

    @Override
    protected void loadAllMusic() {
        // Tracks are identified by URL, so a local file already in the collection matches its
        // entry here by URL, not by object identity.
        super.loadAllMusic();
        List<MusicItem> items = DatabaseManager.getDataTable(FunctionDb.class, MusicCollectMappingTable.class).getMusicInCollection(getContainer().collectId);
        for (MusicItem item : items) {
            existingIds.add(item.getUrl());
        }
    }

    @Override
    List<MusicItem> getMusicList() {
        return MusicLoader.loadMusic(getContainer());
    }

    @Override
    void updateButtons() {
        // Commit is enabled only while at least one track is selected.
        commitView.setEnabled(!selectedMusic.isEmpty());
        deleteView.setVisibility(View.GONE);
    }

    @Override
    void commitSelection() {
        // The database write runs off the UI thread; setResult and finish are posted back to the
        // UI thread because they act on the Activity.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final List<MusicItem> list = DataUtils.mapToValueList(selectedMusic);
                final Intent intent = new Intent();
                // The cast lets the list use Intent's Serializable overload. It holds because
                // mapToValueList returns an ArrayList, as the other presenters' assignments to
                // ArrayList show.
                intent.putExtra("extra_music_list", (ArrayList<MusicItem>) list);
                DatabaseManager.getDataTable(FunctionDb.class, MusicCollectMappingTable.class).saveMusicList(getContainer().collectId, list);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getContainer().setResult(203, intent);
                        getContainer().finish();
                    }
                });
            }
        });
    }

    @Override
    protected void refreshSelectAll() {
        // Example: with 5 listed tracks whose URLs are all in existingIds, the count 5 is at least
        // 5, so select-all is disabled. An empty list also disables it, since 0 >= 0.
        if (countListedExisting() >= adapter.getItems().size()) {
            selectAllCheckBox.setEnabled(false);
            selectAllLayout.setEnabled(false);
        } else {
            selectAllCheckBox.setEnabled(true);
            selectAllLayout.setEnabled(true);
        }
        super.refreshSelectAll();
    }

    /**
     * Counts listed adapter items whose URL is in existingIds. Repeated URLs in the adapter are
     * counted once per entry.
     */
    private int countListedExisting() {
        int count = 0;
        for (MusicItem item : adapter.getItems()) {
            if (existingIds.contains(item.getUrl())) {
                count++;
            }
        }
        return count;
    }

    @Override
    void importManually() {
        // Opens the explorer scoped to this collection; its outcome returns through
        // handleActivityResult.
        MusicExplorerUI.startForCollect(getContainer(), getContainer().collectId);
    }

    @Override
    void showEmptyState() {
        setEmptyOverlay(R.string.chat_room_music_no_useable_music, 0);
    }

    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 303 carries tracks in the intent, which are merged in. Any other code
        // reloads the whole list.
        if (resultCode == 303) {
            addMusicFromIntent(data);
        } else {
            loadMusicList();
        }
    }

    @Override
    public void finishWithResult() {
        // The dialog tag includes the selection's hashCode, and outside taps can't dismiss it, so
        // the user must choose save or cancel.
        if (selectedMusic.size() > 0) {
            new YWAlertDialog.AlertBuilder()
                    .setMessage(R.string.chat_room_music_choose_need_save_new)
                    .setPositiveButton(R.string.common_ok, this::onSaveConfirmed)
                    .setNegativeButton(R.string.common_cancel, this::onSaveCancelled)
                    .setOutsideCancelable(false)
                    .build(false)
                    .showSafely(getContainer(), "MusicAddToCollectPresenter" + selectedMusic.hashCode());
        } else {
            super.finishWithResult();
        }
    }

    private void onSaveConfirmed(View v, boolean fromUser) {
        // commitSelection both sets the result and finishes, so no separate finish is needed here.
        commitSelection();
    }

    private void onSaveCancelled(View v, boolean fromUser) {
        // This calls the base finish directly, so the save prompt in the override is not shown
        // again.
        super.finishWithResult();
    }

}
