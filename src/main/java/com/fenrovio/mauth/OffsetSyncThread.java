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
				Long rift_offset;
				try {
					rift_offset = t.fetchOffset();
				} catch (IOException e) {
					rift_offset = null;
				}
				t.setGame("BATTLENET");
				Long battlenet_offset = t.fetchOffset();

				// Average both server offsets, or take Battle.net's alone when Rift's failed
				Long offset = (rift_offset == null) ? battlenet_offset : (rift_offset + battlenet_offset) / 2;

				SharedPreferences prefs = activity.getSharedPreferences("MAUTH", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putLong("offset", offset);
				ed.commit();
				activity.handle.sendEmptyMessage(7);
			} catch (IOException e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
