/*
 * Shows the help website, whose address is a string resource, in a WebView with JavaScript enabled
 * and a progress bar in the title; the back key steps through page history. The options menu can
 * close the screen with an OK result or open the same address in an external browser.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebLoader extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestFeature must come before setContentView, or the window rejects it with an
		// exception.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webloader);
		
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebChromeClient(new WebProgressClient(this));
		
		webView.setWebViewClient(new WebErrorClient(this));
		webView.loadUrl(getString(R.string.HelpWebsite));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		WebView webView = (WebView) findViewById(R.id.webView);
		// Back leaves the activity only once the WebView has no earlier page to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater Inflater = new MenuInflater(this);
		Inflater.inflate(R.menu.weboptions, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.WEBEXIT:
				// Returns RESULT_OK with an empty intent to an activity that started this one for
				// a result.
				setResult(RESULT_OK, new Intent());
				finish();
				return true;
			case R.id.WEBBROWSE:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.HelpWebsite))));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
