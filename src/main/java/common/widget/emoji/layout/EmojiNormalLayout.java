/*
 * Shows one emoji package as swipeable pages of emoji grids with a row of page dots. When the view
 * is first attached, a background thread started through Dispatcher reads the package's JSON file,
 * parses it and sorts the emojis. The result is then posted back to the UI thread, where
 * buildPages splits it into EmojiFaceGridLayout pages and wires the dots to the pager. Each page
 * gets the inherited inputBox, so tapping an emoji reaches the same input box listener passed to
 * the constructor.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.StoragePaths;
import common.widget.emoji.adapter.EmojiNormalAdapter;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.download.EmojiTypeManager;
import common.widget.emoji.image.EmojiImageLoader;
import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class EmojiNormalLayout extends EmojiBaseLayout {

    private ViewPager viewPager;
    private ViewGroup pointLayout;


    private List<EmojiInfo> emojiList;
    private List<EmojiBaseLayout> pageLayouts;

    private int pkgId;
    private Context context;

    /**
     * pkgId is stored after inflation, which is fine because it is first read in loadEmojis when
     * the view is attached.
     */
    public EmojiNormalLayout(Context context, int pkgId, InputBoxListener imessage) {
        super(context);
        this.inputBox = imessage;
        initView(context, null);
        this.pkgId = pkgId;
    }

    private void initView(Context context, AttributeSet attributeSet) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_emoji_normal, this);
        setOrientation(LinearLayout.VERTICAL);
        bindViews(view);
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        pointLayout = (ViewGroup) view.findViewById(R.id.emoji_point_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadEmojis();
    }

    private void loadEmojis() {
        // The pager's adapter is set only once pages exist, so a later re-attach does not read and
        // parse the file again.
        if (viewPager.getAdapter() == null) {
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    // Both lists are created fresh on the worker thread for each load, before
                    // anything is added to them.
                    emojiList = new ArrayList<>();
                    pageLayouts = new ArrayList<>();
                    JSONArray jsonArray = null;
                    String jsonStr = StorageUtil.readText(StoragePaths.getEmojiInfoFile(pkgId));
                    try {
                        jsonArray = new JSONArray(jsonStr);
                        emojiList.addAll(EmojiImageLoader.parseEmojis(pkgId, jsonArray));
                        // Sorts in ascending emoji id order, so the pages follow the id order and
                        // not the order in the JSON file.
                        Collections.sort(emojiList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((EmojiInfo) o1, (EmojiInfo) o2);
                            }

                            public int compareItems(EmojiInfo lhs, EmojiInfo rhs) {
                                return lhs.getEmojiId() - rhs.getEmojiId();
                            }
                        });
                        // Building pages creates and changes views, so it is posted back to the UI
                        // thread instead of running on the worker thread.
                        post(() -> refreshPages());
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e("EmojiNormalLayout", "mPkgId=" + pkgId + "size=" + emojiList.size());
                    }
                }

                private void refreshPages() {
                    buildPages();
                }
            });
        }
    }


    private void buildPages() {
        // Each page holds two rows of the current column count; with 7 columns a page holds 14
        // emojis.
        int itemNum = EmojiTypeManager.getColumnCount() * 2;
        int pageNum = emojiList.size() / itemNum;
        // A partial last page adds one more page, so 30 emojis at 14 per page gives 2 full pages
        // plus 1, or 3 pages. An empty list gives zero pages and an empty adapter.
        if (emojiList.size() % itemNum != 0) {
            pageNum += 1;
        }

        int length = emojiList.size();
        int begin = 0;
        int end = begin + itemNum;
        // begin and end slide forward by itemNum, and end is clamped on the last page; with 30
        // emojis at 14 per page the slices are 0–14, 14–28 and 28–30.
        for (int i = 0; i < pageNum; i++) {
            if (end > length) {
                end = length;
            }
            // Copying the slice gives each page its own list, not a view backed by emojiList.
            List<EmojiInfo> sublist = new ArrayList<>(emojiList.subList(begin, end));

            EmojiFaceGridLayout emojiNormalLayout = new EmojiFaceGridLayout(context,  sublist);
            emojiNormalLayout.setUpdateToHistory(true);
            emojiNormalLayout.setIMessageInput(inputBox);
            pageLayouts.add(emojiNormalLayout);

            begin = end;
            end = end + itemNum;
        }
        EmojiNormalAdapter adapter = new EmojiNormalAdapter(pageLayouts);
        viewPager.setAdapter(adapter);

        // There is one dot per page, and onPageSelected below moves the highlight to the dot at
        // the selected page index.
        showPoints(pointLayout, pageNum);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                selectPoint(pointLayout, i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


}
