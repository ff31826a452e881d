/*
 * Shows recently used emojis as a pager of grid pages with indicator dots. Construction inflates
 * the pager layout, then reads the recent emojis from the database on the common thread. It
 * switches back to the UI thread to split them into pages of two rows each, wrap each page in a
 * grid layout that shares this panel's input box, and set the adapter and dots. A null or empty
 * result leaves the pager without an adapter.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.widget.emoji.adapter.EmojiNormalAdapter;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.download.EmojiTypeManager;
import common.widget.inputbox.InputBoxListener;

import database.FunctionDb;
import database.group.RecentEmojiTable;

import java.util.ArrayList;
import java.util.List;

public class EmojiDownloadedPagerLayout extends EmojiBaseLayout{
	private Context context;
	private int pageCount;
	private List<EmojiBaseLayout> pages = new ArrayList<EmojiBaseLayout>();

	private ViewGroup pointLayout;

	private ViewPager pager;

	/**
	 * inputBox is assigned before initLayout, so it is already in place when the asynchronous
	 * setupPages hands it to each page.
	 */
	public EmojiDownloadedPagerLayout(Context context, InputBoxListener inputBox) {
		super(context);
		this.inputBox = inputBox;

		initLayout(context, null);
	}

	private void initLayout(Context context, Object attr) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_emoji_normal, this);
		setOrientation(VERTICAL);
		bindViews(view);
		
		// bindViews must run first, because setupPages uses pager and pointLayout.
		loadFaces();
	}

	private void loadFaces() {
		Dispatcher.runOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				final List<EmojiInfo> emojis = DatabaseManager.getDataTable(FunctionDb.class, RecentEmojiTable.class).loadRecentEmojis();
				// Page building goes back to the UI thread, because it creates views and sets the
				// adapter.
				Dispatcher.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(emojis != null && emojis.size() >0){
							setupPages(emojis);
						}
						
					}
				});
			}
		});
	}

	private void bindViews(View view) {
		pager = (ViewPager) view.findViewById(R.id.view_pager);
		pointLayout = (ViewGroup) view.findViewById(R.id.emoji_point_layout);
	}
	private void setupPages(List<EmojiInfo> emojis){
		final int count = emojis.size();
		// 每页两行
		int pageSize = EmojiTypeManager.getColumnCount() * 2;

		// Ceiling division. Example: with 7 columns, pageSize is 14; 30 emojis give 30 / 14 = 2
		// with remainder 2, so 3 pages covering 0–14, 14–28 and 28–30.
		pageCount = count / pageSize ;

		if (count % pageSize != 0) {
			pageCount += 1;
		}

		// Clearing first means a repeated call rebuilds the pages instead of appending to old
		// ones.
		pages.clear();
		int startIndex = 0;
		for (int i = 0; i < pageCount; i++) {
			int size = startIndex + pageSize;
			int endIndex = size > count ? count : size;

			// Each page gets its own copy, independent of the loaded list.
			List<EmojiInfo> subItems = new ArrayList<EmojiInfo>(emojis.subList(startIndex, endIndex));

			// setUpdateToHistory is not called here, so taps on these pages are not saved to
			// history again.
			EmojiFaceGridLayout item = new EmojiFaceGridLayout(context, subItems);
			item.setIMessageInput(inputBox);
			pages.add(item);
			startIndex = endIndex;
		}
		
		EmojiNormalAdapter adapter = new EmojiNormalAdapter(pages);
		
		pager.setAdapter(adapter);
		// One dot per page; pageCount is at least 1 here, because only non-empty lists reach
		// setupPages.
		showPoints(pointLayout, pageCount);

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

	}
}
