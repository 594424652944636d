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

				Token t = new Token("RIFT", "EU");
				Long riftOffset;
				try {
					riftOffset = t.fetchOffset();
				} catch (IOException e) {
					riftOffset = null;
				}
				t.setGame("BATTLENET");
				Long battlenetOffset = t.fetchOffset();

				// Average both server offsets, or take Battle.net's alone when Rift's failed
				Long offset = (riftOffset == null) ? battlenetOffset : (riftOffset + battlenetOffset) / 2;

				SharedPreferences prefs = activity.getSharedPreferences("MAUTH", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("offset", offset);
				editor.commit();
				activity.messageHandler.sendEmptyMessage(7);
			} catch (IOException e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
