/*
 * Holds a grid of up to nine item views inside an inflated layout and binds a data list to them
 * through abstract hooks that subclasses supply. setData clears the subclass items and the grid,
 * then creates and binds one view per entry. Each view gets a click listener that reports its
 * position to the ItemClickListener.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

import java.lang.ref.WeakReference;
import java.util.List;

import moment.manager.MomentImageLoader;

public abstract class NineGridWraper<T, E extends View> extends FrameLayout{

    private ImageNewLayout gridLayout;

    private ItemClickListener itemClickListener;


    public NineGridWraper(Context context) {
        super(context);
        initView(context, null);
    }

    public NineGridWraper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.layout_nine_grid_wraper, this);

        gridLayout = (ImageNewLayout) findViewById(R.id.nine_grid);
    }


    public void setData(List<T> dataList) {
        clearItems();

        // With the grid emptied here, each setData call builds its item views through
        // createItemView.
        gridLayout.removeAllViews();

        int dataNums = dataList.size();
        // Entries past the ninth are not shown.
        dataNums = Math.min(dataNums, 9);

        for (int i=0; i<dataNums; i++) {
            View childView;
            if (i<gridLayout.getChildCount()) {
                childView = gridLayout.getChildAt(i);
            } else {
                childView = createItemView();
                gridLayout.addView(childView);
            }
            childView.setVisibility(VISIBLE);
            MomentImageLoader.ImageSize imageSize = MomentImageLoader.ImageSize.SMALL;
            // One or two items load MEDIUM images; three or more load SMALL.
            if (dataNums<=2) {
                imageSize = MomentImageLoader.ImageSize.MEDIUM;
            }
            // The cast to E is unchecked, so createItemView must return the type that bindItem
            // expects.
            bindItem(dataList.get(i), (E) childView, imageSize);
            childView.setOnClickListener(new WeakClickListener(this, i));
        }
    }
    protected abstract void clearItems();
    protected abstract void bindItem(T data, E realItem, MomentImageLoader.ImageSize imageSize);
    protected abstract E createItemView();



    /**
     * Holds the wrapper through a WeakReference so the child's listener does not keep the wrapper
     * reachable. The item listener is read at click time, so one set after setData still receives
     * taps.
     */
    private static class WeakClickListener<T, E extends View> implements View.OnClickListener {
        private WeakReference<NineGridWraper<T, E>> wrapperRef;
        private int position;

        private WeakClickListener(NineGridWraper<T,E> wrapper, int position) {
            this.wrapperRef = new WeakReference<>(wrapper);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NineGridWraper<T, E> wrapper = wrapperRef.get();
            if (null != wrapper && null != wrapper.itemClickListener) {
                wrapper.itemClickListener.onItemClick(v, position);
            }
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
