package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Handles the new-token form: validation, game mapping and starting the request.
 */
final class NewTokenClickListener implements View.OnClickListener {
	
	private Token_New tn;
	
	NewTokenClickListener(Token_New tn) {
		this.tn = tn;
	}
	
	public final void onClick(View v) {
    	switch (v.getId()) {
    		
    		case R.id.NewAuthCreate:
                
    			EditText e_KeyName = (EditText) this.tn.findViewById(R.id.NewAuthName);
    			String keyname = e_KeyName.getText().toString();
    			
    			Spinner e_KeyType = (Spinner) tn.findViewById(R.id.NewAuthType);
    			String keytype = e_KeyType.getSelectedItem().toString();
    				
    			Spinner e_KeyGame = (Spinner) tn.findViewById(R.id.NewAuthGame);
    			String keygame = e_KeyGame.getSelectedItem().toString();
                
                // check name
                boolean keynameerror = false;

                // Names under 2 characters show an error and skip the request, but the game
                // mapping below still runs.
                if (e_KeyName.length() < 2) {
                	
                	keynameerror = true; // set boolean
                	
                	String msg = this.tn.getString(R.string.NewAuthErrorTooShort);
                	
                	AlertDialog.Builder alert = new AlertDialog.Builder(tn);
                    alert.setTitle(R.string.Error);
                    alert.setMessage(msg);
                    alert.setIcon(android.R.drawable.stat_notify_error);
                    alert.setNegativeButton(R.string.Okay, null);
                    alert.show();

                }
                
                // prepare parameters
                if (keygame.equalsIgnoreCase("Battle.net")) keygame = "BATTLENET";
                // Maps spinner labels to the identifiers that are stored and compared elsewhere
                // ("BATTLENET", "RIFT"). Other labels pass through unchanged.
                if (keygame.equalsIgnoreCase("Rift")) keygame = "RIFT";
                
                
                if (!keynameerror) {
                    // Indeterminate, with no title. It is handed to the thread together with the
                    // form values.
                    ProgressDialog progressDialog = ProgressDialog.show(this.tn, "", this.tn.getString(R.string.NewAuthRequestToken), true);
                    NewTokenThread nttb = new NewTokenThread(this.tn, keygame, keytype, keyname, progressDialog);
                    nttb.start();
                }
            
	            break;	    				    			
	            	            
    		case R.id.btn_title_home:
    			// Home returns RESULT_OK with an empty intent.
    			tn.setResult(Activity.RESULT_OK, new Intent());
    	        tn.finish();
      		    break;
    		} 
    	} 
    }
