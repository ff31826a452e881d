/*
 * Decodes bitmaps straight from image files on disk, treating each key as a file path: lookup only
 * checks that the file exists, and decoding scales the image from a fixed source density to the
 * screen's density.
 */
package cn.velmeria.lmkit.graphics.imagefile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.cache.AbstractDiskCache;

import java.io.File;

public class ImageFileDiskCache extends AbstractDiskCache<String> {
	@Override
	protected Bitmap getBitmap(String key) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		DisplayMetrics dm = AppUtils.getContext().getResources().getDisplayMetrics();
		// Setting inDensity to 480 and inTargetDensity to the screen dpi makes BitmapFactory scale
		// by densityDpi/480; on a 240 dpi screen a 200-pixel-wide file decodes 100 pixels wide.
		options.inTargetDensity = dm.densityDpi;
		options.inDensity = 480;
		return BitmapGenerator.decodeFile(key, options);
	}

	@Override
	protected boolean containsBitmap(String key) {
		// A key counts as cached whenever a file exists at that path; the file's format and
		// readability are not checked here.
		return new File(key).exists();
	}

	@Override
	public void add(String key, Bitmap value) {
	}

	@Override
	public void remove(String key) {
	}

	@Override
	public void clear() {
	}
}
