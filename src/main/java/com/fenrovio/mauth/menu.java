/*
 * Main menu activity. onCreate inflates the menu layout, sets the title and routes seven buttons
 * to one MenuClickListener. A MenuHandler is built with the activity as soon as it is created. The
 * countdown bar is styled and filled once here, and nothing in this class moves it afterwards.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class menu extends Activity {
	
	Long offset;
	
	// Create the handler
    Handler handler=new MenuHandler(this);
    
    private View.OnClickListener clickListener=new MenuClickListener(this);

   
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       
        // Set the content view.
        setContentView(R.layout.menu);
        
        // All seven buttons share one listener, which receives the clicked View and must tell the
        // buttons apart by id.
        findViewById(R.id.btn_title_home).setOnClickListener(clickListener);
        findViewById(R.id.menu_btn_newtoken).setOnClickListener(clickListener);
        findViewById(R.id.menu_btn_timesync).setOnClickListener(clickListener);
        findViewById(R.id.menu_btn_export).setOnClickListener(clickListener);
        findViewById(R.id.menu_btn_import).setOnClickListener(clickListener);
        findViewById(R.id.menu_btn_sync).setOnClickListener(clickListener);
        findViewById(R.id.menu_btn_settings).setOnClickListener(clickListener);
        

        ((TextView) findViewById(R.id.title_text)).setText(R.string.title_main_menu);



        
        ProgressBar progressBar=(ProgressBar)findViewById(R.id.ProgressBarCountDown);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
        // 29999 is the top of the 0–29999 range that TokenRefresher computes as the current time
        // modulo 30000.
        progressBar.setProgress(29999);
        

    }
    
    
    
    
 
}
