/*
 * Text view that joins an optional coloured head, a clickable "name: " prefix and a body in which
 * #topic# runs and mentions of known users become clickable spans. Each span click goes through a
 * WeakCallbackHolder using MasterManager.getMasterId() and code 0, reaching a wrapper callback
 * that calls the listener only if no long press came just before. LinkMovement handles taps on
 * spans and sets linkClicked, so performClick then skips the view's own click; onTouchEvent clears
 * that flag at every event. Spans are built inside setText, so setUserName and setReferInfos must
 * be called before the text is set.
 */
package moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import chatroom.core.manager.MentionHelper;
import chatroom.core.model.MentionRange;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

import common.ui.listener.LongClickWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moment.data.MomentUtils;
import moment.manager.WeakCallbackHolder;
import moment.model.UserBrief;

/**
 * 可点击超链接的textview，不能滚动
 * 1、可设置@符号，把@xx，作为一个整体
 * 2、#表白墙表白不能露脸测试#也作为一个整体
 */
public class MomentLinkTextView extends AppCompatTextView implements View.OnLongClickListener {

    /**
     * Handles only down and up itself: it finds the span under the touch, selects it on down and
     * clicks it on up; other actions go to the default behaviour.
     */
    public static class LinkMovement extends LinkMovementMethod {
        public static LinkMovement instance;

        public static LinkMovement getInstance() {
            if (instance == null)
                instance = new LinkMovement();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                // Touch point is turned into layout coordinates: padding is subtracted and scroll
                // added, e.g. x 50 with left padding 10 and no scroll gives 40.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range returns the spans that cover the touched offset.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Only the first span found is clicked when several overlap.
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }

                    // Tells performClick that this tap was already used by a span.
                    if (widget instanceof MomentLinkTextView)
                        ((MomentLinkTextView) widget).linkClicked = true;
                    return true;
                } else {
                    // Clears any selection left by an earlier down on a span.
                    Selection.removeSelection(buffer);
                    super.onTouchEvent(widget, buffer, event);
                    // Returning false whatever the superclass gives lets the view's ordinary touch
                    // handling go on.
                    return false;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

    }

    /**
     * These holders are nulled on detach and created again by the setters; every span click checks
     * for null first.
     */
    private WeakCallbackHolder<String> linkListeners;
    private WeakCallbackHolder<UserBrief> referListeners;
    private WeakCallbackHolder<View> userNameListeners;
    private WeakCallbackHolder<View> viewListeners;
    private Map<String, UserBrief> referInfos;
    private View.OnLongClickListener longClickListener;
    private String userName;
    private String head;
    @ColorInt
    private int linkColor = 0xFFFC6577;
    @ColorInt
    private int headColor;
    private int userNameColor;
    private boolean longClicked = false;
    private boolean linkClicked = false;
    private Callback<String> linkCallback;
    private Callback<UserBrief> referCallback;
    private Callback<View> userNameCallback;
    private Callback<View> viewCallback;

    public MomentLinkTextView(Context context) {
        this(context, null);
    }

    public MomentLinkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        referInfos = new HashMap<>();
        linkListeners = new WeakCallbackHolder<>();
        referListeners = new WeakCallbackHolder<>();
        userNameListeners = new WeakCallbackHolder<>();
        viewListeners = new WeakCallbackHolder<>();
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Styleable indices 0 to 2 are read as head text, head colour and user name colour; both
        // colours fall back to common_red.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MomentLinkTextView);
        head = ta.getString(0);
        headColor = ta.getColor(1, getResources().getColor(cn.jiubanapp.android.R.color.common_red));
        userNameColor = ta.getColor(2, getResources().getColor(cn.jiubanapp.android.R.color.common_red));
        ta.recycle();

        // A transparent highlight hides the selection that LinkMovement makes on a down over a
        // span.
        setHighlightColor(Color.TRANSPARENT);
        setMovementMethod(LinkMovement.getInstance());

        linkColor = getResources().getColor(cn.jiubanapp.android.R.color.moment_link_topic_text);

        // Adds 4 dp of extra spacing between lines, converted to pixels.
        setLineSpacing(ViewHelper.dp2px(getContext(), 4.0F), 1.0F);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Each section is built as its own spannable before joining, so the span offsets in the
        // body stay counted from the body's own start.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getHead()).append(getUserNameSpannable()).append(linkify(text));
        super.setText(builder, type);

        MomentUtils.linkifyText(this);
    }

    @Override
    public boolean performClick() {
        // A span has already handled this tap, so the view's own click listener is skipped.
        if (linkClicked) {
            return true;
        }
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.d("MomentLinkTextView", "onDetachedFromWindow: ");
        userNameListeners = null;
        linkListeners = null;
        viewListeners = null;
        referListeners = null;

        referCallback = null;
        linkCallback = null;
        userNameCallback = null;
        viewCallback = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared at each event so a flag from an earlier gesture cannot block a later plain
        // click.
        linkClicked = false;
        return super.onTouchEvent(event);
    }

    /**
     * Scrolling is ignored so the text stays fixed, even though the movement method could scroll
     * it.
     */
    @Override
    public void scrollTo(int x, int y) {
        // ignore
    }

    @Override
    public void scrollBy(int x, int y) {
        // ignore
    }

    /**
     * Keyed by user name, so a later user with the same name replaces an earlier one; null leaves
     * the map empty. Only text set afterwards gets mention spans.
     */
    public void setReferInfos(List<UserBrief> users) {
        referInfos.clear();
        if (users == null) return;
        for (UserBrief user : users) {
            referInfos.put(user.getUserName(), user);
        }
    }

    public void setOnClickLinkListener(final OnLinkClickListener listener) {
        if (linkListeners == null) {
            linkListeners = new WeakCallbackHolder<>();
        }
        // The wrapper is also kept in a field of this view, which keeps a reference to it for as
        // long as the view holds it.
        linkListeners.setCallback(wrapLinkListener(listener));
    }

    public void setOnClickReferListener(final OnReferClickListener listener) {
        if (referListeners == null) {
            referListeners = new WeakCallbackHolder<>();
        }
        referListeners.setCallback(wrapReferListener(listener));
    }

    public void setOnClickUserNameListener(final OnUserNameClickListener listener) {
        if (userNameListeners == null) {
            userNameListeners = new WeakCallbackHolder<>();
        }
        userNameListeners.setCallback(wrapUserNameListener(listener));
    }

    private SpannableString linkify(CharSequence text) {
        if (text == null) text = "";
        SpannableString s = new SpannableString(text);
        String source = text.toString();

        applyTopicSpans(source, s);
        applyReferSpans(source, s);
        return s;
    }

    private void applyTopicSpans(String source, SpannableString s) {
        // Matches # then text with at least one character that is neither # nor whitespace, then
        // #; e.g. "hi #love wall# x" marks "#love wall#" with both hashes, while "# #" and "##"
        // are not matched.
        Pattern pattern = Pattern.compile("#([^#]*)([^#\\s]+)([^#]*)#");
        Matcher m = pattern.matcher(source);
        while (m.find()) {
            final String topic = m.group();
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkListeners != null) {
                        // Code 0 is the only value the wrapper callbacks act on.
                        linkListeners.notifyCallback(MasterManager.getMasterId(), 0, topic);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyReferSpans(String source, SpannableString s) {
        // setText can already run while the TextView superclass is being constructed, before
        // referInfos is assigned.
        if (referInfos == null) return;
        Set<String> referKeys = referInfos.keySet();
        // Ranges are offsets into the body alone, which fits because spans go on s before it is
        // appended after the head and name.
        List<MentionRange> mentionRanges = MentionHelper.findMentionRanges(source, referKeys);
        for (MentionRange mentionRange : mentionRanges) {
            applyReferSpan(s, mentionRange.getStart(), mentionRange.getEnd(), mentionRange.getKey());
        }
    }

    private void applyReferSpan(SpannableString s, int start, int end, final String referKey) {
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (referListeners != null) {
                    // The user is looked up at click time, so a later setReferInfos can change the
                    // result or make it null.
                    referListeners.notifyCallback(MasterManager.getMasterId(), 0, referInfos.get(referKey));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public MomentLinkTextView setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    private SpannableStringBuilder getHead() {
        // An empty head gives an empty builder, which adds nothing to the text.
        SpannableStringBuilder has = new SpannableStringBuilder("");
        if (!TextUtils.isEmpty(head)) {
            has.append(head);
            ForegroundColorSpan span = new ForegroundColorSpan(headColor);
            has.setSpan(span, 0, has.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return has;
    }

    private SpannableString getUserNameSpannable() {
        // Without a name there is no prefix and no name span.
        if (getUserName().equals("")) return new SpannableString("");
        final int color = userNameColor;
        // The name span covers the ": " separator as well, so tapping it also counts as a name
        // click.
        SpannableString spannableString = new SpannableString(getUserName() + ": ");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (userNameListeners != null) {
                    userNameListeners.notifyCallback(MasterManager.getMasterId(), 0, view);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The view registers itself so onLongClick can set longClicked before the given listener
        // runs; even null still makes this view the listener.
        super.setOnLongClickListener(this);
        longClickListener = new LongClickWrapper(l);
    }

    private Callback<View> wrapUserNameListener(final OnUserNameClickListener listener) {
        userNameCallback = new Callback<View>() {
            @Override
            public void onCallback(int sid, int cid, View view) {
                if (cid == 0) {
                    // A long press that ends over a span still fires that span on up; the flag
                    // makes the wrapper skip this one click, then clears it.
                    if (listener != null && !longClicked)
                        listener.onUserNameClick(view);
                    longClicked = false;
                }
            }

            @Override
            public void onTimeout(int nsid) {

            }
        };
        return userNameCallback;
    }

    private Callback<String> wrapLinkListener(final OnLinkClickListener listener) {
        linkCallback = new Callback<String>() {
            @Override
            public void onCallback(int sid, int cid, String link) {
                if (cid == 0) {
                    if (listener != null && !longClicked)
                        listener.onLinkClick(link);
                    longClicked = false;
                }
            }

            @Override
            public void onTimeout(int nsid) {

            }
        };

        return linkCallback;
    }

    private Callback<UserBrief> wrapReferListener(final OnReferClickListener listener) {
        referCallback = new Callback<UserBrief>() {
            @Override
            public void onCallback(int sid, int cid, UserBrief user) {
                if (cid == 0) {
                    if (listener != null && !longClicked)
                        listener.onReferClick(user);
                    longClicked = false;
                }
            }

            @Override
            public void onTimeout(int nsid) {

            }
        };
        return referCallback;
    }

    /**
     * on long click
     */
    @Override
    public boolean onLongClick(View v) {
        longClicked = true;
        // The given listener's result decides whether the long press is consumed; a span tap that
        // follows is swallowed by the span callbacks either way.
        return longClickListener != null && longClickListener.onLongClick(v);
    }

    /**
     * 点击回调
     */
    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }

    public interface OnUserNameClickListener {
        void onUserNameClick(View v);
    }

    public interface OnReferClickListener {
        void onReferClick(UserBrief user);
    }
}
