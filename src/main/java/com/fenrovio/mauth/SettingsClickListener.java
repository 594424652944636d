/*
 * Handles the settings screen's buttons: home returns RESULT_OK and closes the activity, while the
 * help button opens WebLoader with request code 0. Other view ids are ignored.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
	private settings settingsScreen;
	
	SettingsClickListener(final settings screen) {
		settingsScreen = screen;
	}

	@Override
	public final void onClick(final View v) {        	
    	switch (v.getId()) {
    	    case R.id.btn_title_home:
    	    	// Set the result.
    	    	settingsScreen.setResult(Activity.RESULT_OK, new Intent());
    	    	// And close our activity.
    	    	settingsScreen.finish();
    	        break;
    	    case R.id.AboutHelp:
    	        settingsScreen.startActivityForResult(new Intent(settingsScreen, WebLoader.class), 0);
    	        break;	        
		} 
	}
}
