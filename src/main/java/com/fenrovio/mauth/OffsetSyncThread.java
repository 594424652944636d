/*
 * Syncs the clock offset in the background: fetches the averaged server offset, saves it in the
 * MAUTH preferences, then sends what 7 so the activity's handler reloads it on its own thread.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;

final class OffsetSyncThread extends Thread {
	private mAuth activity;

	OffsetSyncThread(mAuth activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			try {

				// An IOException here skips both saving and notifying, so the previously saved
				// offset stays in use.
				long offset = Token.fetchAverageOffset();

				SharedPreferences prefs = activity.getSharedPreferences("MAUTH", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("offset", offset);
				// commit writes synchronously, so the value is stored before message 7 makes the
				// handler read it.
				editor.commit();
				activity.messageHandler.sendEmptyMessage(7);
			} catch (IOException e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
