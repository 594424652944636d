/*
 * Mirrors page load progress in the loader's title and progress bar.
 */
package com.fenrovio.mauth;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
	private WebLoader loader;

	WebProgressClient(WebLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		loader.setTitle("Loading...");
		// Progress 0..100 is scaled to the window's 0..10000 range; at 100 the title goes back to
		// the app name.
		loader.setProgress(progress * 100);
		if (progress == 100) loader.setTitle(R.string.app_name);
	}
}
