/*
 * Lets the user pick a stored token for a home-screen widget, then saves that choice for the
 * widget and keeps it refreshing. onCreate takes the widget id from the launching intent and
 * presets a cancelled result. It fills the list from TokenDatabase using the offset stored in the
 * "MAUTH" preferences, and hands this activity to the click, spinner and list listeners.
 * saveWidget then stores the public fields under keys suffixed with the widget id. It works out
 * the current code, schedules update broadcasts on the code's 30-second cycle and draws the widget
 * through WidgetProvider.updateWidget.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class WidgetConfig extends Activity {
	/**
	 * Starts invalid and is overwritten in onCreate from the launching intent; saveWidget returns
	 * RESULT_OK and schedules alarms only once it holds a real id.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * These values are what saveWidget persists and passes to the widget; if nothing changes them,
	 * the defaults here are used.
	 */
	public String gameName = "";
	public String tokenName = "";
	public String serial  = "";
	public String token = "";	
	public boolean smallWidget = false;
	/**
	 * ARGB colours with a full 0xFF alpha byte, so the widget text is opaque.
	 */
	public int codeColour = 0xFF7AE2EB;
	public int nameColour = 0xFFFFFFFF;

	/**
	 * Filled in onCreate from the "offset" preference; the same value builds the token list and is
	 * saved with the widget.
	 */
	private Long offset = 0L;

	private View.OnClickListener clickListener = new WidgetConfigClickListener(this);
	
	TokenListAdapter adapter;
	
	public final void saveWidget() {		
		// Save our widget data.
		final SharedPreferences  preferences = this.getSharedPreferences("MAuthWidgetConfig", MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		Token token = new Token(this.gameName, this.tokenName, this.serial, this.token, "US", offset);
		
		// Each key carries the widget id, so id 7 writes "Secret-7". Several widgets keep separate
		// settings, and WidgetProvider.onDeleted removes these same eight keys.
		editor.putString(String.format("Secret-%d", widgetId), this.serial);
		editor.putString(String.format("Name-%d", widgetId), this.tokenName);
		editor.putString(String.format("Token-%d", widgetId), this.token);
		editor.putLong(String.format("Offset-%d", widgetId), this.offset);
		editor.putString(String.format("Game-%d", widgetId), this.gameName);

		editor.putInt(String.format("CCOLOUR-%d", widgetId), this.codeColour);
		editor.putInt(String.format("NCOLOUR-%d", widgetId), this.nameColour);

		editor.putBoolean(String.format("SMALL-%d", widgetId), this.smallWidget);
		
		// Commit our changes.
		editor.commit();
		
		// If generateCode throws, the widget shows this "0" until the next update.
		String code = "0";
		try {
			code = token.generateCode();
		} catch (InvalidKeyException e) {
			Log.e("mAUTH", "WIDGETCONFIG: Exception");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.e("mAUTH", "WIDGETCONFIG: Exception");
			e.printStackTrace();
		}
		
		// Work out the time left until the code changes.
		long timeToNext = 30000L - token.getCodeTimeLeft();
		
		// With no extras, finish() is requested, but the rest of this method still runs.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// Return intent...
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_CANCELED, resultValue);
		} else { // No extras, so finish here.
			finish();
		}
				
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {		
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			
			// Launch an intent, at the required point in time to allow for a widget update, with our this instances data.
			Intent intent = new Intent();

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		 	intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
			// If we don't give the intent a unique URI, then they will all be the same.
		 	intent.setData(Uri.withAppendedPath(
		 	            Uri.parse("mauthwidget://widget/id/"), String.valueOf(widgetId)));		 	
		 	
		 	// Request code 0 is shared by every widget; the per-widget data URI keeps their
		 	// PendingIntents distinct, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
		 	// one.
		 	PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 	 
		 	AlarmManager alarmManager = (AlarmManager) getApplicationContext()
		            .getSystemService(ALARM_SERVICE);
		 	
		 	// Both calls pass the same operation and start time, so AlarmManager keeps only the
		 	// repeating alarm registered next.
		 	alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeToNext, operation);
		 	
			// Set a repeating updater for every code interval.
		 	alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeToNext, 30000L, operation);

			// Show the current code on the widget.
			WidgetProvider.updateWidget(WidgetConfig.this, AppWidgetManager.getInstance(WidgetConfig.this), code, token.getName(), this.codeColour, this.nameColour, this.smallWidget, widgetId);
		}
		
		// Always close the configuration screen.
		finish();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle extras = getIntent().getExtras();
	
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// Return intent...
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// The cancelled result stays unless saveWidget replaces it, so backing out of this
			// screen discards the widget.
			setResult(RESULT_CANCELED, resultValue);
		} else { // No extras, so finish here.
			finish();
		}	    	    
	    setContentView(R.layout.widgetconfig);
	    
	    // Mod the progress bar.
	    ProgressBar pb = (ProgressBar) findViewById(R.id.ProgressBarCountDown);
	    pb.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
	    pb.setProgress(29998);
	    
       	findViewById(R.id.widget_codecolorpick).setOnClickListener(clickListener);
       	findViewById(R.id.widget_namecolorpick).setOnClickListener(clickListener);
      	findViewById(R.id.widget_save).setOnClickListener(clickListener);
      	
      	// Associate listener - for spinner.
		Spinner spinner = (Spinner) findViewById(R.id.widgetType);
		spinner.setOnItemSelectedListener(new WidgetSizeSelectListener(this));

		// Load list of tokens.
		final TokenDatabase database = new TokenDatabase(this);
	  	
		// Display the appropriate layer.
	  	int count = database.count();
	  	// An empty database hides the list and shows the no-authenticators text instead.
	  	findViewById(R.id.tokenSelector).setVisibility((count == 0) ? View.GONE: View.VISIBLE);
	  	findViewById(R.id.WidgetSelectNoTokenA).setVisibility((count == 0) ? View.VISIBLE: View.GONE);
	  	if (count == 0) {
	  	    TextView content = (TextView) findViewById(R.id.WidgetSelectToken);
	  	    content.setText(getString(R.string.NoAuthenticators));
	  	}
		
		// Get the sync token offset.
		final SharedPreferences syncPreferences = this.getSharedPreferences("MAUTH", MODE_PRIVATE);
		offset = syncPreferences.getLong("offset", 0L);
		
		// The list is cast to ArrayList for the adapter, so getTokens must return one; the
		// database is closed only after the adapter has the list.
		final List tokens = database.getTokens(offset);
		ListView listView = (ListView) findViewById(R.id.tokenSelector);
		adapter = new TokenListAdapter(this, (ArrayList<Token>) tokens);		
		listView.setAdapter(adapter);								
		listView.setOnItemClickListener(new TokenItemClickListener(this));
		database.close();
	}
}
