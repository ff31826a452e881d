/*
 * Parses a serialized nine-patch chunk into public fields: the content padding and the divider and
 * color arrays. deserialize reads the header and the three arrays strictly in layout order, in the
 * platform's native byte order; callers read the fields directly afterwards.
 */
package cn.velmeria.lmkit.utils;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取位图中编译后的 .9 数据 (Res_png_9patch): 分割线和内容边距.
 */
public class NinePatchChunk {

    public final Rect mPadding = new Rect();
    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;

    /**
     * @return 解析结果, 数据不是 .9 数据时为 null
     */
    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        // The three count bytes size the arrays before any offsets are read, and they decide how
        // many ints the loops below consume.
        chunk.mDivX = new int[buffer.get()];
        chunk.mDivY = new int[buffer.get()];
        chunk.mColor = new int[buffer.get()];
        // xDivs 与 yDivs 的偏移
        buffer.getInt();
        buffer.getInt();
        // Padding is read in the order left, right, top, bottom, which differs from the argument
        // order of Rect's constructor.
        chunk.mPadding.left = buffer.getInt();
        chunk.mPadding.right = buffer.getInt();
        chunk.mPadding.top = buffer.getInt();
        chunk.mPadding.bottom = buffer.getInt();
        // colors 的偏移
        buffer.getInt();
        // The divider and color ints follow the header directly, so the X divs, Y divs and colors
        // must be read in that order. Data shorter than the counts imply throws
        // BufferUnderflowException.
        for (int i = 0; i < chunk.mDivX.length; i++) {
            chunk.mDivX[i] = buffer.getInt();
        }
        for (int i = 0; i < chunk.mDivY.length; i++) {
            chunk.mDivY[i] = buffer.getInt();
        }
        for (int i = 0; i < chunk.mColor.length; i++) {
            chunk.mColor[i] = buffer.getInt();
        }
        return chunk;
    }
}
