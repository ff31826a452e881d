/*
 * Tab view that inflates its own layout and exposes its title text, indicator bar and red-dot view
 * through setters and getters. Only the Context constructor exists, so it is created in code
 * rather than from layout XML.
 */
package home.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.RedCompoundView;

public class TabViewV38 extends RelativeLayout {

	private TextView textView;
	private View indicatorView;
	private RedCompoundView redDotView;

	public TabViewV38(Context context) {
		super(context);
		// Inflating with this view as the attached root makes the layout's views children of the
		// tab, which the lookups below rely on.
		LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_view_v38, this, true);
		textView = (TextView) findViewById(R.id.custom_tab_text);
		indicatorView = findViewById(R.id.custom_tab_indicator);
		redDotView = (RedCompoundView) findViewById(R.id.custom_tab_red_dot);
	}

	public TextView getTextView() {
		return textView;
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setText(int resId) {
		textView.setText(resId);
	}

	public void setTextColor(ColorStateList colors) {
		textView.setTextColor(colors);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setIndicatorBackgroundResource(int resId) {
		indicatorView.setBackgroundResource(resId);
	}

	public RedCompoundView getRedDot() {
		return redDotView;
	}

	/**
	 * tab text padding
	 *
	 * @param padding [left, top, right, bottom]
	 */
	public void setTextPadding(int[] padding) {
		// Anything other than exactly four values leaves the current padding untouched.
		if (padding == null || padding.length != 4) {
			return;
		}
		textView.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

}
