/*
 * Builds one Volley ImageLoader behind a two-level cache. The first level is an in-memory LruCache
 * sized by bitmap bytes, and the second is ImageFileCache files named from an MD5 of each URL.
 * Lookups try memory, then disk, and copy disk hits into memory. New bitmaps go into memory at
 * once and to disk on a single background thread. init must run before getInstance returns
 * anything but null.
 */
package com.dream.imagemanager;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one Volley ImageLoader: bitmaps are kept in memory first and in ImageFileCache on
 * disk. PersonalApi.getInstance creates it with its RequestQueue.
 */
public class ImageCacheManager {
	private static ImageCacheManager mInstance;
	private final ImageLoader mImageLoader;

	private ImageCacheManager(RequestQueue queue) {
		final ImageFileCache fileCache = new ImageFileCache();
		final ExecutorService writer = Executors.newSingleThreadExecutor();
		// The budget is an eighth of the heap limit counted in bytes, because sizeOf returns each
		// bitmap's byte count; for example, a 256 MB limit gives 32 MB of bitmaps.
		final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				Bitmap bitmap = memory.get(url);
				// A disk hit is copied into memory so the next lookup for that URL skips the file
				// read.
				if (bitmap == null && (bitmap = fileCache.getImage(fileName(url))) != null) {
					memory.put(url, bitmap);
				}
				return bitmap;
			}

			@Override
			public void putBitmap(final String url, final Bitmap bitmap) {
				memory.put(url, bitmap);
				// One worker thread means putBitmap returns at once and disk writes run one at a
				// time, in call order.
				writer.execute(new Runnable() {
					@Override
					public void run() {
						fileCache.saveBitmap(bitmap, fileName(url));
					}
				});
			}
		});
	}

	/** One flat ".jpg" name per key, so ImageFileCache keeps it in its folder and can evict it. */
	private static String fileName(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x left-pads with zeros, so every name is 32 hex digits plus ".jpg", even when
			// the digest starts with zero bytes.
			return String.format("%032x", new BigInteger(1, digest)) + ".jpg";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void init(RequestQueue queue) {
		if (mInstance == null) {
			mInstance = new ImageCacheManager(queue);
		}
	}

	/**
	 * Null until init has run.
	 */
	public static ImageCacheManager getInstance() {
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
