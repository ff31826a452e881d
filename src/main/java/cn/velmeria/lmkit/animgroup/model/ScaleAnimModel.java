/*
 * Scale step holding horizontal and vertical start and end factors, with timing from
 * BaseAnimModel. AnimGroupXmlParser fills it from a scale tag.
 */
package cn.velmeria.lmkit.animgroup.model;

public class ScaleAnimModel extends BaseAnimModel {
    // 水平起始缩放比例
    @SuppressWarnings("unused")
    private float mFromXScale;
    // 垂直起始缩放比例
    @SuppressWarnings("unused")
    private float mFromYScale;
    // 水平结束缩放比例
    @SuppressWarnings("unused")
    private float mToXScale;
    // 垂直结束缩放比例
    @SuppressWarnings("unused")
    private float mToYScale;

    /**
     * Each factor becomes 0 when its attribute is missing or unparsable. For example, a tag giving
     * only fromXScale and toXScale scales Y from 0 to 0.
     */
    public float getFromXScale() {
        return mFromXScale;
    }

    public void setFromXScale(float fromXScale) {
        mFromXScale = fromXScale;
    }

    public float getFromYScale() {
        return mFromYScale;
    }

    public void setFromYScale(float fromYScale) {
        mFromYScale = fromYScale;
    }

    public float getToXScale() {
        return mToXScale;
    }

    public void setToXScale(float toXScale) {
        mToXScale = toXScale;
    }

    public float getToYScale() {
        return mToYScale;
    }

    public void setToYScale(float toYScale) {
        mToYScale = toYScale;
    }

    /**
     * The base fields appear nested under mBaseModel.
     */
    @Override
    public String toString() {
        return "ScaleAnimModel{" +
                "mFromXScale=" + mFromXScale +
                ", mFromYScale=" + mFromYScale +
                ", mToXScale=" + mToXScale +
                ", mToYScale=" + mToYScale +
                ", mBaseModel=" + super.toString() + "}";
    }
}
