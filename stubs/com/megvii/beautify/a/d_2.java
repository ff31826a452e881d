// Stand-in for the Megvii beautify SDK (com.megvii.beautify): reads a 2D texture back as RGBA
// bytes, scaled to the output size. a(w, h, outW, outH) sets it up, a(texture) reads, b() frees.
package com.megvii.beautify.a;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * a(w, h, outW, outH) first frees any earlier setup; each read draws the source texture into an
 * offscreen texture of the output size and fills one reused buffer, which the next read
 * overwrites.
 */
public class d_2 {
    private int outputWidth, outputHeight;
    private int program;
    private int frameBuffer;
    private int texture;
    private ByteBuffer pixels;
    private final float[] identity = new float[16];

    public void a(int width, int height, int outputWidth, int outputHeight) {
        b();
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        Matrix.setIdentityM(identity, 0);
        program = c_2.program("precision mediump float; uniform sampler2D uTexture; varying vec2 vTexCoord;"
                + " void main() { gl_FragColor = texture2D(uTexture, vTexCoord); }");
        texture = c_2.a(outputWidth, outputHeight, null)[0];
        int[] buffers = new int[1];
        GLES20.glGenFramebuffers(1, buffers, 0);
        frameBuffer = buffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        pixels = ByteBuffer.allocate(outputWidth * outputHeight * 4);
    }

    public ByteBuffer a(int sourceTexture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture);
        c_2.drawQuad(program, identity);
        pixels.clear();
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return pixels;
    }

    public void b() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            GLES20.glDeleteProgram(program);
            frameBuffer = texture = program = 0;
        }
    }
}
