package com.fenrovio.mauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Main menu screen. Every button shares one click listener, and the countdown bar is drawn once as
 * a static picture.
 */
public class menu extends Activity {
	
	Long startTime;
	
	// Create the handler
    Handler handler=new MenuHandler(this);
    
    /**
     * One listener instance serves all seven buttons below, so it has to tell them apart by view
     * id.
     */
    private View.OnClickListener oclk_chc=new MenuClickListener(this);

   
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       
        // Set the content view.
        setContentView(R.layout.menu);
        
        ((View) findViewById(R.id.btn_title_home)).setOnClickListener(oclk_chc);
        ((View) findViewById(R.id.menu_btn_newtoken)).setOnClickListener(oclk_chc);
        ((View) findViewById(R.id.menu_btn_timesync)).setOnClickListener(oclk_chc);
        ((View) findViewById(R.id.menu_btn_export)).setOnClickListener(oclk_chc);
        ((View) findViewById(R.id.menu_btn_import)).setOnClickListener(oclk_chc);
        ((View) findViewById(R.id.menu_btn_sync)).setOnClickListener(oclk_chc);
        ((View) findViewById(R.id.menu_btn_settings)).setOnClickListener(oclk_chc);
        

        ((TextView) findViewById(R.id.title_text)).setText(R.string.title_main_menu);



        
        ProgressBar ProgressBar=(ProgressBar)findViewById(R.id.ProgressBarCountDown);
        ProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
        // 29999 is the largest value TokenRefresher's modulo-30000 countdown gives this same bar
        // id, so the bar is set to the top of that range.
        ProgressBar.setProgress(29999);
        

    }
    
    
    
    
 
}
