/*
 * Click handler for the export screen. The export button calls exportTokens() on the screen it was
 * built with, and the title-bar home button closes that screen with RESULT_OK. Any other id does
 * nothing.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ExportClickListener implements View.OnClickListener {
	
	private Token_Export exportScreen;
	
	ExportClickListener(Token_Export exportScreen) {
		this.exportScreen = exportScreen;
	}
	
	public final void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.ExportButton:
                
    			this.exportScreen.exportTokens();
    			break;
    		case R.id.btn_title_home:
    			exportScreen.setResult(Activity.RESULT_OK, new Intent());
    	        exportScreen.finish();
      		    break;
    		} 
    	} 
    }
