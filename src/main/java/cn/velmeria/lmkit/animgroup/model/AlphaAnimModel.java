/*
 * Holds the start and end opacity of one alpha step, with its timing in BaseAnimModel.
 * AnimGroupXmlParser fills it from the fromAlpha and toAlpha attributes and leaves 0 where one is
 * missing or unparsable.
 */
package cn.velmeria.lmkit.animgroup.model;

public class AlphaAnimModel extends BaseAnimModel{
    // 从那个透明度开始
    @SuppressWarnings("unused")
    private float mFromAlpha;
    // 到那个透明度结束
    @SuppressWarnings("unused")
    private float mToAlpha;

    public float getFromAlpha() {
        return mFromAlpha;
    }

    public void setFromAlpha(float fromAlpha) {
        mFromAlpha = fromAlpha;
    }

    public float getToAlpha() {
        return mToAlpha;
    }

    public void setToAlpha(float toAlpha) {
        mToAlpha = toAlpha;
    }

    @Override
    public String toString() {
        return "AlphaAnimModel{" +
                "mFromAlpha=" + mFromAlpha +
                ", mToAlpha=" + mToAlpha +
                ", mBaseModel=" + super.toString() + "}";
    }
}
