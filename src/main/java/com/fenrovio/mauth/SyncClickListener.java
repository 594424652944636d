/*
 * Handles the sync screen's buttons. Login attempts go to a background LoginThread shown with a
 * progress dialog, and backup and restore requests are passed to the Token_Sync activity.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

final class SyncClickListener implements View.OnClickListener {
	private Token_Sync syncScreen;
	
	SyncClickListener(final Token_Sync activity) {
		syncScreen = activity;
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_title_home:
				// Set the result.
				syncScreen.setResult(Activity.RESULT_OK, new Intent());
				// Exit the screen.
				syncScreen.finish();
				break;
			case R.id.Sync_Login_Button:				
					// Grab contents from username and password fields.
					String username = ((EditText) syncScreen.findViewById(R.id.SyncUsername)).getText().toString();
					// Both fields are trimmed before the length check, so surrounding spaces never
					// count: "  abcd " becomes a 4-character username and fails the 5-character
					// minimum.
					username = username.trim();
					String password = ((EditText) syncScreen.findViewById(R.id.SyncPassword)).getText().toString();
					password = password.trim();
					
					if (username.length() < 5 || password.length() < 4) {
						syncScreen.showError(syncScreen.getString(R.string.SyncErrorMinLen));
					} else {						
						// Hash the password locally.
						password = Token_Sync.md5Hex(password);
						// Update the message.
						final ProgressDialog dialog = ProgressDialog.show(syncScreen, "", syncScreen.getString(R.string.Connecting), true);
						
						// Invoke thread to get login.
						new LoginThread(syncScreen, username, password, dialog).start();
					}
				break;
				
			case R.id.BackupButton:
				syncScreen.backupTokens();
				break;
			case R.id.RestoreButton:
				syncScreen.restoreBackup();
				break;
		} 
	}
}
