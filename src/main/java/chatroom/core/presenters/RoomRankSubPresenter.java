/*
 * Keeps the charm and wealth rank icons in sync with the current room info, and opens the ranking
 * screen when either icon is tapped. The icons are set once in the constructor and again on each
 * 40120418 message.
 */
package chatroom.core.presenters;

import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.roomrank.RoomRankUI;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

/**
 * 魅力值和土豪值榜单显示 控制器
 */
public class RoomRankSubPresenter extends SubPresenter<BaseRoomUI> implements View.OnClickListener {
    private ImageView likeRankView;
    private ImageView wealthRankView;

    public RoomRankSubPresenter(BaseRoomUI container) {
        super(container);
        likeRankView = (ImageView) findView(R.id.chat_room_like_rank);
        wealthRankView = (ImageView) findView(R.id.chat_room_wealth_rank);
        likeRankView.setOnClickListener(this);
        wealthRankView.setOnClickListener(this);
        // Sets the initial icons before any refresh message arrives.
        refreshRankIcons();
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.add(40120418, message -> onRankRefresh(message)).getMessages();
    }

    private void onRankRefresh(Message message) {
        refreshRankIcons();
    }

    /**
     * Each icon reads ChatRoomManager.getRoomInfo() separately.
     */
    public void refreshRankIcons() {
        ChatRoomHelper.setLikeIcon(likeRankView, ChatRoomManager.getRoomInfo());
        ChatRoomHelper.setWealthCountIcon(wealthRankView, ChatRoomManager.getRoomInfo());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_room_like_rank:
            // Both icons lead to the same ranking screen.
            case R.id.chat_room_wealth_rank:
                RoomRankUI.start(getContainer().getContext());
                break;
            default:
                break;
        }
    }

}
