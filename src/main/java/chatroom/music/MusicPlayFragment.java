/*
 * Hosts the chat-room music choose screen: it inflates the music choose layout and picks its
 * presenter by the current user's role, with owners and admins getting MusicPlayPresenter and
 * every other user MusicMemberPlayPresenter.
 */
package chatroom.music;

import android.support.v4.util.Pair;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.PresenterHost;
import common.ui.SubPresenter;
import common.ui.UIFragment;

import java.util.List;

/**
 * 音乐点歌 主界面
 */
public class MusicPlayFragment extends UIFragment {

    public static MusicPlayFragment newInstance() {
        return new MusicPlayFragment();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Registers no messages of its own and returns the builder's list as it is.
        return builder.getMessages();
    }

    @Override
    protected Presenter createPresenter() {
        // The role is read when the presenter is created.
        if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            return new MusicPlayPresenter(this);
        }
        return new MusicMemberPlayPresenter(this);
    }

    @Override
    protected List<SubPresenter> createSubPresenters(PresenterHost host) {
        // Delegates to the base class with this fragment as the host.
        return super.createSubPresenters(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_chat_room_music_choose;
    }
}
