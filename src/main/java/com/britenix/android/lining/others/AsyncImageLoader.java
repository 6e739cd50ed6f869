/*
 * loadDrawable answers from a map of soft references when it can. Otherwise it starts a thread
 * that reads the file copy or downloads the image, stores the result in the map, and posts the
 * callback to the main looper. The map is the only state shared between threads, and every access
 * to it holds its lock.
 */
package com.britenix.android.lining.others;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.britenix.android.lining.tools.Tools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片: downloads each image off the main thread, keeps it in a memory cache (and, with
 * a directory, in a file there), and hands it to the callback on the main thread.
 */
public class AsyncImageLoader {
	/**
	 * 图片缓存, by url.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache =
			new HashMap<String, SoftReference<Drawable>>();
	/**
	 * 本地缓存目录 (ends in "/"), or null to keep images in memory only.
	 */
	private final String dir;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
	 * loader.
	 */
	private final Handler handler;

	public AsyncImageLoader() {
		this(null);
	}

	/**
	 * @param dir
	 *            folder where the images are also kept as files, named by Tools.getFileName
	 */
	public AsyncImageLoader(String dir) {
		this.dir = dir;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param callback
	 *            called on the main thread once the image is loaded; not called if it fails
	 * @param tag
	 *            handed back to the callback as it is
	 * @return the cached BitmapDrawable at once, or null while it loads
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback,
			final String tag) {
		// A soft reference can be cleared when memory runs low, so a present key whose value is
		// gone counts as a miss.
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Each miss gets its own thread and nothing removes duplicates, so two calls for the same
		// uncached URL download it twice and both callbacks run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImage(imageUrl);
				// On failure nothing is cached and the callback never runs, so a later call tries
				// again.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl, tag);
					}
				});
			}
		}).start();
		return null;
	}

	/**
	 * The image from the folder if it is there, else from the url (then saved to the folder).
	 */
	private Drawable loadImage(String imageUrl) {
		Bitmap bitmap = null;
		// Without dir there is no file, and only the download is tried.
		File file = dir == null ? null : new File(dir, Tools.getFileName(imageUrl));
		if (file != null && file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		// A missing or undecodable file falls through to the download, whose result is then saved
		// under the same name.
		if (bitmap == null) {
			bitmap = Tools.getBitmapFromUrl(imageUrl);
			if (bitmap != null && file != null) {
				Tools.saveImageToSD(bitmap, dir, file.getName());
			}
		}
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		/**
		 * @param imageDrawable
		 *            the image, a BitmapDrawable
		 * @param imageUrl
		 *            the url asked for
		 * @param tag
		 *            the third argument of loadDrawable
		 */
		void imageLoaded(Drawable imageDrawable, String imageUrl, String tag);
	}
}
