/*
 * Translation step holding start and end offsets on each axis, with timing from BaseAnimModel.
 * AnimGroupXmlParser fills it from a translate tag.
 */
package cn.velmeria.lmkit.animgroup.model;

public class TranslateAnimModel extends BaseAnimModel{

    // 起始位置x
    @SuppressWarnings("unused")
    private float mFromXDelta;
    // 起始位置y
    @SuppressWarnings("unused")
    private float mFromYDelta;
    // 结束位置x
    @SuppressWarnings("unused")
    private float mToXDelta;
    // 结束位置y
    @SuppressWarnings("unused")
    private float mToYDelta;


    /**
     * Offsets are plain floats from Float.parseFloat. A missing or unparsable attribute, such as
     * one with a unit suffix, yields 0.
     */
    public float getFromXDelta() {
        return mFromXDelta;
    }

    public void setFromXDelta(float fromXDelta) {
        mFromXDelta = fromXDelta;
    }

    public float getFromYDelta() {
        return mFromYDelta;
    }

    public void setFromYDelta(float fromYDelta) {
        mFromYDelta = fromYDelta;
    }

    public float getToXDelta() {
        return mToXDelta;
    }

    public void setToXDelta(float toXDelta) {
        mToXDelta = toXDelta;
    }

    public float getToYDelta() {
        return mToYDelta;
    }

    public void setToYDelta(float toYDelta) {
        mToYDelta = toYDelta;
    }

    /**
     * The base timing fields are nested under mBaseModel in the output.
     */
    @Override
    public String toString() {
        return "TranslateAnimModel{" +
                "mFromXDelta=" + mFromXDelta +
                ", mFromYDelta=" + mFromYDelta +
                ", mToXDelta=" + mToXDelta +
                ", mToYDelta=" + mToYDelta +
                ", mBaseModel=" + super.toString() + "}";
    }
}
