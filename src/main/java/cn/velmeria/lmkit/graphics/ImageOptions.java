/*
 * Immutable-by-convention set of image-loading options. Builder writes into one private instance,
 * and build returns a clone of it, so each built ImageOptions is cut off from later Builder calls.
 * Getters expose the values to loaders. setAutoPlayAnimations is the only setter on the built
 * object.
 */
package cn.velmeria.lmkit.graphics;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.velmeria.common.torvedor.base.model.Callback;

/**
 * 图片加载参数: 占位图, 圆角, 模糊, 灰度, 缩放, 动画与加载结束回调. 通过 {@link Builder} 创建.
 */
public class ImageOptions implements Cloneable {

    /**
     * 圆角方式: Full 为圆形, Corner 为圆角矩形.
     */
    public enum RoundedType {
        Full, Corner
    }

    /**
     * 加载结束回调.
     */
    public interface OnLoadEnd {
        /**
         * @param result 结果, 0 为成功
         * @param width  图片宽
         * @param height 图片高
         */
        void onLoadEnd(int result, int width, int height);
    }

    /**
     * 0 means no loading placeholder has been set.
     */
    private int imageResOnLoading;
    private int imageResOnFail;
    private ImageView.ScaleType loadingImageScaleType;
    private ImageView.ScaleType failImageScaleType;
    private boolean rounded;
    /**
     * Full is the default, so turning on rounding without choosing a type produces a circle.
     */
    private RoundedType roundedType = RoundedType.Full;
    private float roundedRadius;
    /**
     * When this is null, only the single roundedRadius applies.
     */
    private float[] cornersRadii;
    private float roundedBorderWidth;
    private int roundedBorderColor;
    private int overlayColor;
    private boolean blur;
    private int blurRadius;
    private boolean grayscale;
    private boolean background;
    private boolean autoPlayAnimations;
    /**
     * -1 is the unset default, which keeps it apart from an explicit 0.
     */
    private int fadeDuration = -1;
    /**
     * 0 for both width and height means no resize was requested.
     */
    private int resizeWidth;
    private int resizeHeight;
    /**
     * Defaults to true, unlike the other boolean options.
     */
    private boolean resetView = true;
    private boolean processAsync;
    private boolean ignoreImageView;
    /**
     * Two separate completion hooks: onLoadEnd reports a result code and size, and
     * onLoadEndCallback receives the Bitmap. Either one, both or neither may be set.
     */
    private OnLoadEnd onLoadEnd;
    private Callback<Bitmap> onLoadEndCallback;

    public int getImageResOnLoading() {
        return imageResOnLoading;
    }

    public int getImageResOnFail() {
        return imageResOnFail;
    }

    public ImageView.ScaleType getLoadingImageScaleType() {
        return loadingImageScaleType;
    }

    public ImageView.ScaleType getFailImageScaleType() {
        return failImageScaleType;
    }

    public boolean isRounded() {
        return rounded;
    }

    public RoundedType getRoundedType() {
        return roundedType;
    }

    public float getRoundedRadius() {
        return roundedRadius;
    }

    /**
     * @return 四个角 (左上, 右上, 右下, 左下) 的半径, 未单独设置时为 null
     */
    public float[] getCornersRadii() {
        // Returns the internal array itself, so changes made through it affect this options
        // object.
        return cornersRadii;
    }

    public float getRoundedBorderWidth() {
        return roundedBorderWidth;
    }

    public int getRoundedBorderColor() {
        return roundedBorderColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public boolean isBlur() {
        return blur;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public boolean isGrayscale() {
        return grayscale;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    /**
     * This setter changes a built options object directly, so the change is seen by everyone
     * sharing that instance.
     */
    public void setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public int getResizeWidth() {
        return resizeWidth;
    }

    public int getResizeHeight() {
        return resizeHeight;
    }

    public boolean isResetView() {
        return resetView;
    }

    public boolean isProcessAsync() {
        return processAsync;
    }

    public boolean isIgnoreImageView() {
        return ignoreImageView;
    }

    public OnLoadEnd onLoadEnd() {
        return onLoadEnd;
    }

    public Callback<Bitmap> getOnLoadEndCallback() {
        return onLoadEndCallback;
    }

    public static class Builder {
        /**
         * The single working instance that every Builder method writes to. build never hands it
         * out directly.
         */
        private final ImageOptions options = new ImageOptions();

        public Builder showImageOnLoading(int resId) {
            options.imageResOnLoading = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            options.imageResOnFail = resId;
            return this;
        }

        public Builder loadingImageScaleType(ImageView.ScaleType scaleType) {
            options.loadingImageScaleType = scaleType;
            return this;
        }

        public Builder failImageScaleType(ImageView.ScaleType scaleType) {
            options.failImageScaleType = scaleType;
            return this;
        }

        public Builder isRounded(boolean rounded) {
            options.rounded = rounded;
            return this;
        }

        /**
         * The capitalised method names here and below are part of the public API, so callers
         * depend on them as spelled.
         */
        public Builder RoundedType(RoundedType type) {
            options.roundedType = type;
            return this;
        }

        public Builder RoundedRadius(float radius) {
            options.roundedRadius = radius;
            return this;
        }

        /**
         * 分别设置四个角的半径, 顺序为左上, 右上, 右下, 左下.
         */
        public Builder setRoundedRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
            // Replaces any corner radii set before with a new four-slot array.
            options.cornersRadii = new float[]{topLeft, topRight, bottomRight, bottomLeft};
            return this;
        }

        public Builder setRoundedTopLeft(float radius) {
            // Setting one corner creates the array on first use, so corners not set stay at 0.
            // Setting only the top left gives {r, 0, 0, 0}.
            corners()[0] = radius;
            return this;
        }

        public Builder setRoundedTopRight(float radius) {
            corners()[1] = radius;
            return this;
        }

        private float[] corners() {
            // Lazily allocates a zero-filled four-slot array, in the same corner order as
            // setRoundedRadius, and reuses it after that.
            if (options.cornersRadii == null) {
                options.cornersRadii = new float[4];
            }
            return options.cornersRadii;
        }

        public Builder RoundedBorderWidth(float width) {
            options.roundedBorderWidth = width;
            return this;
        }

        public Builder RoundedBorderColor(int color) {
            options.roundedBorderColor = color;
            return this;
        }

        public Builder setOverlayColor(int color) {
            options.overlayColor = color;
            return this;
        }

        public Builder isBlur(boolean blur) {
            options.blur = blur;
            return this;
        }

        public Builder blurRadius(int radius) {
            options.blurRadius = radius;
            return this;
        }

        public Builder isGrayscale(boolean grayscale) {
            options.grayscale = grayscale;
            return this;
        }

        public Builder isBackground(boolean background) {
            options.background = background;
            return this;
        }

        public Builder setAutoPlayAnimations(boolean autoPlay) {
            options.autoPlayAnimations = autoPlay;
            return this;
        }

        public Builder fadeDuration(int duration) {
            options.fadeDuration = duration;
            return this;
        }

        /**
         * Width and height are always set together; 0 for both leaves the size unchanged.
         */
        public Builder resizeTo(int width, int height) {
            options.resizeWidth = width;
            options.resizeHeight = height;
            return this;
        }

        public Builder isResetView(boolean resetView) {
            options.resetView = resetView;
            return this;
        }

        public Builder isProcessAsync(boolean processAsync) {
            options.processAsync = processAsync;
            return this;
        }

        public Builder isIgnoreImageView(boolean ignore) {
            options.ignoreImageView = ignore;
            return this;
        }

        public Builder onLoadEnd(OnLoadEnd onLoadEnd) {
            options.onLoadEnd = onLoadEnd;
            return this;
        }

        /**
         * The callback object is shared, not copied, by every options object built afterwards.
         */
        public Builder onLoadEndCallback(Callback<Bitmap> callback) {
            options.onLoadEndCallback = callback;
            return this;
        }

        /**
         * 每次调用得到一份新的参数, 之后对 Builder 的修改不影响已创建的参数.
         */
        public ImageOptions build() {
            try {
                // Object.clone is shallow: primitives, enums, ScaleTypes and callbacks are copied
                // as references or values. ImageOptions implements Cloneable, so the catch below
                // is never reached in practice.
                ImageOptions copy = (ImageOptions) options.clone();
                if (options.cornersRadii != null) {
                    // The corner array is the only mutable field, so it is copied separately.
                    // Without this copy, a later setRoundedTopLeft call on the Builder would
                    // change options already built.
                    copy.cornersRadii = options.cornersRadii.clone();
                }
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
