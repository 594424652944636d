package com.fenrovio.mauth;

import android.app.ProgressDialog;
import android.os.Message;

/**
 * Downloads the backup off the UI thread. On success it sends 10001 with the client, whose
 * getTokens() then holds the restored list.
 */
final class RestoreThread extends Thread { 
	
	   // Initialize variables
	   private Token_Sync ts;
	   private final String apiKey;
	   private final String uid;
	   private final String password;
	   private final ProgressDialog progressDialog;
	   
	   // constructor
	   RestoreThread(Token_Sync ts, String apiKey, String uid, String password, ProgressDialog progressDialog) {
	      this.ts = ts;
	      this.apiKey = apiKey;
	      this.uid = uid;
	      this.password = password;
	      this.progressDialog = progressDialog;
	   }
	   
	   public final void run() {
		   
		   // Any exception ends in the generic connection error.
		   try {
			   // Initiate the client
			   SyncClient client = new SyncClient(this.apiKey, this.uid, this.password);
			 
			   // Restore backup and check for success
			   if (client.restore()) {
					      
			      // dismiss the progress dialog
			      this.progressDialog.dismiss();
			      
			      // create the restore-returning-message
			      Message msg = ts.handler.obtainMessage(10001, client);
			      
			      // send the handler the message
			      ts.handler.sendMessage(msg);
			   } else {
			      this.progressDialog.dismiss();
			      
			      // Get error message from the server and send to main thread
			      String error = client.getError();
			      // Null when restore() declined at the credential check, because no error was set
			      // there.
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
