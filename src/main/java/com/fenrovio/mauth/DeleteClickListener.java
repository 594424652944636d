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
	    	// create progress dialog
	    	ProgressDialog progressDialog = ProgressDialog.show(ts, "", ts.getString(R.string.SyncDeleting), true);
	    	
	    	// The sync credentials are sent as they stand. Invalid values are left for SyncClient.delete() to reject.
	    	new DeleteThread(ts, ts.apiToken, ts.username, ts.password, progressDialog).start();
	    	
	    }
	}
