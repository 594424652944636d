package com.fenrovio.mauth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {

	/*
	 * Schedules our updates, or cancels them when timeLeft is -1.
	 */
	private static void scheduleUpdates(Context context, int widgetId, long timeLeft) {		
			// Launch an intent, at the required point in time to allow for a widget update, with our this instances data.
		 	Intent intent = new Intent();
		 	intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		 	intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
		 	// If we don't give the intent a unique URI, then they will all be the same.
		 	intent.setData(Uri.withAppendedPath(
		 	            Uri.parse("mauthwidget://widget/id/"), String.valueOf(widgetId)));
		 	PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 	AlarmManager alarmManager = (AlarmManager) context
		            .getSystemService(Context.ALARM_SERVICE);
		 	if (timeLeft != -1) {
			 	alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeLeft, operation);
			 	// Set a repeating updater for every code interval.
			 	alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeLeft, 30000L, operation);		
		 	} else {
		 		alarmManager.cancel(operation);
		 	}
	}
	
	/**
	 * Updating a single widget.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, String code, String name, int codeColour, int nameColour, boolean smallWidget, int widgetId ) {        	        
        RemoteViews views;
        if (smallWidget) views = new RemoteViews(context.getPackageName(), R.layout.widgetcompact);
         else { // It's large
         views = new RemoteViews(context.getPackageName(), R.layout.widgetsmall); 
        }
        
        // Populate our views.
        views.setTextViewText(R.id.widgetAuthCode, code);
        views.setTextViewText(R.id.widgetTokenName, name);
        
        // Modify colours.
        views.setTextColor(R.id.widgetAuthCode, codeColour);
        views.setTextColor(R.id.widgetTokenName, nameColour);

        // Lets make sure that our widget can be used to load out app!
        Intent intent = new Intent(context, mAuth.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetBody, pendingIntent);
        
        // Now lets update our widget.
        appWidgetManager.updateAppWidget(widgetId, views);
	}
	
	/**
	 * For when updates are actually required.
	 */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	for(int widgetId : appWidgetIds) {
    		try {	
		    	// Get the data out...
		    	WidgetData data = WidgetData.load(context, widgetId);
		    	// Update the widget!
		        updateWidget(context, appWidgetManager, data.code, data.name, data.codeColour, data.nameColour, data.small, widgetId);
    		} catch (Exception e) {
    			
    		}
        }    	
    	// Propagate the update along.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
   /**
     * Tidy up once widget has been deleted.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	for(int widgetId : appWidgetIds) {
    		// Cancel scheduled updates for this widget.
    		scheduleUpdates(context, widgetId, -1);
    		
    		// Remove data for this widget.
    		final SharedPreferences preferences = context.getSharedPreferences("MAuthWidgetConfig", Context.MODE_PRIVATE);
    		final SharedPreferences.Editor editor = preferences.edit();
    		
    		// Remove the items for this specific ID.
    		editor.remove(String.format("Name-%d", widgetId));
    		editor.remove(String.format("Offset-%d", widgetId));
    		editor.remove(String.format("SMALL-%d", widgetId));
    		editor.remove(String.format("Secret-%d", widgetId));
    		editor.remove(String.format("Token-%d", widgetId));
    		editor.remove(String.format("Game-%d", widgetId));
    		editor.remove(String.format("CCOLOUR-%d", widgetId));
    		editor.remove(String.format("NCOLOUR-%d", widgetId));
    		
    		// Commit changes!
    		editor.commit();
    	}
        super.onDeleted(context, appWidgetIds);
    }    
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
        	// Remove widget data from local storage.
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            	onDeleted(context, new int[] {appWidgetId});
            }
        } else if ("com.fenrovio.mauth.WIDGET_CONTROL".equals(action)) {
          intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                  AppWidgetManager.INVALID_APPWIDGET_ID);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            /* Some process force the update */
            if (!"mauthwidget".equals(intent.getScheme())) {
	            final int[] appWidgetIds = intent.getExtras().getIntArray(
	                    AppWidgetManager.EXTRA_APPWIDGET_IDS);
	            for (int appWidgetId: appWidgetIds) {
	            	// Reschedule the updates from the stored time left.
	            	WidgetData data = WidgetData.load(context, appWidgetId);
	            	if (data.timeLeft != -1) scheduleUpdates(context, appWidgetId, data.timeLeft);
	            } 
            }
            /* We need this to force the update, if there is no duplicate action */
            super.onReceive(context, intent);
        } else {
        	super.onReceive(context, intent);
        }
	}
}
