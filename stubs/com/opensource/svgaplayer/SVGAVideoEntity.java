// Stand-in for SVGAPlayer (com.opensource.svgaplayer): one parsed animation (view box, frame rate,
// images and the sprites' per-frame alpha, layout and transform).
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SVGAParser fills these package-private fields, and d_2 reads them when drawing.
 */
public class SVGAVideoEntity {
    final Size videoSize = new Size();
    int fps = 20;
    int frames;
    final Map<String, Bitmap> images = new HashMap<>();
    final List<Sprite> sprites = new ArrayList<>();

    /** The view box. */
    public Size b() {
        return videoSize;
    }

    public static class Size {
        double width;
        double height;

        public double a() {
            return width;
        }

        public double b() {
            return height;
        }
    }

    static class Sprite {
        String imageKey;
        final List<Frame> frames = new ArrayList<>();
    }

    static class Frame {
        float alpha;
        final RectF layout = new RectF();
        final Matrix transform = new Matrix();
    }
}
