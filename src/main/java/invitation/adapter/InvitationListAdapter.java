/*
 * Renders invitation reward rows plus one trailing placeholder row, using two view types. setItems
 * appends an EmptyRewardItem, and getItemViewType maps it to type 1. getInvitationView then
 * inflates either the full reward row with an InvitationViewHolder, or a placeholder whose click
 * opens InvitationMainUI. For reward rows, bindInvitation fills text, avatar and buttons, then
 * starts an asynchronous user query that reports back into the holder and fills the mission strip.
 * A long press on a row or its cover view opens a dialog whose delete entry calls stop on that
 * item.
 */
package invitation.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import invitation.listener.InvitationConfig;
import invitation.model.EmptyRewardItem;
import invitation.model.RewardItem;
import invitation.model.RewardTip;
import invitation.model.item.InvitationInfo;
import invitation.share.ShareParams;
import invitation.ui.InvitationMainUI;
import invitation.ui.MissionUI;
import invitation.ui.widget.InvitationMissionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邀请列表适配器
 *
 */

public class InvitationListAdapter extends BaseListAdapter {

    private Activity activity;
    private ImageOptions avatarOptions;

    /**
     * Starts with an empty item list, so the placeholder row only appears once setItems is called.
     */
    public InvitationListAdapter(Activity context) {
        this(context, new ArrayList<RewardItem>());
        this.activity = context;
        initImageOptions();
    }

    public InvitationListAdapter(Activity context, List<RewardItem> items) {
        super(context, items);
        this.activity = context;
        initImageOptions();
    }

    /**
     * Avatars are drawn rounded, and the same default drawable shows both while loading and when
     * loading fails.
     */
    private void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        // Only the EmptyRewardItem placeholder gets type 1; every other object at a position gets
        // type 0, so the result stays within the two types declared by getViewTypeCount.
        return o instanceof EmptyRewardItem ? 1 : 0;
    }

    @Override
    public View getView(Object o, int position, View convert_view, ViewGroup parent) {
        RewardItem reward = (RewardItem) o;
        return getInvitationView(reward, position, convert_view, parent);
    }


    /**
     * A recycled type-0 view carries an InvitationViewHolder as its tag, but a placeholder view
     * carries none, so holder stays null for type 1. That is why binding and long-click setup are
     * limited to type 0.
     */
    public View getInvitationView(RewardItem reward, int position, View convert_view, ViewGroup parent) {
        InvitationViewHolder holder = null;
        if (convert_view == null) {
            if (getItemViewType(position) == 0) {
                convert_view = View.inflate(activity, R.layout.item_invitation, null);
                // Both layouts get a fixed 140dp row height, converted to pixels for the screen
                // density.
                convert_view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(activity, 140.0f)));
                holder = new InvitationViewHolder();
                holder.accompanyView = (TextView) convert_view.findViewById(R.id.text_invitation_item_accompany);
                holder.avatarView = ((RecyclingImageView) convert_view.findViewById(R.id.avatar_invitation_item));
                holder.gainView = (TextView) convert_view.findViewById(R.id.btn_invitation_gain);
                holder.goldView = (TextView) convert_view.findViewById(R.id.text_invitation_item_gold);
                holder.nameView = (TextView) convert_view.findViewById(R.id.text_invitation_item_name);
                holder.charmGradeCountView = (TextView) convert_view.findViewById(R.id.text_charm_grade_count);
                holder.onlineGradeCountView = (TextView) convert_view.findViewById(R.id.text_online_grade_count);
                holder.wealthGradeCountView = (TextView) convert_view.findViewById(R.id.text_wealth_grade_count);
                holder.charmIcon = (ImageView) convert_view.findViewById(R.id.icon_charm_grade);
                holder.onlineIcon = (ImageView) convert_view.findViewById(R.id.icon_online_grade);
                holder.wealthIcon = (ImageView) convert_view.findViewById(R.id.icon_wealth_grade);
                holder.signInCoinView = (TextView) convert_view.findViewById(R.id.sign_in_coin);
                holder.missionList = (InvitationMissionView) convert_view.findViewById(R.id.mission_list);
                holder.coverView = (TextView) convert_view.findViewById(R.id.cover_view);
                holder.masterImg = (ImageView) convert_view.findViewById(R.id.invitation_master_img);
                convert_view.setTag(holder);
            } else if (getItemViewType(position) == 1) {
                convert_view = View.inflate(activity, R.layout.item_invitation_null, null);
                convert_view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(activity, 140.0f)));
                // The placeholder's click listener is attached once at inflation, since nothing
                // about that row changes between binds.
                convert_view.setOnClickListener(openMainClickListener);
            }
        } else {
            holder = (InvitationViewHolder) convert_view.getTag();
        }
        if (getItemViewType(position) == 0) {
            // A fresh listener is made on every bind because a recycled view may now show a
            // different position; the listener looks up the item at that position only when
            // pressed.
            InvitationLongClickListener listener = new InvitationLongClickListener(position);
            if (convert_view != null) {
                convert_view.setOnLongClickListener(listener);
            }
            // coverView has its own click listener from bindMissions, so it handles touches
            // itself; without this, long presses on it would not reach the row's listener.
            if (holder != null && holder.coverView != null) {
                holder.coverView.setOnLongClickListener(listener);
            }
            bindInvitation(holder, reward);
        }
        return convert_view;
    }

    /**
     * Returns before touching any view when the item or its info is null, so a recycled row then
     * keeps the previous item's contents.
     */
    private void bindInvitation(final InvitationViewHolder holder, final RewardItem reward) {
        if (reward == null) {
            return;
        }

        InvitationInfo info = reward.getInfo();
        if (info == null) {
            return;
        }

        holder.accompanyView.setText(activity.getString(R.string.invitation_accompany) + info.getLevel());
        holder.goldView.setText(activity.getString(R.string.invitation_contribute_gold) + info.getCoins());

        // Shows the master icon when InvitationConfig's model reports this user id as selected,
        // otherwise the apprentice icon.
        if (InvitationConfig.getModel().isSelected(reward.getInfo().getUserId())) {
            holder.masterImg.setImageResource(R.drawable.icon_master);
        } else {
            holder.masterImg.setImageResource(R.drawable.icon_apprentice);
        }

        AvatarOrnamentHelper.loadAvatar(info.getUserId(), holder.avatarView, avatarOptions);

        // With a count of 3 the button reads the gain label plus ": 3" and is enabled. With 0 or a
        // negative count it shows only the label and is disabled.
        if (info.getCount() > 0) {
            holder.gainView.setText(activity.getString(R.string.invitation_gain_gold) + ": " + info.getCount());
            holder.gainView.setEnabled(true);
        } else {
            holder.gainView.setText(activity.getString(R.string.invitation_gain_gold));
            holder.gainView.setEnabled(false);
        }

        // Click listeners are recreated on each bind so they capture the current reward rather
        // than the one the recycled view first showed.
        holder.gainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reward.start();
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendHomeUI.start(getContext(), reward.getInfo().getUserId(), 0, 10, getContext().getClass().getSimpleName());
            }
        });

        loadUserCardAndHonor(holder, reward);
        bindMissions(holder, reward);
    }

    /**
     * Besides caching row views, the holder receives the asynchronous user card and honor results.
     * getUserID reports the userId last stored by loadUserCardAndHonor.
     */
    static class InvitationViewHolder implements UserCardListener, UserHonorListener {

        RecyclingImageView avatarView;

        TextView nameView;
        TextView goldView;
        TextView accompanyView;
        TextView gainView;

        TextView charmGradeCountView;
        TextView onlineGradeCountView;
        TextView wealthGradeCountView;
        TextView signInCoinView;//签到金币

        ImageView charmIcon;
        ImageView onlineIcon;
        ImageView wealthIcon;
        ImageView masterImg;
        InvitationMissionView missionList;

        TextView coverView;

        int userId;

        @Override
        public void onGetUserCard(UserCard userCard) {
            UserViewHelper.setDisplayName(nameView, userCard.getUserId(), userCard, AppUtils.getContext());
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            // Each level table may be absent. In that case, that part of the row is left as it
            // was, which on a recycled view means the previous user's value.
            CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
            if (charmLevelConfig != null) {
                charmLevelConfig.setLevelIcon(charmIcon, userHonor.getCharm());
                charmLevelConfig.setLevelText(charmGradeCountView, userHonor.getCharm(), "");
            }

            LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
            // The online level is derived from online minutes. Level 0 gets a blank count and the
            // level-0 icon; any other level lets the config bind both icon and text.
            if (levelConfig != null && levelConfig.getLevelForExp(userHonor.getOnlineMinutes()) == 0) {
                onlineGradeCountView.setText("");
                onlineIcon.setImageResource(R.drawable.icon_online_level_0);
            } else if (levelConfig != null) {
                levelConfig.bindLevel(onlineIcon, null, userHonor.getOnlineMinutes());
                levelConfig.setLevelText(onlineGradeCountView, userHonor.getOnlineMinutes(), "");
            }

            WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
            if (wealthLevelConfig != null) {
                // The icon is set through UserViewHelper rather than the table, but only when
                // WealthLevelConfig is loaded, since the text needs that table.
                UserViewHelper.setWealthLevel(wealthIcon,null,userHonor.getWealth());
                wealthLevelConfig.setLevelText(wealthGradeCountView, userHonor.getWealth(), "");
            }
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }

    private void loadUserCardAndHonor(final InvitationViewHolder holder, final RewardItem item) {

        //获取用户信息
        AppLogger.d("RxJava getUserCardAndHonor userId = " + item.getInfo().getUserId());

        // The user id is stored before the query so the holder always reports the user its row
        // currently shows.
        holder.userId = item.getInfo().getUserId();

        // The holder is passed into the callback wrapper; because it implements the card and honor
        // listeners, the results land in onGetUserCard and onGetUserHonor.
        UserViewHelper.queryUserInfo(item.getInfo().getUserId(), new WeakUserInfoCallback(holder));
    }

    private void bindMissions(InvitationViewHolder holder, final RewardItem reward) {

        List<RewardTip> missions = reward.getInfo().getTips();
        // Null tips are treated as an empty list, so both the cover text and setMissions always
        // receive a list.
        if (missions == null) {
            missions = new ArrayList<>();
        }

        // With no missions the cover shows the no-mission text; otherwise the text is cleared. In
        // both cases a click opens MissionUI for this user.
        if (missions.size() == 0) {
            holder.coverView.setText(activity.getString(R.string.invitation_no_mission));
        } else {
            holder.coverView.setText("");
        }

        holder.missionList.setMissions(missions);
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissionUI.start(activity, reward.getInfo().getUserId());
            }
        });
    }

    @Override
    public void setItems(List items) {
        // Trailing placeholder row that opens the invitation page
        items.add(new EmptyRewardItem());
        // The placeholder is added to the caller's own list before it is handed on, so that list
        // gains one EmptyRewardItem per call.
        super.setItems(items);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, reward rows and the placeholder, matching the values returned by
        // getItemViewType.
        return 2;
    }

    class InvitationLongClickListener implements View.OnLongClickListener {

        private int position;

        public InvitationLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // The item is read at press time from the stored position. The dialog title is the
            // friend name, with the user-card name as the fallback.
            final RewardItem item = (RewardItem) getItem(position);
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
            builder.setTitle(FriendManager2.getUserNameOrDefault(item.getInfo().getUserId(), UserCardManager.getUserName(item.getInfo().getUserId())));
            builder.setItems(new String[]{activity.getString(R.string.invitation_delete)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item is fetched again when the entry is chosen, so delete stops whatever
                    // item occupies that position at that moment.
                    RewardItem item = (RewardItem) getItem(position);
                    item.stop();
                }
            });
            builder.setCanceledOnTouchOutside(true);
            builder.create().show();
            return true;
        }

    }

    private View.OnClickListener openMainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The invitation page opens only when the hosting activity is a BaseActivity; share
            // params and a "from" value are passed as intent extras.
            if (activity instanceof BaseActivity) {
                HashMap<String, Object> map = ShareParams.buildParams(2, 2, 0, 1, "");
                Intent intent = new Intent(activity, InvitationMainUI.class);
                intent.putExtra("params", map);
                intent.putExtra("from", 4);
                activity.startActivity(intent);
            }
        }
    };

}
