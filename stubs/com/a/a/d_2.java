// Stand-in for the full-frame rectangle of an outside GLES helper library (com.a.a): draws a
// texture over the whole viewport with its program (f_2), laid out as a g_2 says. a(texture) draws
// with the identity texture matrix, a(texture, matrix) with the given one; a(true) releases the program.
package com.a.a;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class d_2 {
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private f_2 program;
    private final FloatBuffer vertices = buffer(VERTICES);
    private FloatBuffer textureCoords = buffer(new g_2().textureCoords());

    public d_2(f_2 program) {
        this.program = program;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void a(g_2 layout) {
        textureCoords = buffer(layout.textureCoords());
    }

    public void a(int textureId) {
        a(textureId, e_2.a);
    }

    public void a(int textureId, float[] texMatrix) {
        program.draw(texMatrix, vertices, textureCoords, textureId);
    }

    public void a(boolean releaseProgram) {
        if (program != null) {
            if (releaseProgram) {
                program.release();
            }
            program = null;
        }
    }
}
