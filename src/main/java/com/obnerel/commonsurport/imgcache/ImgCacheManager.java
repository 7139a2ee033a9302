/*
 * Loads network images into ImageViews on a pool of three daemon threads, keeps decoded bitmaps in
 * one process-wide LruCache keyed by URL, and delivers results on the main thread. The cache, the
 * executor and the view-to-URL map are static and shared by every instance; placeholder, failure
 * image and scaling settings belong to each instance that create returns. display records the
 * view's latest URL, then serves the image from the cache or queues a download. postResult drops
 * any result whose URL no longer matches the view's latest request.
 */
package com.obnerel.commonsurport.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.imgcache.core.BitmapDisplayConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步图片加载：工作线程下载并解码，按 URL 缓存在内存（LruCache）中。
 * 加载时先显示加载图，失败显示失败图；回调在 UI 线程执行。
 */
public class ImgCacheManager {
	private static final String TAG = "ImgCacheManager";
	private static final int TIMEOUT = 10 * 1000;

	private static LruCache<String, Bitmap> sMemCache;
	private static ExecutorService sExecutor;
	/** 每个 ImageView 当前应显示的 URL，防止复用的视图显示旧图 */
	private static final Map<ImageView, String> sViewUrls = new WeakHashMap<ImageView, String>();

	/**
	 * An id of 0 means no resource is set. Each config call clears its counterpart, so only the
	 * most recent choice of bitmap or id applies.
	 */
	private int mLoadingResId;
	private Bitmap mLoadingBitmap;
	private int mFailResId;
	private Bitmap mFailBitmap;
	private boolean mIsScale;

	private ImgCacheManager() {
	}

	/**
	 * The first call sizes the cache at one eighth of the VM's maximum heap, in KB; a 256 MB
	 * maximum gives 32768 KB. Later calls reuse the cache and the pool and only return a new
	 * instance with default settings. create must run before display, which uses the static cache
	 * and executor.
	 */
	public static synchronized ImgCacheManager create(Context context) {
		if (sMemCache == null) {
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			sMemCache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Sizes are counted in KB to match the cache limit, with a minimum of 1 so
					// that tiny bitmaps still count.
					return Math.max(1, value.getByteCount() / 1024);
				}
			};
			sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImgCacheManager");
					// Daemon threads do not keep the process's JVM alive on their own.
					t.setDaemon(true);
					return t;
				}
			});
		}
		return new ImgCacheManager();
	}

	public void configLoadingImage(int resId) {
		mLoadingResId = resId;
		mLoadingBitmap = null;
	}

	public void configLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
		mLoadingResId = 0;
	}

	public void configLoadfailImage(int resId) {
		mFailResId = resId;
		mFailBitmap = null;
	}

	public void configLoadfailImage(Bitmap bitmap) {
		mFailBitmap = bitmap;
		mFailResId = 0;
	}

	/**
	 * true 时把图片缩放到 ImageView 的尺寸（视图已布局时）。
	 */
	public void configIsScale(boolean isScale) {
		mIsScale = isScale;
	}

	public void display(ImageView imageView, String url) {
		display(imageView, url, null);
	}

	public void display(final ImageView imageView, final String url, final ILoadListener listener) {
		if (imageView == null) {
			return;
		}
		// The URL is recorded before any early return, so a load for this view that is still
		// running is discarded when it finishes.
		synchronized (sViewUrls) {
			sViewUrls.put(imageView, url);
		}
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		// A null or blank URL goes straight to the failure display.
		if (url == null || url.trim().length() == 0) {
			postResult(imageView, url, null, listener, config);
			return;
		}
		// The cache holds the unscaled download. Scaling uses the view's current size, which is 0
		// before layout, and in that case the bitmap is left as it is.
		Bitmap cached = sMemCache.get(url);
		if (cached != null) {
			postResult(imageView, url, scale(cached, imageView.getWidth(), imageView.getHeight()), listener, config);
			return;
		}
		// The placeholder is shown only on a cache miss. Nothing changes when no loading image is
		// configured.
		showLoading(imageView);
		// The size is read now, on the calling thread, and captured for the worker, which uses
		// only these values.
		final int width = imageView.getWidth();
		final int height = imageView.getHeight();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null) {
					// The bitmap is stored before scaling, so later displays in views of other
					// sizes scale from the original.
					sMemCache.put(url, bitmap);
				}
				postResult(imageView, url, scale(bitmap, width, height), listener, config);
			}
		});
	}

	/** configIsScale(true) 且视图已有尺寸时，缩放到视图大小 */
	private Bitmap scale(Bitmap bitmap, int width, int height) {
		// Scales only when scaling is enabled, both target sizes are positive and the size
		// differs. A 400x300 bitmap shown in a 200x150 view becomes a new 200x150 bitmap; a
		// 200x150 bitmap is returned unchanged.
		if (bitmap != null && mIsScale && width > 0 && height > 0
				&& (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	private void showLoading(ImageView imageView) {
		if (mLoadingBitmap != null) {
			imageView.setImageBitmap(mLoadingBitmap);
		} else if (mLoadingResId != 0) {
			imageView.setImageResource(mLoadingResId);
		}
	}

	/** 在 UI 线程显示结果并回调；bitmap 为 null 表示失败 */
	private void postResult(final ImageView imageView, final String url, final Bitmap bitmap,
			final ILoadListener listener, final BitmapDisplayConfig config) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String current;
				synchronized (sViewUrls) {
					current = sViewUrls.get(imageView);
				}
				// A result whose URL differs from the view's latest one is dropped without
				// touching the view or calling the listener. Null on both sides counts as a match.
				if (current == null ? url != null : !current.equals(url)) {
					return; // 视图已用于其他 URL
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					if (listener != null) {
						listener.onSuccess(imageView, bitmap, config);
					}
				} else {
					// The failure bitmap takes precedence over the resource id. The listener gets
					// null when only an id is configured.
					Bitmap fail = mFailBitmap;
					if (fail != null) {
						imageView.setImageBitmap(fail);
					} else if (mFailResId != 0) {
						imageView.setImageResource(mFailResId);
					}
					if (listener != null) {
						listener.onFailed(imageView, fail);
					}
				}
			}
		};
		// On the main thread, for example on a cache hit, this runs at once and the callback fires
		// before display returns. Otherwise it is posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-2xx status returns null. decodeStream can also return null for data it cannot
			// decode, which postResult treats as a failure.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MLog.d(TAG, "load " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
