/*
 * Shows a moment's content with one of two child layouts: a relay layout for type 2147483645 and a
 * default layout for all other types. bindData hides every child, lazily creates the matching
 * layout, adds it once, shows it and binds the item to it. setShowMoreText takes effect only on
 * the next bindData call.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import moment.adapter.MomentListAdapter;
import moment.model.MomentInfo;

public class MomentContentLayout extends FrameLayout {

    private ContentRelayLayout relayLayout;
    private ContentDefaultLayout defaultLayout;
    /**
     * The layout shown by the last bindData call; it is null before the first bind.
     */
    private ViewGroup currentLayout;
    /**
     * Passed to whichever layout is bound, on every bindData call.
     */
    private boolean showMoreText = true;

    public MomentContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MomentContentLayout(Context context) {
        this(context, null);
    }

    public MomentContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    public void bindData(final MomentInfo item, MomentListAdapter.MomentActionListener actionListener) {
        // Hides both layouts first, so only the one chosen below stays visible when the view is
        // reused for a different type.
        hideChildren();
        if (item.getType() == 2147483645) {// 转发
            if (relayLayout == null) {
                relayLayout = new ContentRelayLayout(getContext());
            }
            relayLayout.setShowTextMore(showMoreText);
            // addView is skipped when the layout is already a child, because adding a view that
            // already has a parent throws.
            if (indexOfChild(relayLayout) == -1) {
                addView(relayLayout);
            }
            relayLayout.setVisibility(VISIBLE);
            currentLayout = relayLayout;
            relayLayout.bindRelay(item, actionListener);
        } else {// 默认类型
            if (defaultLayout == null) {
                defaultLayout = new ContentDefaultLayout(getContext());
            }
            defaultLayout.setShowTextMore(showMoreText);
            if (indexOfChild(defaultLayout) == -1) {
                addView(defaultLayout);
            }
            defaultLayout.setVisibility(VISIBLE);
            currentLayout = defaultLayout;
            defaultLayout.bind(item, actionListener);
        }
    }

    private void hideChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    public void setShowMoreText(boolean showMoreText) {
        this.showMoreText = showMoreText;
    }

    public ViewGroup getCurrentLayout() {
        return currentLayout;
    }

    public void setData(MomentInfo item) {

    }
}
