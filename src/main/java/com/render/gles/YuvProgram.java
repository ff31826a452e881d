package com.render.gles;

import android.opengl.GLES20;

import com.velmeria.video.base.VideoFrame;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws an I420 frame over the whole viewport: the Y, U and V planes go to three luminance
 * textures and the shader converts them to RGB. The picture fills the view and keeps its aspect
 * ratio, cropping the sides or the top and bottom; a 2002 frame is mirrored.
 */
public class YuvProgram {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = aTextureCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "void main() {\n"
            + "    float y = 1.164 * (texture2D(yTexture, vTextureCoord).r - 0.0625);\n"
            + "    float u = texture2D(uTexture, vTextureCoord).r - 0.5;\n"
            + "    float v = texture2D(vTexture, vTextureCoord).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n";

    private static final float[] VERTEX_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private int program;
    private final int positionLoc;
    private final int textureCoordLoc;
    private final int[] samplerLocs = new int[3];
    private final int[] textures = new int[3];
    private final FloatBuffer vertexBuffer = HeaderUtils.toFloatBuffer(VERTEX_COORDS);

    public YuvProgram() {
        program = HeaderUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        samplerLocs[0] = GLES20.glGetUniformLocation(program, "yTexture");
        samplerLocs[1] = GLES20.glGetUniformLocation(program, "uTexture");
        samplerLocs[2] = GLES20.glGetUniformLocation(program, "vTexture");
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        HeaderUtils.log("YuvProgram");
    }

    public void draw(VideoFrame frame, int viewWidth, int viewHeight) {
        if (frame == null || frame.data == null || frame.width <= 0 || frame.height <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int width = frame.width;
        int height = frame.height;
        int ySize = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int chromaSize = chromaWidth * chromaHeight;
        GLES20.glUseProgram(program);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        upload(0, ByteBuffer.wrap(frame.data, 0, ySize), width, height);
        upload(1, ByteBuffer.wrap(frame.data, ySize, chromaSize), chromaWidth, chromaHeight);
        upload(2, ByteBuffer.wrap(frame.data, ySize + chromaSize, chromaSize), chromaWidth, chromaHeight);

        // Crop the texture so the picture fills the view without stretching.
        float frameRatio = (float) width / height;
        float viewRatio = (float) viewWidth / viewHeight;
        float cropX = 0f;
        float cropY = 0f;
        if (frameRatio > viewRatio) {
            cropX = (1f - viewRatio / frameRatio) / 2f;
        } else if (frameRatio < viewRatio) {
            cropY = (1f - frameRatio / viewRatio) / 2f;
        }
        float left = cropX;
        float right = 1f - cropX;
        if (frame.format == 2002) {
            left = 1f - cropX;
            right = cropX;
        }
        float[] texCoords = {left, 1f - cropY, right, 1f - cropY, left, cropY, right, cropY};

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8,
                HeaderUtils.toFloatBuffer(texCoords));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glUseProgram(0);
        HeaderUtils.log("draw yuv");
    }

    private void upload(int index, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane.slice());
        GLES20.glUniform1i(samplerLocs[index], index);
    }

    /** Deletes the program and textures; must run on the GL thread that built them. */
    public void release() {
        GLES20.glDeleteTextures(3, textures, 0);
        GLES20.glDeleteProgram(program);
        program = -1;
    }
}
