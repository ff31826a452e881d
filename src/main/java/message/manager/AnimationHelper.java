/*
 * Builds 300 ms horizontal slide animations measured in the view's own width, and each one keeps
 * its end position after it finishes. createEnterAnimation moves the view from its place to one
 * width left. createExitAnimation moves it from one width right back into place.
 */
package message.manager;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    public static AnimationSet createEnterAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ta = createTranslate(0, -1, 0, 0);
        ta.setDuration(300);
        ta.setFillAfter(true);
        animationSet.addAnimation(ta);
        return animationSet;
    }

    public static AnimationSet createExitAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ta = createTranslate(1, 0, 0, 0);
        ta.setDuration(300);
        ta.setFillAfter(true);
        animationSet.addAnimation(ta);
        return animationSet;
    }

    /**
     * Arguments are from-X, to-X, from-Y and to-Y, each a fraction of the view's own size, so the
     * motion scales with the view.
     */
    private static TranslateAnimation createTranslate(
            float t1, float t2,
            float t3, float t4) {
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                t1,
                Animation.RELATIVE_TO_SELF,
                t2,
                Animation.RELATIVE_TO_SELF,
                t3,
                Animation.RELATIVE_TO_SELF,
                t4
        );
    }
}
