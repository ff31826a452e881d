/*
 * Plays all animations of an XmlAnimModel's group on one view together and repeats the whole
 * group. The constructor turns each model into an animator through AnimObjectAnim, with this
 * object as listener. start launches them all at once, and onAnimGroupEnd counts endings so the
 * group restarts only after the last animator of a pass finishes. cancel detaches and drops the
 * animators, view and model, so start must not be called on the instance afterwards.
 */
package cn.velmeria.lmkit.animgroup.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import cn.velmeria.lmkit.animgroup.model.AlphaAnimModel;
import cn.velmeria.lmkit.animgroup.model.BaseAnimModel;
import cn.velmeria.lmkit.animgroup.model.RotateAnimModel;
import cn.velmeria.lmkit.animgroup.model.ScaleAnimModel;
import cn.velmeria.lmkit.animgroup.model.TranslateAnimModel;
import cn.velmeria.lmkit.animgroup.model.XmlAnimModel;

import java.util.ArrayList;
import java.util.List;

public class AnimatorGroupSet implements AnimGroupSetListener {
    private XmlAnimModel mXmlAnimModel;
    private List<ObjectAnimator> mAnimatorList;
    private View mView;
    /**
     * Counts the animators that have ended in the current pass; it is reset to 0 when the last one
     * ends.
     */
    private int mCurrentPlayAnim = 0;

    public AnimatorGroupSet(View view, XmlAnimModel xmlAnimModel) {
        mXmlAnimModel = xmlAnimModel;
        mView = view;
        initAnimGroup();
    }

    public void initAnimGroup() {
        mAnimatorList = new ArrayList<>();
        getObjectAnimatorList(mXmlAnimModel.getAnimationGroupModel().getAnimModelList());
    }

    /**
     * Only the four known model types produce animators and other models are skipped. The list can
     * therefore be shorter than the model list, and the end count is compared against the list.
     */
    private void getObjectAnimatorList(List<BaseAnimModel> baseAnimList) {
        mAnimatorList.clear();
        for (BaseAnimModel model : baseAnimList) {
            if (model instanceof AlphaAnimModel) {
                mAnimatorList.add(AnimObjectAnim.alphaAnim(mView, (AlphaAnimModel) model, this));
            } else if (model instanceof RotateAnimModel) {
                mAnimatorList.add(AnimObjectAnim.rotationAnim(mView, (RotateAnimModel) model, this));
            } else if (model instanceof ScaleAnimModel) {
                mAnimatorList.add(AnimObjectAnim.scaleAnim(mView, (ScaleAnimModel) model, this));
            } else if (model instanceof TranslateAnimModel) {
                mAnimatorList.add(AnimObjectAnim.transAnim(mView, (TranslateAnimModel) model, this));
            }
        }
    }

    public void start() {
        if (mAnimatorList.isEmpty()) {
            return;
        }
        // Alpha, scale and rotation are reset before each pass so a repeat begins from the
        // identity state; translation is not reset.
        mView.setAlpha(1.0f);
        mView.setScaleX(1);
        mView.setScaleY(1);
        mView.setRotation(0);
        for (ObjectAnimator animator : mAnimatorList) {
            animator.start();
        }
    }

    public void cancel() {
        if (mAnimatorList == null || mAnimatorList.isEmpty()) {
            return;
        }
        for (ObjectAnimator animator : mAnimatorList) {
            // Listeners are removed before cancel because cancelling fires the end callback. That
            // callback would otherwise count toward a restart after the fields below are nulled.
            animator.removeAllListeners();
            animator.cancel();
        }
        mAnimatorList.clear();
        mAnimatorList = null;
        mXmlAnimModel = null;
        mView = null;
    }

    @Override
    public void onAnimGroupStart(ObjectAnimator animator, BaseAnimModel model) {
    }

    @Override
    public void onAnimGroupEnd(ObjectAnimator animator, BaseAnimModel model) {
        // once every animator of the group has ended, the group is restarted as its repeat settings allow
        mCurrentPlayAnim++;
        if (mCurrentPlayAnim == mAnimatorList.size()) {
            mCurrentPlayAnim = 0;
            if (mXmlAnimModel.getAnimationGroupModel().getRepeatCount() == ValueAnimator.INFINITE) {
                start();
            } else if (mXmlAnimModel.getAnimationGroupModel().getRepeatCount() >= 0 && mXmlAnimModel.getAnimationGroupModel().getRepeatTempCount() > 0) {
                start();
                mXmlAnimModel.getAnimationGroupModel().setRepeatTempCount(mXmlAnimModel.getAnimationGroupModel().getRepeatTempCount() - 1);
            }
        }
    }
}
