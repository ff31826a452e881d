// Stand-in for the GL utilities of an outside GLES helper library (com.a.a): a is the 4x4 identity matrix.
package com.a.a;

import android.opengl.Matrix;

public class e_2 {
    public static final float[] a = new float[16];

    static {
        Matrix.setIdentityM(a, 0);
    }
}
