/*
 * Pairs an image uri with the path its edited result should be saved to, and makes the pair
 * Parcelable so it can be passed through a Parcel.
 */
package com.torvedor.imageeditelib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张待编辑的图片和编辑结果的存储路径.
 */
public class ImageItem implements Parcelable {

    public Uri uri;
    public String savePath;

    public ImageItem(Uri uri, String savePath) {
        this.uri = uri;
        this.savePath = savePath;
    }

    /**
     * Reads fields in the order writeToParcel writes them, uri then savePath; changing one side
     * without the other misaligns the data.
     */
    protected ImageItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        savePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(savePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework needs this static CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
