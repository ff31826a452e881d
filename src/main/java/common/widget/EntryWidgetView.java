/*
 * Shows a floating entry button that the user can drag around its parent and that snaps to the
 * nearer left or right screen edge when released. It has two alternative layouts, a plain one and
 * a rotating circle one, and every positioning call acts on whichever one circleMode selects. The
 * four edge fields hold the current position; each change is also written to the shared
 * FragmentHost bounds, so refreshLayout or attachLayout on another instance can reapply it. A
 * global-layout listener puts the saved edges back after each framework layout pass. shrinkBy
 * lifts the button and records the lift in offsetY, and a later shiftBy drops it back by that
 * amount.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import common.access.ChannelInfo;
import message.data.AltData;

public class EntryWidgetView extends LinearLayout {


    /**
     * Only one of these two layouts is visible at a time, and getEntryWidgetLay returns the
     * visible one for dragging, restoring and shifting.
     */
    private View normalLayout;
    private View circleLayout;

    private RecyclingImageView normalImage;
    private RecyclingImageView circleImage;

    private ImageView circleAltImage;
    /**
     * Touch-down point in the dragged view's own coordinates; each move event shifts the view by
     * the current touch point minus this point.
     */
    private int touchDownX;
    private int touchDownY;

    /**
     * All four edges stay -1 until the first drag or refreshLayout. restorePosition, shiftBy and
     * shrinkBy skip positioning while they are -1.
     */
    private int left = -1;
    private int top = -1;
    private int right = -1;
    private int bottom = -1;
    private TextView textView;
    private ImageView closeButton;
    /**
     * Pixels the last shrinkBy actually lifted the view, which shiftBy adds back; resetLayout and
     * a real drag set it to 0.
     */
    private int offsetY;
    private boolean moved = false;
    /**
     * Raw-pixel distance, on either axis, past which a gesture counts as a drag instead of a tap.
     */
    private int touchSlop = 5;
    private float rawDownX;
    private float rawDownY;
    /**
     * Created on first use and then reused, so repeated starts continue one animator instead of
     * stacking new ones.
     */
    private ObjectAnimator rotateAnimator;

    private boolean circleMode;

    /**
     * Tracks a press on the entry layout, moves the layout with the finger, and on release either
     * treats the gesture as a click or as a drag that ends at an edge; it returns true so it
     * receives the whole gesture.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = x;
                    touchDownY = y;
                    moved = false;
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Stops a scrolling parent from taking over the gesture while the button is
                    // being dragged.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float mDisX = Math.abs(rawX - rawDownX);
                    float mDisY = Math.abs(rawY - rawDownY);

                    // Once set, moved stays true until the next ACTION_DOWN, even if the finger
                    // comes back near the start point.
                    if (mDisX > touchSlop || mDisY > touchSlop) {
                        moved = true;
                    }

                    AppLogger.d("EntryWidgetView onTouchEvent mDisX:" + mDisX + ",mDisY:" + mDisY + ",mSlop:" + touchSlop + ",isMoved:" + moved);
                    // Because x and y are relative to the view and the view moves with them, this
                    // delta is only the movement since the previous layout.
                    int xx = x - touchDownX;
                    int yy = y - touchDownY;
                    // 移动view
                    left = v.getLeft() + xx;
                    top = v.getTop() + yy;
                    right = v.getRight() + xx;
                    bottom = v.getBottom() + yy;

                    // The right limit comes from the root view and the bottom limit from this
                    // container. For example, with width 200 and a computed left of -30, left
                    // becomes 0 and right becomes 200.
                    int max_right = v.getRootView().getRight();
                    int max_bottom = getBottom();
                    int v_width = v.getWidth();
                    int v_height = v.getHeight();
                    if (left <= 0) {
                        left = 0;
                        right = v_width;
                    }
                    if (top <= 0) {
                        top = 0;
                        bottom = v_height;
                    }
                    if (right >= max_right) {
                        right = max_right;
                        left = max_right - v_width;
                    }
                    if (bottom >= max_bottom) {
                        bottom = max_bottom;
                        top = max_bottom - v_height;
                    }
                    // 重绘位置
                    v.layout(left, top, right, bottom);
                    AppLogger.d("EntryWidgetView onTouchEvent l:" + left + ",r:" + right + ",t:" + top + ",b:" + bottom);
                    // Saving on every move keeps the shared bounds current, so a layout pass in
                    // the middle of the drag restores the dragged position.
                    saveLocation();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap still snaps to the nearer edge, without the spring, using the view's
                    // current edges.
                    if (!moved) {
                        v.performClick();
                        left = v.getLeft();
                        top = v.getTop();
                        bottom = v.getBottom();
                        right = v.getRight();
                        moveToEdge(v, false);
                    } else {
                        // After a real drag, a pending shrinkBy shift must not be undone by a later
                        // shiftBy.
                        offsetY = 0;
                        moveToEdge(v);
                    }

                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return true;
        }
    };

    /**
     * Switching mode hides one layout and shows the other; in circle mode it also starts the
     * rotation. The touch listener is attached again because the target layout has changed.
     */
    public void setCircleMode(boolean circleMode) {
        this.circleMode = circleMode;
        if (this.circleMode) {
            normalLayout.setVisibility(GONE);
            circleLayout.setVisibility(VISIBLE);
            startRotateAnimation();
        } else {
            circleLayout.setVisibility(GONE);
            normalLayout.setVisibility(VISIBLE);
        }
        setupListeners();
    }

    public boolean isCircleMode() {
        return circleMode;
    }

    public EntryWidgetView(Context context) {
        super(context);
        initViews();
    }

    public EntryWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lay_entry_widget, this);

        normalLayout = findViewById(R.id.entry_widget_lay);

        normalImage = (RecyclingImageView) findViewById(R.id.entry_widget_lay_img2);
        closeButton = (ImageView) findViewById(R.id.entry_widget_lay_close);

        textView = (TextView) findViewById(R.id.entry_widget_lay_text);

        circleLayout = findViewById(R.id.entry_widget_circle_lay);
        circleImage = (RecyclingImageView) findViewById(R.id.entry_widget_circle_lay_img2);
        circleAltImage = (ImageView) findViewById(R.id.entry_widget_circle_alt_img2);

        setupListeners();
    }

    /**
     * Rotates the circle image one full turn every 8000 ms at constant speed, repeating
     * indefinitely; if it is already running it is not restarted.
     */
    public void startRotateAnimation() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(circleImage, "rotation", 0, 360);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(8000);
        }

        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }

    }

    public void cancelRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * The global-layout callback reapplies the saved edges after each layout pass; without it, a
     * relayout would put the layout back where its layout params place it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        getViewTreeObserver().addOnGlobalLayoutListener(() -> restorePosition());
        getEntryWidgetLay().setOnTouchListener(touchListener);
    }

    /**
     * Does nothing until all four edges have been set by a drag, a snap or refreshLayout.
     */
    private void restorePosition() {
        if (left != -1 && top != -1 && right != -1 && bottom != -1) {
            getEntryWidgetLay().layout(left, top, right, bottom);
        }
    }

    private void moveToEdge(View v) {
        moveToEdge(v, true);
    }

    /**
     * The view goes to the side that holds its center. For example, with a screen width of 1080
     * the split is at 540; a view 200 wide with left 500 has its center at 600, so it ends with
     * right 1080 and left 880.
     */
    private void moveToEdge(View v, boolean applyAnim) {
        int v_width = v.getWidth();
        int max_right = ChannelInfo.getScreenWidth();
        int splitVal = max_right / 2;
        int location = left + v_width / 2;
        AppLogger.d("EntryWidgetView leave2Outside location:" + location + ",splitVal:" + splitVal);
        if (location >= splitVal) {//最右侧
            right = max_right;
            left = right - v_width;
        } else {
            left = 0;
            right = v_width;
        }
        saveLocation();
        v.layout(left, top, right, bottom);
        if (applyAnim) {
            // Springs translationX toward 0, starting at 4000 px/s with low damping, so the view
            // bounces at its new edge.
            SpringAnimation spring = new SpringAnimation(v, DynamicAnimation.TRANSLATION_X, 0);
            //设置刚度,值越大刚度越大，Damping ratio默认值0.5f
            spring.getSpring().setStiffness(SpringForce.STIFFNESS_MEDIUM);
            //设置弹性阻尼，值越大阻尼越大
            spring.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
            spring.setStartVelocity(4000);
            spring.start();
        }
    }

    public void attachLayout(View v) {
        refreshLayout(v, false);
    }

    /**
     * Copies the shared FragmentHost bounds into this instance and lays v out there, clamped
     * vertically; it does nothing if no bounds are saved or v is null.
     */
    public void refreshLayout(View v, boolean initPosition) {
        if (FragmentHost.getBounds() == null) {
            return;
        }
        if (v == null) {
            return;
        }

        int l = FragmentHost.getBounds().getLeft();
        int r = FragmentHost.getBounds().getRight();
        int t = FragmentHost.getBounds().getTop();
        int b = FragmentHost.getBounds().getBottom();

        this.left = l;
        this.right = r;
        this.top = t;
        this.bottom = b;


        AppLogger.d("EntryWidgetView refreshLayout l:" + l + ",r:" + r + ",t:" + t + ",b:" + b);

        // Posting defers clamping until v has been measured, because processOverUi uses v's
        // height.
        if (initPosition) {
            v.post(() -> {
                processOverUi(v);
                v.layout(left, top, right, bottom);
            });
        } else {
            processOverUi(v);
            v.layout(left, top, right, bottom);
        }
    }

    // 处理界面最底部超屏幕情况
    private void processOverUi(View v) {
        // Keeps the view inside this container vertically, for example with a container bottom of
        // 1800 and a view height of 150, a bottom of 1900 becomes 1800 and top becomes 1650. The
        // bottom clamp is skipped while the container is unlaid and its bottom is still 0.
        int v_height = v.getHeight();
        int max_bottom = getBottom();
        AppLogger.d("EntryWidgetView max_bottom:" + max_bottom + ",mLastBottom:" + bottom + ",mLastTop:" + top + ",v_height:" + v_height);
        // 判断底部是否超出屏幕
        if (top <= 0) {
            top = 0;
            bottom = v_height;
        }
        if (bottom >= max_bottom && max_bottom > 0) {
            bottom = max_bottom;
            top = max_bottom - v_height;
        }

        AppLogger.d("EntryWidgetView processOverUi l:" + left + ",r:" + right + ",t:" + top + ",b:" + bottom);
        saveLocation();
    }

    /**
     * Creates the shared bounds if none exist, then stores the edges in the order left, right,
     * top, bottom.
     */
    private void saveLocation() {
        if (FragmentHost.getBounds() == null) {
            FragmentHost.setBounds(new FragmentHost.Bounds());
        }

        FragmentHost.getBounds().set(left, right, top, bottom);

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            cancelRotateAnimation();
            resetLayout();
        } else if (visibility == VISIBLE) {
            if (isCircleMode()) {
                startRotateAnimation();
            }
        }
    }

    /**
     * Requires the entry layout's parent to be a RelativeLayout, because its layout params are
     * cast to that type. It aligns the layout to the parent's bottom-right and sets the edges back
     * to -1, which makes restorePosition stop repositioning.
     */
    private void resetLayout() {
        FragmentHost.setBounds((FragmentHost.Bounds) null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getEntryWidgetLay().getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        getEntryWidgetLay().setLayoutParams(layoutParams);
        getEntryWidgetLay().setOnTouchListener(touchListener);
        left = -1;
        right = -1;
        top = -1;
        bottom = -1;
        offsetY = 0;
    }

    public View getEntryWidgetLay() {
        if (this.circleMode) {
            return circleLayout;
        }
        return normalLayout;
    }

    public RecyclingImageView getEntryWidgetImg() {
        if (this.circleMode) {
            return circleImage;
        }
        return normalImage;
    }

    public ImageView getEntryWidgetClose() {
        return closeButton;
    }

    /**
     * A null or empty name leaves the current text unchanged; longer names keep 4 characters plus
     * an ellipsis, so "abcdef" becomes "abcd...".
     */
    public void setText(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String content = name;
        int len = name.length();
        if (len > 4) {
            content = name.substring(0, 4) + "...";
        }
        textView.setText(content);
    }

    /**
     * Posted so it runs after pending layout. It moves the view back down by offsetY, the amount
     * the last shrinkBy actually lifted it, then clears offsetY.
     */
    public void shiftBy(int val) {
        post(() -> {
            AppLogger.d("EntryWidget shiftBy val :" + val);
            AppLogger.d("EntryWidget shiftBy mLastTop: " + top + ", mLastBottom: " + bottom + ",height:" + getEntryWidgetLay().getHeight());
            if (top != -1 && bottom != -1) {
                AppLogger.d("EntryWidget shrinkBy mOffsetY :" + offsetY);
                if (offsetY > 0) {
                    bottom += offsetY;
                    int height = getEntryWidgetLay().getHeight();
                    top = bottom - height;
                    offsetY = 0;
                }
                processOverUi(getEntryWidgetLay());
                getEntryWidgetLay().layout(left, top, right, bottom);
            }

        });

    }

    /**
     * Posted like shiftBy. It lifts the view by val but never moves its bottom above the height
     * limit, and it records the actual lift in offsetY.
     */
    public void shrinkBy(int val, int height) {

        post(() -> {
            AppLogger.d("EntryWidget shrinkBy val :" + val);
            AppLogger.d("EntryWidget shrinkBy mLastTop: " + top + ", mLastBottom: " + bottom);
            if (top == -1 || bottom == -1) {
                return;
            }
            offsetY = 0;
            // A view whose bottom is already above the limit stays where it is, and offsetY stays
            // 0.
            if (bottom < height) {
                return;
            }
            int lastBottom = bottom;
            top = top - val;
            bottom = bottom - val;
            // For example, with bottom 1500, val 400 and height 1200, bottom would become 1100, so
            // it is set to 1200 and top to 1200 minus the layout height, which gives an offsetY of
            // 300.
            if (bottom < height) {
                bottom = height;
                int item_height = getEntryWidgetLay().getHeight();
                top = bottom - item_height;
            }
            offsetY = lastBottom - bottom;
            processOverUi(getEntryWidgetLay());
            getEntryWidgetLay().layout(left, top, right, bottom);
        });

    }

    /**
     * The circle's extra image is shown only for a non-null item whose attachId MasterManager
     * reports as master; otherwise it is hidden.
     */
    public void bindEntry(AltData.AltItem altItem) {
        if (altItem != null) {
            boolean isMaster = MasterManager.isMaster(altItem.attachId);
            if (isMaster) {
                circleAltImage.setVisibility(View.VISIBLE);
            } else {
                circleAltImage.setVisibility(View.GONE);
            }
        } else {
            circleAltImage.setVisibility(View.GONE);
        }

    }

    public void setWidgetParams(AltData.AltItem altItem) {
        bindEntry(altItem);
    }

    /**
     * Reads back the result of the last bindEntry through the visibility of that image.
     */
    public boolean isReportEnabled() {
        return circleAltImage.getVisibility() == View.VISIBLE;
    }
}
