/*
 * Settings activity. onCreate inflates the settings layout, sets the title and routes the home and
 * about/help buttons to one SettingsClickListener. The countdown bar is styled and filled once, as
 * on the menu screen.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class settings extends Activity {
	
	private View.OnClickListener clickListener=new SettingsClickListener(this);

   
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       
        // Set the content view.
        setContentView(R.layout.settings);
        
        findViewById(R.id.btn_title_home).setOnClickListener(clickListener);
        findViewById(R.id.AboutHelp).setOnClickListener(clickListener);
        

        ((TextView) findViewById(R.id.title_text)).setText(R.string.title_settings);



        
        ProgressBar progressBar=(ProgressBar)findViewById(R.id.ProgressBarCountDown);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
        // The value is set once and never updated here, so the bar stays at the top of
        // TokenRefresher's 0–29999 range.
        progressBar.setProgress(29999);
        

    }
    
    
    
    
 
}
