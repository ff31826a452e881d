/*
 * Shows the shared music of another room whose id arrives in extra_room_id. onInitData hands that
 * id to PlaylistManager.playMusicById, and song lists arriving in message 40121057 are appended to
 * the adapter, while 40121040 only redraws rows. The backdrop comes from the current room held by
 * ChatRoomManager, not from the viewed room id.
 */
package chatroom.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.music.adapter.OtherRoomMusicAdapter;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.List;

/**
 * 其他房间的共享音乐列表
 */
public class OtherRoomMusicListUI extends BaseActivity {

    private ListView listView;
    private int roomId;
    private OtherRoomMusicAdapter adapter;
	private RecyclingImageView backgroundView;

    /**
     * Both options come from one builder: blurred with radius 4 for the owner avatar, then blur
     * switched off for the room thumbnail.
     */
    private ImageOptions blurOptions;
    private ImageOptions sharpOptions;

    public static void start(Activity activity, int roomId) {
        Intent intent = new Intent(activity, OtherRoomMusicListUI.class);
        intent.putExtra("extra_room_id", roomId);
        activity.startActivity(intent);
    }

    /**
     * Registered in onCreate, before the content view and adapter are built.
     */
    private int[] messageIds = {40121057, 40121057, 40121040};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40121057:
                // Each message adds its songs after those already shown; nothing here clears the
                // adapter, so batches accumulate.
                List musics = (List) msg.obj;
                adapter.getItems().addAll(musics);
                adapter.notifyDataSetChanged();
                break;
            case 40121040:
                adapter.notifyDataSetChanged();
                break;

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        // Defaults to 0 when the extra is missing.
        roomId = getIntent().getIntExtra("extra_room_id", 0);
        setContentView(R.layout.music_room_share_list_ui);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getLayout().setBackgroundColor(getResources().getColor(R.color.full_transparent));
        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getTitleText().setText(R.string.chat_room_music_collect_describe);
        listView = (ListView) findViewById(R.id.music_main_container_list);
        adapter = new OtherRoomMusicAdapter(this, roomId);
        listView.setAdapter(adapter);

        // background
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(4);
        blurOptions = builder.build();
        // Switching blur off and building again keeps the builder's other settings for the sharp
        // options.
        builder.isBlur(false);
        sharpOptions = builder.build();
        backgroundView = (RecyclingImageView) $(R.id.chat_room_bgm_player_bg);
        loadBackground();
    }

	private void loadBackground() {
		int masterId = ChatRoomManager.getRoomInfo().getOwnerId();
		// When the room background id is 0 the owner's avatar is shown blurred; otherwise the room
		// background thumbnail is shown unblurred.
		if (ChatRoomManager.getRoomBgId() == 0) {
			RoomAvatarLoader.showAvatar(masterId, backgroundView, blurOptions);
		} else {
			RoomBackgroundManager.displayRoomThumb(ChatRoomManager.getRoomBgId(), backgroundView, sharpOptions);
		}
	}

    @Override
    protected void onInitData() {
        // Passes this screen's room id and false to PlaylistManager.playMusicById.
        PlaylistManager.playMusicById(roomId, false);
    }
}
