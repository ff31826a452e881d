/*
 * Builds the tab strip of a page indicator from inflated rank-tab views: buildTabs clears the
 * strip, creates one tab per title, sizes it by screen share or weight with margins, and ties it
 * to its position through a click listener and a tag. Colours given to setTextColor are only
 * stored and are applied to each tab as createTabView builds it, so they affect only tabs built
 * afterwards.
 */
package home.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import moment.widget.PageIndicatorImp;

public class RankPageIndicator extends PageIndicatorImp {

	/**
	 * -1 means no plain colour was set, so an int colour whose value is -1 is treated as unset.
	 */
	private int textColor = -1;
	private  ColorStateList textColorStateList = null;

	public RankPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a zero default, tabs get side margins only when itemLeftMargin or itemRightMargin
		// is positive.
		defaultMargin = 0;
	}

	@Override
	protected View createTabView(String name, Drawable drawable) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View tabView = inflater.inflate(R.layout.indicator_rank, null);
		TextView textView = (TextView) tabView.findViewById(torvedor.base.R.id.title);
		if (textColor != -1){
			textView.setTextColor(textColor);
		}
		// Applied after the plain colour, so the state list wins when both are set.
		if (textColorStateList != null){
			textView.setTextColor(textColorStateList);
		}
		textView.setBackgroundResource(R.drawable.selector_indicator_rank);
		textView.setText(name);
		return tabView;
	}

	@Override
	protected void buildTabs(int count) {
		getTabLayout().removeAllViews();
		// Screen width split evenly between tabs; count must be positive. Example: 1080 px and 4
		// tabs give 270 px each.
		final int tabWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / count;
		for (int i = 0; i < count; i++) {
			String title = getTitle(i);
			Drawable drawable = getSelectorDrawable(i);
			final View tabView = createTabView(title, drawable);
			// Width 0 with weight 1 gives every tab an equal share of the strip; equal-width mode
			// then replaces the width with the screen share below.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			layoutParams.gravity = Gravity.CENTER;
			if (layoutMode == MODE_EQUAL_WIDTH) {
				layoutParams.width = tabWidth;
			} else {
				// Margins go only between tabs: the first tab gets no left margin and the last no
				// right margin.
				if (i > 0) {
					if (itemLeftMargin > 0) {
						layoutParams.leftMargin = itemLeftMargin;
					} else {
						layoutParams.leftMargin = defaultMargin;
					}
				}
				if (i < count - 1) {
					if (itemRightMargin > 0) {
						layoutParams.rightMargin = itemRightMargin;
					} else {
						layoutParams.rightMargin = defaultMargin;
					}
				}
			}
			if (layoutMode == MODE_EQUAL_WIDTH) {
				layoutParams.weight = 1.0f;
			}
			tabView.setLayoutParams(layoutParams);
            tabView.setOnClickListener(new TabClickListener(i));
            tabView.setTag(new TabTag(i));
			getTabLayout().addView(tabView);
			// Dividers go only between tabs, so count tabs get count - 1 dividers.
			if (i < count - 1) {
				addDivider(getTabLayout());
			}
		}
		requestLayout();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextColor(ColorStateList textColorStateList) {
		this.textColorStateList = textColorStateList;
	}

}
