package com.fenrovio.mauth;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Confirm action of the delete dialog. It starts the remote delete with the stored sync
 * credentials.
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {
	
	private Token_Sync ts;
	
	DeleteClickListener(Token_Sync ts) {
		this.ts = ts;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		Token_Sync v = (Token_Sync) ts;
	    	
	    	// read the sync credentials
	    	String api = v.apiToken;
	    	// Read as they stand. Invalid values are left for SyncClient.delete() to reject.
	    	String user = v.username;
	    	String pass = v.password;
	    	
	    	// create progress dialog
	    	ProgressDialog progressDialog = ProgressDialog.show(v, "", v.getString(R.string.SyncDeleting), true);
	    	
	    	DeleteThread dt = new DeleteThread(v, api, user, pass, progressDialog);
	    	dt.start();
	    	
	    }
	}
