/*
 * Text footer that shows one message for each step of the load-more cycle: "click to load" at
 * first, "loading" while a page is fetched, and a finished or empty message once no more pages
 * exist.
 */
package cn.velmeria.lmkit.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * 默认的加载更多页脚: 以文字显示加载中, 可点击加载, 已加载全部等状态.
 */
public class LoadMoreDefaultFooterView extends TextView {

    private CharSequence mLoadFinishText;

    public LoadMoreDefaultFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int height = ViewHelper.dp2px(context, 48);
        // Uses AbsListView layout params because the view is added as a list or grid footer,
        // giving a full-width row 48dp high.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        setMinHeight(height);
        mLoadFinishText = context.getString(R.string.load_more_loaded_no_more);
        setText(R.string.load_more_click_to_load);
    }

    /**
     * 设置已加载全部时显示的文字.
     */
    public void setLoadFinishText(CharSequence text) {
        mLoadFinishText = text;
    }

    public void onLoading() {
        // Makes the footer visible again in case onLoadFinish hid it earlier.
        setVisibility(VISIBLE);
        setText(R.string.load_more_loading);
    }

    public void onLoadFinish(boolean empty, boolean hasMore) {
        if (hasMore) {
            // INVISIBLE, unlike GONE, still takes up the 48dp row in the layout.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            // The empty message takes priority over the custom finish text: empty=true with
            // hasMore=false shows load_more_loaded_empty.
            setText(empty ? getContext().getString(R.string.load_more_loaded_empty) : mLoadFinishText);
        }
    }
}
