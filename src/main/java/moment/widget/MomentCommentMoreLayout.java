/*
 * A vertical preview of a moment's child comments, shown under the moment. init adds exactly two
 * TextViews, which caps the preview at two comments. setData fills them with a bold name prefix
 * followed by the comment text. The touch overrides route every touch to this layout, so the whole
 * block acts as one click target that opens the moment's details screen.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.util.UserCardManager;
import common.widget.emoji.cache.EmojiTextCache;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.List;

import moment.model.LocationInfo;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

/**
 * 多条评论布局
 */

public class MomentCommentMoreLayout extends LinearLayout {

    public MomentCommentMoreLayout(Context context) {
        this(context, null);
    }

    public MomentCommentMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentCommentMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Hidden until setData finds at least one child comment.
        setVisibility(GONE);
        setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_dp4));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // Two rows; the child count is what limits how many comments setData can show.
        for (int i = 0; i < 2; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setLineSpacing(ViewHelper.dp2px(context, 2), 1);
            addView(textView);
        }
    }

    public void setData(final MomentInfo info) {
        List<MomentInfo> childMoments = info.getChildMoments();
        if (childMoments == null || childMoments.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Copies every child comment, even though only the first getChildCount() are displayed.
        // For example, 5 comments show the first 2.
        List<MomentInfo> items = new ArrayList<>(2);
        for (MomentInfo moment : childMoments) {
            items.add(moment);
        }
        hideChildren();
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if (i < items.size()) {
                MomentInfo item = items.get(i);
                textView.setVisibility(VISIBLE);
                EmojiTextCache.getInstance().showText(getContext(), buildCommentText(item).append(item.getContent()), textView);
            } else {
                // Clears the text of unused rows so a reused layout doesn't keep a previous
                // comment.
                EmojiTextCache.getInstance().showText(getContext(), "", textView);
                textView.setVisibility(View.GONE);
            }
        }
        // Opens the details screen with the keyboard closed and selection 1.
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(info);
                params.setOpenSoftKeyboard(false);
                params.setSelection(1);
                MomentDetailsNewUI.launch(MomentCommentMoreLayout.this.getContext(), params);
            }
        });
    }

    private void hideChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(GONE);
        }
    }

    /**
     * Resolves the commenter's name from the friend name, then the user card, then the name stored
     * on the item. The name is styled bold in #323232, while the content appended by setData keeps
     * the #666666 view colour. Without a usable location, or when the location name equals the
     * root moment id, the result is "name:  ". Otherwise it builds the reply form, "name <replied>
     * target:  ".
     */
    private SpannableStringBuilder buildCommentText(MomentInfo item) {
        String userName = FriendManager2.getFriendName(item.getUserId());
        if (TextUtils.isEmpty(userName)) {
            userName = UserCardManager.requestCardWithOptions(item.getUserId(), null, true, false).getUserName();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = item.getUserName();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(userName);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        LocationInfo locationInfo = item.getLocation();
        // In the reply branch, the location's type serves as the replied-to user id and its
        // address as the fallback name.
        if (locationInfo == null || locationInfo.getType() == 0 || locationInfo.getName().equals(item.getRootMomentId())) {
            int tmpLength = builder.length();
            builder.append(":").append("  ");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), tmpLength, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), tmpLength, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String comment = getResources().getString(R.string.moment_replyed);
            builder.append(" ").append(comment).append(" ");
            int tmpLength = builder.length();
            String replyName = FriendManager2.getFriendName(locationInfo.getType());
            if (TextUtils.isEmpty(replyName)) {
                replyName = UserCardManager.requestCard(locationInfo.getType(), null).getUserName();
            }
            builder.append(TextUtils.isEmpty(replyName) ? locationInfo.getAddress() : replyName).append(":").append("  ");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), tmpLength, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), tmpLength, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Always reports the event as handled, so the click listener keeps receiving the whole
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Intercepts every touch, so the child TextViews never receive one and taps anywhere act as
     * one click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
