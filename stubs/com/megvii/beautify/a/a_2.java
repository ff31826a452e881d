// Stand-in for the Megvii beautify SDK (com.megvii.beautify): draws an external (OES) camera or
// screen texture into a 2D texture through a frame buffer. a(mirror) mirrors it, b(w, h) sets the
// drawing size, a(w, h) makes the frame buffer, a(matrix) sets the texture matrix, a(texture)
// draws and returns the 2D texture, c() frees the frame buffer and b() the program.
package com.megvii.beautify.a;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

public class a_2 {
    private boolean mirror;
    private int width, height;
    private int program;
    private int frameBuffer;
    private int texture;
    private final float[] texMatrix = new float[16];

    public a_2() {
        Matrix.setIdentityM(texMatrix, 0);
    }

    public void a(boolean mirror) {
        this.mirror = mirror;
    }

    public void b(int width, int height) {
        this.width = width;
        this.height = height;
        if (program == 0) {
            program = c_2.program("#extension GL_OES_EGL_image_external : require\nprecision mediump float;"
                    + " uniform samplerExternalOES uTexture; varying vec2 vTexCoord;"
                    + " void main() { gl_FragColor = texture2D(uTexture, vTexCoord); }");
        }
    }

    public void a(int width, int height) {
        c();
        texture = c_2.a(width, height, null)[0];
        int[] buffers = new int[1];
        GLES20.glGenFramebuffers(1, buffers, 0);
        frameBuffer = buffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void a(float[] matrix) {
        if (matrix != null) {
            System.arraycopy(matrix, 0, texMatrix, 0, 16);
        }
    }

    public int a(int oesTexture) {
        float[] m = texMatrix;
        if (mirror) {
            m = new float[16];
            float[] flip = new float[16];
            Matrix.setIdentityM(flip, 0);
            Matrix.translateM(flip, 0, 1, 0, 0);
            Matrix.scaleM(flip, 0, -1, 1, 1);
            Matrix.multiplyMM(m, 0, texMatrix, 0, flip, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        c_2.drawQuad(program, m);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return texture;
    }

    public void c() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            frameBuffer = 0;
            texture = 0;
        }
    }

    public void b() {
        c();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
