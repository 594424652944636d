/*
 * An Activity screen that signs a user in to a sync service and backs up or restores tokens. The
 * sign-in state lives in the "SYNC" shared preferences. loadSyncState reads that state into fields
 * and shows either the login panel or the backup panel, depending on whether the stored API token
 * is 64 characters long. logout and saveSyncCredentials both write the preferences and then call
 * loadSyncState to refresh the screen. Backup and restore run on worker threads while a spinner
 * dialog is shown.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Token_Sync extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_sync);
		
		// Home button
		findViewById(R.id.btn_title_home).setOnClickListener(clickListener);
		
		// Set title
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_sync);
		
		// Title bar countdown
		ProgressBar pBar = (ProgressBar) findViewById(R.id.ProgressBarCountDown);
		pBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress));
		pBar.setProgress(29999);
		
		// Login button
		findViewById(R.id.Sync_Login_Button).setOnClickListener(clickListener);
		
		// Backup button
		findViewById(R.id.BackupButton).setOnClickListener(clickListener);
		
		// Restore button
		findViewById(R.id.RestoreButton).setOnClickListener(clickListener);
		
		// Has to run after setContentView, because it looks up views in the inflated layout.
		loadSyncState();
	}
	
	/**
	 * Filled from preferences by loadSyncState and passed to the backup and restore threads.
	 */
	String username, password;
	
	String apiToken;
	
	private String lastSync;
	
	/**
	 * Hashes the message's bytes in the platform default charset and returns lowercase hex, or
	 * null if MD5 is unavailable.
	 */
	public static String md5Hex(String message)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			byte[] digest = md.digest(message.getBytes());
			// Signum 1 makes the digest a non-negative number, so no minus sign appears; leading
			// zero bytes are dropped, though.
			String hex = (new BigInteger(1, digest)).toString(16);
			// Restores the dropped zeros: a digest starting with byte 0x0f gives 31 hex digits, so
			// one "0" is prepended.
			while (hex.length() < 32)
				hex = "0" + hex;
			
			return hex;
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("MD5", e.getMessage());
			return null;
		}
	}
	
	private void loadSyncState()
	{
		SharedPreferences syncState = getSharedPreferences("SYNC", MODE_PRIVATE);
		
		username = syncState.getString("Sync_Username", "");
		password = syncState.getString("Sync_Password", "");
		apiToken = syncState.getString("Sync_API", "");
		// "Never" is the default, so the status line reads sensibly before any backup date has
		// been saved.
		lastSync = syncState.getString("Sync_Date", "Never");
		
		EditText usernameText = (EditText) findViewById(R.id.SyncUsername);
		usernameText.setText(username);
		EditText passwordText = (EditText) findViewById(R.id.SyncPassword);
		passwordText.setText(password);
		
		// We have an api token
		if (apiToken.length() == 64)
		{
			// show sync status
			TextView syncStatus = (TextView) findViewById(R.id.SyncStatus);
			syncStatus.setText(getString(R.string.SyncStatus) + " " + lastSync);
			// hide login, show backup
			findViewById(R.id.Sync_Login).setVisibility(View.GONE);
			findViewById(R.id.Sync_Backup).setVisibility(View.VISIBLE);
		}
		else
		{
			// show login, hide backup
			findViewById(R.id.Sync_Login).setVisibility(View.VISIBLE);
			findViewById(R.id.Sync_Backup).setVisibility(View.GONE);
		}
		
	}
	
	public final void logout()
	{
		SharedPreferences syncState = getSharedPreferences("SYNC", MODE_PRIVATE);
		SharedPreferences.Editor editor = syncState.edit();
		// Removes all four keys and commits synchronously, so the reload below sees the defaults.
		editor.remove("Sync_Username");
		editor.remove("Sync_Password");
		editor.remove("Sync_API");
		editor.remove("Sync_Date");
		// Save it
		editor.commit();
		
		loadSyncState();
	}
	
	public final void saveSyncCredentials(SyncClient sync)
	{
		// save args.
		SharedPreferences syncState = getSharedPreferences("SYNC", MODE_PRIVATE);
		SharedPreferences.Editor editor = syncState.edit();
		editor.putString("Sync_Username", sync.getUid());
		editor.putString("Sync_Password", sync.getPassword());
		// Credentials are committed first; the date is added with the same editor and a second
		// commit.
		editor.putString("Sync_API", sync.getApiKey());
		// Save it
		editor.commit();
		
		// Do we have a backup count
		if (sync.getBackupCount() == 1)
		{
			editor.putString("Sync_Date", sync.getBackupDate());
			// Save it
			editor.commit();
		}
		
		loadSyncState();
	}
	
	/**
	 * Field initializers run during construction, so this listener exists before onCreate
	 * registers it, even though it is declared further down.
	 */
	private View.OnClickListener clickListener = new SyncClickListener(this);
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater Inflater = new MenuInflater(this);
		Inflater.inflate(R.menu.sync_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.LOGOUT:
				logout();
				return true;
			case R.id.DELETEACCOUNT:
				// Deletion is offered only with a 64-character token; Yes hands off to
				// DeleteClickListener, and No just closes the dialog.
				if (apiToken.length() == 64)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.Warning);
					alert.setMessage(R.string.SyncWarnDelete);
					alert.setPositiveButton(getString(R.string.Yes), new DeleteClickListener(this));
					alert.setNegativeButton(getString(R.string.No), null);
					alert.show();
				}
				else
				{
					showError(getString(R.string.SyncGeneralError));
				}
				
				return true;
			default:
				// Unhandled items fall back to the Activity's default handling.
				return super.onOptionsItemSelected(item);
		}
	}
	
	public final void showError(String errorMessage)
	{
		AlertDialog.Builder Error = new AlertDialog.Builder(this);
		Error.setTitle(R.string.Error);
		Error.setMessage(errorMessage);
		Error.setIcon(android.R.drawable.stat_notify_error);
		// A single dismiss-only button.
		Error.setNegativeButton(R.string.Okay, null); // no option
		Error.show();
	}
	
	/**
	 * A Handler binds to the thread that creates it, which for an Activity is the main thread.
	 */
	Handler handler = new SyncHandler(this);
	
	public final void restoreBackup()
	{
		// do we have an api token?
		if (apiToken.length() == 64)
		{
			// Restore on a background thread behind a spinner
			ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.SyncRestoring), true);
			
			// Hands the thread the current token, credentials and dialog; the click returns at
			// once.
			new RestoreThread(this, apiToken, username, password, dialog).start();
		}
		else
		{
			showError(getString(R.string.SyncGeneralError));
		}
	}
	
	public final void backupTokens()
	{
		// do we have an api token?
		if (apiToken.length() == 64)
		{
			// get our tokens from db.
			TokenDatabase db = new TokenDatabase(this);
			List<Token> tokens = db.getTokens(0);
			db.close();
			
			// Do we have any?
			if (tokens.size() == 0)
			{
				// no tokens
				showError(getString(R.string.SyncNothingToBackup));
			}
			else
			{
				// Back up on a background thread behind a spinner
				ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.SyncBackingUp), true);
				
				new BackupThread(this, apiToken, username, password, tokens, dialog).start();
			}
		}
		else
		{
			showError(getString(R.string.SyncGeneralError));
		}
	}
	
}
