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
				final Token_Sync context = syncScreen;
				// Return intent.
				final Intent resultValue = new Intent();
				// Set the result.
				context.setResult(Activity.RESULT_OK, resultValue);
				// Exit context.
				context.finish();
				break;
			case R.id.Sync_Login_Button:				
					// Grab contents from username and password fields.
					final Token_Sync sync = syncScreen;
					String username = ((EditText) sync.findViewById(R.id.SyncUsername)).getText().toString();
					username = username.trim();
					String password = ((EditText) sync.findViewById(R.id.SyncPassword)).getText().toString();
					password = password.trim();
					
					if (username.length() < 5 || password.length() < 4) {
						sync.showError(sync.getString(R.string.SyncErrorMinLen));
					} else {						
						// Hash the password locally.
						password = Token_Sync.md5Hex(password);
						// Update the message.
						final ProgressDialog dialog = ProgressDialog.show(sync, "", sync.getString(R.string.Connecting), true);
						
						// Invoke thread to get login.
						final LoginThread registration = new LoginThread(sync, username, password, dialog);
						registration.start();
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
