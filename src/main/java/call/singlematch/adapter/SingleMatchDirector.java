/*
 * Supplies danmaku views for single-match text. Each call inflates a fresh row and writes the text
 * into it, and the text is cleared when the view is recycled.
 */
package call.singlematch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.danmaku.DanmakuDirector;

/**
 *  Title: SingleMatchDirector
 *
 *  Description: 速配弹幕
 *
 */
public class SingleMatchDirector extends DanmakuDirector<String> {
    public SingleMatchDirector(Context context) {
        super(context);
    }

    @Override
    public View obtainView(String text, View reused) {
        // The layout root is cast to LinearLayout and its first child to TextView, so
        // item_single_match_danmaku must keep that structure for this method and onViewRecycled.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_single_match_danmaku, null);

        if (view.getTag() == null) {
            view.setTag("tag_" + System.currentTimeMillis());
        }

        ((TextView) ((LinearLayout) view).getChildAt(0)).setText(text);

        return view;
    }

    /**
     * Blanks the text so a recycled view carries no old message.
     */
    @Override
    protected void onViewRecycled(View view) {
        ((TextView) ((LinearLayout) view).getChildAt(0)).setText("");
    }
}
