// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in and share are not rebuilt; no account, nothing is sent.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String imagePath;
    public Bitmap imageBitmap;

    public void setImageObject(Bitmap bitmap) {
        this.imageBitmap = bitmap;
    }
}
