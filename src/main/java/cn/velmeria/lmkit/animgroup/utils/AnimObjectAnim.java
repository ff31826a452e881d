/*
 * Turns animation models into ObjectAnimators for a view, and builds frame-by-frame
 * AnimationDrawables from image lists. The alpha, translate, scale and rotation builders all use
 * setParams for duration, repeats, delay and easing. Each one reports its start and end to an
 * AnimGroupSetListener and returns the animator unstarted, for the caller to start. For frames,
 * each ImageModel becomes an ASAction that loads its bitmap through ImageFileManager and appends
 * it to one shared AnimationDrawable. The actions run through ASActionUtils.asSeq, and the outcome
 * goes to a Callback.
 */
package cn.velmeria.lmkit.animgroup.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.animgroup.model.AlphaAnimModel;
import cn.velmeria.lmkit.animgroup.model.BaseAnimModel;
import cn.velmeria.lmkit.animgroup.model.ImageModel;
import cn.velmeria.lmkit.animgroup.model.RotateAnimModel;
import cn.velmeria.lmkit.animgroup.model.ScaleAnimModel;
import cn.velmeria.lmkit.animgroup.model.TranslateAnimModel;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.graphics.imagefile.ImageFileManager;

import java.util.ArrayList;
import java.util.List;

public class AnimObjectAnim {
    private static final String TAG = "AnimObjectAnim";

    /**
     * Animates the view's alpha between the model's two values. The listener hears of start and
     * end together with this animator and its model, so a group can match each event to its entry.
     */
    public static ObjectAnimator alphaAnim(View view, final AlphaAnimModel model, final AnimGroupSetListener listener) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", model.getFromAlpha(), model.getToAlpha());
        AnimObjectAnim.setParams(objectAnimator, model);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                listener.onAnimGroupStart(objectAnimator, model);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                listener.onAnimGroupEnd(objectAnimator, model);
            }
        });
        return objectAnimator;
    }

    public static ObjectAnimator transAnim(final View view, final TranslateAnimModel model, final AnimGroupSetListener listener) {
        // Both translation axes go into one animator, so X and Y share duration, delay, easing and
        // a single start and end event.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", model.getFromXDelta(), model.getToXDelta()),
                PropertyValuesHolder.ofFloat("translationY", model.getFromYDelta(), model.getToYDelta()));
        setParams(objectAnimator, model);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimGroupStart(objectAnimator, model);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimGroupEnd(objectAnimator, model);
            }
        });
        return objectAnimator;
    }

    public static ObjectAnimator scaleAnim(View view, final ScaleAnimModel model, final AnimGroupSetListener listener) {
        // Scales X and Y together in one animator, the same way translation does.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", model.getFromXScale(), model.getToXScale()),
                PropertyValuesHolder.ofFloat("scaleY", model.getFromYScale(), model.getToYScale()));
        AnimObjectAnim.setParams(objectAnimator, model);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimGroupEnd(objectAnimator, model);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                listener.onAnimGroupStart(objectAnimator, model);
            }
        });
        return objectAnimator;
    }

    public static ObjectAnimator rotationAnim(final View view, final RotateAnimModel model, final AnimGroupSetListener listener) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", model.getFromDegrees(), model.getToDegrees());
        setParams(objectAnimator, model);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the pivot goes back to the view's centre, so this model's pivot does not
                // stay in effect for whatever transforms the view next.
                view.setPivotX(view.getWidth() * 0.5f);
                view.setPivotY(view.getHeight() * 0.5f);
                listener.onAnimGroupEnd(objectAnimator, model);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // At start the pivot is set to the model's fractions of the view's current size,
                // read now rather than when the animator was built. For a 200 by 100 view with
                // pivot 0.5 and 0, the pivot lands at (100, 0).
                view.setPivotX(view.getWidth() * model.getPivotX());
                view.setPivotY(view.getHeight() * model.getPivotY());
                listener.onAnimGroupStart(objectAnimator, model);
            }
        });
        return objectAnimator;
    }

    /**
     * Wraps one frame load as an action. The bitmap is fetched by the model's image name and added
     * as a frame lasting the model's duration. A null bitmap completes without adding a frame, so
     * that image is skipped, while a timeout reports an error.
     */
    private static ASAction<Object, Object> parseFrameAnim(final AnimationDrawable drawable, final ImageModel imageModel) {
        return new ASAction<Object, Object>() {

            @Override
            public void run(final ASCallback<Object> asCallback, Object o) {
                ImageFileManager.getImageBitmap(imageModel.getImgName(), new Callback<Bitmap>() {

                    @Override
                    public void onTimeout(int i) {
                        asCallback.onError("");
                    }

                    @Override
                    public void onCallback(int i, int requestId, Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable drawable1 = new BitmapDrawable(bitmap);
                            // Targeting the bitmap's own density keeps the drawable from rescaling
                            // the frame to a different density.
                            drawable1.setTargetDensity(bitmap.getDensity());
                            drawable.addFrame(drawable1, imageModel.getDuration());
                            asCallback.onComplete("");
                        } else {
                            asCallback.onComplete("");
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds one drawable from the image list. The callback gets second argument 0 and the
     * drawable when the sequence completes. It gets -1 and null when the list is empty or the
     * sequence reports an error.
     */
    public static void getAnimationDrawable(List<ImageModel> imgList, final Callback<AnimationDrawable> callback) {
        final AnimationDrawable ad = new AnimationDrawable();
        // Not one-shot, so the frames loop once the drawable is started.
        ad.setOneShot(false);
        List<ASAction<Object, Object>> actionList = new ArrayList<>();
        for (ImageModel img : imgList) {
            actionList.add(parseFrameAnim(ad, img));
        }
        // With no images no sequence is started, and failure is reported at once.
        if (actionList.isEmpty()) {
            callback.onCallback(0, -1, null);
        } else {
            ASActionUtils.asSeq(actionList).start(new ASCallback<Object>() {

                @Override
                public void onComplete(Object o) {
                    callback.onCallback(0, 0, ad);
                }

                @Override
                public void onError(Object o) {
                    callback.onCallback(0, -1, null);
                }
            });
        }
    }

    /**
     * The model's duration covers all passes, so it is divided among them: a duration of 900 with
     * repeat count 3 gives 300 ms per pass.
     */
    private static void setParams(ObjectAnimator objectAnimator, BaseAnimModel model) {
        if (model.getRepeatCount() > 0) {
            objectAnimator.setDuration(model.getDuration() / model.getRepeatCount());
        } else {
            objectAnimator.setDuration(model.getDuration());
        }
        // The animator's repeat count excludes the first pass, so 3 becomes 2, giving three passes
        // in all. Counts of 0 or below, such as ValueAnimator.INFINITE, pass through unchanged and
        // keep the full duration.
        objectAnimator.setRepeatCount(model.getRepeatCount() < 1 ? model.getRepeatCount() : model.getRepeatCount() - 1);
        objectAnimator.setRepeatMode(model.getRepeatMode());
        objectAnimator.setStartDelay(model.getStartOffset());
        switch (model.getFillMode()) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        // Easing codes 0 to 3 choose linear, accelerate, decelerate or accelerate-decelerate. Any
        // other code keeps the animator's default interpolator.
        switch (model.getEasingFunction()) {
            case 0:
                objectAnimator.setInterpolator(new LinearInterpolator());
                break;
            case 1:
                objectAnimator.setInterpolator(new AccelerateInterpolator());
                break;
            case 2:
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                break;
            case 3:
                objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            default:
                break;
        }
    }
}
