/*
 * Renders the moment feed in a list. getMomentView inflates or reuses a row whose MomentViewHolder
 * caches the child views, and bindMomentItem fills them from a MomentInfo and then attaches
 * per-item click handlers through bindClickListeners. An item of type -999 is drawn as a
 * recommended-rooms row instead of a moment, and only while a user setting allows it; closing that
 * row turns the setting off. viewMode and actionListener are set by the host and read at bind
 * time, so changing them only affects rows bound afterwards.
 */
package moment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.request.MomentApi;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.prefs.UserSettings;
import common.ui.BaseListAdapter;

import friend.FriendHomeUI;
import friend.manager.FriendManager;
import friend.manager.FriendManager2;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import message.data.RecommendRoomInfo;
import message.widget.RecommendRoomLayout;

import moment.MomentRecordListUI;
import moment.MomentViewerListUI;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.model.MomentInfo;
import moment.model.StatusInfo;
import moment.ui.MomentCommentUI;
import moment.ui.MomentDetailsNewUI;
import moment.ui.MomentNewFragment;
import moment.widget.FadeInTextView;
import moment.widget.MomentCommentMoreLayout;
import moment.widget.MomentContentLayout;
import moment.widget.MomentLikeAnimView;
import moment.widget.MomentToolView;
import moment.widget.MomentUserInfoView;
import moment.widget.MomentViewerLayout;

public class MomentListAdapter extends BaseListAdapter<MomentInfo> {
    /**
     * Only the values 4 and 5 change binding: mode 4 shows the record-list link for recommended
     * moments, and mode 5 keeps the follow button hidden. The default 0 does neither.
     */
    private int viewMode = 0;
    /**
     * Handed to MomentContentLayout.bindData for every moment row; it stays null until
     * setActionListener is called.
     */
    private MomentActionListener actionListener;

    public MomentListAdapter(Context context) {
        // Starts with an empty list, which BaseListAdapter holds; items are added through that
        // base class.
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(MomentInfo item, int position, View convertView, ViewGroup parent) {
        return getMomentView(item, position, convertView, parent);
    }

    /**
     * Standard holder reuse: a new row is inflated from layout_custom_moment with its holder
     * stored in the view tag, and a recycled row takes its holder from the tag. Every view a bind
     * touches still carries the previous item's state, so each branch below sets visibility
     * explicitly.
     */
    public View getMomentView(MomentInfo momentInfo, int position, View convertView, final ViewGroup parent) {
        MomentViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.layout_custom_moment, parent, false);
            holder = new MomentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MomentViewHolder) convertView.getTag();
        }

        bindMomentItem(momentInfo, holder, position);

        return convertView;
    }

    protected void bindMomentItem(MomentInfo momentInfo, MomentViewHolder holder, int position) {
        // A null item returns before touching the holder, so the row keeps whatever it showed
        // before.
        if (momentInfo == null) {
            return;
        }

        // A moment row first hides both recommended-room views and shows the moment views, because
        // a recycled row may last have shown a type -999 item.
        if (momentInfo.getType() != -999) {
            holder.recommendRoomLayout.setVisibility(View.GONE);
            holder.recommendRoomView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.VISIBLE);

            StatusInfo statusInfo = momentInfo.getStatusInfo();

            holder.userInfoView.loadAvatar(momentInfo.getUserId());
            // Rank, kind, count and label from the status info drive the avatar mark, gender and
            // age, and area. With no status info these setters are skipped.
            if (statusInfo != null) {
                holder.userInfoView.setAvatarMarkVisible(statusInfo.getRank() != 0);
                int gender = statusInfo.getKind();
                holder.userInfoView.setGenderAndAge(gender, statusInfo.getCount());
                String area = statusInfo.getLabel();
                holder.userInfoView.setArea(area);
            }
            holder.userInfoView.setUserName(MomentUtils.getDisplayName(momentInfo));
            holder.userInfoView.loadUserHonor(momentInfo.getUserId());
            String timeDesc = MomentUtils.formatTimeDetail(getContext(), momentInfo.getCommitTime(), true, false);
            holder.userInfoView.setCommitTime(timeDesc);

            holder.userInfoView.updatePowerIcon(momentInfo.getPowerType());
            holder.userInfoView.setPowerType(momentInfo.getPowerType());

            holder.recommendIcon.setVisibility(momentInfo.isRecommended() ? View.VISIBLE : View.GONE);
            holder.topIcon.setVisibility(momentInfo.isLiked() ? View.VISIBLE : View.GONE);

            // Only the viewer's own moments show a state tip. States -1 and -4 show static text
            // with the icon, each with its own string; -2 shows fading text without the icon; any
            // other state hides the tip. The delete image is hidden in both branches.
            if (momentInfo.getUserId() == MasterManager.getMasterId()) {
                holder.deleteImage.setVisibility(View.GONE);
                if (momentInfo.getState() == -1) {
                    holder.failureTipLayout.setVisibility(View.VISIBLE);
                    holder.failureTipImage.setVisibility(View.VISIBLE);
                    // The fade is stopped before the static text is set, so a fade started while
                    // this recycled row showed a state -2 item does not keep cycling over the new
                    // text.
                    holder.failureTipText.stopFade();
                    holder.failureTipText.setText(getString(R.string.moment_failure_tip));
                } else if (momentInfo.getState() == -4) {
                    holder.failureTipLayout.setVisibility(View.VISIBLE);
                    holder.failureTipImage.setVisibility(View.VISIBLE);
                    holder.failureTipText.stopFade();
                    holder.failureTipText.setText(getString(R.string.moment_failure_tip_repeat));
                } else if (momentInfo.getState() == -2) {
                    holder.failureTipLayout.setVisibility(View.VISIBLE);
                    holder.failureTipImage.setVisibility(View.GONE);
                    holder.failureTipText.setFadeText(getString(R.string.moment_uploading_tip), 5).startFade();
                } else {
                    holder.failureTipLayout.setVisibility(View.GONE);
                    holder.failureTipText.stopFade();
                }
            } else {
                holder.deleteImage.setVisibility(View.GONE);
                holder.failureTipLayout.setVisibility(View.GONE);
                holder.failureTipText.stopFade();
            }
            // A positive relation value shows the in-room entry; the same value later builds the
            // RoomInfo2 that a click on that entry joins.
            holder.userInRoomLayout.setVisibility(momentInfo.getRelation() > 0 ? View.VISIBLE : View.GONE);

            // Viewers, play count and tool bar counts are bound on every pass, so a recycled row
            // never shows the previous item's numbers.
            holder.toolView.setViewerInfo(momentInfo.getShareInfo(), momentInfo.getUserId(), momentInfo.getType());
            // viewer
            MomentUtils.bindViewers(momentInfo, holder.viewerLayout);
            // 播放数
            MomentUtils.bindPlayCount(momentInfo, holder.browserCountText, holder.browseLayout);
            holder.toolView.setShareInfo(momentInfo.getCommentCount(), momentInfo.getForward());
            holder.toolView.setRewardInfo(momentInfo.getReward());
            holder.toolView.setLikeInfo(momentInfo.getLikeInfo());
            holder.toolView.setCommentInfo(momentInfo.getComments());

            // In mode 4 a recommended moment swaps the comment preview for the record-list link.
            // Otherwise the comment area shows only when there are child moments, and the "more"
            // label only when the comment count is above 2; for example, a count of 3 shows it and
            // a count of 2 hides it.
            if (momentInfo.isRecommended() && viewMode == 4) {
                holder.moreRecordLayout.setVisibility(View.VISIBLE);
                holder.moreRecordLayout.setOnClickListener(v -> MomentListAdapter.this.openRecordList(v));
                holder.commentMoreRoot.setVisibility(View.GONE);
            } else {
                holder.moreRecordLayout.setVisibility(View.GONE);
                holder.commentMoreRoot.setVisibility(momentInfo.getChildMoments().isEmpty() ? View.GONE : View.VISIBLE);
                if (momentInfo.getComments() != null) {
                    holder.commentMoreLabel.setVisibility(momentInfo.getComments().getCount() > 2 ? View.VISIBLE : View.GONE);
                } else {
                    holder.commentMoreLabel.setVisibility(View.GONE);
                }
                holder.commentMoreLayout.setData(momentInfo);
            }
            holder.contentLayout.bindData(momentInfo, actionListener);

            // The button starts hidden and is shown only for another user's moment outside mode 5,
            // and only if that user's id is not in FriendManager's id set. When the id is in the
            // set, the text and activated state are still reset, but the button ends up hidden.
            holder.focusButton.setVisibility(View.GONE);
            if (momentInfo.getUserId() != MasterManager.getMasterId() && viewMode != 5) {
                holder.focusButton.setVisibility(View.VISIBLE);
                if (FriendManager.getIdSet().contains(momentInfo.getUserId())) {
                    holder.focusButton.setText(R.string.profile_cancel_focus);
                    holder.focusButton.setActivated(false);
                    holder.focusButton.setVisibility(View.GONE);
                } else {
                    holder.focusButton.setText(R.string.profile_focus);
                    holder.focusButton.setActivated(true);
                    holder.focusButton.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are rebound on every bind because each one captures this item and its
            // holder; a recycled row would otherwise act on the item it showed before.
            bindClickListeners(holder, momentInfo, position);
        } else {
            // A type -999 row carries no moment data: the room list comes from MomentManager's
            // shared recommendations, not from the item itself.
            if (UserSettings.isMessageRecommendMomentState()) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.recommendRoomView.setVisibility(View.VISIBLE);
                List<RecommendRoomInfo> recommendRoomsList = MomentManager.getRecommendMoments();
                holder.contentView.setVisibility(View.GONE);
                holder.likeAnimView.setVisibility(View.GONE);
                holder.recommendRoomLayout.setVisibility(View.VISIBLE);
                holder.recommendRoomLayout.setRooms(recommendRoomsList);
                // Closing hides the views and stores the setting as false, so any later bind of a
                // -999 item takes the collapsed branch below.
                holder.recommendRoomLayout.setOnCloseClickListener(() -> MomentListAdapter.hideRecommendRooms(holder));
            } else {
                // With the setting off, the whole row is hidden, along with its content,
                // recommendation and like-animation views.
                holder.itemView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.GONE);
                holder.recommendRoomView.setVisibility(View.GONE);
                holder.likeAnimView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 打开录音记录列表。
     */
    private void openRecordList(View v) {
        // The intent carries no extras, so the record list opens the same way whichever row was
        // clicked.
        Intent intent = new Intent(getContext(), MomentRecordListUI.class);
        getContext().startActivity(intent);
    }

    /**
     * Static because it only touches the holder's views and the shared user setting.
     */
    private static void hideRecommendRooms(MomentViewHolder holder) {
        holder.recommendRoomLayout.setVisibility(View.GONE);
        holder.recommendRoomView.setVisibility(View.GONE);
        UserSettings.setMessageRecommendMomentState(false);
    }

    private void bindClickListeners(MomentViewHolder holder, MomentInfo momentInfo, int position) {
        // The tag lets code that holds only the tip view find its moment; the retry handler below
        // uses the captured item instead.
        holder.failureTipLayout.setTag(momentInfo);

        // 打开动态详情视图
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(momentInfo));
            }
        });
        // 打开用户展示页
        holder.userInfoView.setOnClickListener(new MomentUserInfoView.ActionListener() {

            @Override
            public void onAvatarClick() {
                // The profile page is told where it was opened from: MomentNewFragment's simple
                // name when the context is a FrameworkUI, otherwise the simple name of the
                // context's own class. The values 23 and 12 are passed through as they are.
                Class<?> pageClass = getContext() instanceof FrameworkUI ? MomentNewFragment.class : getContext().getClass();
                FriendHomeUI.start(getContext(), momentInfo.getUserId(), 23, 12, pageClass.getSimpleName());
            }

            @Override
            public void onPowerClick() {
                // The adapter's context must be an Activity here; any other Context fails the
                // cast.
                MomentUtils.openMomentEdit((android.app.Activity) getContext(), momentInfo.getMomentId(), momentInfo.getPowerType());
            }

            @Override
            public void onMoreClick(View view) {
                // The "more" action and the share tool both call shareMoment, so they behave the
                // same.
                MomentUtils.shareMoment(getContext(), momentInfo);
            }
        });
        // 礼物、点赞、评论、转发点击事件
        holder.toolView.setOnToolClickListener(new MomentToolView.ToolClickListener() {
            @Override
            public void onCommentClick() {
                // States -2 and -3 show a toast and stop. Only state 0 goes on to the relation
                // check, and every other state does nothing.
                int state = momentInfo.getState();
                if (state == -2 || state == -3) {
                    AppUtils.showToast(R.string.moment_can_not_operation_tip);
                    return;
                }
                if (state == 0) {
                    // The comment screen opens only after the asynchronous relation query returns.
                    // isUserTypeOne decides between opening it and showing the blacklist toast;
                    // requestCode and result are not inspected, and a timeout gives no feedback.
                    FriendManager2.queryUserRelation(momentInfo.getUserId(), new Callback<Friend>() {
                        @Override
                        public void onTimeout(int requestCode) {
                        }

                        @Override
                        public void onCallback(int requestCode, int result, Friend data) {
                            handleRelation(requestCode, result, data);
                        }

                        private void handleRelation(int requestCode, int result, Friend friend) {
                            if (!FriendManager2.isUserTypeOne(friend)) {
                                // 非黑名单用户打开评论界面
                                MomentCommentUI.start(getContext(), momentInfo);
                            } else {
                                AppUtils.showToast(R.string.blanklist_tip_you_have_been_joined);
                            }
                        }
                    });
                }
            }

            @Override
            public void onRewardClick(TextView view) {
                // Reward and like both pass the row's likeAnimView so the result can animate
                // inside this row.
                MomentUtils.rewardMoment(getContext(), momentInfo, view, holder.likeAnimView);
            }

            @Override
            public void onViewerClick() {
                // The viewer list opens only for the viewer's own moment when the share info count
                // is above 0; otherwise the click does nothing.
                if (momentInfo.getUserId() == MasterManager.getMasterId() && momentInfo.getShareInfo().getCount() > 0) {
                    MomentViewerListUI.launch(getContext(), momentInfo);
                }
            }

            @Override
            public void onLikeClick(TextView view) {
                MomentUtils.likeMoment(getContext(), momentInfo, view, holder.likeAnimView);
            }

            @Override
            public void onShareClick() {
                MomentUtils.shareMoment(getContext(), momentInfo);
            }
        });

        // 重新上传动态
        holder.failureTipLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The tip hides at once on every click, but the moment is resent only in states -1
                // and -4, with 0 passed to sendMoment.
                holder.failureTipLayout.setVisibility(View.GONE);
                if (momentInfo.getState() == -1 || momentInfo.getState() == -4) {
                    MomentManager.sendMoment(momentInfo, 0);
                }
            }
        });

        // 进入用户所在房间
        holder.userInRoomLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The relation value bound earlier becomes the room id. The poster's id and name
                // ride along on the JoinRoom, and 37 is passed through as is; the context must be
                // an Activity for the cast.
                RoomInfo2 roomInfo = new RoomInfo2(momentInfo.getRelation());
                JoinRoom joinRoom = new JoinRoom(roomInfo, 37);
                joinRoom.setRelatedId(momentInfo.getUserId());
                joinRoom.setRelatedName(momentInfo.getUserName());
                RoomJoinManager.checkAndJoinRoom((Activity) getContext(), joinRoom);
            }
        });

        holder.focusButton.setClickable(true);
        holder.focusButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // flag is 1 when the poster's id is absent from FriendManager's id set and 0 when
                // it is present. Binding hides the button in the present case, so the 0 branch
                // runs only if the set changed after the row was bound.
                int flag = FriendManager.getIdSet().contains(momentInfo.getUserId()) ? 0 : 1;
                if (flag == 1) {
                    // With no special-friend entry, the follow request goes out directly. With an
                    // entry, a cancelable dialog asks first, and only its OK button follows.
                    if (FriendManager2.getSpecialFriend(momentInfo.getUserId()) == null) { // 单人添加关注
                        MomentApi.followWithUserId(momentInfo.getUserId(), "6");
                    } else {
                        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                        builder.setTitle(R.string.common_prompt)
                                .setMessage(R.string.my_focus_black_list_tips)
                                .setPositiveButton(R.string.common_ok, (dialog, which) -> removeFromBlackList(momentInfo, dialog, which))
                                .setNegativeButton(R.string.common_cancel, null);
                        builder.setCancelable(true);
                        builder.setCanceledOnTouchOutside(true);
                        builder.create().show();
                    }
                } else {
                    FriendManager.changeFollow(getContext(), momentInfo.getUserId(), flag, 6);
                }
            }

            // The blacklist entry is deleted before the follow request is sent; the dialog and
            // which arguments are not used.
            private void removeFromBlackList(MomentInfo info, DialogInterface dialog, int which) {
                Friends.deleteBlackList(info.getUserId());  // 解除单方拉黑
                MomentApi.followWithUserId(info.getUserId(), "6");
            }
        });
        // Deletion is handed to MomentUtils.confirmDeleteMoment with this adapter's context and
        // the bound item.
        holder.deleteImage.setOnClickListener(view -> MomentListAdapter.this.onDeleteMoment(momentInfo, view));
    }

    private void onDeleteMoment(MomentInfo momentInfo, View view) {
        MomentUtils.confirmDeleteMoment(getContext(), momentInfo);
    }

    /**
     * Read when each moment row binds; rows already bound keep the previous listener until they
     * are bound again.
     */
    public void setActionListener(MomentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only the values 4 and 5 matter to bindMomentItem; rows already on screen keep the old mode
     * until they are bound again.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Looks up every child view once per inflated row. The fields are private but are read
     * directly by the enclosing adapter, which Java allows for nested classes.
     */
    public static class MomentViewHolder {
        private View itemView;
        private MomentUserInfoView userInfoView;
        private MomentToolView toolView;
        private MomentContentLayout contentLayout;
        private LinearLayout failureTipLayout;
        private LinearLayout userInRoomLayout;
        private ImageView failureTipImage;
        private FadeInTextView failureTipText;
        private ImageView recommendIcon;
        private View commentMoreRoot;
        private View commentMoreLabel;
        private ImageView topIcon;
        private MomentCommentMoreLayout commentMoreLayout;
        private RelativeLayout moreRecordLayout;
        private MomentLikeAnimView likeAnimView;
        private TextView focusButton;
        private ImageView deleteImage;
        private LinearLayout contentView;
        private RecommendRoomLayout recommendRoomLayout;
        private LinearLayout recommendRoomView;
        private TextView browserCountText;
        private LinearLayout browseLayout;
        private MomentViewerLayout viewerLayout;
        private View divider;

        public View getDivider() {
            return divider;
        }

        public MomentViewHolder(View itemView) {
            this.itemView = itemView;
            userInfoView = itemView.findViewById(R.id.moment_user_info_view);
            toolView = itemView.findViewById(R.id.moment_tool_bar);
            contentLayout = itemView.findViewById(R.id.content_container);
            // Set once per inflated row, so it applies to every item this row ever shows.
            contentLayout.setShowMoreText(true);
            failureTipLayout = itemView.findViewById(R.id.layout_failure_tip);
            failureTipImage = itemView.findViewById(R.id.layout_failure_tip_img);
            failureTipText = itemView.findViewById(R.id.layout_failure_tip_text);
            userInRoomLayout = itemView.findViewById(R.id.layout_user_in_room);
            recommendIcon = itemView.findViewById(R.id.recommend);
            topIcon = itemView.findViewById(R.id.is_top);
            commentMoreLayout = itemView.findViewById(R.id.comment_more);
            commentMoreRoot = itemView.findViewById(R.id.comment_more_root);
            commentMoreLabel = itemView.findViewById(R.id.comment_more_label);
            moreRecordLayout = itemView.findViewById(R.id.moment_more_record_layout);
            likeAnimView = itemView.findViewById(R.id.moment_like_anim);
            focusButton = itemView.findViewById(R.id.button_focus);
            deleteImage = itemView.findViewById(R.id.image_delete);
            contentView = itemView.findViewById(R.id.content_view);
            recommendRoomLayout = itemView.findViewById(R.id.recommend_room_layout);
            recommendRoomView = itemView.findViewById(R.id.recommend_room_view);
            browserCountText = itemView.findViewById(R.id.tv_dynamic_browser_count);
            browseLayout = itemView.findViewById(R.id.ll_browse);
            viewerLayout = itemView.findViewById(R.id.moment_viewer_layout);
            // The divider id comes from a different R class than the other views, but it is looked
            // up in the same inflated row.
            divider = itemView.findViewById(com.torvedor.pushlib.R.id.divider);
        }
    }

    /**
     * The host's implementation reaches MomentContentLayout through bindData, which receives it
     * for each moment row.
     */
    public interface MomentActionListener {

        void onMomentEdit(MomentInfo momentInfo);

        void onMomentRemove(MomentInfo momentInfo);
    }

}
