/*
 * Shows a forward: the forwarder's own text on top and, in a frame below, a preview of the
 * forwarded moment chosen by its type. bindRelay hides every preview created so far and fills or
 * hides the text. It then shows a deleted notice when the forwarded moment is missing, or creates,
 * attaches and binds the single preview that matches the type. Preview views are created lazily
 * and kept in fields, so a reused layout can hold up to four children in the frame with only the
 * current one visible. showTextMore is passed to the record, video and image previews before they
 * bind.
 */
package moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.widget.emoji.cache.EmojiTextCache;

import friend.FriendHomeUI;

import home.FrameworkUI;

import moment.MomentTopicNewUI;
import moment.adapter.MomentListAdapter;
import moment.data.MomentUtils;
import moment.model.MomentInfo;
import moment.model.UserBrief;
import moment.ui.MomentDetailsNewUI;
import moment.ui.MomentNewFragment;

/***************************************
 * 包含转发动态的布局
 ****************************************/
class ContentRelayLayout extends LinearLayout implements
        MomentLinkTextView.OnLinkClickListener,
        MomentLinkTextView.OnReferClickListener {

    /**
     * Frame that holds the previews; tapping it opens the forwarded moment.
     */
    private FrameLayout contentContainer;
    /**
     * Shown in place of a preview when the forwarded moment is null.
     */
    private TextView deletedTip;
    private MomentLinkTextView contentText;

    /**
     * Each preview stays null until first needed, then is reused by later binds.
     */
    private ContentShareRelayLayout shareRelayView;
    private ContentRelayRecordlayout recordRelayView;
    private ContentImageRelayLayout imageRelayView;
    private ContentVideoRelayLayout videoRelayView;

    private MomentInfo relayData;

    /**
     * Copied to the record, video and image previews at bind time; the share preview has no such
     * setting.
     */
    private boolean showTextMore = true;

    public ContentRelayLayout(Context context) {
        this(context, null);
    }

    public ContentRelayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentRelayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_content_relay, this);
        setOrientation(VERTICAL);
        contentContainer = (FrameLayout) findViewById(com.torvedor.pushlib.R.id.content_layout);
        deletedTip = (TextView) findViewById(R.id.deleted_tip);
        contentText = (MomentLinkTextView) findViewById(R.id.content);
    }

    public void bindRelay(final MomentInfo info, MomentListAdapter.MomentActionListener listener) {
        relayData = info;
        // Hiding first matters because the frame keeps every preview ever added; without it, a
        // layout rebound from a video forward to a record forward would show both.
        hideChildViews();

        // Empty or null content hides the text view and skips attaching its listeners and mentions
        // for this bind.
        if (TextUtils.isEmpty(info.getContent())) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
            // 长按文字复制
            contentText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MomentUtils.showCopyDialog(getContext(), info.getContent());
                    return true;
                }
            });
            // 点击文字跳转详情页
            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(info);
                    MomentDetailsNewUI.launch(getContext(), params);
                }
            });
            contentText.setOnClickLinkListener(this);
            contentText.setOnClickReferListener(this);
            contentText.setReferInfos(relayData.getUserBriefs().getUserBriefs());
            EmojiTextCache.getInstance().showText(getContext(), info.getContent(), contentText);
        }

        final MomentInfo forwardInfo = info.getForward().getForwardedMoment();
        // With no forwarded moment, the whole layout gets a click that only shows a toast. The
        // method returns before any preview is bound or the frame gets its click listener, and the
        // previews were already hidden above.
        if (forwardInfo == null) {
            deletedTip.setVisibility(VISIBLE);
            // 被转发动态已删除，点击弹出提示，不可跳转
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.showToast(R.string.moment_relay_moment_deleted);
                }
            });
            return;
        }
        // 点击进入被转发动态内容
        deletedTip.setVisibility(GONE);
        contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(forwardInfo);
                MomentDetailsNewUI.launch(getContext(), params);
            }
        });
        // 创建对应的内容View
        int type = forwardInfo.getType();
        // For example, a forwarded moment of type 10 takes the video branch and type 3 the record
        // branch, while any unlisted type such as 1 falls through to the image preview.
        if (type == 5) { // 分享链接
            if (null == shareRelayView) {
                shareRelayView = new ContentShareRelayLayout(getContext());
            }
            // indexOfChild returns -1 only until the preview has been added, so each preview is
            // added to the frame at most once.
            if (contentContainer.indexOfChild(shareRelayView) == -1) {
                contentContainer.addView(shareRelayView);
            }
            shareRelayView.setVisibility(VISIBLE);
            shareRelayView.bind(forwardInfo);
        } else if (type == 2 || type == 3) { // 录音
            if (null == recordRelayView) {
                recordRelayView = new ContentRelayRecordlayout(getContext());
            }
            recordRelayView.setShowTextMore(showTextMore);
            if (contentContainer.indexOfChild(recordRelayView) == -1) {
                contentContainer.addView(recordRelayView);
            }
            recordRelayView.setVisibility(VISIBLE);
            // The record preview gets the outer forward moment rather than forwardInfo; its
            // bindMoment chooses the forwarded moment to show by itself and keys playback state on
            // the moment it is given.
            recordRelayView.bindMoment(info, listener);

        } else if (type == 6 || type == 10) { // 视频
            if (null == videoRelayView) {
                videoRelayView = new ContentVideoRelayLayout(getContext());
            }
            videoRelayView.setShowTextMore(showTextMore);
            if (contentContainer.indexOfChild(videoRelayView) == -1) {
                contentContainer.addView(videoRelayView);
            }
            videoRelayView.setVisibility(VISIBLE);
            videoRelayView.setData(forwardInfo);
        } else {// 默认图片
            if (null == imageRelayView) {
                imageRelayView = new ContentImageRelayLayout(getContext());
            }
            imageRelayView.setShowTextMore(showTextMore);
            if (contentContainer.indexOfChild(imageRelayView) == -1) {
                contentContainer.addView(imageRelayView);
            }
            imageRelayView.setVisibility(VISIBLE);
            imageRelayView.setData(forwardInfo);
        }
        contentContainer.setVisibility(VISIBLE);
    }

    /**
     * Only previews that have been created need hiding, because a null field has never been added
     * to the frame.
     */
    private void hideChildViews() {
        if (shareRelayView != null)
            shareRelayView.setVisibility(GONE);
        if (recordRelayView != null)
            recordRelayView.setVisibility(GONE);
        if (imageRelayView != null)
            imageRelayView.setVisibility(GONE);
        if (videoRelayView != null)
            videoRelayView.setVisibility(GONE);
    }

    @Override
    public void onLinkClick(String content) {
        MomentTopicNewUI.startWithTitle(getContext(), content);
    }

    /**
     * Takes effect at the next bindRelay.
     */
    public void setShowTextMore(boolean showMore) {
        this.showTextMore = showMore;
    }

    @Override
    public void onReferClick(UserBrief userBrief) {
        if (userBrief != null && userBrief.getUserId() > 0) {
            // The screen name passed last is the MomentNewFragment class name under FrameworkUI,
            // otherwise the host context's class name.
            if ((getContext() instanceof FrameworkUI))
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, MomentNewFragment.class.getSimpleName());
            else
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, getContext().getClass().getSimpleName());
        }
    }
}
