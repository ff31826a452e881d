/*
 * Lists room reminder messages, each with its text, a formatted time, the room's avatar and a join
 * button. bindView reads TextData for the text and RoomUriData for the room. Only when room data
 * exists does the avatar open FriendHomeUI for that room id and the button call joinRoom. joinRoom
 * runs a chain of checks and stops at the first that fails before asking RoomJoinManager to join.
 */
package chatroom.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.time.TimeFormatter;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;

import friend.FriendHomeUI;

import home.support.ProfileTypeMapper;

import java.util.ArrayList;

import message.data.Message2;
import message.data.RoomUriData;
import message.data.TextData;

/**
 * 提醒通知列表适配器
 */
public class RoomNotifyAdapter extends BaseListAdapter {

    public RoomNotifyAdapter(Context context) {
        super(context, new ArrayList<>());

        // Avatars are rounded and show the same fallback drawable while loading and on failure.
        ImageOptions.Builder b = new ImageOptions.Builder();
        b.isRounded(true);
        b.showImageOnLoading(R.drawable.default_avatar_failed);
        b.showImageOnFail(R.drawable.default_avatar_failed);
        options = b.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((Message2) item, position, convertView, parent);
    }

    private ImageOptions options;

    public View bindView(final Message2 item, final int position, View convertView, ViewGroup parent) {
        View convertViewActual = convertView;
        NotifyItemHolder holder;
        if (convertViewActual == null) {
            // Inflated without a parent, so layout params on the XML root are not applied.
            convertViewActual = getLayoutInflater().inflate(R.layout.item_room_notify, null);
            holder = new NotifyItemHolder(convertViewActual);
            convertViewActual.setTag(holder);
        } else {
            holder = (NotifyItemHolder) convertViewActual.getTag();
        }
        TextData  textData = item.getDataOf(TextData.class);
        if (textData != null) {
            holder.detailView.setText(textData.getText());
        }
        holder.dateView.setVisibility(View.VISIBLE);
        // The leave time is multiplied by 1000L, turning a seconds value into milliseconds as a
        // long. For example, 1,700,000,000 times 1000 would overflow an int but fits in a long.
        holder.dateView.setText(TimeFormatter.fullFormatter().formatTime(item.getLeaveTime() * 1000L));
        // The message is kept on the detail view as its tag.
        holder.detailView.setTag(item);
        final RoomUriData roomUriData = item.getDataOf(RoomUriData.class);

        // Listeners are set only when room data exists; without it they are cleared on a recycled view.
        if (null != roomUriData) {

            AvatarOrnamentHelper.loadAvatar(roomUriData.getRoomId(), holder.avatarView, options);

            holder.avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The room type is mapped to a profile type before FriendHomeUI opens. The
                    // source name passed is the simple class name of the hosting context.
                    int roomType = ProfileTypeMapper.getProfileTypeByTabId(roomUriData.getRoomType());
                    FriendHomeUI.start(getContext(), roomUriData.getRoomId(), 0, 2, getContext().getClass().getSimpleName(), roomType);

                }
            });

            holder.joinButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    joinRoom(roomUriData.getRoomId());
                }
            });
        } else {
            holder.avatarView.setImageResource(R.drawable.default_avatar_failed);
            holder.avatarView.setOnClickListener(null);
            holder.joinButton.setOnClickListener(null);
        }

        return convertViewActual;
    }

    private void joinRoom(int roomId) {
        // Needs the adapter's context to be a BaseActivity. Checks run in order (network, online
        // state, an ongoing system call), and each failure shows its own message and returns.
        BaseActivity context = (BaseActivity) getContext();
        if (context.showNetworkUnavailableIfNeed()) {
            return;
        }

        if (!MasterManager.isUserOnline()) {
            context.showToast(R.string.common_network_poor);
            return;
        }

        if (PhoneHelper.isSystemCalling(context)) {
            context.showToast(R.string.message_sys_tel_be_used);
            return;
        }


        // When single match is blocked and the room already held is valid, has messages enabled
        // and has this id, its UI is reopened directly instead of sending a new join request.
        if (ChatRoomManager.isSingleMatchBlocked()) {
            RoomInfo2 room = ChatRoomManager.getRoomInfo();
            if (room != null && room.isValid() && RoomUIManager.isMessagesEnabled() && room.getRoomId() == roomId) {
                RoomLauncher.openRoomUi(((Activity) getContext()), room);
                return;
            }
        }

        // The join request carries the room id and the fixed value 6.
        RoomJoinManager.requestJoinRoom(context, new JoinRoom(roomId, 6));
    }

    public static class NotifyItemHolder {
        TextView dateView;
        TextView detailView;
        RecyclingImageView avatarView;
        TextView joinButton;
        TextView cancelButton;

        public NotifyItemHolder(View viewRoot) {
            dateView = (TextView) viewRoot.findViewById(R.id.left_text_date);
            detailView = (TextView) viewRoot.findViewById(R.id.left_text_detail);
            avatarView = (RecyclingImageView) viewRoot.findViewById(R.id.left_icon_avatar);
            joinButton = (TextView) viewRoot.findViewById(R.id.tv_btn_join_room);
            cancelButton = (TextView) viewRoot.findViewById(R.id.tv_btn_cancel_remind);
        }
    }
}
