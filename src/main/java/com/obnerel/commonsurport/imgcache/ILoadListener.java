/*
 * Callback pair for the outcome of an image load. onFailed receives the configured failure bitmap,
 * which is null when only a resource id was set.
 */
package com.obnerel.commonsurport.imgcache;

import android.graphics.Bitmap;
import android.view.View;

import com.obnerel.commonsurport.imgcache.core.BitmapDisplayConfig;

/**
 * 图片加载结果回调，在 UI 线程调用。
 */
public interface ILoadListener {
	void onSuccess(View view, Bitmap bitmap, BitmapDisplayConfig config);

	void onFailed(View view, Bitmap bitmap);
}
