// Stand-in for the Megvii beautify SDK (com.megvii.beautify): the licensed native beautify engine
// is not rebuilt. Creating it always fails (the returned message is the error), so callers keep
// beautifying off; the other calls do nothing.
package com.megvii.beautify.jni;

import android.content.Context;

public class a_2 {
    /** Creates the engine; null on success, else the error. */
    public String a(Context context, int width, int height, int rotation, int mode, String licenceFile, String modelFile) {
        return "beautify engine not available";
    }

    /** Beautifies inputTexture into outputTexture. */
    public void a(int inputTexture, int outputTexture) {
    }

    public void a(float mirror) {
    }

    public void a(int param, float value) {
    }

    /** Detects faces in a camera frame. */
    public void a(byte[] frame, int width, int height, int format) {
    }

    /** Clears the sticker. */
    public String b() {
        return "beautify engine not available";
    }

    public String a(String stickerPath) {
        return "beautify engine not available";
    }

    public void a() {
    }
}
