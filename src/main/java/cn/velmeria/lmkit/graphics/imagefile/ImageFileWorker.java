/*
 * Sets up an image worker with a memory LRU cache in front of the file-path disk cache, the
 * application's resources, and a bounded thread pool. The base class receives each part through
 * the init hooks below.
 */
package cn.velmeria.lmkit.graphics.imagefile;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageWorker;
import cn.velmeria.lmkit.graphics.cache.ImageCache;
import cn.velmeria.lmkit.graphics.cache.MemLruCache;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageFileWorker extends ImageWorker {
	/*
	 * 默认缓存max size：2048
	 */
	public static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 2;

	public ImageFileWorker() {
		super();
		init();
	}

	@Override
	protected ImageCache initCache() {
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
		params.diskCacheEnabled = true;
		params.memCacheEnabled = true;
		params.memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		return new ImageCache<>(params, new MemLruCache<>(), new ImageFileDiskCache());
	}

	@Override
	protected Resources initResources() {
		return AppUtils.getContext().getResources();
	}

	@Override
	protected Executor initExecutor() {
		// Runs 5 core threads and adds more, up to 20, only once 15 tasks are queued; extra
		// threads idle for 30 seconds stop. With 20 threads busy and the queue full, the oldest
		// waiting task is dropped, so the newest request is kept.
		return new ThreadPoolExecutor(5, 20, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(15), sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	@Override
	protected Bitmap loadBitmap(Object data) {
		return null;
	}

	/**
	 * Numbers threads from 1 with an atomic counter, so concurrent thread creation never reuses a
	 * name.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(final Runnable r) {
			return new Thread(r, "ImageWorker (CachedThreadPool) Thread #" + mCount.getAndIncrement());
		}
	};
}
