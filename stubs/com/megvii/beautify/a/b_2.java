// Stand-in for the Megvii beautify SDK (com.megvii.beautify): c() makes an external (OES) texture
// for a SurfaceTexture.
package com.megvii.beautify.a;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class b_2 {
    public static int c() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        c_2.parameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }
}
