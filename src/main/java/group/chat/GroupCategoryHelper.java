/*
 * Builds group-category data and views: a random default introduction from string resources,
 * category lists read from the CategoryConfig table (whole, without its first entry, or with an
 * extra city entry), and a tag view colored by the category and its selection state.
 */
package group.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model2.GroupCategory;
import common.config.CategoryConfig;
import common.config.table.ConfigTableManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 群聊标签工具类
 */

public class GroupCategoryHelper {
	/**
	 * Filled from resources on first use; while the resource array stays empty, each call retries
	 * the load.
	 */
	private static String[] defaultIntroduces = {};

	public static String getDefaultIntroduce(Context context) {
		if (defaultIntroduces.length == 0) {
			defaultIntroduces = context.getResources().getStringArray(R.array.group_default_introduce);
		}
		if (defaultIntroduces.length != 0) {
			// Picks uniformly: with three entries nextInt(3) gives index 0, 1 or 2.
			return defaultIntroduces[new Random().nextInt(defaultIntroduces.length)];
		} else {
			return context.getString(R.string.group_default_introduce);
		}
	}

	public static List<GroupCategory> getCategories() {
		return ConfigTableManager.getTable(CategoryConfig.class).getCategories();
	}

	public static List<GroupCategory> getCategoriesWithoutFirst() {
		// Copies the config list so removing from the copy leaves the table's list unchanged;
		// expects at least one category, since remove(0) on an empty copy throws
		// IndexOutOfBoundsException.
		List<GroupCategory> list = new ArrayList<>(getCategories());
		list.remove(0);
		return list;
	}

	public static List<GroupCategory> getCategoriesWithCity() {
		List<GroupCategory> list = new ArrayList<>(getCategories());
		// Appends a pseudo-category with id "-1", the sample-city label and a fixed color.
		list.add(new GroupCategory("-1", AppUtils.getContext().getString(R.string.common_sample_city), "#6297aa"));
		return list;
	}

	public static GroupCategory getCategory(int id) {
		return ConfigTableManager.getTable(CategoryConfig.class).findCategory(id);
	}

	public static View createCategoryView(LayoutInflater inflater, GroupCategory category, boolean isSelected) {
		// Inflates without a parent; a null category gets the bare layout with no text or
		// background set.
		View view = inflater.inflate(R.layout.item_group_category, null);
		if (category == null) {
			return view;
		}
		TextView text = view.findViewById(R.id.item_group_category_name);
		text.setText(category.getName());
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(ViewHelper.dp2px(inflater.getContext(), 1.0F));
		// Unselected tags get a 1dp outline and text in the category color over a transparent
		// fill; selected tags are filled with that color and use white text.
		if (!isSelected) {
			drawable.setStroke(ViewHelper.dp2px(inflater.getContext(), 1.0F), category.getColor());
			drawable.setColor(Color.TRANSPARENT);
			text.setTextColor(category.getColor());
		} else {
			drawable.setColor(category.getColor());
			text.setTextColor(Color.WHITE);
		}
		text.setBackgroundDrawable(drawable);

		return view;
	}
}
