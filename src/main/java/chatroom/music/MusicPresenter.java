/*
 * Hosts the music screen: it loads a room background, sets up a pager of music pages, and keeps
 * the header's right button in step with the shared playlist and the selected page. Owners and
 * admins get a second page and a clear action on the header's right text. Confirming the clear
 * empties the shared list and notifies PlaylistManager. When the user is the owner, it also wipes
 * the hidden-music tables on a background thread. It then broadcasts 40121001, which
 * MusicPlayPresenter handles by redrawing its controls.
 */
package chatroom.music;

import android.net.Uri;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;

import api.cpp.request.ChatRoomRequest;
import api.request.AvatarBackgroundApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseFragmentPageAdapter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.widget.dialog.YWAlertDialog;

import database.FunctionDb;
import database.group.HiddenMusicTable;

import java.util.ArrayList;
import java.util.List;

public class MusicPresenter extends Presenter<MusicUI> {
    private final ViewPager viewPager;
    private final RecyclingImageView backgroundView;

    /**
     * Blurred options are used for the owner-avatar background and unblurred options for room
     * images.
     */
    private final ImageOptions blurOptions;
    private final ImageOptions normalOptions;

    /**
     * Index of the selected pager page, written by the page listener and read by
     * updateHeaderVisibility.
     */
    private int currentPage;



    public MusicPresenter(MusicUI ui) {
        super(ui);
        {
            // One builder is built twice, first with blur on and then with blur off, so the two
            // option sets share every other setting, including the radius of 4.
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isBlur(true);
            builder.blurRadius(4);
            blurOptions = builder.build();
            builder.isBlur(false);
            normalOptions = builder.build();
        }

        viewPager = findView(R.id.music_main_container_viewpager);
        backgroundView = findView(R.id.chat_room_bgm_player_bg);

        // Runs only after the pager and background views have been found.
        setup();
    }

    public void setup() {
        updateBackground();
        setupPager();
        updateHeaderVisibility();
        // Only owners and admins get the clear action on the header's right text.
        if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            getContainer().getHeader().getRightText().setOnClickListener(this::onClearClick);
        }
    }

    private void onClearClick(View v) {
        YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_music_play_list_clear);
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setPositiveButton(R.string.common_ok, MusicPresenter::onClearConfirmed);
        builder.setCancelable(true).showSafely(getContainer(), "");
    }

    private static void onClearConfirmed(View v, boolean isCheck) {
        //清空播放列表
        if (PlaylistManager.getNextMusic().getUserId() != 0) {
            ChatRoomRequest.pauseMusic();
            PlaylistManager.getPlayList().clear();
            PlaylistManager.setCurrentMusic(null);
        }

        PlaylistManager.setMusicId(2, 0L);
        // Only the room owner wipes the database; admins clear the in-memory state only.
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            Dispatcher.runOnCommonThread(MusicPresenter::clearPlaylistDb);
        }
        MessageProxy.sendMessage(40121001);
    }



    private static void clearPlaylistDb() {
        // Clears the category for this room type (2 when the type is 1, else 1), then deletes
        // every row of HiddenMusicTable.
        DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).clearMusic(
                ChatRoomManager.getRoomInfo().getRoomType() == 1 ? 2 : 1);
        DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).deleteAll();
    }


    private void setupPager() {
        List<String> titles = new ArrayList<>();
        // Holds one entry for every user and a second entry only for owners and admins.
        titles.add("");
        if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            titles.add("");
        }

        BaseFragmentPageAdapter adapter = new BaseFragmentPageAdapter(getFragmentManager(),
                new MusicPagerAdapter(titles));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The header tab and the right-button visibility both follow the newly selected
                // page.
                currentPage = position;
                MusicPresenter.this.getContainer().getHeader().selectTab(position);
                MusicPresenter.this.updateHeaderVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Seeds currentPage, because the listener fires only on later page changes.
        currentPage = viewPager.getCurrentItem();
    }

    private void updateBackground() {
        int bgId = ChatRoomManager.getRoomInfo().getOwnerId();
        // A background id of 0 loads the owner's avatar blurred. An id of 999 with a non-empty
        // cached string uses that string as a local file when isAutoFlag is set, or as an image
        // key for AvatarBackgroundApi otherwise. Any other id loads the room image for that id.
        if (ChatRoomManager.getRoomBgId() == 0) {
            AvatarOrnamentHelper.loadAvatar(bgId, backgroundView, blurOptions);
        } else if (ChatRoomManager.getRoomBgId() == 999 && !"".equals(RoomUIManager.getCachedString())) {
            if (RoomUIManager.isAutoFlag()) {
                setBackgroundImage(false);
            } else {
                RoomBackgroundManager.displayUrl(AvatarBackgroundApi.getImageUrl(RoomUIManager.getCachedString()), backgroundView, normalOptions);
            }
        } else {
            RoomBackgroundManager.displayRoomImage(ChatRoomManager.getRoomBgId(), backgroundView, normalOptions);
        }
    }

    private void setBackgroundImage(boolean isImageReset) {
        // The cached string is treated as a local file path. When isImageReset is true, Fresco's
        // cached copy is evicted first so a changed file reloads; this class only ever passes
        // false.
        Uri uri = Uri.parse("file://" + RoomUIManager.getCachedString());
        if (isImageReset) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
        backgroundView.setImageURI(uri);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40120265, this::onBackgroundChanged)
                .add(40121039, this::onHeaderUpdate)
                .add(40121059, this::onPageSwitch)
                .getMessages();
    }

    private void onBackgroundChanged(Message msg) {
        updateBackground();
    }

    private void onHeaderUpdate(Message msg) {
        updateHeaderVisibility();
    }

    private void onPageSwitch(Message msg) {
        // Index 1 is the second page, which only owners and admins have in the title list.
        viewPager.setCurrentItem(1);
    }

    private void updateHeaderVisibility() {
        // The right button is hidden when the shared list is empty and no share user is current,
        // or when any page other than the first is shown.
        if ((PlaylistManager.getPlayList().size() == 0
                && PlaylistManager.getNextMusic().getUserId() == 0) || currentPage != 0) {
            getContainer().getHeader().getRightButton().setVisibility(View.GONE);
        } else {
            getContainer().getHeader().getRightButton().setVisibility(View.VISIBLE);
        }
    }

    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }
}
