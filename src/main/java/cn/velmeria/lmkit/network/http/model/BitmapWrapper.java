/*
 * Plain holder that pairs a downloaded Bitmap with the number of bytes transferred.
 */
package cn.velmeria.lmkit.network.http.model;

import android.graphics.Bitmap;

/**
 * 下载得到的位图和下载的字节数.
 */
public class BitmapWrapper {

    public Bitmap bitmap;
    public long bytes;
}
