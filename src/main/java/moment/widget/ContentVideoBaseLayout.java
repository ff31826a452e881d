/*
 * Shows a moment with a muted autoplaying video and its text. The constructor inflates the
 * subclass layout, attaches a list controller to the player and fixes display widths of 165 dp and
 * 240 dp. setData wires the text, sizes the player from the first attachment's aspect ratio and
 * loads the cover from the first attachment. It then plays the second attachment, from a local
 * file when one exists and otherwise through a cache proxy URL. videoData and videoRatio are
 * overwritten on each setData and read later by the click, long-press and full-screen handlers.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import friend.FriendHomeUI;

import home.FrameworkUI;

import moment.MomentTopicNewUI;
import moment.MomentVideoUI;
import moment.data.MomentMediaUtils;
import moment.data.MomentUtils;
import moment.manager.MomentImageLoader;
import moment.manager.VideoCacheProxy;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.model.UserBrief;
import moment.ui.MomentDetailsNewUI;
import moment.ui.MomentNewFragment;
import moment.video.MomentListController;
import moment.video.YwVideoPlayer;

/***************************************
 * 包含视频的动态内容布局
 ****************************************/
abstract class ContentVideoBaseLayout extends LinearLayout implements
        View.OnLongClickListener,
        MomentLinkTextView.OnLinkClickListener,
        MomentLinkTextView.OnReferClickListener,
        MomentLinkTextView.OnUserNameClickListener {

    protected MomentLinkTextView videoText;
    protected TextView moreText;
    protected YwVideoPlayer videoPlayer;

    /**
     * Player width in pixels for portrait and near-square videos.
     */
    private int narrowWidth;
    /**
     * Player width in pixels for videos of 4:3 or wider.
     */
    private int wideWidth;
    /**
     * Width over height from the first attachment, falling back to 9:16 when the attachment gives
     * 0 or 1.
     */
    private float videoRatio = 9 / 16f;

    /**
     * Breakpoints between the size buckets in setData.
     */
    private float ratio23 = 2 / 3f;
    private float ratio34 = 3 / 4f;
    private float ratio43 = 4 / 3f;
    private float ratio32 = 3 / 2f;

    protected MomentInfo videoData;
    protected boolean showTextMore = true;

    /**
     * Supplies the cover image view that setData loads the first attachment into.
     */
    private MomentListController listController;

    public ContentVideoBaseLayout(Context context) {
        this(context, null);
    }

    public ContentVideoBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentVideoBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // getLayoutID runs inside this superclass constructor, before subclass fields exist, so it
        // must return a constant.
        LayoutInflater.from(context).inflate(getLayoutID(), this);
        videoText = (MomentLinkTextView) findViewById(R.id.video_text);
        moreText = (TextView) findViewById(R.id.video_text_more);
        moreText.setVisibility(GONE);
        videoPlayer = (YwVideoPlayer) findViewById(R.id.video_view);

        listController = new MomentListController(getContext());
        videoPlayer.setController(listController);
        // Playback starts muted, and nothing in this class turns sound back on.
        videoPlayer.setMute(true);

        narrowWidth = ViewHelper.dp2px(context, 165);
        wideWidth = ViewHelper.dp2px(context, 240);
    }

    public void setData(final MomentInfo data) {
        // A null moment leaves the view showing whatever was bound before.
        if (data == null) return;
        videoData = data;

        // All text listeners, including the tap that opens details, are attached only when mention
        // data is present.
        if (data.getUserBriefs() != null && data.getUserBriefs().getUserBriefs() != null) {
            videoText.setReferInfos(data.getUserBriefs().getUserBriefs());
            videoText.setOnClickUserNameListener(this);
            videoText.setOnLongClickListener(this);
            videoText.setOnClickLinkListener(this);
            videoText.setOnClickReferListener(this);
            videoText.setOnClickListener(view -> onVideoTextClick(data, view));
        }

        // In this class, this call only sets the line cap and the "more" toggle.
        setVideoText(data);

        ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
        // With no attachments, the layout params and videoRatio keep their values from the
        // previous bind.
        if (videoData.getAttachList().getAttachments().size() > 0) {
            AttachInfo attachInfo = videoData.getAttachList().getAttachments().get(0);
            if (attachInfo != null) {
                videoRatio = attachInfo.getAttachSize();
                // An exact 1 is replaced too, so a square video is sized like a 9:16 one:
                // narrowWidth wide and 1.5 times that tall.
                if (videoRatio == 1 || videoRatio == 0) {
                    videoRatio = 9 / 16f;
                }
            }

            // Height comes from the bucket's breakpoint, not the exact ratio. For example, 0.7
            // gives 165 dp wide by 165 / 0.75 = 220 dp tall, 0.9 gives a 165 dp square, 1.4 gives
            // 240 by 180 dp, and a 16:9 video (about 1.78) gives 240 by 160 dp.
            if (videoRatio == 1) {
                // 1:1
                lp.width = narrowWidth;
                lp.height = (int) (lp.width * (videoRatio / 1f));
            } else if (videoRatio <= ratio23) {
                // 小于 2:3
                lp.width = narrowWidth;
                lp.height = (int) (lp.width / ratio23);
            } else if (videoRatio <= ratio34) {
                // 2:3 ~ 3:4
                lp.width = narrowWidth;
                lp.height = (int) (lp.width / ratio34);
            } else if (videoRatio < ratio43) {
                // 3:4 ~ 4:3
                lp.width = narrowWidth;
                lp.height = lp.width;
            } else if (videoRatio < ratio32) {
                // 4:3 ~ 3:2
                lp.width = wideWidth;
                lp.height = (int) (lp.width / (ratio43));
            } else {
                // 大于 3:2
                lp.width = wideWidth;
                lp.height = (int) (lp.width / (ratio32));
            }
        }
        videoPlayer.setLayoutParams(lp);
        videoPlayer.setNeedCrop(true);
        // At least two attachments are required, with index 0 the cover and index 1 the video;
        // with fewer, nothing is loaded or played.
        if (data != null && data.getAttachList().getAttachments().size() > 1) {
            AttachInfo coverAttach = data.getAttachList().getAttachments().get(0);
            MomentImageLoader.loadLarge(coverAttach, (RecyclingImageView) listController.getImageView(), MomentImageLoader.getDefaultOptions());
            String videoPath = MomentMediaUtils.getVideoPath(data.getAttachList().getAttachments().get(1));
            // A file already on disk is played directly; otherwise the remote URL is passed
            // through the cache proxy, and the URL it returns is played instead.
            if (StorageUtil.isExists(videoPath)) {
                videoPlayer.play(videoPath, null, true);
            } else {
                String videoUrl = MomentMediaUtils.getVideoUrl(data.getAttachList().getAttachments().get(1));

                String proxyUrl = VideoCacheProxy.getInstance().getProxy().getProxyUrl(videoUrl, true);
                AppLogger.i("ContentVideoBaseLayout", "set data video url");
                videoPlayer.play(proxyUrl, null, true);
            }
        }

        // videoRatio and videoData are read at tap time, so the full-screen screen gets the values
        // from the latest setData.
        videoPlayer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                MomentVideoUI.launchFromMoment(getContext(), videoData, view, videoRatio);
            }
        });
    }


    private void onVideoTextClick(MomentInfo data, View view) {
        MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(data);
        MomentDetailsNewUI.launch(getContext(), params);
    }

    @Override
    public boolean onLongClick(View view) {
        MomentUtils.showCopyDialog(getContext(), videoData.getContent());
        return true;
    }

    @Override
    public void onLinkClick(String content) {
        MomentTopicNewUI.startWithTitle(getContext(), content);
    }

    @Override
    public void onReferClick(UserBrief userBrief) {
        if (userBrief != null && userBrief.getUserId() > 0) {
            if ((getContext() instanceof FrameworkUI))
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, MomentNewFragment.class.getSimpleName());
            else
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, getContext().getClass().getSimpleName());
        }
    }

    @Override
    public void onUserNameClick(View view) {
        if ((getContext() instanceof FrameworkUI))
            FriendHomeUI.start(getContext(), videoData.getUserId(), 23, 12, MomentNewFragment.class.getSimpleName());
        else
            FriendHomeUI.start(getContext(), videoData.getUserId(), 23, 12, getContext().getClass().getSimpleName());
    }

    /**
     * With showTextMore, the text is capped at 12 lines, and 100 ms later, once laid out,
     * updateMoreVisibility shows the label only above 12 lines; otherwise the cap is 100 lines.
     */
    protected void setVideoText(MomentInfo momentData) {
        if (showTextMore) {
            videoText.setMaxLines(12);
            moreText.setOnClickListener(this::onMoreClick);
            videoText.postDelayed(this::updateMoreVisibility, 100);
        } else {
            videoText.setMaxLines(100);
        }
    }

    protected abstract int getLayoutID();

    /**
     * Expands to the 100-line cap until the next setData with showTextMore restores 12.
     */
    private void onMoreClick(View view) {
        videoText.setMaxLines(100);
        moreText.setVisibility(GONE);
    }

    private void updateMoreVisibility() {
        if (videoText.getLineCount() > 12) {
            moreText.setVisibility(View.VISIBLE);
        } else
            moreText.setVisibility(View.GONE);
    }

    /**
     * Read during setData, so it must be set before binding, as ContentRelayLayout does.
     */
    public void setShowTextMore(boolean showMore) {
        this.showTextMore = showMore;
    }

}
