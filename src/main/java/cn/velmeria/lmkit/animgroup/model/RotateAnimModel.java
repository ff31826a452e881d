/*
 * Rotation step holding start and end degrees and a pivot point, with timing from BaseAnimModel.
 * toString nests the base fields under mBaseModel.
 */
package cn.velmeria.lmkit.animgroup.model;

public class RotateAnimModel extends BaseAnimModel{
    // 中心点x
    protected float mPivotX;
    // 中心点y
    protected float mPivotY;

    // 起始°
    @SuppressWarnings("unused")
    private float mFromDegrees;
    //结束°
    @SuppressWarnings("unused")
    private float mToDegrees;

    /**
     * Read from fromDegrees, and 0 when missing or unparsable.
     */
    public float getFromDegrees() {
        return mFromDegrees;
    }

    public void setFromDegrees(float fromDegrees) {
        mFromDegrees = fromDegrees;
    }

    public float getToDegrees() {
        return mToDegrees;
    }

    public void setToDegrees(float toDegrees) {
        mToDegrees = toDegrees;
    }

    /**
     * Parsed with Float.parseFloat from pivotX. A value with a suffix such as a percent sign fails
     * to parse and becomes 0, and so does a missing one.
     */
    public float getPivotX() {
        return mPivotX;
    }

    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
    }

    public float getPivotY() {
        return mPivotY;
    }

    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
    }

    @Override
    public String toString() {
        return "RotateAnimModel{" +
                "mPivotX=" + mPivotX +
                ", mPivotY=" + mPivotY +
                ", mFromDegrees=" + mFromDegrees +
                ", mToDegrees=" + mToDegrees +
                ", mBaseModel=" + super.toString() + "}";
    }
}
