package com.fenrovio.mauth;

import android.app.ProgressDialog;
import android.os.Message;

import java.util.List;

/**
 * Uploads tokens off the UI thread. The dialog is dismissed on every path before reporting: 10002
 * with the client on success, 999 with text on failure.
 */
final class BackupThread extends Thread { 
	
	   // Initialize variables
	   private Token_Sync ts;
	   private final String apiKey;
	   private final String uid;
	   private final String password;
	   private final ProgressDialog progressDialog;
	   private final List tokens;
	   
	   // constructor
	   BackupThread(Token_Sync ts, String apiKey, String uid, String password, List tokens, ProgressDialog progressDialog) {
	      this.ts = ts;
	      this.apiKey = apiKey;
	      this.uid = uid;
	      this.password = password;
	      this.tokens = tokens;
	      this.progressDialog = progressDialog;
	   }
	   
	   public final void run() {
		   
		   // Any exception, including JSON or crypto errors, ends in the generic connection error.
		   try {
			   // Initiate the client
			   SyncClient client = new SyncClient(this.apiKey, this.uid, this.password);
			 
			   // Make backup and check for success
			   if (client.backup(this.tokens)) {
					      
			      // dismiss the progress dialog
			      this.progressDialog.dismiss();
			      
			      // create the backup-returning-message
			      Message msg = ts.handler.obtainMessage(10002, client);
			      
			      // send the handler the message
			      ts.handler.sendMessage(msg);
			      
			   } else {
			      this.progressDialog.dismiss();
			      
			      // Get error message from the server and send to main thread
			      String error = client.getError();
			      // Can be null when backup() returned false at the credential check without a
			      // server reply.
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
