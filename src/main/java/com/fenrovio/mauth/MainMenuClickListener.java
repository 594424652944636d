/*
 * Click handler for the main screen. The title-bar menu button opens the menu activity with
 * request code 0, and any other view id is ignored.
 */
package com.fenrovio.mauth;

import android.content.Intent;
import android.view.View;

final class MainMenuClickListener implements View.OnClickListener {
	
	MainMenuClickListener( mAuth mauth ) {
		
		this.activity = mauth;
		
	}
	
	private mAuth activity;

	public final void onClick(View v) {
		
		
        switch (v.getId()){
        case R.id.btn_title_menumore:
        	this.activity.startActivityForResult(new Intent(this.activity, menu.class), 0);
        	break;
        }
        
        
	}

}
