/*
 * Turns TimeSyncThread's messages into UI on the menu screen. Code 9 shows an error dialog with
 * the message text. Code 8 reloads the saved offset, shows a success toast and finishes the menu
 * with result code 10. Other codes are ignored.
 */
package com.fenrovio.mauth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class MenuHandler extends Handler {

	private menu activity;

	MenuHandler( menu menu ) {
		this.activity = menu;
		
	}
	
   	public final void handleMessage( Message msg ) {
		// Handle time sync results
		switch ( msg.what ) {        
		case 9:
			// Time Syncing Failed
			CharSequence message = (String) msg.obj;

			AlertDialog.Builder alert = new AlertDialog.Builder( this.activity ).setMessage( message )
					.setTitle( this.activity.getString(R.string.Error))
					.setNeutralButton( this.activity.getString( R.string.Okay ), null )
					.setIcon( android.R.drawable.stat_notify_error );
			
			alert.show();
			
			break;
		
		
		case 8:
			// Time Syncing Complete
			SharedPreferences prefs = this.activity.getSharedPreferences( "MAUTH", Context.MODE_PRIVATE );
			// Reads the offset that TimeSyncThread committed before sending message 8, instead of
			// taking it from msg.obj.
			this.activity.offset = prefs.getLong( "offset", 0 );
			Toast.makeText( this.activity, this.activity.getString(R.string.TimeSyncSucess), Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent();
			this.activity.setResult( 10,intent );
			this.activity.finish();
			
			break;
			
		}
		
   	}
   	
   	

	
}
