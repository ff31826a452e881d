// Stand-in for the frame layout of an outside GLES helper library (com.a.a): how a full-frame
// draw maps the texture onto the output: b(degrees) turns the picture clockwise by 0, 90, 180 or
// 270 degrees, a(crop) takes only a part of the texture (fractions of its size, top measured from
// the picture's top), a(channel) tags the output it is for. b_2 is a size, a_2 a crop rectangle.
package com.a.a;

public class g_2 {
    public static class b_2 {
        private final int width;
        private final int height;

        public b_2(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int a() {
            return width;
        }

        public int b() {
            return height;
        }
    }

    public static class a_2 {
        final float left;
        final float top;
        final float width;
        final float height;

        public a_2(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    private int rotation;
    private a_2 crop;
    private int channel;

    public void b(int degrees) {
        rotation = degrees;
    }

    public void a(a_2 crop) {
        this.crop = crop;
    }

    public void a(int channel) {
        this.channel = channel;
    }

    /** Texture coordinates for the strip (-1,-1), (1,-1), (-1,1), (1,1). */
    float[] textureCoords() {
        float[] coords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        int turns = ((rotation / 90) % 4 + 4) % 4;
        for (int i = 0; i < coords.length; i += 2) {
            float u = coords[i], v = coords[i + 1];
            for (int t = 0; t < turns; t++) {
                float turned = 1f - v;
                v = u;
                u = turned;
            }
            if (crop != null) {
                u = crop.left + u * crop.width;
                v = 1f - crop.top - crop.height + v * crop.height;
            }
            coords[i] = u;
            coords[i + 1] = v;
        }
        return coords;
    }
}
