/*
 * Loads moment attachment images into several kinds of views and manages the local files behind
 * them. Each attachment maps to three local files in the moment storage directory (its name,
 * name_s and name_m) and to three remote thumbnail URLs, one per ImageSize. Most load methods use
 * the local file when it exists and fall back to the remote URL. The compress and copy methods
 * write those local files, clearCache deletes them and evicts the remote URLs from Fresco, and the
 * cache-path getters report where a size currently lives on disk. Two shared ImageOptions are
 * built on first request and reused.
 */
package moment.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import api.request.MomentApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.facebook.drawee.view.SimpleDraweeView;

import common.header.ImageCacheUtils;
import common.access.ChannelInfo;
import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.util.StoragePaths;

import e.a.a.g_2;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import moment.model.AttachInfo;

/**
 * 统一图片加载
 */
public class MomentImageLoader {

	/**
	 * Built on the first getDefaultOptions call and returned by every later call.
	 */
	private static ImageOptions defaultOptions;
	/**
	 * Built on the first getRoundedOptions call and returned by every later call.
	 */
	private static ImageOptions roundedOptions;

	/**
	 * 缩略图大小
	 */
	private static final int thumbSize = ChannelInfo.getScreenDensity() < 320 ? 150 : 200;

	/**
	 * 加载本地图片
	 *
	 * @param path 图片文件路径
	 * @param imageView 图片view
	 * @param options 自定义图片选项
	 */
	public static void loadPath(String path, RecyclingImageView imageView, ImageOptions options) {
		// An empty path or a null view returns without touching the view, so the view keeps
		// whatever it showed before.
		if (TextUtils.isEmpty(path) || imageView == null) {
			return;
		}

		ImageDisplay.display(null, imageView, fileUri(path), options);
	}

	/**
	 * 加载本地drawable
	 *
	 * @param resourceId drawable_id
	 * @param imageView 图片view
	 * @param options 自定义图片选项
	 */
	public static void loadResource(int resourceId, RecyclingImageView imageView, ImageOptions options) {
		if (resourceId == 0 || imageView == null) {
			return;
		}

		ImageDisplay.display(null, imageView, resourceUri(resourceId), options);
	}

	/**
	 * 加载图片 - 小图
	 *
	 * @param attachInfo 朋友圈图片附件
	 * @param imageView 图片view
	 * @param options 自定义图片选项
	 */
	public static void loadSmall(AttachInfo attachInfo, SimpleDraweeView imageView, ImageOptions options) {
		if (attachInfo == null || imageView == null) {
			return;
		}
		// A RecyclingImageView gets one request carrying the local _s file URI followed by the
		// remote small URL. Any other view is cast to PhotoDraweeView and given only the remote
		// URL, so the local copy is not consulted for it.
		if (imageView instanceof RecyclingImageView) {
			ImageDisplay.load((RecyclingImageView) imageView,
					ImageRequest.of((Object) null).setMultiUris(getLocalSmallUri(attachInfo), getSmallUri(attachInfo)).setOptions(options));
		} else {
			((PhotoDraweeView)imageView).setImageURI(getSmallUri(attachInfo));
		}

	}

	/**
	 * 加载图片 - 中图
	 *
	 * @param attachInfo 朋友圈图片附件
	 * @param imageView 图片view
	 * @param options 自定义图片选项
	 */
	public static void loadMedium(AttachInfo attachInfo, SimpleDraweeView imageView, ImageOptions options) {
		if (attachInfo == null || imageView == null) {
			return;
		}

		// Same split as loadSmall, using the _m file and the medium URL.
		if (imageView instanceof RecyclingImageView) {
			ImageDisplay.load((RecyclingImageView) imageView,
					ImageRequest.of((Object) null).setMultiUris(getLocalMediumUri(attachInfo), getMediumUri(attachInfo)).setOptions(options));
		} else {
			((PhotoDraweeView)imageView).setImageURI(getMediumUri(attachInfo));
		}


	}

	/**
	 * 加载图片 - 高清图
	 *
	 * @param attachInfo 朋友圈图片附件
	 * @param subsamplingScaleImageView 图片view
	 * @param args 自定义图片选项
	 */
	public static void loadSubsampled(final WeakReference<Context> contextWeakReference,final ImageSize imageSize,final AttachInfo attachInfo, final SubsamplingScaleImageView
			subsamplingScaleImageView, final ImageOptions args) {
		// Returns early if the context has already been collected, before any view or callback is
		// touched.
		if(contextWeakReference.get()==null){
			return;
		}
		// Only LARGE uses the full-size file and URL; SMALL and MEDIUM both resolve to the _s file
		// or the small URL. For example, MEDIUM with no local _s file yields the remote small URL.
		String url = null;
		// Existence of the local file of the requested size decides local versus remote.
		if (StorageUtil.isExists(ImageSize.LARGE.equals(imageSize) ? getLargeFilePath(attachInfo) : getSmallFilePath(attachInfo))) {
			url = (ImageSize.LARGE.equals(imageSize) ? getLocalLargeUri(attachInfo) : getLocalSmallUri(attachInfo)).toString();
		} else {
			url = (ImageSize.LARGE.equals(imageSize) ? getLargeUri(attachInfo) : getSmallUri(attachInfo)).toString();
		}
		if (url != null) {

			// Created on the calling thread, so every result below is posted back to that thread.
			// The no-argument Handler constructor requires the calling thread to have a Looper.
			Handler handler = new Handler();
			if (url.startsWith("http")) {
				final String url_ = url;

				// A disk-cache hit for the chosen URL is shown immediately and reported with code
				// -2, the same code the local-file branch uses, and no fetch is started.
				File cacheFile = ImageCacheUtils.getCachedFile(contextWeakReference.get(), Uri.parse(url_));
				if (cacheFile != null && cacheFile.exists()) {

					args.onLoadEnd().onLoadEnd(-2, 0, 0);
					subsamplingScaleImageView.setImage(ImageSource.uri(cacheFile.getAbsolutePath()));
				}
				else{
					// On a miss, any cached medium copy and then any cached small copy is set as
					// an interim image while the full request runs. Both are checked, in that
					// order.
					File cacheFileMedium = ImageCacheUtils.getCachedFile(contextWeakReference.get(), getMediumUri(attachInfo));
					if (cacheFileMedium!=null&&cacheFileMedium.exists()){
						subsamplingScaleImageView.setImage(ImageSource.uri(cacheFileMedium.getAbsolutePath()));
					}

					File smallCacheFile = ImageCacheUtils.getCachedFile(contextWeakReference.get(), getSmallUri(attachInfo));
					if (smallCacheFile!=null&&smallCacheFile.exists()){
						subsamplingScaleImageView.setImage(ImageSource.uri(smallCacheFile.getAbsolutePath()));
					}
					final com.facebook.imagepipeline.request.ImageRequest request =
						  com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
										.setProgressiveRenderingEnabled(false)
										.build();
					// CallerThreadExecutor runs the callbacks on whatever thread the pipeline
					// finishes on, which is why each one posts to the handler before touching the
					// view. The context reference is passed as the caller context.
					com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, contextWeakReference).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
					@Override
					protected void onNewResultImpl(Bitmap bitmap) {
						// The decoded bitmap is not handed to the view. Instead, the view is given
						// the cache file for the same URL.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Code 0 is reported before the file lookup, so the listener fires
								// even if no cache file is found.
								args.onLoadEnd().onLoadEnd(0, 0, 0);
								File cacheFile = ImageCacheUtils.getCachedFile(contextWeakReference.get(), Uri.parse(url_));
								try {
									if (cacheFile != null) {
										subsamplingScaleImageView.setImage(ImageSource.uri(cacheFile.getAbsolutePath()));
									}
									else{
										// 缓存文件尚未写入，稍后再取一次
										Observable.timer(300L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
											@Override
											public void accept(Long aLong) throws Exception {
													// If the file is still absent after this single
													// retry, nothing more is set, and the view keeps any
													// interim image it already had.
													File cacheFile = ImageCacheUtils.getCachedFile(contextWeakReference.get(), Uri.parse(url_));
													if (cacheFile != null) {
														subsamplingScaleImageView.setImage(ImageSource.uri(cacheFile.getAbsolutePath()));
													}
											}
										});

									}
								}
								catch (Exception ex){
									// An exception from setting the image is only printed. The
									// load-end callback has already fired by then.
									ex.printStackTrace();
								}

							}
							});
						}
						@Override
						protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
							handler.post(new Runnable() {
								@Override
								public void run() {

									// A failure reports -1 and replaces any interim image with the
									// fail drawable taken from the options.
									args.onLoadEnd().onLoadEnd(-1, 0, 0);
									subsamplingScaleImageView.setImage(ImageSource.resource(args.getImageResOnFail()));
								}
							});

						}
						}, com.facebook.common.executors.CallerThreadExecutor.getInstance());
				}
			} else {
				args.onLoadEnd().onLoadEnd(-2, 0, 0);
				subsamplingScaleImageView.setImage(ImageSource.uri(url.replace("file://","")));
			}

		}
	}

	/**
	 * 加载图片 - 大图
	 *
	 * @param attachInfo 朋友圈图片附件
	 * @param imageView 图片view
	 * @param options 自定义图片选项
	 */
	public static void loadLarge(AttachInfo attachInfo, RecyclingImageView imageView, ImageOptions options) {
		if (attachInfo == null || imageView == null) {
			return;
		}
		// A local full-size file is paired with the local _m file as the low-resolution preview.
		// Otherwise both the image and the preview come from the remote large and medium URLs, so
		// local and remote sources are never mixed.
		if (StorageUtil.isExists(getLargeFilePath(attachInfo))) {
			ImageDisplay.load(imageView, ImageRequest.of(getLocalLargeUri(attachInfo))
					.setLowResUri(getLocalMediumUri(attachInfo)).setOptions(options));
		} else {
			ImageDisplay.load(imageView, ImageRequest.of(getLargeUri(attachInfo))
					.setLowResUri(getMediumUri(attachInfo)).setOptions(options));
		}
	}

	/**
	 * 加载图片 - 已校验
	 *
	 * @param attachInfo 朋友圈图片附件
	 * @param imageView 图片view
	 * @param options 自定义图片选项
	 */
	public static void loadVerified(AttachInfo attachInfo, SimpleDraweeView imageView, ImageOptions options) {
		if (attachInfo == null || imageView == null) {
			return;
		}

		// The local file is used only when it exists, the attachment's assist text is non-empty,
		// and that text equals the file's MD5 string. Any other case falls back to the remote
		// large URL with the remote small URL as preview. Unlike loadLarge, the preview here is
		// the small size.
		if (StorageUtil.isExists(getLargeFilePath(attachInfo))
				&& !TextUtils.isEmpty(attachInfo.getAssistText())
				&& MD5Util.getFileMD5String(new File(getLargeFilePath(attachInfo)))
				.equals(attachInfo.getAssistText())) {
			ImageDisplay.load((RecyclingImageView) imageView, ImageRequest.of(getLocalLargeUri(attachInfo))
					.setLowResUri(getLocalSmallUri(attachInfo)).setOptions(options));
		} else {
			ImageDisplay.load((RecyclingImageView) imageView, ImageRequest.of(getLargeUri(attachInfo))
					.setLowResUri(getSmallUri(attachInfo)).setOptions(options));
		}
	}

	/**
	 * 加载uri
	 *
	 * @param uri 图片uri
	 * @param imageView 图片view
	 * @param options 自定义图片选项
	 */
	public static void loadUri(String uri, RecyclingImageView imageView, ImageOptions options) {
		// Unlike the other loaders, this passes the view's current controller along with the
		// request.
		ImageDisplay.load(imageView, ImageRequest.of(uri).setOptions(options).setControllerBuilder(imageView.getController()));
	}

	/**
	 * 获取普通属性的图片加载配置
	 *
	 * @return 图片加载选项
	 */
	public static ImageOptions getDefaultOptions() {
		// Loading and failure both show the same moment placeholder drawable.
		if (defaultOptions == null) {
			ImageOptions.Builder builder = new ImageOptions.Builder();
			builder.isRounded(false);
			builder.showImageOnLoading(R.drawable.moment_default_pic);
			builder.showImageOnFail(R.drawable.moment_default_pic);
			defaultOptions = builder.build();
		}
		return defaultOptions;
	}

	/**
	 * 获取有圆角的图片加载配置
	 *
	 * @return 图片加载选项
	 */
	public static ImageOptions getRoundedOptions() {
		if (roundedOptions == null) {
			ImageOptions.Builder builder = new ImageOptions.Builder();
			builder.isRounded(true);
			// The radius is 4 dp converted to pixels with the application context, and it is fixed
			// when the options are first built.
			builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 4.0F));
			builder.RoundedType(ImageOptions.RoundedType.Corner);
			builder.showImageOnLoading(R.drawable.moment_default_pic);
			builder.showImageOnFail(R.drawable.moment_default_pic);
			builder.setAutoPlayAnimations(true);
			roundedOptions = builder.build();
		}
		return roundedOptions;
	}

	/**
	 * 清除指定文件的所有缓存
	 *
	 * @param attachInfo 朋友圈图片附件
	 */
	public static void clearCache(AttachInfo attachInfo) {
		// Fresco's evictFromCache removes each remote URL from its memory and disk caches. The
		// three local files are then deleted.
		com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(getSmallUri(attachInfo));
		com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(getMediumUri(attachInfo));
		com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(getLargeUri(attachInfo));
		StorageUtil.deleteDir(getSmallFilePath(attachInfo));
		StorageUtil.deleteDir(getMediumFilePath(attachInfo));
		StorageUtil.deleteDir(getLargeFilePath(attachInfo));
	}

	/**
	 * 获取小图磁盘缓存
	 */
	public static String getSmallCachePath(AttachInfo attachInfo) {
		// Prefers the app's own _s file; otherwise returns Fresco's disk-cache path for the remote
		// small URL.
		if (StorageUtil.isExists(getSmallFilePath(attachInfo))) {
			return getSmallFilePath(attachInfo);
		} else {
			return FrescoHelper.getDiskCacheFilePath(getSmallUri(attachInfo));
		}
	}

	/**
	 * 获取大图磁盘缓存
	 */
	public static String getLargeCachePath(AttachInfo attachInfo) {
		// Same lookup as getSmallCachePath, using the full-size file and the remote large URL.
		if (StorageUtil.isExists(getLargeFilePath(attachInfo))) {
			return getLargeFilePath(attachInfo);
		} else {
			return FrescoHelper.getDiskCacheFilePath(getLargeUri(attachInfo));
		}
	}

	/**
	 * 图片压缩
	 *
	 * @param attachInfo 目标文件对应附件信息
	 * @param srcPath 源文件
	 * @param quality 大图质量
	 * @return 是否压缩成功
	 */
	public static boolean compressAndSave(AttachInfo attachInfo, String srcPath, int maxWidth, int maxHeight, int quality) {
		// All three target paths derive from the attachment name. Only attachment type 8 writes
		// all three files; every other type writes only the large path.
		String largePath = getLargeFilePath(attachInfo);
		String smallPath = getSmallFilePath(attachInfo);
		String mediumPath = getMediumFilePath(attachInfo);
		Bitmap bitmap = null;

		AppLogger.i("image_test", srcPath + ", maxWidth: " + maxWidth + ", maxHeight: " + maxHeight);

		if (attachInfo.getAttachType() == 8) { //点图是大图
			// The decoded bitmap, bounded by maxWidth and maxHeight, is only the source for the
			// medium and small files. The large file is a byte copy of srcPath, and a failed copy
			// returns false before anything else is written. If decoding returns null, the default
			// limits below stay in place.
			bitmap = ImageUtil.decodeSampledFile(srcPath, maxWidth, maxHeight, false);
			if (!StorageUtil.copy(srcPath, largePath)) {
				return false;
			}

			int smallImgMaxWidth = 480, smallImgMaxHeight = 640;
			int midImgMaxWidth = 600, midImgMaxHeight = 800;

			//图片较窄或较矮时放宽另一边的限制
			if (bitmap != null) {
				// For example, with a 400x700 bitmap, width 400 < 480 raises the small height
				// limit to 1920 (small becomes 480x1920), and height 700 < 800 raises the medium
				// width limit to 1080 (medium becomes 1080x800). The small rule tests width first
				// and the medium rule tests height first, so at most one limit per size is
				// loosened.
				if (bitmap.getWidth() < smallImgMaxWidth) {
					smallImgMaxHeight = 1920;
				} else if (bitmap.getHeight() < smallImgMaxHeight) {
					smallImgMaxWidth = 1080;
				}

				if (bitmap.getHeight() < midImgMaxHeight) {
					midImgMaxWidth = 1080;
				} else if (bitmap.getWidth() < midImgMaxWidth) {
					midImgMaxHeight = 1920;
				}
			}

			// The medium image is saved as JPEG at quality 100. Its save result does not affect
			// the return value.
			Bitmap midImgBitmap = ImageUtil.decodeSampledBitmap(bitmap, midImgMaxWidth, midImgMaxHeight, false);
			StorageUtil.saveImage(midImgBitmap, mediumPath, Bitmap.CompressFormat.JPEG, 100, true);

			// The small image is derived from the medium bitmap rather than the original, so this
			// step must follow the medium one. The method returns this save's result.
			Bitmap smallImgBitmap = ImageUtil.decodeSampledBitmap(midImgBitmap, smallImgMaxWidth, smallImgMaxHeight, false);
			return StorageUtil.saveImage(smallImgBitmap, smallPath, Bitmap.CompressFormat.JPEG, 100, true);
		} else {

			AppLogger.i("image_test", largePath + ", quality: " + quality);

			// The chain on g_2 is given srcPath and then largePath. An IOException returns false,
			// and no medium or small file is written in this branch.
			try {
				g_2.a(AppUtils.getContext())
						.a(srcPath)
						.b(largePath)
						.a();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	public static boolean compressAndSaveDefault(AttachInfo attachInfo, String srcPath, int quality) {
		// Fixes the bounds at 1080 wide by 1920 high.
		return compressAndSave(attachInfo, srcPath, 1080, 1920, quality);
	}

	/**
	 * 原图处理并将大图小图存入缓存文件
	 *
	 * @param attachInfo 朋友圈图片附件信息
	 * @param srcPath 原图路径
	 */
	public static void copyToCache(AttachInfo attachInfo, String srcPath) {
		String largePath = getLargeFilePath(attachInfo);
		String smallPath = getSmallFilePath(attachInfo);

		// The same source bytes go to both the large and the _s paths with no resizing. The copy
		// results are not returned, and no _m file is written.
		StorageUtil.copy(srcPath, largePath);
		StorageUtil.copy(srcPath, smallPath);
	}

	/**
	 * 只将原图存入缓存文件
	 *
	 * @param attachInfo 朋友圈图片附件信息
	 * @param srcPath 原图路径
	 */
	public static boolean copyToOriginalCache(AttachInfo attachInfo, String srcPath) {
		// Returns whether the copy succeeded; only the large path is written.
		return StorageUtil.copy(srcPath, getLargeFilePath(attachInfo));
	}

	private static Uri getSmallUri(AttachInfo attachInfo) {
		// The remote URL comes from MomentApi for the given ImageSize; the small, medium and large
		// getters differ only in the enum they pass.
		return Uri.parse(MomentApi.getAttachThumbnailUrl(attachInfo, ImageSize.SMALL));
	}

	private static Uri getMediumUri(AttachInfo attachInfo) {
		return Uri.parse(MomentApi.getAttachThumbnailUrl(attachInfo, ImageSize.MEDIUM));
	}

	public static Uri getLargeUri(AttachInfo attachInfo) {
		return Uri.parse(MomentApi.getAttachThumbnailUrl(attachInfo, ImageSize.LARGE));
	}

	private static Uri getLocalSmallUri(AttachInfo attachInfo) {
		return Uri.parse("file://" + getSmallFilePath(attachInfo));
	}

	public static Uri getLocalMediumUri(AttachInfo attachInfo) {
		return Uri.parse("file://" + getMediumFilePath(attachInfo));
	}

	public static Uri getLocalLargeUri(AttachInfo attachInfo) {
		return Uri.parse("file://" + getLargeFilePath(attachInfo));
	}

	public static Uri fileUri(String path) {
		return Uri.parse("file://" + path);
	}

	public static Uri resourceUri(int resourceId) {
		return Uri.parse("res://drawable/" + resourceId);
	}

	public static String getSmallFilePath(AttachInfo attachInfo) {
		// All three sizes share one directory: the bare name for large, name_s for small and
		// name_m for medium. For example, attach name abc gives .../abc_s.
		return StoragePaths.getMomentPath() + "/" + attachInfo.getAttachName() + "_s";
	}

	public static String getMediumFilePath(AttachInfo attachInfo) {
		return StoragePaths.getMomentPath() + "/" + attachInfo.getAttachName() + "_m";
	}

	public static String getLargeFilePath(AttachInfo attachInfo) {
		return StoragePaths.getMomentPath() + "/" + attachInfo.getAttachName();
	}

	public static String getSmallPathByName(String name) {
		// Builds the same paths from a bare name, so they match the AttachInfo versions for an
		// attachment with that name.
		return StoragePaths.getMomentPath() + "/" + name + "_s";
	}

	public static String getMediumPathByName(String name) {
		return StoragePaths.getMomentPath() + "/" + name + "_m";
	}

	public static String getLargePathByName(String name) {
		return StoragePaths.getMomentPath() + "/" + name;
	}

	public static CacheStat getCacheStat() {
		return null;
	}

	/**
	 * Selects which remote thumbnail URL is requested and, in loadSubsampled, which local file is
	 * checked.
	 */
	public enum ImageSize {
		SMALL, MEDIUM, LARGE
	}
}
