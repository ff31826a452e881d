/*
 * Shows interaction notifications from a list of ScoreData in a RecyclerView, one row per entry.
 * Each row gets an avatar, a title, a time and a text chosen by the notification type in
 * getExtra(). Rows whose getBonus() is 0 show a red dot. Tapping the user area opens that user's
 * home page and calls markAsRead. markAsRead updates the database on a background thread, sets the
 * in-memory item to bonus 1 and refreshes the whole list so the dot disappears.
 */
package message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;

import database.interaction.InteractionNotifyTable;

import friend.FriendHomeUI;

import java.util.List;

import message.data.ScoreData;
import moment.data.MomentUtils;

/**
 * The list is held by reference, so whoever owns it must call notify methods after changing it.
 */
public class InteractionNotifyAdapter extends RecyclerView.Adapter<InteractionNotifyAdapter.NotifyViewHolder> {

    private List<ScoreData> items;
    private Context context;
    /**
     * Round avatar settings shared by every row, built once in the constructor through
     * initOptions.
     */
    private ImageOptions avatarOptions;

    public InteractionNotifyAdapter(Context context, List<ScoreData> items) {
        this.context = context;
        this.items = items;
        initOptions();
    }

    @Override
    public NotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotifyViewHolder(parent, viewType);
    }

    /**
     * Rows are inflated against the parent with attachToRoot false, so the layout params of the
     * row layout apply.
     */
    public NotifyViewHolder createNotifyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_interaction_notify_item, parent, false);
        return new NotifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotifyViewHolder holder, int position) {
        bindNotifyViewHolder(holder, position);
    }

    /**
     * Called for each visible row; the click listener set below is replaced on every bind, so a
     * recycled holder never keeps the previous item.
     */
    public void bindNotifyViewHolder(NotifyViewHolder holder, int position) {
        ScoreData item = items.get(position);
        if (item != null){
            /*
             0未阅读、 1已阅读
            */
            int read = item.getBonus() == 0 ? 1 : 0;

            // The text is computed before the branches because limitTextWidth measures it to size
            // the name view.
            String notifyText = getNotifyText(context, item.getExtra());
            // The 8 dp margin is kept only while the red dot is shown (the unread case).
            int margin = read == 1 ? 8 : 0;
            limitTextWidth(holder.userName, notifyText, margin);

            // Every type branch makes the same calls; the type changes only the text that
            // getNotifyText picks. getCount() holds seconds and is multiplied by 1000L to get
            // milliseconds, using a long so large values do not overflow int.
            if (item.getExtra() == 1) {//您的宠物吃了金币
                AvatarOrnamentHelper.loadAvatar(item.getWeight(), holder.avatar, avatarOptions);
                holder.userName.setText(item.getTitle());
                holder.dateText.setText(MomentUtils.formatTime(context, item.getCount()*1000L, false));
            }else if (item.getExtra() == 2){// CP赞优
                AvatarOrnamentHelper.loadAvatar(item.getWeight(), holder.avatar, avatarOptions);
                holder.userName.setText(item.getTitle());
                holder.dateText.setText(MomentUtils.formatTime(context, item.getCount()*1000L, false));
            }else if (item.getExtra() == 3){// 开房间
                AvatarOrnamentHelper.loadAvatar(item.getWeight(), holder.avatar, avatarOptions);
                holder.userName.setText(item.getTitle());
                holder.dateText.setText(MomentUtils.formatTime(context, item.getCount()*1000L, false));
            }else if (item.getExtra() == 4){// 好友上线
                AvatarOrnamentHelper.loadAvatar(item.getWeight(), holder.avatar, avatarOptions);
                holder.userName.setText(item.getTitle());
                holder.dateText.setText(MomentUtils.formatTime(context, item.getCount() * 1000L, false));
            }else if (item.getExtra() == 5){// 喂CP宠物
                AvatarOrnamentHelper.loadAvatar(item.getWeight(), holder.avatar, avatarOptions);
                holder.userName.setText(item.getTitle());
                holder.dateText.setText(MomentUtils.formatTime(context, item.getCount() * 1000L, false));
            }
            else {
                AvatarOrnamentHelper.loadAvatar(item.getWeight(), holder.avatar, avatarOptions);
                holder.userName.setText(item.getTitle());
                holder.dateText.setText(MomentUtils.formatTime(context, item.getCount()*1000L, false));
            }
            holder.contentText.setText(notifyText);

            // Despite its name, read is 1 when bonus is 0, and that case shows the red dot;
            // markAsRead sets bonus to 1, which hides it.
            if (read == 1) {
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
            }
        }
        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same getWeight() value that loads the avatar is passed here. The calling
                // screen's simple class name is passed as the last argument.
                FriendHomeUI.start(context, item.getWeight(), 0, 2, context.getClass().getSimpleName());
                markAsRead(item);
            }
        });
    }

    /**
     * Types 1 to 5 have their own strings; any other value, including 0, falls back to the praise
     * text. A null context gives an empty string.
     */
    private String getNotifyText(Context context, int notifyType) {
        if (context == null) {
            return "";
        }
        if (notifyType == 1){
            return context.getString(R.string.message_interaction_feed_your_pet);
        }else if (notifyType == 2){
            return context.getString(R.string.cp_praise_you);
        }else if (notifyType == 3){
            return context.getString(R.string.message_interaction_notify_open_room);
        }else if (notifyType == 4){
            return context.getString(R.string.message_interaction_notify_friend_login);
        }else if (notifyType == 5){
            return context.getString(R.string.message_interaction_notify_feed_cp_pet);
        }else {
            return context.getString( R.string.message_interaction_notify_praise);
        }
    }

    private void limitTextWidth(TextView target, String content, int margin) {
        if (target == null){
            return ;
        }
        Context context = target.getContext();
        // The name view gets what remains of the screen width. That is the screen width, minus the
        // margin plus 80 dp of fixed space (40 + 16 + 24), minus the width of the notification
        // text drawn at 15 sp. With the red dot shown, 88 dp is taken off before the text width.
        int maxWidth = ScreenHelper.getWidth(context)
                -ViewHelper.dp2px(context, margin + 40 + 16 + 24)
                -(int) ViewHelper.getStringWidth(content, ViewHelper.sp2px(target.getContext(), 15.0F));
        target.setMaxWidth(maxWidth);
    }

    /**
     * The database row is marked by the item's getScore() off the UI thread. The item itself is
     * changed at once so the redraw does not wait for the write.
     */
    private void markAsRead(final ScoreData item) {
        if (item == null){
            return ;
        }
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).markBrowsed(item.getScore());
            }
        });
        item.setBonus(1);
        // A full refresh redraws every row, not only the one that was tapped.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NotifyViewHolder extends RecyclerView.ViewHolder {
        private View userInfoLayout;
        private RecyclingImageView avatar;
        private TextView userName;
        private TextView contentText;
        private TextView dateText;
        private View redDot;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            userInfoLayout = itemView.findViewById(R.id.interaction_notify_user_info_layout);
            avatar = (RecyclingImageView) itemView.findViewById(R.id.interaction_notify_avatar);
            userName = (TextView) itemView.findViewById(R.id.interaction_notify_user_name);
            contentText = (TextView) itemView.findViewById(R.id.interaction_notify_something);
            dateText = (TextView) itemView.findViewById(R.id.message_interaction_notify_date);
            redDot = itemView.findViewById(R.id.interaction_notify_red_dot);
        }
    }

    /**
     * Avatars show the failed-avatar image while loading and on failure, and are cropped fully
     * round.
     */
    private void initOptions(){
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();

        builder.isRounded(false);
        builder.isBlur(true);
        builder.blurRadius(6);
    }
}
