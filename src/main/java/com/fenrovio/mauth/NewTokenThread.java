/*
 * Enrolls a new token in the background. The run creates a Token for the chosen game and region,
 * asks the server for a serial and secret, and posts the result to the activity's handler: what 1
 * carries the Token and what 2 carries an error text. The progress dialog is dismissed on every
 * path.
 */
package com.fenrovio.mauth;

import android.app.ProgressDialog;
import android.os.Message;

final class NewTokenThread extends Thread {
	private Token_New activity;
	private final String game;
	private final String region;
	private final String name;
	private final ProgressDialog dialog;

	NewTokenThread(Token_New activity, String game, String region, String name, ProgressDialog dialog) {
		this.activity = activity;
		this.game = game;

		this.region = region;
		this.name = name;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		Token token = new Token(game, this.region);
		// The client version is static and shared by all Token instances; it gets a fresh random
		// id before each request and is sent as the device id for RIFT enrollment.
		Token.setClientVersion(new RandomIdGenerator().generate());
		token.setName(name);
		try {
			if (token.requestNewSerial()) {
				dialog.dismiss();
				Message message = activity.handler.obtainMessage(1, token);
				activity.handler.sendMessage(message);
			} else {
				String message = activity.getString(R.string.NewAuthFailedGenerate);
				Message msg = activity.handler.obtainMessage(2, message);
				activity.handler.sendMessage(msg);
				dialog.dismiss();
			}
		} catch (Exception ex) {
			// Any exception, including the AuthException thrown for an invalid serial, ends in the
			// same what 2 message.
			String message = activity.getString(R.string.NewAuthFailedGenerate);
			Message msg = activity.handler.obtainMessage(2, message);
			activity.handler.sendMessage(msg);
			dialog.dismiss();
		}
	}

}
