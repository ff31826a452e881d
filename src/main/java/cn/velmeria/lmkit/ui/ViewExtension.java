/*
 * Wraps View and ImageView setters for backgrounds and images. If an OutOfMemoryError is thrown
 * while applying one, it is caught, its stack trace is printed, and the background or image is
 * cleared instead of crashing.
 */
package cn.velmeria.lmkit.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.velmeria.lmkit.device.VersionHelper;

public class ViewExtension {

    public static void setBackgroundResource(View view, int resid){
        try{
            view.setBackgroundResource(resid);
        }catch(OutOfMemoryError e){
            // Resource id 0 means no resource, so this removes the background.
            view.setBackgroundResource(0);
            e.printStackTrace();
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable){
        try{
            view.setBackgroundDrawable(drawable);
        }catch(OutOfMemoryError e){
            view.setBackgroundDrawable(null);
            e.printStackTrace();
        }
    }

    @TargetApi(16)
    public static void setBackground(View view, Drawable drawable){
        try{
            // setBackground exists only from API 16; older versions use setBackgroundDrawable, and
            // the catch block repeats the same version check when clearing.
            if(VersionHelper.hasJellyBean()){
                view.setBackground(drawable);
            }else{
                view.setBackgroundDrawable(drawable);
            }
        }catch(OutOfMemoryError e){
            if(VersionHelper.hasJellyBean()){
                view.setBackground(null);
            }else{
                view.setBackgroundDrawable(null);
            }
            e.printStackTrace();
        }
    }

    public static void setImageResource(ImageView imageView, int resid){
        try {
            imageView.setImageResource(resid);
        }catch(OutOfMemoryError e){
            // As with backgrounds, id 0 clears the image.
            imageView.setImageResource(0);
            e.printStackTrace();
        }
    }

    public static void setImageDrawable(ImageView imageView, Drawable drawable){
        try {
            imageView.setImageDrawable(drawable);
        }catch(OutOfMemoryError e){
            imageView.setImageDrawable(null);
            e.printStackTrace();
        }
    }

    public static void setImageBitmap(ImageView imageView, Bitmap bitmap){
        try {
            imageView.setImageBitmap(bitmap);
        }catch(OutOfMemoryError e){
            imageView.setImageBitmap(null);
            e.printStackTrace();
        }
    }
}
