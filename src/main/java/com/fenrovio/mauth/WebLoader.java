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
		
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webloader);
		
		WebView myWebView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.setWebChromeClient(new WebProgressClient(this));
		
		myWebView.setWebViewClient(new WebErrorClient(this));
		myWebView.loadUrl(getString(R.string.HelpWebsite));
	}
	
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		WebView myWebView = (WebView) findViewById(R.id.webView);
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack())
		{
			myWebView.goBack();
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
	
	final Activity activity = this;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.WEBEXIT:
				Intent myIntent = new Intent();
				setResult(RESULT_OK, myIntent);
				finish();
				return true;
			case R.id.WEBBROWSE:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.HelpWebsite)));
				startActivity(i);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
