/*
 * Imports tokens from a JSON file on external storage or from JSON pasted into a text box, and
 * wires a third add button for a single token. The three add buttons share one click listener, and
 * two spinner listeners react to changes in the import method and the game. importSd and
 * importBulk parse the same array format the export screen writes, with one object per token
 * holding GAME, NAME, SERIAL and SECRET. They then either store the tokens through importTokens or
 * first show a delete confirmation whose yes and no listeners receive the parsed list.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Token_Import extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_import);
		
		// Home button
		findViewById(R.id.btn_title_home).setOnClickListener(clickListener);
		
		// Button
		findViewById(R.id.Import_Bulk_Add).setOnClickListener(clickListener);
		findViewById(R.id.Import_SD_Add).setOnClickListener(clickListener);
		findViewById(R.id.Import_Single_Add).setOnClickListener(clickListener);
		
		// Set title
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_import);
		
		// Import method changed
		((Spinner) findViewById(R.id.ImportMethod)).setOnItemSelectedListener(new ImportTypeListener(this));
		// Import game changed
		((Spinner) findViewById(R.id.Import_Single_Game)).setOnItemSelectedListener(new ImportHintListener(this));
		
		// Title bar countdown
		ProgressBar pBar = (ProgressBar) findViewById(R.id.ProgressBarCountDown);
		pBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress));
		pBar.setProgress(29999);
		
		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	private View.OnClickListener clickListener = new ImportClickListener(this);
	
	public final void showError(String errorMessage)
	{
		AlertDialog.Builder Error = new AlertDialog.Builder(this);
		Error.setTitle(R.string.Error);
		Error.setMessage(errorMessage);
		Error.setIcon(android.R.drawable.stat_notify_error);
		Error.setNegativeButton(R.string.Okay, null); // no option
		Error.show();
	}
	
	/**
	 * Stores the tokens one by one through each token's own store method on one shared database
	 * connection, closes it after the last one, then confirms with a toast. An empty list still
	 * shows the toast.
	 */
	public final void importTokens(List<Token> tokens)
	{
		Iterator<Token> iterator = tokens.iterator();
		TokenDatabase db = new TokenDatabase(this);
		while (iterator.hasNext())
		{
			Token token = iterator.next();
			token.store(db);
		}
		db.close();
		Toast.makeText(getBaseContext(), getString(R.string.Import_Imported), Toast.LENGTH_LONG).show();
	}
	
	public final void importSd()
	{
		boolean wipe = ((CheckBox) findViewById(R.id.Import_SD_delete)).isChecked();
		
		File sd = Environment.getExternalStorageDirectory();
		File input = new File(sd.getAbsolutePath() + "/Android/data/com.fenrovio.mauth/files/authenticators.txt");
		StringBuilder text = new StringBuilder();
		// Lines are joined without separators; JSON does not need the line breaks between values,
		// so both a one-line export and a file spread over many lines parse.
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(input));
			String line;
			while ((line = reader.readLine()) != null)
			{
				text.append(line);
			}
			reader.close();
		}
		catch (IOException e)
		{
			// An unreadable file leaves the text empty
		}
		
		List<Token> tokens = new ArrayList<Token>();
		// A missing or unreadable file leaves the text empty, which JSONArray rejects with a
		// JSONException, so it is reported as no tokens found.
		try
		{
			JSONArray tokenJSON = new JSONArray(text.toString());
			for (int i = 0; i < tokenJSON.length(); i++)
			{
				// getJSONObject and getString throw if an entry is not an object or lacks any of
				// the four keys, which drops the whole import rather than skipping that entry.
				JSONObject tokenObject = tokenJSON.getJSONObject(i);
				Token t = new Token();
				t.setGame(tokenObject.getString("GAME"));
				t.setName(tokenObject.getString("NAME"));
				t.setSerial(tokenObject.getString("SERIAL"));
				t.setToken(tokenObject.getString("SECRET"));
				tokens.add(t);
				
			}
			// An empty array such as [] parses but yields no tokens, and gets the same message as
			// unreadable input.
			if (tokens.size() > 0)
			{
				if (wipe)
				{
					// With the delete box ticked nothing is stored here; the confirm dialog's
					// listeners take the list and decide what happens on yes and no.
					showConfirmDialog(getString(R.string.Delete), getString(R.string.Import_DeleteExistingC), tokens);
				}
				else
				{
					importTokens(tokens);
				}
			}
			else
			{
				showError(getString(R.string.Import_SD_NoneFound));
			}
		}
		catch (JSONException e)
		{
			showError(getString(R.string.Import_SD_NoneFound));
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Both buttons are given the same token list, so either answer can still go on to import it.
	 */
	private void showConfirmDialog(String title, String message, List<Token> tokens)
	{
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		confirm.setTitle(title);
		confirm.setMessage(message);
		confirm.setPositiveButton(getString(R.string.Yes), new ImportConfirmListener(this, tokens));
		confirm.setNegativeButton(getString(R.string.No), new ImportDeclineListener(this, tokens));
		confirm.show();
	}
	
	/**
	 * Same parse and branch as importSd, but the JSON comes from the bulk text box, and a parse
	 * error reuses the SD card's none-found message.
	 */
	public final void importBulk()
	{
		boolean wipe = ((CheckBox) findViewById(R.id.Import_Bulk_delete)).isChecked();
		
		String text = ((EditText) findViewById(R.id.Import_Bulk_Text)).getText().toString();
		List<Token> tokens = new ArrayList<Token>();
		try
		{
			JSONArray tokenJSON = new JSONArray(text);
			for (int i = 0; i < tokenJSON.length(); i++)
			{
				JSONObject tokenObject = tokenJSON.getJSONObject(i);
				Token t = new Token();
				t.setGame(tokenObject.getString("GAME"));
				t.setName(tokenObject.getString("NAME"));
				t.setSerial(tokenObject.getString("SERIAL"));
				t.setToken(tokenObject.getString("SECRET"));
				tokens.add(t);
				
			}
			if (tokens.size() > 0)
			{
				if (wipe)
				{
					showConfirmDialog(getString(R.string.Delete), getString(R.string.Import_DeleteExistingC), tokens);
				}
				else
				{
					importTokens(tokens);
				}
			}
			else
			{
				showError(getString(R.string.Import_SD_NoneFound));
			}
		}
		catch (JSONException e)
		{
			showError(getString(R.string.Import_SD_NoneFound));
			e.printStackTrace();
		}
		
	}
	
}
