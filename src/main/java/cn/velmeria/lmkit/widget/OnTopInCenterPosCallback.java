/*
 * Positions a HighLight guide view relative to its highlighted target by filling in the margin
 * info the library passes to getPos.
 */
package cn.velmeria.lmkit.widget;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * 把引导提示放在高亮目标的上方, 左右居中, 再按给定的偏移 (像素) 调整.
 */
public class OnTopInCenterPosCallback extends HighLight.OnPosCallback {

    private final float offsetX;
    private final float offsetY;

    public OnTopInCenterPosCallback(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
        // The horizontal position starts at the target's left edge, shifted by offsetX.
        marginInfo.leftMargin = rect.left + offsetX;
        // Adding the target's height to the given bottom margin raises the guide to the target's
        // top edge; offsetY then shifts it further.
        marginInfo.bottomMargin = bottomMargin + rect.height() + offsetY;
        marginInfo.topMargin = -1;
    }
}
