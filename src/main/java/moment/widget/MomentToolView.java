/*
 * Renders a moment's action bar for viewers, reward, like, comment and share, and forwards taps to
 * one ToolClickListener set by the owner. The owner pushes data in through the set…Info methods,
 * which format counts with MomentUtils.formatCount. Reward, like and comment show a
 * string-resource label when their count is zero or less, and share does so when the formatted
 * text is empty. Reward and like also switch text color and icon when their state is 1. Child
 * views are looked up in onFinishInflate, and every setter except setShareInfo returns early while
 * its view is still null.
 */
package moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import moment.data.MomentUtils;
import moment.model.CommentCount;
import moment.model.ForwardInfo;
import moment.model.MomentLikeInfo;
import moment.model.MomentListBase;
import moment.model.MomentReward;
import moment.model.ShareInfo;

public class MomentToolView extends LinearLayout implements View.OnClickListener {
    private TextView viewerNumView;
    private TextView forwardNumView;
    private MomentViewerLayout viewerLayout;
    private TextView rewardView;
    private TextView likeView;
    private TextView commentView;
    private TextView shareView;
    private ToolClickListener toolClickListener;

    public MomentToolView(Context context) {
        this(context, null);
    }

    public MomentToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout's children go directly into this bar. setClipChildren(false) lets children
        // draw outside their own bounds.
        LayoutInflater.from(context).inflate(R.layout.view_moment_tool_bar, this, true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewerNumView = (TextView) findViewById(R.id.moment_viewer_num);
        forwardNumView = (TextView) findViewById(R.id.moment_forward_num);
        viewerLayout = (MomentViewerLayout) findViewById(R.id.moment_viewer_layout);
        rewardView = (TextView) findViewById(R.id.moment_reward);
        likeView = (TextView) findViewById(R.id.moment_like);
        commentView = (TextView) findViewById(R.id.moment_comment);
        shareView = (TextView) findViewById(R.id.moment_share);

        // Every control routes to onClick through OnSingleClickListener: viewer controls with an
        // interval of 200, action buttons with 2000.
        viewerNumView.setOnClickListener(OnSingleClickListener.wrap(200, this));
        viewerLayout.setOnClickListener(OnSingleClickListener.wrap(200, this));
        rewardView.setOnClickListener(OnSingleClickListener.wrap(2000, this));
        likeView.setOnClickListener(OnSingleClickListener.wrap(2000, this));
        commentView.setOnClickListener(OnSingleClickListener.wrap(2000, this));
        shareView.setOnClickListener(OnSingleClickListener.wrap(2000, this));

        // swallows clicks on the like area
        findViewById(R.id.moment_like_root).setOnClickListener(v -> {});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_viewer_num:
            case R.id.moment_viewer_layout:
                if (toolClickListener != null) {
                    toolClickListener.onViewerClick();
                }
                break;
            case R.id.moment_reward:
                if (toolClickListener != null) {
                    toolClickListener.onRewardClick(rewardView);
                }
                break;
            case R.id.moment_like:
                if (toolClickListener != null) {
                    toolClickListener.onLikeClick(likeView);
                }
                break;
            case R.id.moment_comment:
                if (toolClickListener != null) {
                    toolClickListener.onCommentClick();
                }
                break;
            case R.id.moment_share:
                if (toolClickListener != null) {
                    toolClickListener.onShareClick();
                }
                break;
        }
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns all tap callbacks off.
     */
    public void setOnToolClickListener(ToolClickListener toolClickListener) {
        this.toolClickListener = toolClickListener;
    }

    /**
     * Also makes the reward view visible. For example, a count of 0 shows the send_flowers label
     * instead of a number. State 1 uses the rewarded color and icon; any other state uses the
     * default pair.
     */
    public void setRewardInfo(MomentReward info) {
        if (rewardView == null || info == null) {
            return;
        }
        rewardView.setVisibility(VISIBLE);
        String txt = MomentUtils.formatCount(info.getRewardNum());
        if (info.getRewardNum() <= 0) {
            // Label text comes from the application context's resources, while colors below come
            // from this view's resources.
            txt = AppUtils.getContext().getResources().getString(R.string.send_flowers);
        }
        rewardView.setText(txt);
        if (info.getRewardState() == 1) {
            rewardView.setTextColor(getResources().getColor(R.color.moment_rewarded_text_color));
            rewardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_reward_yes, 0, 0, 0);
        } else {
            rewardView.setTextColor(getResources().getColor(R.color.moment_like_text_color));
            rewardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_reward_no, 0, 0, 0);
        }
    }

    /**
     * The count comes from getUserId(); 0 or less shows the comment label.
     */
    public void setCommentInfo(MomentListBase info) {
        if (commentView == null || info == null) {
            return;
        }
        String txt = MomentUtils.formatCount(info.getUserId());
        if (info.getUserId() <= 0) {
            txt = AppUtils.getContext().getResources().getString(R.string.comment);
        }
        commentView.setText(txt);
    }

    /**
     * A count of zero or less shows the praise label. State 1 picks the liked color and icon;
     * every other value resets to the default pair, so a recycled view drops a previous liked
     * look.
     */
    public void setLikeInfo(MomentLikeInfo info) {
        if (likeView == null || info == null) {
            return;
        }
        String txt = MomentUtils.formatCount(info.getLikeNum());
        if (info.getLikeNum() <= 0) {
            txt = AppUtils.getContext().getResources().getString(R.string.praise);
        }
        likeView.setText(txt);
        if (info.getState() == 1) {
            likeView.setTextColor(getResources().getColor(R.color.moment_likeed_text_color));
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_like_yes, 0, 0, 0);
        } else {
            likeView.setTextColor(getResources().getColor(R.color.moment_like_text_color));
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_like_no, 0, 0, 0);
        }
    }

    /**
     * Unlike the other counts there is no fallback label: whatever formatCount returns, even for
     * zero, is shown. Only the leading icon depends on momentType.
     */
    public void setViewerInfo(ShareInfo info, int maxShowNum, int momentType) {
        if (viewerNumView == null || info == null) {
            return;
        }
        String txt = MomentUtils.formatCount(info.getCount());
        viewerNumView.setText(txt);
        // moment types 2, 3 and 4 are listened to rather than viewed
        if (momentType == 2 || momentType == 3 || momentType == 4) {
            viewerNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_viewer_num_headset, 0, 0, 0);
        } else {
            viewerNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_viewer_num_eye, 0, 0, 0);
        }
    }

    /**
     * Sums the values read from the two objects, each null argument counting as 0; with both null
     * the sum is formatCount(0). The share label replaces the number only when formatCount returns
     * empty text.
     */
    public void setShareInfo(CommentCount comment, ForwardInfo forward) {
        int shareNum = 0;
        if (comment != null) {
            shareNum = comment.getCount();
        }
        if (forward != null) {
            shareNum += forward.getForwardType();
        }
        String txt = MomentUtils.formatCount(shareNum);
        if (TextUtils.isEmpty(txt)) {
            shareView.setText(getResources().getString(R.string.share));
        } else {
            shareView.setText(txt);
        }
    }

    /**
     * Reward and like callbacks receive their own TextView; the other three carry no arguments.
     */
    public interface ToolClickListener {
        void onViewerClick();

        void onRewardClick(TextView rewardView);

        void onLikeClick(TextView likeView);

        void onCommentClick();

        void onShareClick();
    }
}
