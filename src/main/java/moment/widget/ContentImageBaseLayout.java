/*
 * Shows a moment's text and image grid and routes taps from them. A tap on the text opens the
 * moment details and a long press offers the text for copying. Links, mentions and the user name
 * open their own pages, and a grid tap opens the picture viewer with a shared-element transition.
 * Subclasses supply the layout through getLayoutID and the text rendering through setImageText.
 * The click handlers read momentData, so setData must run before any of them fires.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import friend.FriendHomeUI;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import moment.MomentPictureUI;
import moment.MomentTopicNewUI;
import moment.data.MomentUtils;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.model.UserBrief;
import moment.ui.MomentDetailsNewUI;
import moment.ui.MomentNewFragment;

/**
 * 图文moment
 */

public abstract class ContentImageBaseLayout extends LinearLayout implements View.OnLongClickListener, MomentLinkTextView.OnLinkClickListener, MomentLinkTextView.OnReferClickListener, MomentLinkTextView.OnUserNameClickListener {

    protected MomentLinkTextView contentText;
    protected TextView moreTextView;
    protected MomentNineGridWraperGif imageGrid;
    protected View contentLayout;

    protected MomentInfo momentData;
    protected boolean showTextMore = true;

    public ContentImageBaseLayout(Context context) {
        this(context, null);
    }

    public ContentImageBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentImageBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs from the base constructor, so getLayoutID is called before subclass fields are
     * initialized and must not depend on them. The inflated layout must contain all four ids
     * looked up here.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(getLayoutID(), this);
        contentText = findViewById(R.id.image_text);
        moreTextView = findViewById(R.id.image_text_more);
        moreTextView.setVisibility(GONE);
        imageGrid = findViewById(R.id.images_container);
        contentLayout = findViewById(R.id.moment_content_layout);
    }

    /**
     * A null moment leaves the view as it was previously bound. setImageText is the subclass hook
     * and runs before the listeners are attached.
     */
    public void setData(final MomentInfo momentInfo) {
        if (momentInfo == null) {
            return;
        }
        this.momentData = momentInfo;
        if (momentData.getUserBriefs() != null) {
            contentText.setReferInfos(momentData.getUserBriefs().getUserBriefs());
        }
        setImageText(momentInfo);
        contentText.setOnClickUserNameListener(this);
        contentText.setOnLongClickListener(this);
        contentText.setOnClickLinkListener(this);
        contentText.setOnClickReferListener(this);
        contentText.setOnClickListener(v -> onContentClick(momentInfo, v));

        if (momentInfo.getAttachList() != null) {
            List<AttachInfo> attachInfoList = momentInfo.getAttachList().getAttachments();
            if(attachInfoList != null) {
                // An empty attachment list hides the grid and a non-empty one shows it. A
                // container with no attachment list inside it also hides the grid.
                if (attachInfoList.size() <= 0) {
                    imageGrid.setVisibility(View.GONE);
                } else {
                    imageGrid.setVisibility(View.VISIBLE);
                }

                imageGrid.setData(attachInfoList);
                imageGrid.setItemClickListener(new NineGridWraper.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions outside the attachment list are ignored.
                        if (position < 0 || position >= attachInfoList.size()) {
                            return;
                        }

                        ImageNewLayout grid = (ImageNewLayout) imageGrid.findViewById(R.id.nine_grid);
                        int count = grid.getChildCount();
                        // Each child's screen bounds are moved up by the status bar height. With a
                        // child at screen y 300 and a 72px status bar, the rect's top becomes 228.
                        int offsetHeight = -MomentUtils.getStatusBarHeight(getContext());
                        ArrayList<Rect> picRects = new ArrayList<>();

                        int[] location = new int[2];
                        for (int i = 0; i < count; ++i) {
                            View v = grid.getChildAt(i);
                            v.getLocationOnScreen(location);
                            picRects.add(new Rect(location[0], location[1] + offsetHeight,
                                    location[0] + v.getMeasuredWidth(),
                                    location[1] + offsetHeight + v.getMeasuredHeight()));
                        }

                        // The name joins the moment id and the position, so moment 42 at position
                        // 1 gives "42_1". The name is kept for setExitTransitionName.
                        transitionName = momentInfo.getMomentId() + "_" + position;

                        ViewCompat.setTransitionName(view, transitionName);

                        MomentPictureUI.start(getContext(), attachInfoList.get(position), momentData, MasterManager.getMasterId(),
                                picRects, view, ContentImageBaseLayout.this, new MomentPictureUI.ExitListener() {
                                    @Override
                                    public void onExit() {
                                        // When the viewer exits, the grid is bound again with the
                                        // same attachments.
                                        imageGrid.setData(attachInfoList);
                                    }
                                });
                    }
                });
            } else {
                imageGrid.setVisibility(View.GONE);
            }
        }
    }

    private void onContentClick(final MomentInfo momentInfo, View v) {
        MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(momentInfo));
    }

    /**
     * Stays null until a grid item is tapped, so setExitTransitionName does nothing before then.
     */
    private String transitionName = null;

    /**
     * Gives the stored name to the grid child at the requested index and clears it from every
     * other child. Values above the child count clamp to the last child and negatives clamp to 0.
     * With 4 children, 9 becomes 3, while exactly 4 matches no child, so every child gets an empty
     * name.
     */
    public void setExitTransitionName(int _position) {
        // View.setTransitionName needs Lollipop, hence the version check.
        if (imageGrid == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || transitionName == null) {
            return;
        }

        ImageNewLayout grid = (ImageNewLayout) imageGrid.findViewById(R.id.nine_grid);

        int count = grid.getChildCount();

        int position = _position;

        if (_position > count) {
            position = count - 1;
        } else if (position < 0) {
            position = 0;
        }

        for (int i = 0; i < count; ++i) {
            View v = grid.getChildAt(i);
            if (i == position) {
                v.setTransitionName(transitionName);
            } else {
                v.setTransitionName("");
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only a long press on the text view is consumed; it offers the moment's text for copying.
        if (v.getId() == R.id.image_text) {
            MomentUtils.showCopyDialog(getContext(), momentData.getContent());
            return true;
        }
        return false;
    }

    @Override
    public void onLinkClick(String link) {
        MomentTopicNewUI.startWithTitle(getContext(), link);
    }

    @Override
    public void onReferClick(UserBrief userBrief) {
        // Mentions without a positive user id are ignored.
        if (userBrief == null || userBrief.getUserId() <= 0) {
            return;
        }
        // Reports the moment fragment's name when the view is hosted in FrameworkUI, otherwise the
        // hosting context's own class name.
        Class pageName = getContext() instanceof FrameworkUI ? MomentNewFragment.class : getContext().getClass();
        FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, pageName.getSimpleName());
    }

    protected void setImageText(MomentInfo momentInfo) {
        // With showTextMore set, the text is capped at 12 lines and the more button is checked 100
        // ms later. The delay lets the view lay out, because getLineCount returns 0 before layout.
        // Without the flag the text has no line limit.
        if (showTextMore) {
            contentText.setMaxLines(12);
            moreTextView.setOnClickListener(v -> onTextMoreClick(v));

            contentText.postDelayed(() -> updateTextMoreVisibility(), 100);
        } else {
            contentText.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Expanding removes the cap and hides the button; the next setImageText call applies the cap
     * again.
     */
    private void onTextMoreClick(View v) {
        contentText.setMaxLines(Integer.MAX_VALUE);
        moreTextView.setVisibility(GONE);
    }

    private void updateTextMoreVisibility() {
        if (contentText.getLineCount() > 12) {
            moreTextView.setVisibility(VISIBLE);
        } else {
            moreTextView.setVisibility(GONE);
        }
    }

    @Override
    public void onUserNameClick(View view) {
        Class pageName = getContext() instanceof FrameworkUI ? MomentNewFragment.class : getContext().getClass();
        FriendHomeUI.start(getContext(), momentData.getUserId(), 23, 12, pageName.getSimpleName());
    }

    protected abstract int getLayoutID();

    public void setShowTextMore(boolean showTextMore) {
        this.showTextMore = showTextMore;
    }
}
