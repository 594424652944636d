package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
	private settings settingsScreen;
	
	SettingsClickListener(final settings s) {
		settingsScreen = s;
	}

	@Override
	public final void onClick(final View v) {        	
    	switch (v.getId()) {
    	    case R.id.btn_title_home:
    	    	final settings settings = settingsScreen;
    	    	// Return intent.
    	    	final Intent resultValue = new Intent();
    	    	// Set the result.
    	    	settings.setResult(Activity.RESULT_OK, resultValue);
    	    	// And close our activity.
    	    	settings.finish();
    	        break;
    	    case R.id.AboutHelp:
    	        final Intent helpIntent = new Intent(settingsScreen, WebLoader.class);
    	        settingsScreen.startActivityForResult(helpIntent, 0);
    	        break;	        
		} 
	}
}
