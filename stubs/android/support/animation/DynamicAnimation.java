package android.support.animation;

import android.view.View;

/**
 * Stand-in for the support library's DynamicAnimation (support-dynamic-animation is not served by
 * the registry): the view properties that an animation drives. Only translationX is used here.
 */
public abstract class DynamicAnimation {

    /**
     * Unlike the support library, ViewProperty here takes no name and does not extend
     * FloatPropertyCompat.
     */
    public abstract static class ViewProperty {
        public abstract void setValue(View view, float value);

        public abstract float getValue(View view);
    }

    public static final ViewProperty TRANSLATION_X = new ViewProperty() {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getTranslationX();
        }
    };
}
