package chatroom.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import api.request.RoomWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.widget.RedDotCountView;

import java.util.Map;

import message.ChatUI;

/**
 * Entry for room messages with an avatar and a red badge. The whole entry is hidden when there is
 * nothing to show.
 */
public class RoomMessageView extends FrameLayout {

    private View messageLayout;
    private RecyclingImageView messageIcon;
    private RedDotCountView unreadCountView;
    private int unreadCount;
    private ImageOptions displayOptions;

    public RoomMessageView(Context context) {
        super(context);
        initView();
    }

    public RoomMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        ImageOptions.Builder configBuilder = new ImageOptions.Builder();
        configBuilder.isRounded(true);
        configBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        configBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        displayOptions = configBuilder.build();
        LayoutInflater.from(getContext()).inflate(R.layout.room_message_view, this);
        messageLayout = findViewById(R.id.chat_room_message_layout);
        messageIcon = findViewById(R.id.chat_room_message_icon);
        unreadCountView = findViewById(R.id.chat_room_message_num);
        messageLayout.setOnClickListener(this::onMessageClick);
    }

    private void onMessageClick(View view) {
        // Opening the chat only happens when unreadCount is positive. The value may have been
        // replaced by the last entry's key in showUnreadCount.
        if (unreadCount > 0) {
            RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
            if (roomInfo != null) {
                RoomWebApi.insertRoomActionLog((int) roomInfo.getRoomId(), roomInfo.getRoomType(), roomInfo.getLimitType(), 5);
            }
            ChatUI.startWithCalling(getContext(), unreadCount, false);
        }
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        // The last entry is read on the common thread and the views update on the UI thread. The
        // field is set first so clicks see the new count at once.
        Dispatcher.runOnCommonThread(() -> refreshUnreadCount(unreadCount));
    }

    private void refreshUnreadCount(int count) {
        Map.Entry<Integer, Integer> lastEntry = RoomUIManager.getLastEntry();
        Dispatcher.runOnUiThread(() -> showUnreadCount(count, lastEntry));
    }

    private void showUnreadCount(int count, Map.Entry<Integer, Integer> lastEntry) {
        int key = 0;
        // With no new unread count, the last entry is used instead. Its key becomes the id for the
        // avatar and its value becomes the badge number.
        if (count <= 0) {
            if (lastEntry != null) {
                this.unreadCount = lastEntry.getKey();
                key = lastEntry.getValue();
            }
        } else {
            key = RoomUIManager.getKeyValue(count);
        }
        unreadCountView.reset();
        // A badge value of zero or less hides the entry and resets the badge to 0.
        if (key > 0) {
            messageLayout.setVisibility(VISIBLE);
            unreadCountView.updateBadge(key, 11, 1, Color.parseColor("#fc6577"));
            AvatarOrnamentHelper.loadAvatar(unreadCount, messageIcon, displayOptions);
        } else {
            messageLayout.setVisibility(GONE);
            unreadCountView.updateBadge(0, 11, 1, Color.parseColor("#fc6577"));
        }
    }
}
