/*
 * Lets the user export the stored tokens as a JSON array, either to the clipboard or to a text
 * file on external storage. onCreate sets up the title and countdown bar and attaches one click
 * listener to the home and export buttons. exportTokens reads the tokens from TokenDatabase and
 * builds one JSON object per token with NAME, GAME, SERIAL and SECRET keys. It then branches on
 * the label selected in the export spinner, and failures and the empty case are reported through
 * showError as a modal alert.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Token_Export extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_export);
		
		// Home button
		findViewById(R.id.btn_title_home).setOnClickListener(clickListener);
		
		// Export button
		findViewById(R.id.ExportButton).setOnClickListener(clickListener);
		
		// Set title
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_export);
		
		// Title bar countdown
		ProgressBar pBar = (ProgressBar) findViewById(R.id.ProgressBarCountDown);
		pBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress));
		pBar.setProgress(29999);
	}
	
	/**
	 * Field initialisers run before onCreate, so this single listener already exists when onCreate
	 * attaches it to both buttons.
	 */
	private View.OnClickListener clickListener = new ExportClickListener(this);
	
	/**
	 * Shows a modal alert with only a dismiss button; the null listener means tapping it just
	 * closes the dialog.
	 */
	private void showError(String errorMessage)
	{
		AlertDialog.Builder Error = new AlertDialog.Builder(this);
		Error.setTitle(R.string.Error);
		Error.setMessage(errorMessage);
		Error.setIcon(android.R.drawable.stat_notify_error);
		Error.setNegativeButton(R.string.Okay, null); // no option
		Error.show();
	}
	
	/**
	 * Serialises the token list and sends it to the destination named by the spinner's current
	 * label. The label is compared case-insensitively with two string resources, so a label
	 * matching neither writes nothing and shows no message.
	 */
	public final void exportTokens()
	{
		Spinner ExportType = (Spinner) findViewById(R.id.ExportMethod);
		String method = ExportType.getSelectedItem().toString();
		
		// Get tokens from the database
		TokenDatabase db = new TokenDatabase(this);
		// The database is closed as soon as the list is returned, since the rest of the method
		// works only on the list.
		List<Token> tokens = db.getTokens(0);
		db.close();
		
		// Do we have any?
		if (tokens.size() == 0)
		{
			// no tokens
			showError(getString(R.string.ExportNothing));
		}
		else
		{
			// Build a json array
			JSONArray tokenJSON = new JSONArray();
			
			// The catch sits outside the loop, so a JSONException stops it there and the export
			// still goes ahead with the tokens added before the failing one.
			try
			{
				for (Token t : tokens)
				{
					JSONObject json = new JSONObject();
					json.put("NAME", t.getName());
					json.put("GAME", t.getGame());
					json.put("SERIAL", t.getSerial());
					json.put("SECRET", t.getToken());
					tokenJSON.put(json);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// The clipboard branch replaces the clipboard contents with the compact JSON text, for
			// example a single line starting with [{"NAME":.
			if (method.equalsIgnoreCase(getString(R.string.ExportToClipboard)))
			{
				ClipboardManager ClipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipMan.setText(tokenJSON.toString());
				Toast.makeText(getBaseContext(), getString(R.string.CopiedToClip), Toast.LENGTH_LONG).show();
			}
			else if (method.equalsIgnoreCase(getString(R.string.ExportToSD)))
			{
				// Find the SD Card path
				File path = Environment.getExternalStorageDirectory();
				// Create the folder.
				path = new File(path.getAbsolutePath() + "/Android/data/com.fenrovio.mauth/files");
				// mkdirs returns false both when the folder already exists and when it cannot be
				// made; the result is ignored, and a real failure surfaces as
				// FileNotFoundException when the stream is opened.
				path.mkdirs();
				// Create the file.
				File file = new File(path, "authenticators.txt");
				FileOutputStream fOut;
				try
				{
					// Opening the stream truncates any earlier file, so each export replaces the
					// previous one instead of appending.
					fOut = new FileOutputStream(file);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
					try
					{
						myOutWriter.write(tokenJSON.toString());
						myOutWriter.flush();
						myOutWriter.close();
						Toast.makeText(getBaseContext(), getString(R.string.ExportFileSaved), Toast.LENGTH_LONG).show();
						TextView ExportStatus = (TextView) findViewById(R.id.Exportstatus);
						ExportStatus.setVisibility(View.VISIBLE);
						// The path shown is a literal, not taken from the file object above, so a
						// change to the folder needs a matching change here.
						ExportStatus.setText(getString(R.string.ExportFileStatus) + ": " + "\n" + "/sdcard/Android/data/com.fenrovio.mauth/files/authenticators.txt");
					}
					catch (IOException e)
					{
						// Cannot write the file: close it and tell the user
						try
						{
							// On a write failure the writer was never closed, so the underlying
							// stream is closed here; an error while closing is ignored because the
							// error dialog follows anyway.
							fOut.close();
						}
						catch (IOException closeError)
						{
						}
						showError(getString(R.string.ExportNoSD));
						e.printStackTrace();
					}
				}
				catch (FileNotFoundException e)
				{
					// Cannot write to sd card
					showError(getString(R.string.ExportNoSD));
					e.printStackTrace();
				}
			}
		}
	}
}
