/*
 * Binds a list of MomentInfo items into RecyclerView rows, each built from one
 * layout_custom_moment view held in a MomentViewHolder. onCreateViewHolder inflates through
 * inflateViewHolder, and onBindViewHolder hands the holder to bindMomentView, which picks one of
 * three row shapes: a hot item, an ordinary moment, or the recommended-room slot. For an ordinary
 * moment it fills the user header, status tip, counters and comment preview, then calls
 * bindClickListeners, which ties every tap to the moment for that position. The adapter keeps a
 * reference to the caller's list rather than a copy, so callers who change that list must notify
 * the adapter themselves.
 */
package moment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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

import friend.FriendHomeUI;
import friend.manager.FriendManager;
import friend.manager.FriendManager2;

import java.util.List;

import message.data.RecommendRoomInfo;
import message.widget.RecommendRoomLayout;

import moment.MomentRecordListUI;
import moment.MomentViewerListUI;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;
import moment.model.StatusInfo;
import moment.ui.MomentCommentUI;
import moment.ui.MomentDetailsNewUI;
import moment.widget.FadeInTextView;
import moment.widget.MomentCommentMoreLayout;
import moment.widget.MomentContentLayout;
import moment.widget.MomentLikeAnimView;
import moment.widget.MomentToolView;
import moment.widget.MomentUserInfoView;
import moment.widget.MomentViewerLayout;

public class MomentRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, read strings and launch screens. The in-room click casts it to
     * Activity, so joining a room only works when the adapter is built with an Activity context.
     */
    private Context        context;
    /**
     * Shared by reference with the caller and with getMoments. getItemCount reads its size, and
     * bindMomentView indexes it directly by position.
     */
    private List<MomentInfo> moments;
    /**
     * Chooses row variants. With value 4, a recommended moment shows the record-list entry instead
     * of the comment preview. With value 5, the follow button stays hidden.
     */
    private              int listMode = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateViewHolder, which only builds
        // MomentViewHolder.
        bindMomentView((MomentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, because every row shape lives in the same inflated layout and is
        // switched by visibility at bind time.
        return inflateViewHolder(parent, viewType);
    }

    public MomentRecyclerAdapter(Context context, List<MomentInfo> list) {
        this.context = context;
        this.moments = list;
    }

    public MomentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing the parent
        // still lets the layout's own layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_moment, parent, false);
        return new MomentViewHolder(view);
    }

    public void bindMomentView(MomentViewHolder holder, int position) {
        MomentInfo moment = moments.get(position);
        // A null entry returns before any view is touched, so no section of the holder is reset
        // for that position.
        if(moment == null){
            return;
        }
        // Hot items show only the no-data label and return early. The row click listener is
        // cleared here, so a recycled holder does not act on its earlier row.
        if(moment.isHot()) {
            holder.rootView.setOnClickListener(null);
            holder.commentNoDataLayout.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.likeAnimView.setVisibility(View.GONE);
            holder.recommendRoomView.setVisibility(View.GONE);
            return;
        }

        // Every branch sets the visibility of the sections it does not use. A recycled holder may
        // have last shown a hot item or the room slot, and its sections would otherwise stay
        // visible.
        if(moment.getType() != -999) {
            holder.commentNoDataLayout.setVisibility(View.GONE);
            holder.recommendRoomLayout.setVisibility(View.GONE);
            if (position == 0)
                holder.contentUpEmpty.setVisibility(View.VISIBLE);
            holder.recommendRoomView.setVisibility(View.GONE);
            holder.rootView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.VISIBLE);
            StatusInfo statusInfo = moment.getStatusInfo();
            holder.userInfoView.loadAvatar(moment.getUserId());
            // When statusInfo is null, the avatar mark, gender/age and area are not set in this
            // bind.
            if (statusInfo != null) {
                // Any nonzero rank shows the avatar mark. For example, rank 0 hides it and rank 3
                // shows it.
                holder.userInfoView.setAvatarMarkVisible(statusInfo.getRank() != 0);
                int gender = statusInfo.getKind();
                holder.userInfoView.setGenderAndAge(gender, statusInfo.getCount());
                String label = statusInfo.getLabel();
                holder.userInfoView.setArea(label);
            }
            holder.userInfoView.setUserName(MomentUtils.getDisplayName(moment));
            holder.userInfoView.loadUserHonor(moment.getUserId());
            String commitTime = MomentUtils.formatTimeDetail(context, moment.getCommitTime(), true, false);
            holder.userInfoView.setCommitTime(commitTime);
            holder.userInfoView.updatePowerIcon(moment.getPowerType());
            holder.userInfoView.setPowerType(moment.getPowerType());
            holder.recommendIcon.setVisibility(moment.isRecommended() ? View.VISIBLE : View.GONE);
            holder.topIcon.setVisibility(moment.isLiked() ? View.VISIBLE : View.GONE);
            // Only the viewer's own moments can show the status tip, and the delete image is
            // hidden in both branches. States -1 and -4 show the tip with its image, each with its
            // own message. State -2 shows a fading message without the image. Any other state
            // hides the tip.
            if (moment.getUserId() == MasterManager.getMasterId()) {
                holder.deleteImage.setVisibility(View.GONE);
                if (moment.getState() == -1) {
                    holder.failureTipLayout.setVisibility(View.VISIBLE);
                    holder.failureTipImage.setVisibility(View.VISIBLE);
                    // The branches that do not start a fade call stopFade, so a fade started for
                    // state -2 on this recycled holder does not carry over to the new row.
                    holder.failureTipText.stopFade();
                    holder.failureTipText.setText(getString(R.string.moment_failure_tip));
                } else if (moment.getState() == -4) {
                    holder.failureTipLayout.setVisibility(View.VISIBLE);
                    holder.failureTipImage.setVisibility(View.VISIBLE);
                    holder.failureTipText.stopFade();
                    holder.failureTipText.setText(getString(R.string.moment_failure_tip_repeat));
                } else if (moment.getState() == -2) {
                    holder.failureTipLayout.setVisibility(View.VISIBLE);
                    holder.failureTipImage.setVisibility(View.GONE);
                    // setFadeText returns the view, which allows startFade to be chained. The 5 is
                    // passed through to the widget as given.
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
            // A relation above 0 shows the in-room entry. bindClickListeners later uses that same
            // relation value to build the RoomInfo2 it joins.
            holder.userInRoomLayout.setVisibility(moment.getRelation() > 0 ? View.VISIBLE : View.GONE);
            holder.toolView.setViewerInfo(moment.getShareInfo(), moment.getUserId(), moment.getType());
            MomentUtils.bindPlayCount(moment, holder.browserCountText, holder.browseLayout);
            MomentUtils.bindViewers(moment, holder.viewerLayout);
            holder.toolView.setShareInfo(moment.getCommentCount(), moment.getForward());
            holder.toolView.setRewardInfo(moment.getReward());
            holder.toolView.setLikeInfo(moment.getLikeInfo());
            holder.toolView.setCommentInfo(moment.getComments());
            // In list mode 4, a recommended moment swaps the comment preview for a link to the
            // record list. Otherwise the preview root shows only when the moment has child
            // moments.
            if (moment.isRecommended() && listMode == 4) {
                holder.moreRecordLayout.setVisibility(View.VISIBLE);
                holder.commentMoreRoot.setVisibility(View.GONE);
                holder.moreRecordLayout.setOnClickListener((this::openRecordList));
            } else {
                holder.moreRecordLayout.setVisibility(View.GONE);
                holder.commentMoreRoot.setVisibility(moment.getChildMoments().isEmpty() ? View.GONE : View.VISIBLE);
                if (moment.getComments() != null) {
                    // The "more" label appears only when the comment count exceeds 2. For example,
                    // a count of 3 shows it and a count of 2 hides it.
                    holder.commentMoreLabel.setVisibility(moment.getComments().getCount() > 2 ? View.VISIBLE : View.GONE);
                } else {
                    holder.commentMoreLabel.setVisibility(View.GONE);
                }
                holder.commentMoreLayout.setData(moment);
            }
            // The content layout reports two actions. onMomentEdit plays the moment through
            // MomentPlayRecordHelper, and onMomentRemove opens MomentDetailsNewUI for it.
            holder.contentLayout.bindData(moment, new MomentListAdapter.MomentActionListener() {
                @Override
                public void onMomentEdit(MomentInfo moment) {
                    MomentPlayRecordHelper.getInstance().play(moment);
                }

                @Override
                public void onMomentRemove(MomentInfo moment) {
                    MomentDetailsNewUI.launch(context, new MomentDetailsNewUI.Params(moment));
                }
            });
            // The button starts hidden each bind. It is shown only for another user's moment
            // outside list mode 5 whose id is not in FriendManager's id set. For an id already in
            // the set, the text and activated state are set and the button is hidden again.
            holder.focusButton.setVisibility(View.GONE);
            if (moment.getUserId() != MasterManager.getMasterId() && listMode != 5) {
                holder.focusButton.setVisibility(View.VISIBLE);
                if (FriendManager.getIdSet().contains(moment.getUserId())) {
                    holder.focusButton.setText(R.string.profile_cancel_focus);
                    holder.focusButton.setActivated(false);
                    holder.focusButton.setVisibility(View.GONE);
                } else {
                    holder.focusButton.setText(R.string.profile_focus);
                    holder.focusButton.setActivated(true);
                    holder.focusButton.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are rebound on every bind so that each closure captures this position's
            // moment, not the moment of a row the holder served before.
            this.bindClickListeners(holder, moment, position);
        }else {
            // type -999 is the slot for recommended rooms
            if(UserSettings.isMessageRecommendMomentState()) {
                holder.rootView.setVisibility(View.VISIBLE);
                holder.recommendRoomView.setVisibility(View.VISIBLE);
                // The room list is fetched from MomentManager on every bind, not cached in the
                // adapter.
                List<RecommendRoomInfo> list = MomentManager.getRecommendMoments();
                holder.contentView.setVisibility(View.GONE);
                holder.likeAnimView.setVisibility(View.GONE);
                holder.recommendRoomLayout.setVisibility(View.VISIBLE);
                holder.recommendRoomLayout.setRooms(list);
                holder.recommendRoomLayout.setOnCloseClickListener(()->hideRecommendRooms(holder));
            }else {
                holder.rootView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.GONE);
                holder.recommendRoomView.setVisibility(View.GONE);
                holder.likeAnimView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The View parameter is unused. It is there only so this method fits the click-listener
     * signature for the method reference.
     */
    private void openRecordList(View v){
        context.startActivity(new Intent(context, MomentRecordListUI.class));
    }

    /**
     * Hides only this holder's room views right away and persists the setting as false. Any other
     * room-slot row picks up the change the next time it is bound.
     */
    private static void hideRecommendRooms(MomentViewHolder holder){
        holder.recommendRoomLayout.setVisibility(View.GONE);
        holder.recommendRoomView.setVisibility(View.GONE);
        UserSettings.setMessageRecommendMomentState(false);
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    private void bindClickListeners(MomentViewHolder holder, MomentInfo moment, int position) {
        // Stores the moment on the tip view. The tip's own click listener reads the captured
        // moment instead.
        holder.failureTipLayout.setTag(moment);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentDetailsNewUI.launch(context, new MomentDetailsNewUI.Params(moment));
            }

        });

        holder.userInfoView.setOnClickListener(new MomentUserInfoView.ActionListener() {
            @Override
            public void onAvatarClick() {
                // Opens the author's home screen, passing the fixed values 23 and 12 and the
                // launching context's simple class name.
                FriendHomeUI.start(context, moment.getUserId(), 23, 12, context.getClass().getSimpleName());
            }

            @Override
            public void onMoreClick(View v) {
                // The header's more action shares the moment the same way the tool bar's share
                // button does.
                MomentUtils.shareMoment(context, moment);
            }

            @Override
            public void onPowerClick() {
                MomentUtils.requestPowerUsers(context, moment.getMomentId(), moment.getPowerType());
            }
        });

        holder.toolView.setOnToolClickListener(new MomentToolView.ToolClickListener() {
            @Override
            public void onRewardClick(TextView view) {
                MomentUtils.rewardMoment(context, moment, view, holder.likeAnimView);
            }

            @Override
            public void onLikeClick(TextView view) {
                MomentUtils.likeMoment(context, moment, view, holder.likeAnimView);
            }

            @Override
            public void onCommentClick() {
                // States -3 and -2 show a toast and stop. Only state 0 goes on to the relation
                // query, and any other state does nothing.
                if (moment.getState() == -3 || moment.getState() == -2) {
                    AppUtils.showToast(R.string.moment_can_not_operation_tip);
                    return;
                }
                if (moment.getState() == 0) {
                    // The relation is fetched asynchronously. The comment screen opens only when
                    // FriendManager2.isUserTypeOne is false for the returned friend; otherwise a
                    // toast is shown. On timeout, nothing happens.
                    FriendManager2.queryUserRelation(moment.getUserId(), new Callback() {
                        @Override
                        public void onCallback(int requestId, int type, Object o) {
                            // The callback's data object is cast to Friend before the check.
                            onRelationResult(requestId, type, (Friend) o);
                        }

                        @Override
                        public void onTimeout(int i) {

                        }

                        public void onRelationResult(int requestId, int type, Friend friend) {
                            if (!FriendManager2.isUserTypeOne(friend)) {
                                MomentCommentUI.start(context, moment);

                            } else {
                                AppUtils.showToast(R.string.blanklist_tip_you_have_been_joined);
                            }
                        }
                    });
                }
            }

            @Override
            public void onViewerClick() {
                // The viewer list opens only for the viewer's own moment with a share count above
                // 0. getShareInfo is dereferenced here without a null check.
                if (moment.getUserId() == MasterManager.getMasterId()) {
                    if (moment.getShareInfo().getCount() > 0) {
                        MomentViewerListUI.launch(context, moment);
                    }
                }
            }

            @Override
            public void onShareClick() {
                MomentUtils.shareMoment(context, moment);
            }
        });

        holder.failureTipLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The tip hides on any tap. A resend with argument 0 happens only for states -1
                // and -4, so for state -2 a tap only hides the tip.
                holder.failureTipLayout.setVisibility(View.GONE);
                if (moment.getState() == -1 || moment.getState() == -4) {
                    MomentManager.sendMoment(moment, 0);
                }
            }
        });

        holder.userInRoomLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The relation value is used as the room id, and 37 is passed to JoinRoom as
                // given. The author's id and name are attached to the join request.
                RoomInfo2 roomInfo2 = new RoomInfo2(moment.getRelation());
                JoinRoom joinRoom = new JoinRoom(roomInfo2, 37);
                joinRoom.setRelatedId(moment.getUserId());
                joinRoom.setRelatedName(moment.getUserName());
                RoomJoinManager.checkAndJoinRoom((Activity) context, joinRoom);
            }
        });

        holder.focusButton.setClickable(true);
        holder.focusButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int type;
                // type becomes 1 when the author's id is not in FriendManager's id set, and 0 when
                // it is.
                if (!FriendManager.getIdSet().contains(moment.getUserId())) {
                    type = 1;
                } else {
                    type = 0;
                }

                if (type == 1) {
                    // With no special-friend record for the author, the follow request is sent at
                    // once with "6". Otherwise a dialog asks first, and OK calls
                    // Friends.deleteBlackList before sending the same follow request.
                    if (FriendManager2.getSpecialFriend(moment.getUserId()) == null) {
                        MomentApi.followWithUserId(moment.getUserId(), "6");
                    } else {
                        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
                        builder.setTitle(R.string.common_prompt)
                                .setMessage(R.string.my_focus_black_list_tips)
                                .setPositiveButton(R.string.common_ok, (dialog, which) -> onConfirmUnfollow(moment, dialog, which))
                                .setNegativeButton(R.string.common_cancel, null);
                        builder.setCancelable(true);
                        builder.setCanceledOnTouchOutside(true);
                        builder.create().show();
                    }
                } else {
                    // This branch runs when type is 0, and passes that type with source 6 to
                    // FriendManager.changeFollow.
                    FriendManager.changeFollow(context, moment.getUserId(), type, 6);
                }
            }

            private void onConfirmUnfollow(MomentInfo moment, DialogInterface dialog, int which) {
                Friends.deleteBlackList(moment.getUserId());
                MomentApi.followWithUserId(moment.getUserId(), "6");
            }
        });
        holder.deleteImage.setOnClickListener(v -> deleteMoment(moment, v));
    }

    private void deleteMoment(MomentInfo moment, View v){
        // The confirmation dialog and the delete itself are left to
        // MomentUtils.confirmDeleteMoment.
        MomentUtils.confirmDeleteMoment(context, moment);
    }

    public String getString(int resId) {
        // Returns null when no context was given, instead of throwing.
        if (context == null)
            return null;

        return context.getString(resId);
    }

    public List<MomentInfo> getMoments() {
        // Returns the same list instance the adapter reads, not a copy.
        return moments;
    }

    /**
     * An inner class, so each holder refers to its adapter. It looks up every subview once per
     * inflated row, so binds never repeat findViewById.
     */
    public class MomentViewHolder extends RecyclerView.ViewHolder{

        private View rootView;
        private MomentUserInfoView userInfoView;
        private MomentToolView toolView;
        private MomentContentLayout contentLayout;
        private LinearLayout failureTipLayout;
        private ImageView failureTipImage;
        private FadeInTextView failureTipText;
        private LinearLayout userInRoomLayout;
        private ImageView recommendIcon;
        private ImageView topIcon;
        private final LinearLayout browseLayout;
        private TextView browserCountText;
        private MomentViewerLayout viewerLayout;
        private MomentCommentMoreLayout commentMoreLayout;
        private View commentMoreRoot;
        private View commentMoreLabel;
        private View contentUpEmpty;
        private RelativeLayout moreRecordLayout;
        private MomentLikeAnimView likeAnimView;
        private TextView focusButton;
        private ImageView deleteImage;
        private LinearLayout contentView;
        private RecommendRoomLayout recommendRoomLayout;
        private LinearLayout recommendRoomView;
        private LinearLayout commentNoDataLayout;

        public MomentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            userInfoView = (MomentUserInfoView) itemView.findViewById(R.id.moment_user_info_view);
            toolView = (MomentToolView) itemView.findViewById(R.id.moment_tool_bar);
            contentLayout = (MomentContentLayout) itemView.findViewById(R.id.content_container);
            // Set once at creation, since this option does not vary between binds.
            contentLayout.setShowMoreText(true);
            failureTipLayout = itemView.findViewById(R.id.layout_failure_tip);
            failureTipImage = itemView.findViewById(R.id.layout_failure_tip_img);
            failureTipText = itemView.findViewById(R.id.layout_failure_tip_text);
            userInRoomLayout = itemView.findViewById(R.id.layout_user_in_room);
            recommendIcon = (ImageView)itemView.findViewById(R.id.recommend);
            topIcon = (ImageView)itemView.findViewById(R.id.is_top);
            commentMoreLayout = (MomentCommentMoreLayout) itemView.findViewById(R.id.comment_more);
            commentMoreRoot = itemView.findViewById(R.id.comment_more_root);
            commentMoreLabel = itemView.findViewById(R.id.comment_more_label);
            moreRecordLayout = (RelativeLayout)itemView.findViewById(R.id.moment_more_record_layout);
            likeAnimView = (MomentLikeAnimView)itemView.findViewById(R.id.moment_like_anim);
            focusButton = (TextView)itemView.findViewById(R.id.button_focus);
            deleteImage = (ImageView)itemView.findViewById(R.id.image_delete);
            contentView = (LinearLayout)itemView.findViewById(R.id.content_view);
            recommendRoomLayout = itemView.findViewById(R.id.recommend_room_layout);
            recommendRoomView = (LinearLayout)itemView.findViewById(R.id.recommend_room_view);
            contentUpEmpty = itemView.findViewById(R.id.content_up_empty);
            commentNoDataLayout = (LinearLayout)itemView.findViewById(R.id.comment_no_data_label);
            browserCountText = (TextView) itemView.findViewById(R.id.tv_dynamic_browser_count);
            viewerLayout = itemView.findViewById(R.id.moment_viewer_layout);
            browseLayout = (LinearLayout) itemView.findViewById(R.id.ll_browse);
        }
    }

}
