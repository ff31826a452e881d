/*
 * Moves a view around a rectangular area and bounces it off each edge, driven by a TimeAnimator.
 * The constructor takes the area size from the container, or from the screen when the container is
 * not yet measured. It picks a random start point and a step for each axis, then starts the
 * animator at once. Each tick moves the view by an amount scaled by elapsed time and reverses the
 * step at any wall. stop and resume end and restart the same animator, and position is kept in
 * fields between them.
 */
package call.matchgame.widget;

import android.animation.TimeAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.ScreenHelper;

import java.util.Random;

/**
 * 碰撞动画
 */
public class BounceMover {
    private View target;
    private int x, y, dx, dy;
    private int areaWidth, areaHeight;
    private TimeAnimator animator;
    private boolean randomSpeed = false;

    public BounceMover(View target, RelativeLayout container, boolean randomSpeed) {
        this.target = target;
        // A measured size of 0 means the container has not been laid out yet, so the screen size
        // is used instead, and likewise for height.
        areaWidth = container.getMeasuredWidth() == 0 ? ScreenHelper.getWidth(AppUtils.getContext()) : container.getMeasuredWidth();
        areaHeight = container.getMeasuredHeight() == 0 ? ScreenHelper.getHeight(AppUtils.getContext()) : container.getMeasuredHeight();

        this.randomSpeed = randomSpeed;

        if (randomSpeed) {
            // The start x lies between 50 and areaWidth/2 + 49, and the start y between 50 and
            // areaHeight/3 + 49.
            x = new Random().nextInt(areaWidth / 2) + 50;
            y = new Random().nextInt(areaHeight / 3) + 50;

            // Each axis gets its own speed from 1 to 4.
            dx = new Random().nextInt(4) + 1;
            dy = new Random().nextInt(4) + 1;
        } else {
            x = new Random().nextInt(areaWidth / 2) + 50;
            y = new Random().nextInt(areaHeight / 3) + 50;

            dx = 2;
            dy = 2;
        }

        startAnimator();
    }

    private void startAnimator() {
        animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation,
                                     long totalTime,
                                     long deltaTime) {
                // The step is dx pixels per 10 ms, truncated to an int. For example dx=2 over a 16
                // ms frame gives 3.2, so 3; a 4 ms frame gives 0.8, so no movement.
                x += (int) ((dx * deltaTime) / 10f);
                y += (int) ((dy * deltaTime) / 10f);

                // The view is clamped to the wall and its direction flipped. The right limit
                // subtracts the view's current width so the whole view stays inside.
                if (x > areaWidth - target.getWidth()) {
                    x = areaWidth - target.getWidth();
                    dx = -dx;
                }
                if (x < 0) {
                    x = 0;
                    dx = -dx;
                }
                if (y > areaHeight - target.getHeight()) {
                    y = areaHeight - target.getHeight();
                    dy = -dy;
                }
                if (y < 0) {
                    y = 0;
                    dy = -dy;
                }

                moveTo(target, x, y);
            }
        });
        animator.start();
    }

    private void moveTo(View view, int x, int y) {
        view.layout(x, y, x + view.getWidth(), y + view.getHeight());
    }

    public void stop() {
        animator.end();
    }

    public void resume() {
        animator.start();
    }
}
