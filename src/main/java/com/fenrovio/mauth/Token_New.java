/*
 * Hosts the new-token form: onCreate sets the title and countdown bar and attaches one click
 * listener to both the create and home buttons. The activity also carries a handler built from
 * itself and a public database field, neither of which onCreate touches.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Token_New extends Activity
{
	/**
	 * Never assigned in this class, so it stays null unless other code sets it.
	 */
	public TokenDatabase database;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_new);
		
		// Set title
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_new_token);
		
		// Create new token
		findViewById(R.id.NewAuthCreate).setOnClickListener(clickListener);
		// Home button
		findViewById(R.id.btn_title_home).setOnClickListener(clickListener);
		
		// Title bar countdown
		ProgressBar pBar = (ProgressBar) findViewById(R.id.ProgressBarCountDown);
		pBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress));
		pBar.setProgress(29999);
	}
	
	Handler handler = new NewTokenHandler(this);
	
	private View.OnClickListener clickListener = new NewTokenClickListener(this);
	
}
