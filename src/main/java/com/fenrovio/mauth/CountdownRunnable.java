package com.fenrovio.mauth;

import android.widget.ProgressBar;

final class CountdownRunnable implements Runnable {

	private mAuth activity;

	CountdownRunnable( mAuth act ) {
		
		this.activity = act;
		/* Controls progress bar */
		
		
	}
	
	@Override
	public final void run() {
		
		// Gives the milliseconds into the current 30 s window after the offset. An adjusted time
		// of 61,200 ms gives 1,200.
		int progress = (int) ( ( System.currentTimeMillis() + this.activity.offset ) % 30000 );

		ProgressBar pb = (ProgressBar) this.activity.findViewById(R.id.ProgressBarCountDown);
		
		// refresh tokens every 30 seconds
		if (this.activity.lastProgress == -1 || progress < this.activity.lastProgress) {
    		// A value smaller than the last one means the window wrapped. A value of -1 forces a
    		// refresh on the first run.
    		this.activity.refreshTokenList();
    	}            		
		this.activity.lastProgress = progress;
		
		// update progress bar
		if (pb != null) {

			pb.setProgress(progress);
			
		}
		// Reschedules itself, so it keeps running until it is removed from refreshHandler.
		this.activity.refreshHandler.postDelayed( this, 50 ); //Update 20 times a second
		
	}
	
}
