/*
 * Displays one token passed in through intent extras, together with its generated code. onCreate
 * rebuilds a Token from the GAME, NAME, SERIAL, TOKEN, REGION and OFFSET extras and fills the text
 * views. It colours the title and icon by game and posts the refresher runnable on the handler 50
 * ms later. A long press on the serial, secret or code offers Copy for whichever view was pressed,
 * and the options menu copies name, serial and secret together.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class Token_View extends Activity
{
	Token token;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_view);
		
		// Home button
		findViewById(R.id.btn_title_home).setOnClickListener(clickListener);
		
		// Title bar countdown
		ProgressBar pBar = (ProgressBar) findViewById(R.id.ProgressBarCountDown);
		pBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress));
		pBar.setProgress(29999);
		
		String game = getIntent().getStringExtra("GAME");
		String name = getIntent().getStringExtra("NAME");
		String serial = getIntent().getStringExtra("SERIAL");
		String tokenSecret = getIntent().getStringExtra("TOKEN");
		String region = getIntent().getStringExtra("REGION");
		// A missing OFFSET extra gives 0; the value is boxed into the Long field and also passed
		// to the Token.
		offset = getIntent().getLongExtra("OFFSET", 0);
		
		token = new Token(game, name, serial, tokenSecret, region, offset);
		
		// If code generation throws, tokenCode stays null and the code view is set to show no
		// text.
		String tokenCode = null;
		try
		{
			tokenCode = token.generateCode();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		// Case-insensitive; any game other than RIFT gets the second colour and icon.
		if (token.getGame().equalsIgnoreCase("RIFT"))
		{
			((TextView) findViewById(R.id.ViewTokenTitle)).setTextColor(this.getResources().getColor(R.color.rift));
			((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.lockp);
		}
		else
		{
			((TextView) findViewById(R.id.ViewTokenTitle)).setTextColor(this.getResources().getColor(R.color.battlenet));
			((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.lockb);
		}
		// Set tokens
		((TextView) findViewById(R.id.title_text)).setText(name);
		((TextView) findViewById(R.id.ViewTokenTitle)).setText(name);
		((TextView) findViewById(R.id.tokenSerialText)).setText(serial);
		((TextView) findViewById(R.id.tokenSecretText)).setText(tokenSecret);
		((TextView) findViewById(R.id.authCode)).setText(tokenCode);
		registerForContextMenu(findViewById(R.id.tokenSerialText));
		registerForContextMenu(findViewById(R.id.tokenSecretText));
		registerForContextMenu(findViewById(R.id.authCode));
		
		handler.postDelayed(refreshTask, 50);
	}
	
	Long offset;
	
	Handler handler = new Handler();
	int lastProgress = -1;
	
	/**
	 * Remembers which registered view opened the context menu, because onContextItemSelected
	 * receives only the menu item.
	 */
	private View contextView = null;
	
	private View.OnClickListener clickListener = new TokenViewClickListener(this);
	
	// Token refresher
	private Runnable refreshTask = new TokenRefresher(this);
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, "Copy").setIcon(android.R.drawable.ic_menu_save);
		// Set each time a menu opens; all three registered views are TextViews, which the cast in
		// onContextItemSelected relies on.
		contextView = v;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
				ClipboardManager ClipMan = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				TextView contextMenuTarget = (TextView) contextView;
				ClipMan.setText(contextMenuTarget.getText());
				Toast.makeText(this, getString(R.string.CopiedToClip), 3).show();
				return true;
			default:
				// Unknown items fall through to return false, whatever the superclass returns.
				super.onContextItemSelected(item);
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 1, 0, getString(R.string.CopyAll)).setIcon(R.drawable.copy);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
				TextView secretTxt = (TextView) findViewById(R.id.tokenSecretText);
				TextView serialTxt = (TextView) findViewById(R.id.tokenSerialText);
				TextView nameTxt = (TextView) findViewById(R.id.ViewTokenTitle);
				
				// Builds three labelled lines, read from the views rather than from the token
				// object.
				String totalString = getString(R.string.Name) + ": " + nameTxt.getText().toString() + "\n" + getString(R.string.Serial) + ": " + serialTxt.getText().toString() + "\n"
						+ getString(R.string.TokenSecret) + ": " + secretTxt.getText().toString();
				
				ClipboardManager clipMan = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				
				clipMan.setText(totalString);
				
				Toast.makeText(this, getString(R.string.CopiedToClip), 3).show();
				
				return true;
			default:
				return false;
		}
	}
	
}
