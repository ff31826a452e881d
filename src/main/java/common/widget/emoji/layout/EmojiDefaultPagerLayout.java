/*
 * Builds the built-in emoji panel: a ViewPager of exactly three pages plus indicator dots. The
 * thumbnail id list is cut into chunks of up to 20. Each chunk gets the delete drawable appended
 * and is shown by an item layout that shares this panel's input box. Turning the page moves the
 * selected dot.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.model.FaceList;

import common.widget.emoji.adapter.EmojiNormalAdapter;
import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiDefaultPagerLayout extends EmojiBaseLayout{
	private Context context;

	private List<EmojiBaseLayout> pages = new ArrayList<EmojiBaseLayout>();

	private ViewGroup pointLayout;

	/**
	 * inputBox is assigned before initLayout because bindViews hands it to each page as it is
	 * built; assigning it later would leave every page with null, and their taps would do nothing.
	 */
	public EmojiDefaultPagerLayout(Context context, InputBoxListener inputBox) {
		super(context);
		this.inputBox = inputBox;

		initLayout(context, null);
	}

	private void initLayout(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_emoji_normal, this);
		setOrientation(VERTICAL);
		bindViews(view);
	}

	private void bindViews(View view) {
		ViewPager pager = (ViewPager) view.findViewById(R.id.view_pager);
		pointLayout = (ViewGroup) view.findViewById(R.id.emoji_point_layout);
		List<Integer> list = new ArrayList<Integer>(Arrays.asList(FaceList.getBThumbIds()));
		final int listSize = list.size();
		// 固定3页，每页20个表情加一个删除键
		int n = 3;
		int startIndex = 0;
		for (int i = 0; i < n; i++) {
			int size = startIndex + 20;
			// Example with 50 ids: the pages cover 0–20, 20–40 and 40–50, so the last page holds
			// 10 faces plus delete. Ids beyond the 60th are never shown, and a page starting past
			// the end holds only the delete key.
			int endIndex = size > listSize ? listSize : size;
			// The sublist is copied because adding the delete drawable to a subList view would
			// insert it into the backing list and shift the later chunks.
			ArrayList<Integer> subList = new ArrayList<Integer>(list.subList(startIndex, endIndex));
			subList.add(R.drawable.message_emoji_delete);
			EmojiDefalutItemLayout item = new EmojiDefalutItemLayout(context);
			item.setIMessageInput(inputBox);
			// The page index i feeds the item's page * 20 face-index arithmetic, so it must match
			// the chunk order.
			item.setData(i, subList);
			pages.add(item);
			startIndex = endIndex;
		}

		final EmojiNormalAdapter adapter = new EmojiNormalAdapter(pages);
		pager.setAdapter(adapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectPoint(pointLayout, position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The dot count equals the fixed page count n, and dot 0 starts selected, matching the
		// pager's first page.
		showPoints(pointLayout, n);
	}
}
