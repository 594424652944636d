/*
 * Routes clicks on the menu screen's buttons. The time-sync button differs from the navigation
 * buttons: it keeps the menu open, shows an indeterminate progress dialog and starts
 * TimeSyncThread. MenuHandler later reports the outcome and may close the menu. Clicks from
 * unlisted ids do nothing.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

/**
 * Each navigation button opens its screen, then finishes the menu with RESULT_OK.
 */
final class MenuClickListener implements View.OnClickListener {
	
	private menu activity;
	
	MenuClickListener( menu menu ) {
		
		this.activity = menu;
		
	}
	
	public final void onClick(View v) {


		switch ( v.getId() ) {
		case R.id.menu_btn_newtoken:
			this.activity.startActivityForResult( new Intent( this.activity, Token_New.class ), 0 );
			// The result must be set before finish, or the caller receives RESULT_CANCELED
			// instead.
			this.activity.setResult( Activity.RESULT_OK,new Intent());
			this.activity.finish();
			break;
		case R.id.menu_btn_sync:
			this.activity.startActivityForResult( new Intent( this.activity, Token_Sync.class ), 0 );
			this.activity.setResult( Activity.RESULT_OK,new Intent());
			this.activity.finish();
			break;
		case R.id.menu_btn_import:
			this.activity.startActivityForResult( new Intent( this.activity, Token_Import.class ), 0 );
			this.activity.setResult( Activity.RESULT_OK,new Intent() );
			this.activity.finish();
			break;
		case R.id.menu_btn_export:
			this.activity.startActivityForResult( new Intent( this.activity, Token_Export.class ), 0 );
			this.activity.setResult( Activity.RESULT_OK,new Intent() );
			this.activity.finish();
			break;
		case R.id.menu_btn_timesync:
			// The dialog goes to the thread, which dismisses it on both success and failure. It
			// posts message 8 or 9 to the menu's handler.
			ProgressDialog progress = ProgressDialog.show( this.activity, "", this.activity.getString( R.string.Syncing ), true );
			new TimeSyncThread( this.activity, progress ).start();
			break;
		case R.id.menu_btn_settings:
			this.activity.startActivityForResult( new Intent( this.activity, settings.class ), 0 );
			this.activity.setResult( Activity.RESULT_OK,new Intent() );
			this.activity.finish();
			break;
		case R.id.btn_title_home:
			// Home only finishes the menu with RESULT_OK.
			this.activity.setResult( Activity.RESULT_OK,new Intent() );
			this.activity.finish();
			break;
		}

		
	}

}
