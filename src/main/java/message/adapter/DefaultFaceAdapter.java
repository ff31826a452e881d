/*
 * Supplies a pager of three pre-built emoji grid pages and turns taps on them into input-box
 * edits. Each page wraps an EmojiAdapter2 for its page number, and its click handler maps the
 * tapped cell to an index into FaceList. The pages are inflated once in the constructor, and the
 * same views are added and removed as the pager scrolls.
 */
package message.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultFaceAdapter extends PagerAdapter {

    private List<View> pages = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Read at click time, so it can be set after construction. While it is null, taps do nothing.
     */
    private InputBoxListener listener;

    public DefaultFaceAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        initPages(context);
    }

    public void setIMessageInput(InputBoxListener listener) {
        this.listener = listener;
    }

    private void initPages(final Context context) {
        for (int i = 0; i < 3; i++) {
            View view = inflater.inflate(R.layout.item_message_emoji_gridview, null);
            GridView gridView = (GridView) view.findViewById(R.id.gridview_message_emoji);
            gridView.setAdapter(new EmojiAdapter2(context, i));

            final int pageIndex = i;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // Twenty faces per page, so page 2, cell 5 gives index 45. Cell 20 calls
                        // clear instead, and an index past the last thumbnail is ignored.
                        int index = pageIndex * 20 + position;
                        if (position == 20) {
                            listener.clear();
                        } else if (index <= FaceList.getBThumbIds().length - 1) {
                            SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(context, FaceList.getFacenameStr()[index], ParseIOSEmoji.EmojiType.BIG);
                            listener.insertSpannable(0, spannable);
                        }
                    }
                }

            });

            pages.add(view);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored page view is both added and returned, so isViewFromObject can compare by
        // identity.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
