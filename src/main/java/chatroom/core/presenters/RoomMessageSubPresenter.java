package chatroom.core.presenters;

import android.os.Message;
import android.support.v4.util.Pair;
import android.widget.RelativeLayout;

import chatroom.core.BaseRoomUI;
import chatroom.core.widget.RoomMessageView;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.video.manager.VideoManager;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

/**
 * 房间里的私信入口: the badge with the unread private messages, shared by the normal room
 * (type 0) and the music room (type 1).
 */
public class RoomMessageSubPresenter extends SubPresenter<BaseRoomUI> {
    private RoomMessageView messageView;
    private final int roomType;

    public RoomMessageSubPresenter(BaseRoomUI container, int roomType) {
        super(container);
        this.roomType = roomType;
        messageView = findView(R.id.chat_room_message_view);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder
                .add(40720003, this::onUnreadCountChanged)
                .getMessages();
    }

    /**
     * Only positive counts are shown; zero or below leaves the badge as it is.
     */
    private void onUnreadCountChanged(Message msg) {
        if (messageView != null && msg.arg1 > 0) {
            messageView.setUnreadCount(msg.arg1);
        }
    }

    /**
     * Back on the room screen the badge falls back to the last conversation.
     */
    public void resetMessageView() {
        if (messageView != null) {
            messageView.setUnreadCount(0);
        }
    }

    /**
     * In the normal room the entry follows the seats: with a player or video active it sits 18dp
     * from the top, otherwise 48dp, like the icon row.
     */
    public void updateLayoutMargins() {
        if (roomType != 0 || messageView == null
                || !(messageView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        boolean hasPlayerOrVideo = MoviePlaylistManager.getInstance().hasActivePlayback()
                || VideoManager.hasActiveVideo() || VideoStateHelper.isVideoSwitching();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        params.topMargin = ViewHelper.dp2px(getContainer().getContext(), hasPlayerOrVideo ? 18 : 48);
        messageView.setLayoutParams(params);
    }
}
