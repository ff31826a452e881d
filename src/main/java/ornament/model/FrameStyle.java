/*
 * Immutable frame style created through a builder. newBuilder returns a fresh FrameStyleBuilder,
 * and its chained setters record the label and both scales. build then hands the builder to the
 * private constructor, which copies the builder's kind, level, scales and label into the new
 * style.
 */
package ornament.model;

public class FrameStyle {
    private int kind;
    private int level;
    private float scaleX;
    private float scaleY;
    private String label;

    public static FrameStyleBuilder newBuilder() {
        return new FrameStyleBuilder();
    }

    public String getLabel() {
        return label;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Private so that the builder is the only way to create an instance. Values are copied field
     * by field, so changing the builder afterwards does not alter a style that was already built.
     */
    private FrameStyle(FrameStyleBuilder builder) {
        this.label = builder.label;
        this.kind = builder.kind;
        this.level = builder.level;
        this.scaleX = builder.scaleX;
        this.scaleY = builder.scaleY;
    }

    public static class FrameStyleBuilder {
        private int kind;
        private int level;
        private float scaleX;
        private float scaleY;
        private String label;

        public FrameStyleBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public FrameStyleBuilder setScaleX(float scaleX) {
            this.scaleX = scaleX;
            return this;
        }

        public FrameStyleBuilder setScaleY(float scaleY) {
            this.scaleY = scaleY;
            return this;
        }

        /**
         * Each call creates a new FrameStyle from the builder's current values, so one builder can
         * produce several styles.
         */
        public FrameStyle build() {
            return new FrameStyle(this);
        }
    }
}
