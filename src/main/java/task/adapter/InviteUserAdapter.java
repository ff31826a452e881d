/*
 * Builds each row of an invite list from a CoinStatus record, using the invited user's cached
 * UserHonor and the LevelConfig table. getView and getItemView reuse recycled rows through a
 * ViewHolder kept in the row's tag. bindItem works out the online level and the grade, then fills
 * the user part (avatar, friend badge, level, nickname) and the coin part. The coin part shows
 * either a claim button that sends a task status request for that user, or the time still needed
 * to reach the next level. The click handlers cast the adapter context to BaseActivity, so the
 * adapter must be created with one.
 */
package task.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.config.LevelConfig;
import common.model2.UserLevel;
import common.config.table.ConfigTableManager;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.util.UserHonorCache;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.List;

import task.manager.TaskManager;
import task.data.CoinStatus;

public class InviteUserAdapter extends BaseListAdapter {
    /**
     * Rounded avatar options; the same failure drawable is shown while loading and on failure.
     */
    private ImageOptions imageOptions;

    private final LevelConfig imageService;
    public InviteUserAdapter(Context context) {
        this(context, null);
    }

    public InviteUserAdapter(Context context, List datas) {
        super(context, datas);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        builder.isGrayscale(true);
        // The level table is fetched once here and used for every row's level lookups.
        imageService = ConfigTableManager.getTable(LevelConfig.class);
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        // Each list item must be a CoinStatus, or this cast throws ClassCastException.
        return getItemView((CoinStatus) data, position, convertView, parent);
    }

    public View getItemView(CoinStatus status, int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in; a recycled view already
        // carries its ViewHolder as its tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_invite_user_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, status, position);
        return convertView;
    }

    private void bindItem(ViewHolder holder, CoinStatus status, int position) {
        UserHonor honor = UserHonorCache.getHonor(status.getUserId());
        // The level comes from the honor's online minutes, checked against the LevelConfig table.
        int level = imageService.getLevelForExp(honor.getOnlineMinutes());
        // Grade is the number of whole hours online, by integer division: 150 minutes gives 2. It
        // is stored on the status before bindCoinInfo runs, because bindCoinInfo reads getGrade.
        status.setGrade(honor.getOnlineMinutes() / 60);
        bindUserInfo(holder, status, level);
        bindCoinInfo(holder, status, level);
    }

    private void bindCoinInfo(ViewHolder holder, CoinStatus status, int level) {
        holder.gainCount.setText(getContext().getString(R.string.task_invite_total_gain_coin, status.getFetchedCoin()));
        if (status.getUnFetchCoin() == 0) {
            holder.gainBtn.setVisibility(View.GONE);
            // Looks up the entry for the next level; text is set only when that entry reports a
            // level above 0.
            UserLevel userLevel = imageService.getLevelByNumber(level + 1);
            if (userLevel.getLevel() > 0) {
                // Remaining amount is the next level's minimum minus the grade: a minimum of 10
                // with a grade of 2 gives 8.
                int remainTime = (int) userLevel.getMinValue() - status.getGrade();
                holder.gainInfo.setText(getContext().getString(R.string.task_invite_will_fetch_coin, remainTime, userLevel.getType()));
            }
        } else {
            holder.gainBtn.setVisibility(View.VISIBLE);
            holder.gainInfo.setText(getContext().getString(R.string.task_invite_can_fetch_coin, status.getUnFetchCoin()));
            // The user id is stored on the button and read back at click time, so a recycled row
            // acts for the user it currently shows.
            holder.gainBtn.setTag(status.getUserId());
            holder.gainBtn.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The request is sent only when showNetworkUnavailableIfNeed returns false.
                    if (!((BaseActivity) getContext()).showNetworkUnavailableIfNeed()) {
                        int accountId = (int) v.getTag();
                        // A user id of 0 is skipped, so no request is sent.
                        if (accountId != 0) {
                            TaskManager.sendTaskStatus(accountId);
                        }
                    }
                }
            });
        }
    }

    private void bindUserInfo(ViewHolder holder, CoinStatus status, int level) {
        int accountID = status.getUserId();
        AvatarOrnamentHelper.loadAvatar(accountID, holder.avatar, imageOptions);
        // Same tag pattern as the claim button: the click opens the profile of whichever user the
        // recycled row now shows.
        holder.avatar.setTag(status.getUserId());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int accountId = (int) v.getTag();
                if (accountId != 0) {
                    FriendHomeUI.start((BaseActivity) getContext(), accountId, 24, 2, getContext().getClass().getSimpleName());
                }
            }
        });
        holder.onlineLevel.setText(getContext().getString(R.string.task_invite_user_online_level, level));
        // Visibility is set in both branches, because a recycled row may still carry the previous
        // user's badge state.
        if (FriendManager2.isNormalFriend(accountID)) {
            holder.friendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendIcon.setVisibility(View.GONE);
        }
        bindNickname(holder, accountID);
    }

    private void bindNickname(ViewHolder holder, int accountID) {
        // The nickname is turned into a span string with small emoji images, then ellipsized to
        // the given width.
        SpannableStringBuilder name = ParseIOSEmoji.getContainFaceString(getContext(), FriendManager2.getUserName(accountID), ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nickname, name, 100.0F);
    }

    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    public static class ViewHolder {
        RecyclingImageView avatar;
        TextView nickname;
        TextView gainCount;
        TextView gainInfo;
        TextView onlineLevel;
        TextView gainBtn;
        ImageView friendIcon;

        public ViewHolder(View root) {
            avatar = (RecyclingImageView) root.findViewById(R.id.query_avatar);
            nickname = (TextView) root.findViewById(R.id.nickname);
            gainCount = (TextView) root.findViewById(R.id.gain_count);
            gainInfo = (TextView) root.findViewById(R.id.gain_info);
            onlineLevel = (TextView) root.findViewById(R.id.online_level);
            gainBtn = (TextView) root.findViewById(R.id.gain_btn);
            friendIcon = (ImageView) root.findViewById(R.id.friend_icon);
        }
    }
}
