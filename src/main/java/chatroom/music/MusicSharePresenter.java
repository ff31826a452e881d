/*
 * Shows the room's shared-music list and lets owners and admins play or pause an entry. On
 * creation it either requests the share list from the server or, when PlaylistManager already
 * holds favorites, builds the rows right away. Message 40121054 rebuilds the rows later, while the
 * other bound messages only redraw them. refreshList moves the current share to the top of the
 * favorites list and copies that list into the adapter.
 */
package chatroom.music;

import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.adapter.RoomMusicShareAdapter;
import chatroom.music.model.MusicShareInfo;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.Iterator;
import java.util.List;

public class MusicSharePresenter extends Presenter<MusicShareFragment> implements AdapterView.OnItemClickListener {

    /**
     * These lookups run as field initializers, right after super(fragment) returns and before the
     * constructor body.
     */
    private final ListView listView = findView(R.id.music_share_list);
    private final TextView nextListButton = findView(R.id.music_share_btn_next_list);
    /**
     * Time of the last accepted row tap, used for the 700 ms debounce.
     */
    private long lastClickTime;
    private RoomMusicShareAdapter shareAdapter;

    public MusicSharePresenter(MusicShareFragment fragment) {
        super(fragment);
        listView.setOnItemClickListener(this);
        setupList();
        loadShareList();
    }

    private void setupList() {
        shareAdapter = new RoomMusicShareAdapter(getContainer().getActivity());
        listView.setAdapter(shareAdapter);
        if (!ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout for
            // non-admins.
            nextListButton.setVisibility(View.INVISIBLE);
        } else {
            nextListButton.setVisibility(View.VISIBLE);
        }
        nextListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the share list for this room's type and id; the id is cast to int.
                ChatRoomRequest.getMusicShareList(ChatRoomManager.getRoomInfo().getRoomType(), (int)ChatRoomManager.getRoomInfo().getRoomId());
            }
        });
    }

    private void loadShareList() {
        if (PlaylistManager.getFavorites() == null || PlaylistManager.getFavorites().size() == 0) {
            //请求共享歌曲
            ChatRoomRequest.getMusicShareList(ChatRoomManager.getRoomInfo().getRoomType(), (int)ChatRoomManager.getRoomInfo().getRoomId());
        } else {
            refreshList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps within 700 ms of the last accepted one are dropped, e.g. a tap at 1000 ms after one
        // at 500 ms. The time is recorded before the role check, so a refused tap still restarts
        // the window.
        if (System.currentTimeMillis() - lastClickTime < 700) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (!ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            return;
        }

        if (MoviePlaylistManager.getInstance().hasActivePlayback()) {
            AppUtils.showToast(getContext().getString(R.string.chat_room_music_mode_playing_movie));
            return;
        }

        // Tapping the share that is currently playing pauses it; any other row, or the current row
        // while paused, requests that share's playback.
        if (PlaylistManager.isCurrentPlaying(shareAdapter.getItem(position).getUserId())
                && PlaylistManager.isPlaying()) {
            ChatRoomRequest.pauseMusic();
        } else {
            ChatRoomRequest.playShareMusic(shareAdapter.getItem(position).getUserId());
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40121054, this::onRefreshRequest)
                .add(40121042, this::onDataChanged)
                .add(40121040, this::onShareChanged)
                .add(40121002, this::onAdapterRefresh)
                .getMessages();
    }

    private void onRefreshRequest(Message msg) {
        refreshList(); // 重设列表
    }

    private void onDataChanged(Message msg) {
        shareAdapter.notifyDataSetChanged();
    }

    private void onShareChanged(Message msg) {
        shareAdapter.notifyDataSetChanged();
    }

    private void onAdapterRefresh(Message msg) {
        shareAdapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // Starts from the current share from getNextMusic. If the favorites hold an entry with the
        // same user id, that entry is removed and used instead, so the share is not listed twice.
        MusicShareInfo itemToInsert = new MusicShareInfo(PlaylistManager.getNextMusic());

        List<MusicShareInfo> list = PlaylistManager.getFavorites();
        // The scan holds the list's lock while iterating and removing.
        synchronized (list) {
            for (Iterator<MusicShareInfo> it = list.iterator(); it.hasNext(); ) {
                MusicShareInfo item = it.next();
                if (item.getUserId() == itemToInsert.getUserId()) {// 去除相同歌曲
                    itemToInsert = item;
                    it.remove();
                    break;
                }
            }
        }

        // A user id of 0 means there is no current share, so nothing is inserted. Otherwise the
        // share goes to index 0, e.g. [A, B, C] with B current becomes [B, A, C].
        if (itemToInsert.getUserId() != 0) { // mid 非零，插入此歌曲到首位
            list.add(0, itemToInsert);
        }

        // The adapter's rows are replaced wholesale from the rearranged favorites, and the empty
        // tip shows only when no rows remain.
        shareAdapter.getItems().clear();
        shareAdapter.getItems().addAll(list);
        shareAdapter.notifyDataSetChanged();

        findView(R.id.chat_room_music_no_share_music).setVisibility(
                shareAdapter.getItems().size() == 0 ? View.VISIBLE : View.GONE
        );
    }
}
