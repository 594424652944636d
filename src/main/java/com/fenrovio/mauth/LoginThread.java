package com.fenrovio.mauth;

import android.app.ProgressDialog;
import android.os.Message;

/**
 * Logs in off the UI thread. On success it sends 10000 with the client carrying apiKey, backup
 * count and backup date.
 */
final class LoginThread extends Thread { 
	
	   // Initialize variables
	   private Token_Sync ts;
	   private final String uid;
	   private final String password;
	   private final ProgressDialog progressDialog;
	   
	   // constructor
	   LoginThread(Token_Sync ts, String uid, String password, ProgressDialog progressDialog) {
	      this.ts = ts;
	      this.uid = uid;
	      this.password = password;
	      this.progressDialog = progressDialog;
	   }
	   
	   public final void run() {
		   
		  // Any exception ends in the generic connection error.
		  try {
			   // Initiate the client
			   SyncClient client = new SyncClient(this.uid, this.password);
			 
			   // Make the background-data request and check for succesful login
			   if (client.login()) {
					      
				  // dismiss the login progress dialog
				  this.progressDialog.dismiss();
				      
				  // create the login-returning-message
				  Message msg = ts.handler.obtainMessage(10000, client);
				      
				  // send the handler the message
				  ts.handler.sendMessage(msg);
			   } else {
				  this.progressDialog.dismiss();
			      
				  // Get error message from the server and send to main thread
				  String error = client.getError();
				  // Text comes from the server's ERROR field.
				  Message msg = ts.handler.obtainMessage(999, error);
				  ts.handler.sendMessage(msg);
			   }
		  } catch(Exception e) {
			  this.progressDialog.dismiss();
			  
			  String error = ts.getString(R.string.SyncGeneralConnectionError);
			  Message msg = ts.handler.obtainMessage(999, error);
			  ts.handler.sendMessage(msg);
		  }
		   
	   } 
	}
