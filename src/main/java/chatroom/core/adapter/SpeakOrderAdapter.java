/*
 * Shows the speaking queue, one user id per row. bindView records the row's user in its holder,
 * shows the top and delete icons only in delete mode and marks the logged-in user's row. It
 * requests the user card, and when a result arrives for the user the row still shows, it fills the
 * avatar, nickname and rank on the UI thread. The top and delete icons send an order command
 * through SeatOrderManager, with the room owner id, the user id and 1 or 0. setDeleteMode redraws
 * all rows.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import java.util.List;

public class SpeakOrderAdapter extends BaseListAdapter {
    private Context context;
    private Handler handler;

    private ImageOptions imageOptions;

    /**
     * When true, rows show the top and delete icons; when false the icons become INVISIBLE,
     * keeping their space.
     */
    private boolean deleteMode = false;

    public SpeakOrderAdapter(Context context, Handler handler, List<Integer> allItems) {
        super(context, allItems);
        this.context = context;
        this.handler = handler;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // Refreshes the list so every visible row rebinds with the new icon visibility.
        notifyDataSetChanged();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((Integer) item, position, convertView, parent);
    }

    public View bindView(final Integer item, final int position, View convertView, ViewGroup parent) {
        // 声明一个ViewHolder
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_room_speak_order, parent, false);
            holder = new ViewHolder();
            holder.root = (ViewGroup) convertView.findViewById(R.id.root);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.ranking = (TextView) convertView.findViewById(R.id.ranking);
            holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_top_user);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_user);
            holder.meIcon = (ImageView) convertView.findViewById(R.id.iv_me_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recorded before the card request so that handleCard can tell whether this recycled row
        // still shows the same user when the result comes back.
        holder.userId = item;
        if (deleteMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
            holder.topIcon.setVisibility(View.INVISIBLE);
        }

        if (MasterManager.getMasterId() == item) {
            holder.meIcon.setVisibility(View.VISIBLE);
        } else {
            holder.meIcon.setVisibility(View.INVISIBLE);
        }
        UserCardManager.requestCardWithOptions(item, new Callback() {
            @Override
            public void onCallback(int i, int i1, Object o) {
                handleCard(i, i1, (UserCard) o);
            }

            // Timeouts are ignored; the row's avatar, name and rank are filled only through
            // handleCard.
            @Override
            public void onTimeout(int i) {

            }

            public void handleCard(int result, int resultCode, UserCard userCard) {
                // Results with resultCode -1 are dropped. So is a card for a different user than
                // the holder now shows. For example, if a row is bound to user 5 and then rebound
                // to 9, a late card for 5 fails the check and is not shown.
                if (resultCode != -1 && holder.userId == userCard.getUserId()) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindUserCard(holder, userCard, position);
                        }
                    });
                }
            }
        }, false, false);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of the user the row shows at click time, read from the holder
                // rather than from the bind-time item.
                FriendHomeUI.start(getContext(), holder.userId, 0, 4, getContext().getClass().getSimpleName());
            }
        });
        // 添加点击时间 置顶
        holder.topIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the item at this position when clicked and sends the command only when
                // room info exists and is valid. The top icon sends 1 and the delete icon sends 0.
                Integer item = (Integer) getItem(position);
                RoomInfo2 roominfo = ChatRoomManager.getRoomInfo();
                if (item != null && roominfo != null && roominfo.isValid()) {
                    SeatOrderManager.sendOrderNative(roominfo.getOwnerId(), item, 1);
                }
            }
        });

        // 添加删除时间
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer item = (Integer) getItem(position);
                RoomInfo2 roominfo = ChatRoomManager.getRoomInfo();
                if (item != null && roominfo != null && roominfo.isValid()) {
                    SeatOrderManager.sendOrderNative(roominfo.getOwnerId(), item, 0);
                }
            }
        });
        return convertView;
    }

    /**
     * The logged-in user's row gets the normal item background and other rows are transparent. The
     * rank is the bind-time position plus one, so position 0 shows "1".
     */
    private void bindUserCard(ViewHolder holder, UserCard userCard, int position) {
        AppLogger.d("item.toString=" + userCard.toString());
        if (userCard.getUserId() == MasterManager.getMasterId()) {
            holder.root.setBackgroundResource(R.drawable.chat_room_user_list_item_bg_normal);
        } else {
            holder.root.setBackgroundColor(Color.TRANSPARENT);
        }
        AvatarOrnamentHelper.loadAvatar(userCard.getUserId(), holder.avatar, imageOptions);
        ChatRoomHelper.bindUserNickname(userCard.getUserId(), holder.userName, handler);
        ViewHelper.setEllipsize(holder.userName, holder.userName.getText(), 180);
        holder.ranking.setText(String.valueOf(position + 1));
    }

    private static class ViewHolder {
        ViewGroup root;
        RecyclingImageView avatar;
        TextView userName;
        TextView ranking;
        ImageView topIcon;
        ImageView deleteIcon;
        ImageView meIcon;
        int userId;
    }
}
