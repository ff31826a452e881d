package chatroom.core.presenters;

import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.daodao.widget.DaodaoLikeView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.ui.UIFragment;

import java.util.List;

/**
 * 房间点赞: the room's like button. A like can be claimed once per interval; before that the
 * remaining time is shown, in the form minutes'seconds''.
 */
public class RoomLikeSubPresenter extends SubPresenter<UIFragment> {
    private DaodaoLikeView likeView;

    public RoomLikeSubPresenter(UIFragment container) {
        super(container);
        likeView = findView(R.id.chat_room_like_view);
        if (likeView == null) {
            return;
        }
        likeView.setLikeInterval(RoomUIManager.getLikeInterval());
        likeView.setProgress(RoomUIManager.getLikeCountdown());
        // Repeated taps within 2000 ms are ignored.
        likeView.setOnClickListener(new OnSingleClickListener(2000) {
            @Override
            public void onSingleClick(View v) {
                onLikeClick();
            }
        });
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder
                .add(40120267, this::onLikeStateChanged)
                .getMessages();
    }

    private void onLikeStateChanged(Message message) {
        if (likeView != null) {
            likeView.updateLikeState();
        }
    }

    private void onLikeClick() {
        if (RoomUIManager.canClaimLike()) {
            if (MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId()
                    && RoomUIManager.getRoomStats().isOpen()
                    && !UserSettings.isRoomOwnerThumbUpFlowerTips()) {
                UserSettings.setRoomOwnerThumbUpFlowerTips(true);
            }
            likeView.replayFade();
            ChatRoomRequest.chatroomPraise();
        } else {
            int minute = RoomUIManager.getLikeCountdown() / 60;
            int seconds = RoomUIManager.getLikeCountdown() % 60;
            int format = RoomUIManager.getRoomStats().isOpen()
                    ? R.string.chat_room_like_interval_tips_open : R.string.chat_room_like_interval_tips_close;
            getContainer().showToast(String.format(getContainer().getAppString(format), minute + "'" + seconds + "''"));
        }
    }

    /**
     * With a player or video the seats move to the bottom and the like button moves up, next to
     * the icon row (18dp from the top instead of 48dp).
     */
    public void updateLikeLayout(boolean hasPlayerOrVideo) {
        if (likeView == null || !(likeView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) likeView.getLayoutParams();
        params.topMargin = ViewHelper.dp2px(getContainer().getContext(), hasPlayerOrVideo ? 18 : 48);
        likeView.setLayoutParams(params);
    }
}
