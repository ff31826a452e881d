/*
 * Renders a moment whose content is a voice recording plus optional text. The constructor inflates
 * the layout that a subclass names and finds the record view, the text and the "more" label.
 * bindMoment then picks the moment to show, fills the text under a twelve-line cap with a delayed
 * check for the "more" label, and finds the audio and duration attachments. It also syncs the
 * record view with the shared audio player and the play-record helper. momentData is replaced on
 * each bind, and the click, long-press and name handlers read it, so they act on the last bound
 * moment.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.emoji.cache.EmojiTextCache;

import friend.FriendHomeUI;

import home.FrameworkUI;

import moment.MomentTopicNewUI;
import moment.adapter.MomentListAdapter;
import moment.data.AudioPlayerManager;
import moment.data.MomentUtils;
import moment.manager.MomentPlayRecordHelper;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.model.UserBrief;
import moment.ui.MomentDetailsNewUI;
import moment.ui.MomentNewFragment;

/***************************************
 * 包含一段录音的动态内容布局
 ****************************************/
abstract class ContentRecordBaseLayout extends LinearLayout implements
        View.OnLongClickListener, MomentLinkTextView.OnLinkClickListener,
        MomentLinkTextView.OnReferClickListener,
        MomentLinkTextView.OnUserNameClickListener {

    /**
     * Its tag under R.id.record_play holds the moment passed to the last bindMoment.
     */
    private RecordViewNew recordView;
    private MomentLinkTextView contentText;
    private TextView moreText;
    /**
     * When true, text is capped at 12 lines and a "more" label can appear; it is read only inside
     * bindMoment, so set it before binding.
     */
    private boolean showTextMore = true;
    /**
     * The moment actually shown: the forwarded moment for a forward, otherwise the one passed in.
     */
    protected MomentInfo momentData;
    /**
     * Placeholder content for recordings; a moment whose content equals it shows no text.
     */
    private String defaultText;

    public ContentRecordBaseLayout(Context context) {
        this(context, null);
    }

    public ContentRecordBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentRecordBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId() runs here, inside the superclass constructor and before subclass fields
        // are initialised, so an implementation must return a constant resource id.
        initViews(context, attrs);

        // Loaded after initViews; only bindMoment reads it.
        defaultText = context.getResources().getString(R.string.moment_record_default_text);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        recordView = (RecordViewNew) findViewById(R.id.record_view);
        contentText = (MomentLinkTextView) findViewById(R.id.record_text);
        moreText = (TextView) findViewById(R.id.record_text_more);
        moreText.setVisibility(GONE);
    }


    /**
     * actionListener may be null; the record click callbacks check it before use.
     */
    public void bindMoment(final MomentInfo momentInfo, final MomentListAdapter.MomentActionListener actionListener) {
        // 转发类型时取被转发的动态
        if (momentInfo.getType() == 2147483645) {
            momentData = momentInfo.getForward().getForwardedMoment();
        } else {
            momentData = momentInfo;
        }

        contentText.setUserName(getDisplayText(momentData));

        String text = momentData.getContent();

        // Null content fails this equality test, so null, not "", is passed on to showText.
        if (defaultText.equals(text))
            text = "";

        contentText.setVisibility(VISIBLE);
        contentText.setReferInfos(momentData.getUserBriefs().getUserBriefs());

        if (showTextMore) {
            contentText.setMaxLines(12);
            moreText.setOnClickListener(this::onMoreClick);
            // The line count is only known once the text has been laid out, so the check runs 100
            // ms later; with exactly 12 lines the label stays hidden, and with 13 it shows.
            contentText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contentText.getLineCount() > 12) {
                        moreText.setVisibility(View.VISIBLE);
                    } else
                        moreText.setVisibility(View.GONE);
                }
            }, 100);
        } else {
            // Without the "more" toggle, the cap is raised to 100 lines rather than removed.
            contentText.setMaxLines(100);
        }

        // The text is set after the delayed check is posted, and the 100 ms delay lets it be laid
        // out before the count is read.
        EmojiTextCache.getInstance().showText(getContext(), text, momentInfo.getExtra(), contentText);

        contentText.setOnClickUserNameListener(this);
        contentText.setOnClickLinkListener(this);
        contentText.setOnLongClickListener(this);
        contentText.setOnClickReferListener(this);
        contentText.setOnClickListener(this::onContentClick);

        // A later attachment of the same type overwrites an earlier one. For example, types 1, 3,
        // 4, 3 leave audioAttach at the second type-3 item; with no type-3 item, null is passed to
        // recordView.bindMoment.
        AttachInfo audioAttach = null;
        AttachInfo durationAttach = null;
        // 附件类型 3 为录音，4 为时长
        for (AttachInfo attach : momentData.getAttachList().getAttachments()) {
            if (attach.getAttachType() == 3)
                audioAttach = attach;
            else if (attach.getAttachType() == 4)
                durationAttach = attach;
        }
        recordView.bindMoment(audioAttach);

        // Without a duration attachment, the record time is not touched. In player state 5, the
        // live position is shown only when the player's item equals the bound moment, and nothing
        // is set otherwise. In any other state, the duration attachment's assist text is shown.
        if (durationAttach != null) {
            if (AudioPlayerManager.getInstance().getState() == 5) {
                Object playingItem = AudioPlayerManager.getInstance().getPlayingItem();
                if (playingItem instanceof MomentInfo
                        && momentInfo.equals((MomentInfo) playingItem)) {
                    recordView.setRecordTime(AudioPlayerManager.getInstance().getPosition());
                }
            } else {
                recordView.setRecordTime(durationAttach.getAssistText());
            }
        }
        // The tag and the play-state check use the moment passed in, not momentData, so for a
        // forward they refer to the forwarding moment.
        recordView.setTag(R.id.record_play, momentInfo);
        // Both states are set explicitly, so a reused view never keeps the play state of the
        // moment it showed before.
        if (MomentPlayRecordHelper.getInstance().isPlayingMoment(momentInfo)) {
            recordView.setPlayState(1);
        } else {
            recordView.setPlayState(0);
        }

        recordView.setOnRecordClickListener(new RecordViewNew.OnRecordClickListener() {
            @Override
            public void onPlay(View view) {
                if (null != actionListener) {
                    actionListener.onMomentRemove(momentData);
                }
            }

            @Override
            public void onPause(View view) {
                if (null != actionListener) {
                    actionListener.onMomentEdit(momentInfo);
                }
            }

            @Override
            public void onDelete(View view) {

            }

            @Override
            public void onChangeImage(View view) {

            }
        });
    }

    /**
     * Expands the text to the 100-line cap and hides the label; the next bindMoment with
     * showTextMore set restores the 12-line cap.
     */
    private void onMoreClick(View view) {
        contentText.setMaxLines(100);
        moreText.setVisibility(GONE);
    }

    /**
     * Opens momentData, so tapping a forward's text opens the forwarded moment.
     */
    private void onContentClick(View view) {
        // 进入动态详情
        MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(momentData);
        MomentDetailsNewUI.launch(getContext(), params);
    }

    @Override
    public void onUserNameClick(View view) {
        // The last argument names the calling screen: the MomentNewFragment class name when hosted
        // in FrameworkUI, otherwise the host context's own class name.
        if ((getContext() instanceof FrameworkUI))
            FriendHomeUI.start(getContext(), momentData.getUserId(), 23, 12, MomentNewFragment.class.getSimpleName());
        else
            FriendHomeUI.start(getContext(), momentData.getUserId(), 23, 12, getContext().getClass().getSimpleName());
    }

    @Override
    public void onLinkClick(String content) {
        MomentTopicNewUI.startWithTitle(getContext(), content);
    }

    @Override
    public void onReferClick(UserBrief userBrief) {
        // Mentions that are null or carry a user id of 0 or less are ignored.
        if (userBrief != null && userBrief.getUserId() > 0) {
            if ((getContext() instanceof FrameworkUI))
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, MomentNewFragment.class.getSimpleName());
            else
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, getContext().getClass().getSimpleName());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Copies the raw content, which can be the placeholder text that bindMoment hides.
        MomentUtils.showCopyDialog(getContext(), momentData.getContent());
        return true;
    }

    /**
     * Called from the constructor; see the note there.
     */
    protected abstract int getLayoutId();

    /**
     * Name prefix handed to the text view; empty here, so a subclass that keeps this shows no
     * name.
     */
    protected String getDisplayText(MomentInfo momentInfo) {
        return "";
    }

    /**
     * Takes effect at the next bindMoment.
     */
    public void setShowTextMore(boolean showMore) {
        this.showTextMore = showMore;
    }


}
