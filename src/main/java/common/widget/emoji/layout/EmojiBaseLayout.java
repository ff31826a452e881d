/*
 * Base LinearLayout for emoji panel pages. It holds the input-box listener that subclasses forward
 * taps to. It builds and updates the page-indicator dots, and it saves a chosen emoji to the
 * recent-emoji table on a worker thread.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.InputBoxListener;

import database.FunctionDb;
import database.group.RecentEmojiTable;

public class EmojiBaseLayout extends LinearLayout {

    /**
     * Shared with subclasses; while it is null, their tap handlers return early or skip input
     * calls.
     */
    protected InputBoxListener inputBox;

    public EmojiBaseLayout(Context context) {
        super(context);
    }

    /**
     * When n is below 1, any existing dots are left untouched. Otherwise it rebuilds exactly n
     * dots with the first one selected, and every dot after the first gets a 14-pixel left margin
     * in raw pixels.
     */
    protected void showPoints(ViewGroup pointLayout, int n) {

        if (n < 1) return;
        pointLayout.removeAllViews();
        pointLayout.setVisibility(VISIBLE);
        for (int i = 0; i < n; i++) {

            ImageView iv = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.leftMargin = 14;
            }
            iv.setLayoutParams(params);
            iv.setBackgroundResource(R.drawable.emoji_point_selector);
            iv.setSelected(i == 0);
            pointLayout.addView(iv);
        }
    }

    /**
     * Selects only the dot at position; a position outside the child range leaves every dot
     * deselected.
     */
    protected void selectPoint(ViewGroup pointLayout, int position) {
        int c = pointLayout.getChildCount();

        for (int i = 0; i < c; i++) {
            View v = pointLayout.getChildAt(i);
            v.setSelected(i == position);
        }

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * The database write runs on the common thread so it stays off the UI thread; the emoji is
     * captured as a final reference.
     */
    protected void saveFace(final EmojiInfo emoji) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, RecentEmojiTable.class)
                        .saveRecentEmoji(emoji);
            }
        });

    }

    /**
     * Must be set before the user taps; pager layouts pass the same listener to every page they
     * build.
     */
    public void setIMessageInput(InputBoxListener inputBox){
        this.inputBox = inputBox;
    }
}
