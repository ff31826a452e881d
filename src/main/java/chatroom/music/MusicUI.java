/*
 * Hosts the music screen, whose presenter shows one page at a time through selectPage. Room owners
 * and admins get a tabbed header (play list, share list), and a tab click moves the presenter to
 * the page with the same index. Other users get a plain white title. Message 40120016 closes the
 * screen and 40120297 rebuilds header and presenter. Closing the screen resets shared playlist
 * state in PlaylistManager and broadcasts 40121029.
 */
package chatroom.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.playback.PlaylistManager;
import chatroom.music.widget.QuickAddCollectDialog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.HeaderMode;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

public class MusicUI extends UIActivity {
    /**
     * Launch source from the MUSIC_FROM_TYPE extra; defaults to 101 when the starter omitted it.
     */
    private int fromType;

    @Override
    protected Presenter createPresenter() {
        return createMusicPresenter();
    }

    public static void start(Context context, int fromType) {
        Intent starter = new Intent(context, MusicUI.class);
        // With REORDER_TO_FRONT an already running instance is moved to the front rather than
        // recreated, so onCreate does not run again for that launch.
        starter.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        starter.putExtra("MUSIC_FROM_TYPE", fromType);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromType = getIntent().getIntExtra("MUSIC_FROM_TYPE", 101);
        setContentView(R.layout.music_main_ui);
    }

    @Override
    protected void onInflateContentView() {
        // Runs setupHeader ahead of the parent's inflation step, so the header layout chosen for
        // the user's role is in place first.
        setupHeader();
        super.onInflateContentView();
    }

    @Override
    protected void onPreInitView() {
        // Hardware volume keys adjust the music stream in private rooms and the voice-call stream
        // otherwise.
        if (ChatRoomManager.isPrivateRoomType()) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } else {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getLayout().setBackgroundColor(getResources().getColor(R.color.full_transparent));
        ((MusicPresenter) presenter).selectPage(0);
    }

    @Override
    public void onHeaderTabClick(int position) {
        // The header tab index is passed straight through as the page index, so tab order must
        // match the presenter's page order.
        getHeader().selectTab(position);
        ((MusicPresenter) presenter).selectPage(position);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Binds each message id to its handler: 40120016 closes the screen, 40120297 refreshes it.
        return builder
                .add(40120016, this::handleExit)
                .add(40120297, this::handleRefresh)
                .getMessages();
    }

    private void handleExit(Message msg) {
        finish();
    }

    private void handleRefresh(Message msg) {
        // Re-evaluates the owner/admin check in setupHeader, then reruns the presenter's setup.
        setupHeader();
        ((MusicPresenter) presenter).setup();
    }

    private void setupHeader() {
        // Owners and admins get icon, tab and text header sections with two tabs; the right text
        // is configured but left GONE.
        if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.TEXT);
            getHeader().getRightText().setText(R.string.common_clear);
            getHeader().getRightText().setTextColor(Color.WHITE);
            getHeader().getRightText().setVisibility(View.GONE);
            ColorStateList colorTitle = ViewHelper.getColorStateList(getResources(), R.color.room_header_tab_text_color_selector);
            initHeaderTab(new String[]{getString(R.string.chat_room_music_play_list), getString(R.string.chat_room_music_share_list)}, colorTitle, R.drawable.music_indicator_item_title_sel);
            getHeader().selectTab(0);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
            getHeader().getTitleText().setText(R.string.chat_room_music_play_list);
            getHeader().getTitleText().setTextColor(Color.WHITE);
        }
    }

    /**
     * Factory hook used by createPresenter; a subclass can override it to supply a different
     * MusicPresenter.
     */
    protected MusicPresenter createMusicPresenter() {
        return new MusicPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent carries nothing to act on, so it is only logged.
        if (data == null) {
            AppLogger.i("leetag", "onActivityResult data = null");
            return;
        }

        String action = data.getAction();
        // Only the quick-to-collect action is handled: its music list extra opens a
        // QuickAddCollectDialog; any other action is ignored.
        if ("music_play_list_quick_to_collect".equals(action)) {
            QuickAddCollectDialog dialog = QuickAddCollectDialog.newInstance(data.getParcelableArrayListExtra("extra_music_list"));
            dialog.show(getSupportFragmentManager(), "0_0");
        }

    }

    @Override
    public void finish() {
        // After the parent finish, playlist sorting is turned off, the last sender id reset to 0
        // and 40121029 broadcast; the slide-right animation then replaces the default exit
        // transition.
        super.finish();
        PlaylistManager.setSorting(false);
        PlaylistManager.setLastSenderId(0);
        MessageProxy.sendEmptyMessage(40121029);
        overridePendingTransition(0, R.anim.music_player_slide_right_out);
    }
}
