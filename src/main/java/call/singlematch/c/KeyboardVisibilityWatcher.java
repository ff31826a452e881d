/*
 * Detects the soft keyboard showing or hiding by watching layout passes of a root view. attachTo
 * registers a global layout listener that compares the full root height with the visible display
 * frame and reports changes to the VisibilityListener. detach unregisters it and must follow
 * attachTo, which alone sets rootView and layoutListener.
 */
package call.singlematch.c;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘收起弹起监听
 */
public class KeyboardVisibilityWatcher {
    private VisibilityListener listener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View rootView;

    /**
     * Last reported state; the callback fires only when a measurement flips it, not on every
     * layout pass.
     */
    private boolean visible = false;

    public KeyboardVisibilityWatcher attachTo(Activity activity) {
        return attachTo(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public KeyboardVisibilityWatcher attachTo(View rootView) {
        this.rootView = rootView;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);

                // A gap over 100 px counts as keyboard shown: root height 1920 with a visible
                // frame of 1100 gives 820, so visible becomes true.
                if (rootView.getRootView().getHeight() - (rect.bottom - rect.top) > 100) {
                    if (!visible) {
                        visible = true;
                        if (listener != null) {
                            listener.onVisibilityChanged(true);
                        }
                    }
                } else {
                    if (visible) {
                        visible = false;
                        if (listener != null) {
                            listener.onVisibilityChanged(false);
                        }
                    }
                }

            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return this;
    }

    public void detach() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }


    /**
     * The listener is read on each layout pass, so it may be set before or after attachTo.
     */
    public KeyboardVisibilityWatcher setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
        return this;
    }



    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }


}
