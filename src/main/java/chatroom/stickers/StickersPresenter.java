/*
 * Drives the sticker grid: it builds a five-column RecyclerView with a StickersAdapter and reacts
 * when a sticker is chosen. On selection it looks up the sticker's zip path. With from 0 it passes
 * the path to LMVideoMgr and also takes the room id and type from ChatRoomManager. With from 1 it
 * passes the path to RecordManager. Usage is reported in every case. setStickers and refreshItem
 * use the adapter, which is null until setupGrid has run.
 */
package chatroom.stickers;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.stickers.adapter.StickersAdapter;
import chatroom.stickers.manager.StickersManager;
import chatroom.stickers.model.Sticker;
import chatroom.stickers.widget.StickersView;

import cn.jiubanapp.android.R;

import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.record.RecordManager;

import common.ui.Presenter;

import java.util.List;

public class StickersPresenter extends Presenter<StickersFragment> {

    private final RecyclerView gridView;
    private StickersAdapter adapter;

    private int from = -1;

    public StickersPresenter(StickersFragment fragment, int from) {
        super(fragment);

        this.from = from;
        gridView = (RecyclerView) findView(R.id.stickers_grid);
    }

    public void setupGrid() {
        adapter = new StickersAdapter();
        // Five columns per row, with each cell's type decided by the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onStickerSelected);
        // An empty or null list here is ignored by the adapter, so the grid waits for setStickers.
        adapter.setItems(StickersManager.getStickerList());
    }

    private void onStickerSelected(Sticker sticker) {
        if (sticker != null) {
            String stickerPath = StickersManager.getStickerZipPath(sticker.getId());

            // Both stay 0 unless from is 0, and are reported as 0 in that case.
            int roomId = 0;
            int roomFlag = 0;
            if (from == 0) {
                LMVideoMgr.getInstance().setStickerPath(stickerPath);

                // The room id is narrowed to int before it is reported.
                roomId = (int) ChatRoomManager.getRoomInfo().getRoomId();
                roomFlag = ChatRoomManager.getRoomInfo().getRoomType();
            } else if (from == 1) {
                RecordManager.getInstance().setStickerPath(stickerPath);
            }

            StickersManager.reportStickerUsage(sticker.getId(), roomId, roomFlag);
        }
    }

    public void setStickers(List<Sticker> itemList) {
        adapter.setItems(itemList);
    }

    public void refreshItem(int position) {
        // Cells are matched by a tag equal to position. A missing view, or one that is not a
        // StickersView, is silently skipped.
        View itemView = gridView.findViewWithTag(position);
        if (itemView instanceof StickersView) {
            StickersView stickersView = (StickersView) itemView;
            stickersView.hideProgress();
        }
    }
}
