/*
 * Click handler for the token view screen. Only the title-bar home button is handled, closing the
 * screen with RESULT_OK and an empty Intent.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class TokenViewClickListener implements View.OnClickListener {
	
	private Token_View tnv;
	
	TokenViewClickListener(Token_View tnv) {
		this.tnv = tnv;
	}
	
	public final void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.btn_title_home:
    			tnv.setResult(Activity.RESULT_OK, new Intent());
    	        tnv.finish();
      		    break;
    		} 
    	} 
    }
