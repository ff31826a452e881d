/*
 * Root layout that watches its own height changes to track the soft keyboard and informs a target
 * descendant whose class is named in an XML attribute. The constructor needs an Activity context
 * and copies this view's background onto the window's decor view. onFinishInflate resolves the
 * class name and finds the first matching descendant depth-first. onSizeChanged then pushes the
 * keyboard height to that view, reports the height delta to a listener, and re-measures when the
 * target asks for it.
 */
package common.widget.inputbox;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

/**
 * T must be a View that also implements SoftInputAware, so the found child can take keyboard
 * callbacks.
 */
public class SoftInputObservableRoot<T extends View & SoftInputAware> extends RelativeLayout {
    private int measuredWidth, measuredHeight;
    private T targetView;


    public SoftInputObservableRoot(Context context) {
        super(context);
    }

    private String targetClassName;
    private Class targetClass;

    public SoftInputObservableRoot(Context context, AttributeSet attrs) {
        super(context, attrs);

        Window window = ((Activity) context).getWindow();
        // The background here comes from the XML attributes passed to super, so the decor view
        // shows the same background behind the layout.
        window.getDecorView().setBackground(getBackground());

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SoftInputObservableRoot);
        // Index 0 of the SoftInputObservableRoot styleable holds the fully qualified class name of
        // the target view.
        targetClassName = ta.getString(0);

        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored after measuring so a later re-measure can reuse the specs from the last pass.
        measuredWidth = widthMeasureSpec;
        measuredHeight = heightMeasureSpec;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the named class cannot be loaded, the stack trace is printed and targetView stays
        // null, so size changes never reach a target.
        try {
            targetClass = Class.forName(targetClassName);
            findTargetView(this);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private T findTargetView(ViewGroup vg) {
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);

            // isInstance also matches subclasses; a direct child is tested before its own
            // descendants are searched.
            if (targetClass.isInstance(child)) {
                targetView = (T) child;
                return targetView;
            }
            if (child instanceof ViewGroup) {
                T cty = findTargetView((ViewGroup) child);
                if (cty != null) {
                    targetView = cty;
                    return targetView;
                }
            }
        }

        return null;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Ignores first layout and width changes; a drop from 1800 to 1000 gives vh 800.
        if (w == oldw && oldw != 0 && oldh != 0) {
            int vh = oldh - h;
            if (vh != 0) {
                if (targetView != null) {
                    targetView.setSoftInputHeight(ViewHelper.getKeyBoardHeight(getContext()));
                }
            }

            // Unlike the target callback, the listener is called whenever width is unchanged, even
            // when vh is 0.
            if (sizeChangedListener != null) {
                sizeChangedListener.onSizeChanged(vh);
            }

            if (vh != 0) {
                // The target decides from the delta whether the root should measure again with the
                // stored specs.
                if (targetView != null && targetView.shouldRemeasure(vh)) {
                    measure(measuredWidth - w + getWidth(), measuredHeight - h + getHeight());
                }
            }
        }
    }

    private SoftInputSizeListener sizeChangedListener;

    public void setOnSizeChangedListener(SoftInputSizeListener listener) {
        this.sizeChangedListener = listener;
    }

    public interface SoftInputSizeListener {
        void onSizeChanged(int heightChanged);
    }
}
