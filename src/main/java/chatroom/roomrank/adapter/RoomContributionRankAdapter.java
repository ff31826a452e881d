/*
 * Binds the rows of a room's contribution ranking and runs a selection mode over them. bindItem
 * gives the top three rows medal backgrounds, shows the rank value, and fills the user part either
 * from pet resources or from an async user-info query; each row's click goes to handleItemClick.
 * The inherited updated flag is the edit-mode switch. setEditMode flips it and clears every
 * selection. While it is on, clicks toggle the row's selected flag and post whether any row is
 * selected, under a message id chosen by rankType.
 */
package chatroom.roomrank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import chatroom.roomrank.model.RoomContributionInfo;

import common.image.AvatarOrnamentHelper;
import common.model.WeakUserInfoCallback;
import common.ui.RankBaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import java.util.List;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

public class RoomContributionRankAdapter extends RankBaseListAdapter<RoomContributionInfo> {

    /**
     * Picks the message id posted when the selection changes: 0 and 1 each map to their own id,
     * and any other value posts nothing.
     */
    private final int rankType;

    public RoomContributionRankAdapter(Context context, final List<RoomContributionInfo> data, int rankType) {
        super(context, data);
        this.rankType = rankType;
    }

    @Override
    protected void bindItem(final ItemHolder holder, final RoomContributionInfo data, int position) {

        // Rows are recycled, so positions 3 and up must clear the background and decoration set
        // for the top three; without the default branch a reused row would keep its medal.
        switch (position) {
            case 0:
                holder.avatarBgView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item_renlalia_rank_avatar_one));
                holder.avatarDecorationView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_renlalia_rank_one));
                break;
            case 1:
                holder.avatarBgView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item_renlalia_rank_avatar_two));
                holder.avatarDecorationView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_renlalia_rank_two));
                break;
            case 2:
                holder.avatarBgView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item_renlalia_rank_avatar_three));
                holder.avatarDecorationView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_renlalia_rank_three));
                break;
            default:
                holder.avatarBgView.setBackgroundColor(Color.TRANSPARENT);
                holder.avatarDecorationView.setImageDrawable(null);
                break;
        }

        // An order id of 0 leaves the rank text as it was.
        if (data.getOrderId() != 0) {
            holder.rankView.setText(String.valueOf(data.getOrderId()));

        }
        setRankText(holder.valueNumView, data.getRankValue());
        holder.valueNumView.setTextColor(getRankColor(data));


        // Pet ids get their name and image from pet resources and have the person-only views
        // hidden. Other ids load an avatar and query user info, and holder.userId records which
        // user the holder now shows.
        if (PetInfoCache.isPetId(data.getUserId())) {
            PetResManager.showPetImage(data.getUserId(), holder.userNameView, holder.avatarView);
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.genderAndAgeView.setVisibility(View.GONE);
            holder.wealthImage.setVisibility(View.GONE);
            holder.charmImage.setVisibility(View.GONE);
            holder.locationView.setVisibility(View.GONE);
            holder.gradeImage.setVisibility(View.GONE);
        } else {
            AvatarOrnamentHelper.loadAvatar(data.getUserId(), holder.avatarView, imageOptions);
            holder.userId = data.getUserId();
            UserViewHelper.queryUserInfo(data.getUserId(), new WeakUserInfoCallback(holder));
        }

        // The checkbox shows only in edit mode, and its enabled state stands for the item's
        // selected flag.
        holder.checkBoxView.setVisibility(updated ? View.VISIBLE : View.GONE);
        if (updated) {
            holder.checkBoxView.setEnabled(data.isSelected());
        }

        holder.itemView.setOnClickListener(view -> handleItemClick(data, holder, view));
    }

    /**
     * In edit mode, toggles the item and reports whether any item is still selected; otherwise
     * opens the pet prompt for pets or the user's home page for everyone else.
     */
    private void handleItemClick(RoomContributionInfo data, ItemHolder holder, View view) {
        if (updated) {
            data.setSelected(!data.isSelected());
            holder.checkBoxView.setEnabled(data.isSelected());
            // 更新是否有选中数据
            int count = RoomContributionRankAdapter.this.getCount();
            boolean isSelect = false;
            for (int i = 0; i < count; i++) {
                if (RoomContributionRankAdapter.this.getItems().get(i).isSelected()) {
                    isSelect = true;
                    break;
                }
            }
            switch (rankType) {
                case 0:
                    MessageProxy.sendMessage(40160023, isSelect);
                    break;
                case 1:
                    MessageProxy.sendMessage(40160024, isSelect);
                    break;
                default:
                    break;
            }
            return;
        }
        if (PetInfoCache.isPetId(data.getUserId())) {
            PetUiHelper.showPetPrompt(getContext(), data.getUserId(), -1, 1003);
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity;
            // the context's class name is passed as the last argument.
            FriendHomeUI.start(getContext(), data.getUserId(), 23, Intent.FLAG_ACTIVITY_NEW_TASK, getContext().getClass().getSimpleName());
        }
    }

    public boolean isEditMode() {
        return updated;
    }

    /**
     * Switching mode in either direction clears every selection and posts false.
     * notifyDataSetChanged then rebinds the rows so the checkboxes appear or vanish.
     */
    public void setEditMode(boolean updated) {
        this.updated = updated;
        int count = this.getCount();
        for (int i = 0; i < count; i++) {
            this.getItems().get(i).setSelected(false);
        }
        switch (rankType) {
            case 0:
                MessageProxy.sendMessage(40160023, false);
                break;
            case 1:
                MessageProxy.sendMessage(40160024, false);
                break;
            default:
                break;
        }
        this.notifyDataSetChanged();
    }
}
