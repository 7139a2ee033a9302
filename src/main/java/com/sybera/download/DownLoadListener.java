/*
 * For each download that starts, exactly one of these methods runs; a url that is already
 * downloading gets no call.
 */
package com.sybera.download;

import java.io.File;

/**
 * Told on the main thread how a DownLoadMng download ended.
 */
public interface DownLoadListener {

	void onSuccess(File file);

	void onFailed(String url);
}
