/*
 * Lays out a horizontal, centred row of indicator images, in which one image shows the selected
 * drawable and the rest show the unselected one. setup stores both drawables and the count and
 * adds one ImageView per page. setCurrentIndex later swaps drawables to move the selection. All
 * images share one LayoutParams object, created in init with fixed margins and centre gravity.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 下标
 *
 */
public class YWViewPagerIndicatorLayout extends LinearLayout {

    private int selectedResId;

    private int unselectedResId;

    private int imageCount;

    private int selectedIndex;

    private List<ImageView> imageViews;

    private LayoutParams imageParams;

    public YWViewPagerIndicatorLayout(Context context) {
        this(context, null);
    }

    public YWViewPagerIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YWViewPagerIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp: 5 on the left and right, 10 on the top and bottom.
        imageParams.setMargins(5, 10, 5, 10);
        imageParams.gravity = Gravity.CENTER;
        imageViews = new ArrayList<>();
    }

    public void setup(int selectedResId, int unselectedResId, int imageCount, int selectedIndex) {
        this.selectedResId = selectedResId;
        this.unselectedResId = unselectedResId;
        this.imageCount = imageCount;
        // A selectedIndex outside 0 to imageCount-1 leaves every image unselected.
        this.selectedIndex = selectedIndex;
        // Only the tracked list is cleared here, and each new image is added to the layout with
        // addView.
        imageViews.clear();
        ImageView imageView;
        for (int i = 0; i < imageCount; i++) {
            imageView = new ImageView(getContext());
            if (i == selectedIndex) {
                imageView.setImageResource(this.selectedResId);
            } else {
                imageView.setImageResource(this.unselectedResId);
            }
            imageViews.add(imageView);
            addView(imageView, imageParams);
        }
    }

    public void setCurrentIndex(int currentIndex) {
        // Out-of-range indexes are ignored. For example, with 4 images, 2 selects the third image
        // and 4 does nothing.
        if (currentIndex < 0 || currentIndex >= imageCount) {
            return;
        }
        ImageView imageView;
        for (int i = 0; i < imageViews.size(); i++) {
            imageView = imageViews.get(i);
            if (i == currentIndex) {
                imageView.setImageResource(this.selectedResId);
            } else {
                imageView.setImageResource(this.unselectedResId);
            }
        }
    }

    public LayoutParams getImageParams() {
        return imageParams;
    }

    public void setImageParams(LayoutParams imageParams) {
        // Only images added by later setup calls use the new params.
        this.imageParams = imageParams;
    }
}
