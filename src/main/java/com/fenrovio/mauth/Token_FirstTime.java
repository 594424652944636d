/*
 * Shows a token's serial and the registration text for its game, both taken from the SERIAL and
 * GAME intent extras, with a close button handled by a separate listener.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Token_FirstTime extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_firsttime);
		
		// Set title
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_new_token_first_time);
		
		TextView titleSerial = (TextView) findViewById(R.id.firsttime_title);
		titleSerial.setText(getIntent().getStringExtra("SERIAL"));
		String game = getIntent().getStringExtra("GAME");
		// GAME must be present, since a missing extra makes getStringExtra return null and this
		// call throw. Matching is case-insensitive, and any other game keeps the layout's default
		// text.
		if (game.equalsIgnoreCase("RIFT"))
		{
			TextView text = (TextView) findViewById(R.id.firsttime_text);
			text.setText(R.string.FirstTimeRegisterRift);
		}
		else if (game.equalsIgnoreCase("BATTLENET"))
		{
			TextView text = (TextView) findViewById(R.id.firsttime_text);
			text.setText(R.string.FirstTimeRegisterBattleNet);
		}
		
		findViewById(R.id.firsttime_close).setOnClickListener(clickListener);
		
		// Title bar countdown
		ProgressBar pBar = (ProgressBar) findViewById(R.id.ProgressBarCountDown);
		pBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress));
		pBar.setProgress(29999);
	}
	
	private View.OnClickListener clickListener = new FirstTimeCloseListener(this);
}
