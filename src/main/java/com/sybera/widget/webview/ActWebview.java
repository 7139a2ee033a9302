/*
 * Full-screen WebView activity: onCreate loads the URL from the intent extra, onKeyDown turns Back
 * into history navigation, and onDestroy releases the view.
 */
package com.sybera.widget.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "webview_url" extra in a WebView; links open in the same view, and Back
 * steps back through its pages before it closes.
 */
public class ActWebview extends Activity {

	public static final String EXTRA_URL = "webview_url";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes tapped links load in this view instead of being handed to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);

		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without the extra the view stays blank and nothing fails.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
