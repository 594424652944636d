/*
 * Keeps link navigation inside the WebView and takes no action on load errors.
 */
package com.fenrovio.mauth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebErrorClient extends WebViewClient {
	private WebLoader loader;

	WebErrorClient(WebLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps the click from leaving this WebView.
		view.loadUrl(url);
		return true;
	}
}
