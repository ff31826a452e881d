/*
 * Shows one moment's details as a list header above the base class's list. createHeaderView
 * inflates the header and builds a DetailsViewHolder, whose view references the other methods use.
 * It also wires the click listeners once. refreshHeader fills in author info, the formatted commit
 * time, the status rows and the follow button. bindMoment binds the content and starts GIF
 * playback. The right header icon opens a bottom dialog whose item ids are dispatched to privacy,
 * delete or report actions. Every method reads the shared moment field, and refreshHeader and
 * bindMoment do nothing until createHeaderView has set holder.
 */
package moment.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.prefs.UserSettings;
import common.ui.HeaderMode;

import couple.widget.BottomDialogItem;
import couple.widget.BottomNormalDialog;

import friend.FriendHomeUI;
import friend.manager.FriendManager;
import friend.manager.FriendManager2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import moment.MomentViewerListUI;
import moment.adapter.MomentListAdapter;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.feed.image.GifPlayer;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;
import moment.model.StatusInfo;
import moment.video.YwVideoPlayer;
import moment.widget.MomentContentLayout;
import moment.widget.MomentLikeAnimView;
import moment.widget.MomentNineGridWraperGif;
import moment.widget.MomentToolView;
import moment.widget.MomentUserInfoView;
import moment.widget.MomentViewerLayout;

/**
 * 晒图详情
 */

public class MomentDetailsFragment extends MomentDetailsBaseFragment {

    /**
     * Null until createHeaderView runs. refreshHeader and bindMoment check it, but onMomentChanged
     * and refreshCounts do not, so those must run only after the header exists.
     */
    private DetailsViewHolder holder;

    /**
     * Set by bindMoment and null when the content has no video view, so the lifecycle callbacks
     * check it first.
     */
    private YwVideoPlayer videoPlayer;

    /**
     * Passed to the content layout in bindMoment. An edit callback starts a play record for the
     * moment, and a remove callback does nothing.
     */
    private MomentListAdapter.MomentActionListener adapterListener = new MomentListAdapter.MomentActionListener() {
        @Override
        public void onMomentEdit(MomentInfo momentInfo) {
            MomentPlayRecordHelper.getInstance().play(momentInfo);
        }

        @Override
        public void onMomentRemove(MomentInfo momentInfo) {

        }
    };

    @Override
    protected View createHeaderView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_moment, null);
        holder = new DetailsViewHolder(view);
        // Needs holder set on the previous line, because every listener it installs goes through
        // holder.
        refreshComments();
        return view;
    }

    @Override
    protected void refreshHeader() {
        if (null == holder) {
            return;
        }
        holder.recommendRoomView.setVisibility(View.GONE);
        holder.userInfoView.loadAvatar(moment.getUserId());

        StatusInfo statusInfo = moment.getStatusInfo();
        holder.userInfoView.setAvatarMarkVisible(statusInfo.getRank() != 0);
        holder.userInfoView.setUserName(MomentUtils.getDisplayName(moment));

        int gender = statusInfo.getKind();

        holder.userInfoView.setGenderAndAge(gender, statusInfo.getCount());
        holder.userInfoView.loadUserHonor(moment.getUserId());
        // Drops the last three decimal digits, which is integer division by 1000, and the result
        // is formatted as milliseconds. For example, 123456789 becomes "123456" and then 123456
        // ms. The value needs at least four digits, or substring or Long.valueOf throws.
        String commitTime = String.valueOf(moment.getCommitTime());
        commitTime = commitTime.substring(0, commitTime.length() - 3);
        long commitTimeStamp = Long.valueOf(commitTime);
        // Both times are formatted in the fixed GMT+08:00 zone, so the year check below follows
        // that zone rather than the device zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String commitTimes = sdf.format(commitTimeStamp);
        String currentTimes = sdf.format(System.currentTimeMillis());
        String commitYears = commitTimes.substring(0, 4);
        String currentYears = currentTimes.substring(0, 4);
        AppLogger.d("fdafdvvb", commitYears + "," + currentYears);
        // A moment from the current year shows "MM-dd HH:mm". An older one keeps the year,
        // "yyyy-MM-dd HH:mm".
        String format = TextUtils.equals(commitYears, currentYears) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        SimpleDateFormat commitTimeSdf = new SimpleDateFormat(format, Locale.getDefault());
        commitTimeSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        holder.userInfoView.setCommitTime(commitTimeSdf.format(commitTimeStamp));
        String location = statusInfo.getLabel();
        holder.userInfoView.setArea(location);
        holder.userInfoView.setMoreBtnVisible(false);
        holder.userInfoView.updatePowerIcon(moment.getPowerType());

        // The failure row appears only on the viewer's own moment when its state is -1. Tapping it
        // resends the moment.
        holder.failureTipLayout.setVisibility(moment.getUserId() == MasterManager.getMasterId() && moment.getState() == -1
                ? View.VISIBLE : View.GONE);
        // A positive relation value is also used as the room id when roomLayout is clicked.
        holder.roomLayout.setVisibility(moment.getRelation() > 0 ? View.VISIBLE : View.GONE);
        holder.recommendIcon.setVisibility(moment.isRecommended() ? View.VISIBLE : View.GONE);
        // Both calls dereference holder, which is safe here because of the guard at the top.
        refreshCounts();
        onMomentChanged();

        // The cast requires focusButton's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.focusButton.getLayoutParams();
        rlp.rightMargin = ViewHelper.dp2px(getContext(), 20);
        holder.focusButton.setClickable(true);
        // The listener is replaced on every refresh, so only one is active at a time.
        holder.focusButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // followFlag is 1 when the author is not in the followed id set, meaning a tap
                // should follow.
                int followFlag = FriendManager.getIdSet().contains(moment.getUserId()) ? 0 : 1;
                if (followFlag == 1) {
                    // A non-null special-friend entry triggers the black-list prompt. Confirming
                    // it deletes the black-list entry and then follows.
                    if (FriendManager2.getSpecialFriend(moment.getUserId()) == null) {
                        MomentApi.followWithUserId(moment.getUserId(), "5");
                    } else {
                        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                        builder.setTitle(R.string.common_prompt)
                                .setMessage(R.string.my_focus_black_list_tips)
                                .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                                    Friends.deleteBlackList(moment.getUserId());
                                    MomentApi.followWithUserId(moment.getUserId(), "5");
                                })
                                .setNegativeButton(R.string.common_cancel, null);
                        builder.setCancelable(true);
                        builder.setCanceledOnTouchOutside(true);
                        builder.create().show();
                    }
                } else {
                    // Reached only when the author is already followed, and passes followFlag 0 to
                    // changeFollow.
                    FriendManager.changeFollow(getContext(), moment.getUserId(), followFlag, 5);
                }
            }
        });
    }

    @Override
    protected void bindMoment() {
        if (null == holder) {
            return;
        }
        holder.contentLayout.bindData(moment, adapterListener);

        // GIF playback starts only when the bound content has an image grid that holds a GIF.
        MomentNineGridWraperGif gridViewGif = holder.contentLayout.findViewById(R.id.images_container);
        if ((gridViewGif != null) && gridViewGif.hasGif()) {
            GifPlayer.getInstance().play(gridViewGif);
        }
        videoPlayer = holder.contentLayout.findViewById(R.id.video_view);
    }

    @Override
    protected void onMomentChanged() {
        holder.focusButton.setVisibility(View.GONE);
        if (moment.getUserId() != MasterManager.getMasterId()) {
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
    }

    /**
     * Sets listeners only once, from createHeaderView. Each one reads the moment field at click
     * time, so later changes to moment are picked up without rebinding.
     */
    private void refreshComments() {
        holder.userInfoView.setOnClickListener(new MomentUserInfoView.ActionListener() {
            @Override
            public void onAvatarClick() {
                // getActivity() must be non-null when the avatar is tapped.
                FriendHomeUI.start(getContext(), moment.getUserId(), 23,
                        12, getActivity().getClass().getSimpleName());
            }

            @Override
            public void onMoreClick(View view) {
                MomentUtils.shareMoment(getContext(), moment);
            }

            @Override
            public void onPowerClick() {
                MomentUtils.requestPowerUsers(getContext(), moment.getMomentId(), moment.getPowerType());
            }
        });

        holder.toolView.setOnToolClickListener(new MomentToolView.ToolClickListener() {
            @Override
            public void onRewardClick(TextView tv) {
                MomentUtils.rewardMoment(getContext(), moment, tv, holder.likeAnimView);
                // The like and reward handlers first run the action on the tapped view, then
                // update the moment's state.
                MomentUtils.updateRewardState(moment);
            }

            @Override
            public void onLikeClick(TextView tv) {
                MomentUtils.likeMoment(getContext(), moment, tv, holder.likeAnimView);
                MomentUtils.updateLikeState(moment);
            }

            @Override
            public void onCommentClick() {
                // Uses the base class's replyListener with an empty string.
                replyListener.onReply("");
            }

            @Override
            public void onViewerClick() {
                // The viewer list opens only for the viewer's own moment with a share count above
                // zero.
                if (moment.getUserId() == MasterManager.getMasterId() && moment.getShareInfo().getCount() > 0) {
                    MomentViewerListUI.launch(getContext(), moment);
                }
            }

            @Override
            public void onShareClick() {
                MomentUtils.shareMoment(getContext(), moment);
            }
        });

        holder.failureTipLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The row is hidden before the resend, so the same failure cannot be tapped twice.
                holder.failureTipLayout.setVisibility(View.GONE);

                // 重新发送失败的动态
                MomentManager.sendMoment(moment, 0);
            }
        });

        holder.roomLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                RoomInfo2 info = new RoomInfo2(moment.getRelation());
                JoinRoom joinRoom = new JoinRoom(info, 38);
                joinRoom.setRelatedId(moment.getUserId());// 关联的用户id
                joinRoom.setRelatedName(moment.getUserName());// 关联的用户名
                // The cast requires the fragment's context to be an Activity.
                RoomJoinManager.checkAndJoinRoom((Activity) getContext(), joinRoom);
            }
        });
    }

    /**
     * Looks up every header view once, so later refreshes avoid repeated findViewById calls. The
     * outer class reads the private fields directly.
     */
    public static class DetailsViewHolder {
        private View rootView;
        private MomentUserInfoView userInfoView;
        private MomentToolView toolView;
        private TextView constellationView;
        private MomentContentLayout contentLayout;
        private LinearLayout failureTipLayout;
        private LinearLayout roomLayout;
        private ImageView recommendIcon;
        private View divider;
        private MomentLikeAnimView likeAnimView;
        private TextView focusButton;
        private ImageView deleteIcon;
        private View recommendRoomView;
        private TextView browserCountView;
        private MomentViewerLayout viewerLayout;
        private LinearLayout browseLayout;

        public DetailsViewHolder(View view) {
            this.rootView = view;
            userInfoView = (MomentUserInfoView) rootView.findViewById(R.id.moment_user_info_view);
            toolView = (MomentToolView) rootView.findViewById(R.id.moment_tool_bar);
            constellationView = (TextView) rootView.findViewById(R.id.constellation);
            contentLayout = (MomentContentLayout) rootView.findViewById(R.id.content_container);
            // Applied once here, so every later bindData call in this header uses it.
            contentLayout.setShowMoreText(false);
            failureTipLayout = (LinearLayout) rootView.findViewById(R.id.layout_failure_tip);
            roomLayout = (LinearLayout) rootView.findViewById(R.id.layout_user_in_room);
            recommendIcon = (ImageView) rootView.findViewById(R.id.recommend);
            // This id comes from a different library's R class than the others.
            divider = rootView.findViewById(com.torvedor.pushlib.R.id.divider);
            likeAnimView = (MomentLikeAnimView) rootView.findViewById(R.id.moment_like_anim);
            focusButton = (TextView) rootView.findViewById(R.id.button_focus);
            deleteIcon = rootView.findViewById(R.id.image_delete);
            recommendRoomView = rootView.findViewById(R.id.recommend_room_view);
            browserCountView = rootView.findViewById(R.id.tv_dynamic_browser_count);
            viewerLayout = rootView.findViewById(R.id.moment_viewer_layout);
            browseLayout = rootView.findViewById(R.id.ll_browse);
        }
    }


    /**
     * Static, so the 500 ms click window in scrollToSelection is shared by all instances.
     */
    private static long lastClickTime;


    @Override
    protected void initContentView(View view) {
        // The right header slot is an icon, which onHeaderRightButtonClick uses to open the more
        // dialog.
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(R.string.moment_details_title_other);
        getHeader().getRightIcon().setImageResource(R.drawable.dynamic_details);
        // 调整内容View的位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the list below the header view so the header does not cover it.
        params.addRule(RelativeLayout.BELOW, R.id.v5_common_header);
        ptrListView.setLayoutParams(params);
    }

    // 显示更多操作弹框
    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        // For power type 2, the dialog opens only after a privacy status request. A successful
        // result whose data is non-null and not -1 gives isPrivate true. A null result, -1 or a
        // failure gives false. Every other power type opens the dialog at once with true.
        if (moment.getPowerType() == 2) {
            MomentApi.getPrivacyStatus(moment, new CompletionCallback<Integer>() {
                @Override
                public void onCompleted(ApiResult2<Integer> apiResult2) {
                    if (apiResult2.isSuccess()) {
                        if (apiResult2.getData() != null && apiResult2.getData() != -1) {
                            showMoreDialog(true);
                        } else {
                            showMoreDialog(false);
                        }
                    } else {
                        showMoreDialog(false);
                    }

                }
            });
        } else {
            showMoreDialog(true);
        }
    }

    //晒图详情更多弹框
    private void showMoreDialog(boolean isPrivate) {
        // The item ids here are what onMoreItemClick switches on. The viewer's own moment gets a
        // privacy item first, then id 3 (remove). Anyone else's moment gets only id 4 (report).
        // For example, an own moment with power type 2 and isPrivate false gives [id 2 with a
        // level-2 font colour and a false flag, id 3].
        BottomNormalDialog dialog = new BottomNormalDialog();
        List<BottomDialogItem> mShowList = new ArrayList<>();
        if (moment.getUserId() == MasterManager.getMasterId()) {
            BottomDialogItem item = moment.getPowerType() == 2 ? (isPrivate ? new BottomDialogItem(2, R.string.dynamic_cancel_private) : new BottomDialogItem(2, R.string.dynamic_cancel_private, cn.velmeria.lmkit.R.color.v5_font_level_2_color, false)) : new BottomDialogItem(1, R.string.dynamic_set_private);
            mShowList.add(item);
        }
        BottomDialogItem item = moment.getUserId() == MasterManager.getMasterId() ? new BottomDialogItem(3, R.string.dynamic_remove) : new BottomDialogItem(4, R.string.dynamic_report);
        mShowList.add(item);
        dialog.setItemsWithCancel(mShowList);
        // The click position is looked up in this same list, so the order in which items are added
        // decides which action a position triggers.
        dialog.setItemClickListener((position) -> onMoreItemClick(mShowList, position));
        dialog.showSafely(getActivity(), "BottomNormalDialog");
    }

    private void onMoreItemClick(List<BottomDialogItem> mShowList, int position) {
        // Dispatches on the item id, not the position, so reordering the list does not change
        // behaviour.
        switch (mShowList.get(position).getId()) {
            case 1://设为私密
                // A second tap within 500 ms of the last accepted one is ignored.
                if (scrollToSelection()) {
                    return;
                }
                refreshLikes();
                break;
            case 2://取消私密
                if (moment.getUserId() == MasterManager.getMasterId() && getActivity() != null) {
                    if (!NetworkHelper.isConnected(getActivity())) {
                        showToast(R.string.common_network_unavailable);
                        return;
                    }
                    // Request 0 clears privacy. On success, the power type the server returns
                    // replaces the local one.
                    MomentApi.setPrivacy(0, this.moment, new CompletionCallback<Integer>() {
                        @Override
                        public void onCompleted(ApiResult2<Integer> apiResult) {
                            if (apiResult.isSuccess() && apiResult.getData() != null) {
                                Integer power = apiResult.getData();
                                moment.setPowerType(power);
                                MomentUtils.updateCommentState(moment);
                            }
                        }
                    });
                }
                break;
            case 3:// 删除
                // Each action checks again that the moment belongs, or for reporting does not
                // belong, to the viewer and that the activity exists.
                if (moment.getUserId() == MasterManager.getMasterId() && getActivity() != null) {
                    MomentUtils.confirmDeleteMoment(getActivity(), moment);
                }
                break;
            case 4:// 举报
                if (moment.getUserId() != MasterManager.getMasterId() && getActivity() != null) {
                    MomentUtils.showAccuseDialog(getActivity(), moment);
                }
                break;
            default:
                break;
        }
    }

    //防止快速点击
    public static boolean scrollToSelection() {
        // Accepted calls record their time, and ignored calls leave it unchanged. For example,
        // calls at 1000, 1300 and 1600 ms give false, true, false: 300 ms is under 500, and 600 ms
        // is not.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private void refreshLikes() {
        // The first time for this user, the flag is saved before the dialog appears, so it is
        // never shown again even if cancelled. Only its OK button sends the request, through
        // dismissDialog. Later calls skip the dialog and send the request directly.
        if (moment.getUserId() == MasterManager.getMasterId() && getActivity() != null) {
            if (!UserSettings.isDynamicSetPrivacyFlag(MasterManager.getMasterId())) {
                UserSettings.setDynamicSetPrivacyFlag(MasterManager.getMasterId(), true);
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
                builder.setTitle(R.string.common_prompt)
                        .setMessage(R.string.dynamic_only_i_can_see)
                        .setNegativeButton(R.string.common_cancel, null)
                        .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                            dismissDialog(dialog, which);
                        }).create().show();
                return;
            }
            //设为私密
            if (!NetworkHelper.isConnected(getActivity())) {
                showToast(R.string.common_network_unavailable);
                return;
            }
            // Request 1 makes the moment private. On success, the local power type is set to 2
            // whatever data comes back.
            MomentApi.setPrivacy(1, this.moment, new CompletionCallback<Integer>() {
                @Override
                public void onCompleted(ApiResult2<Integer> apiResult) {
                    if (apiResult.isSuccess()) {
                        moment.setPowerType(2);
                        MomentUtils.updateCommentState(moment);
                    }
                }
            });
        }
    }

    /**
     * Does the same network check and private request as the second half of refreshLikes, run from
     * the first-time dialog's OK button.
     */
    private void dismissDialog(DialogInterface dialog, int which) {
        if (!NetworkHelper.isConnected(getActivity())) {
            showToast(R.string.common_network_unavailable);
            return;
        }
        MomentApi.setPrivacy(1, this.moment, new CompletionCallback<Integer>() {
            @Override
            public void onCompleted(ApiResult2<Integer> apiResult) {
                if (apiResult.isSuccess()) {
                    moment.setPowerType(2);
                    MomentUtils.updateCommentState(moment);
                }
            }
        });
    }

    @Override
    protected void prepareUpdate() {
        if (null != moment) {
            // Moment types 2, 3 and 4 start a play record only if one is not already playing for
            // this moment, so repeated updates do not restart it.
            if ((moment.getType() == 4 || moment.getType() == 2 || moment.getType() == 3) && !MomentPlayRecordHelper.getInstance().isPlayingMoment(moment)) {
                MomentPlayRecordHelper.getInstance().play(moment);
            }
        }
    }

    @Override
    protected void refreshCounts() {
        // Has no holder check, so it must run after createHeaderView.
        holder.toolView.setCommentInfo(moment.getComments());
        holder.toolView.setLikeInfo(moment.getLikeInfo());
        holder.toolView.setRewardInfo(moment.getReward());
        holder.toolView.setViewerInfo(moment.getShareInfo(), moment.getUserId(), moment.getType());
        MomentUtils.bindPlayCount(moment, holder.browserCountView, holder.browseLayout);
        MomentUtils.bindViewers(moment, holder.viewerLayout);
        holder.toolView.setShareInfo(moment.getCommentCount(), moment.getForward());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            // Forwards page resume and stop to the video player, when one was found in bindMoment.
            videoPlayer.onPageResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.onPageStop();
        }
    }
}
