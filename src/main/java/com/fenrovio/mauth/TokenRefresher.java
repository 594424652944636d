package com.fenrovio.mauth;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Refreshes the code and countdown bar, then posts itself again every 50 ms.
 */
final class TokenRefresher implements Runnable {

   private Token_View tv;
    TokenRefresher(Token_View tv) {
        this.tv = tv;
    }
 
    public final void run() {

    		// determine time overlap for progress countdown bar calculation
		    int progress = (int) ((System.currentTimeMillis()+tv.offset)%30000);
		    
		    ProgressBar pb = (ProgressBar)this.tv.findViewById(R.id.ProgressBarCountDown);

		    // check if an update is allowed
		    if ((tv.lastProgress == -1) || (progress < tv.lastProgress)) {

			    // get the textview
			    TextView text = (TextView)tv.findViewById(R.id.authCode);
			    
			    // generate a new code
				try {
					text.setText(tv.token.generateCode());							
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}    
			}

			// update the select index
			tv.lastProgress = progress;
		    
		    // update the progress bar
		    if (pb != null) pb.setProgress(progress);
		    
		    // call the refresher again
		    tv.handler.postDelayed(this, 50);
    }
}
