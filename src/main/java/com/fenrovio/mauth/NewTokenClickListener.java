/*
 * Handles the create and home buttons of the new-token screen. On create, it reads the name text
 * and the selected region and game spinner items. A name shorter than two characters gets an error
 * dialog. Otherwise the game label is mapped to an upper-case code and a NewTokenThread is started
 * with an indeterminate progress dialog. Home closes the screen with RESULT_OK.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class NewTokenClickListener implements View.OnClickListener {
	
	private Token_New tn;
	
	NewTokenClickListener(Token_New tn) {
		this.tn = tn;
	}
	
	public final void onClick(View v) {
    	switch (v.getId()) {
    		
    		case R.id.NewAuthCreate:
                
    			EditText nameField = (EditText) this.tn.findViewById(R.id.NewAuthName);
    			String name = nameField.getText().toString();
    			
    			Spinner regionSpinner = (Spinner) tn.findViewById(R.id.NewAuthType);
    			// The region is the spinner's display text as it stands, and it is passed on
    			// without any mapping.
    			String region = regionSpinner.getSelectedItem().toString();
    				
    			Spinner gameSpinner = (Spinner) tn.findViewById(R.id.NewAuthGame);
    			String game = gameSpinner.getSelectedItem().toString();
                
                // check name
                boolean nameTooShort = false;

                // nameField.length() counts the characters of the field's text, so "A" (1) is
                // rejected and "Ab" (2) passes. The flag skips the thread start further down while
                // still reaching the shared break.
                if (nameField.length() < 2) {
                	
                	nameTooShort = true;
                	
                	String msg = this.tn.getString(R.string.NewAuthErrorTooShort);
                	
                	AlertDialog.Builder alert = new AlertDialog.Builder(tn);
                    alert.setTitle(R.string.Error);
                    alert.setMessage(msg);
                    alert.setIcon(android.R.drawable.stat_notify_error);
                    alert.setNegativeButton(R.string.Okay, null);
                    alert.show();

                }
                
                // prepare parameters
                if (game.equalsIgnoreCase("Battle.net")) game = "BATTLENET";
                // Only the labels "Battle.net" and "Rift", in any case, are mapped. Any other game
                // label reaches NewTokenThread unchanged.
                if (game.equalsIgnoreCase("Rift")) game = "RIFT";
                
                
                if (!nameTooShort) {
                    ProgressDialog progressDialog = ProgressDialog.show(this.tn, "", this.tn.getString(R.string.NewAuthRequestToken), true);
                    // The progress dialog is created on the UI thread and handed to the thread
                    // along with the game, region and name.
                    new NewTokenThread(this.tn, game, region, name, progressDialog).start();
                }
            
	            break;	    				    			
	            	            
    		case R.id.btn_title_home:
    			tn.setResult(Activity.RESULT_OK, new Intent());
    	        tn.finish();
      		    break;
    		} 
    	} 
    }
