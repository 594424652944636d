package com.fenrovio.mauth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

/**
 * Fetches the server time offset off the UI thread and saves it. Reports to the menu with message
 * 8 on success or 9 on any exception.
 */
final class TimeSyncThread extends Thread {

	TimeSyncThread( menu menu, ProgressDialog prog ) {
		this.activity = menu;	
		this.dialog = prog;
		
	}
	
	private menu activity;
	private final ProgressDialog dialog;
	
	public final void run() {
		
		try {
			// Get the average of both servers' offsets; a failure ends in the error message.
			Long offset = Token.fetchAverageOffset();
			
			// Update the preferences

			SharedPreferences prefs = this.activity.getSharedPreferences( "MAUTH", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong( "offset", offset );
			editor.commit();
			
			Message msg = this.activity.handler.obtainMessage( 8, offset );
   			this.activity.handler.sendMessage( msg );
   			this.dialog.dismiss();

		} catch (Exception ex) {
			
			this.dialog.dismiss();
			
			// Tell the user that there was an error
			String message = this.activity.getString(R.string.TimeSyncError);
    		
			Message msg = this.activity.handler.obtainMessage( 9, message );
   			this.activity.handler.sendMessage( msg );
		}	

		
	}
		
}
