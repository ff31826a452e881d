/*
 * Page indicator whose tabs have gray title text and no background on their second child, which
 * otherwise come from the parent indicator.
 */
package werewolf.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import moment.widget.MomentPageIndicator;

public class WerewolfStarPageIndicator extends MomentPageIndicator {

	@Override
	protected View createTabView(String moduleName, Drawable icon) {
		// Requires the parent's tab view to be a ViewGroup whose first child is a TextView and
		// which has at least two children.
		ViewGroup tabItemView = (ViewGroup) super.createTabView(moduleName, icon);
		((TextView) tabItemView.getChildAt(0)).setTextColor(0xFF5F5F5F);
		tabItemView.getChildAt(1).setBackground(null);
		return tabItemView;
	}

}
