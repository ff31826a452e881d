/*
 * Pull-to-refresh header that shows only a progress spinner. It implements the frame's UI
 * callbacks but reacts to just two of them: it makes the bar visible when a refresh is being
 * prepared and hides it again on reset. Position changes, refresh begin and refresh completion
 * leave it unchanged.
 */
package cn.velmeria.lmkit.widget.ultraptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrUIHandler;
import cn.velmeria.lmkit.widget.ultraptr.indicator.PtrIndicator;

public class PtrSimpleProgressHeader extends FrameLayout implements PtrUIHandler {

    private ProgressBar mProgressBar;

    public PtrSimpleProgressHeader(Context context) {
        super(context);
        init();
    }

    public PtrSimpleProgressHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrSimpleProgressHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout and returns the header, so the
        // lookup searches the newly added children.
        mProgressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.ptr_simple_progress_header, this)
                .findViewById(R.id.ptr_simple_progress_header_view);
        // INVISIBLE rather than GONE keeps the bar's space, so the header's size stays the same
        // whether the spinner shows or not.
        mProgressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mProgressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

}
