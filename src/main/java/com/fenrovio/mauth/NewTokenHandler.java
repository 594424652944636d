/*
 * Receives results for the new-token screen. A message with what 1 carries a Token, which is
 * stored and announced with a toast. The screen then closes with RESULT_OK, first opening
 * Token_FirstTime only while the SYNC preference flag is unset. A message with what 2 carries an
 * error string, which is shown in a dialog. Other codes are ignored.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class NewTokenHandler extends Handler {
	 private Token_New tn;
	 
	 NewTokenHandler(Token_New tn) {
		 this.tn = tn;
	 }
	 @Override
     public final void handleMessage(Message msg) {
                 
         switch (msg.what) {
         case 1: 
             
             Token t = (Token) msg.obj;
             	
             // A fresh TokenDatabase is opened for this single insert and closed right after, even
             // though it is kept in tn.database.
             tn.database = new TokenDatabase(this.tn);
             tn.database.insert(t);
             tn.database.close();
             
             

         	 Toast.makeText(tn.getBaseContext(), 
                     tn.getString(R.string.NewAuthTokenAdded), 
                     Toast.LENGTH_LONG).show();

         	 
         	// check if the first time dialog has been shown
         	 SharedPreferences settings = this.tn.getSharedPreferences("SYNC", Activity.MODE_PRIVATE);
         	 // A missing key reads as 0, so the first token ever added takes this branch. Writing
         	 // 1 below sends every later token down the else branch.
         	 if (settings.getInt("NEWAUTHFIRSTTIME1", 0) == 0) {

         		 
         		// create a new intent, sending the game type and serial
         		Intent intent = new Intent(this.tn, Token_FirstTime.class);
         		// Token_FirstTime receives the stored token's game code and serial as extras.
         		intent.putExtra("GAME", t.getGame());
      			intent.putExtra("SERIAL", t.getSerial());
        			
      			// start the first time activity
         		tn.startActivityForResult(intent, 0);
                 
	         	 
	            SharedPreferences.Editor editor = settings.edit();
	            editor.putInt("NEWAUTHFIRSTTIME1", 1) ;
	            
	            // Commit the edits!
	            editor.commit();
	            
	            // Both branches end the screen the same way, with RESULT_OK and an empty Intent.
	            tn.setResult(Activity.RESULT_OK, new Intent());
	            tn.finish();

	         	 
         	 }
         	 else {
	            tn.setResult(Activity.RESULT_OK, new Intent());
	            tn.finish();
         	 }
         
         break;
         
         case 2: 
        	 // For code 2, the payload must be a String; the cast fails on any other object.
        	 String error = (String) msg.obj;
 			AlertDialog.Builder alert = new AlertDialog.Builder(tn);
 		    alert.setMessage(error);
 		    alert.setTitle(R.string.Error);
 		    alert.setNeutralButton(R.string.Okay, null);
 		    alert.setIcon(android.R.drawable.stat_notify_error);
 		    alert.show();
         break;
         }
     }
 };
