/*
 * Callback pair that receives an ObjectAnimator and a BaseAnimModel step when an animation group
 * starts and when it ends.
 */
package cn.velmeria.lmkit.animgroup.utils;

import android.animation.ObjectAnimator;

import cn.velmeria.lmkit.animgroup.model.BaseAnimModel;

public interface AnimGroupSetListener {
    //动画组开始播放
    void onAnimGroupStart(ObjectAnimator objectAnimator, BaseAnimModel baseAnimModel);
    //动画组播放完成
    void onAnimGroupEnd(ObjectAnimator objectAnimator, BaseAnimModel baseAnimModel);
}
