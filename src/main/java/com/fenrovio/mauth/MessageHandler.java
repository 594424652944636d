/*
 * Handles messages on the thread that created it. Message 6 opens the menu when no tokens are
 * stored and then falls through into 7, which reloads the saved clock offset into the activity.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	private mAuth activity;

	MessageHandler(mAuth activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 6:
			activity.openMenuIfEmpty();
		case 7:
	
			// OffsetSyncThread writes the offset under the same preference file and key; 0 is used
			// until one is saved.
			SharedPreferences prefs = activity.getSharedPreferences("MAUTH", Activity.MODE_PRIVATE);
			activity.offset = prefs.getLong("offset", 0);
			break;
		}
	}
}
