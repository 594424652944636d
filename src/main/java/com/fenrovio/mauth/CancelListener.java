/*
 * Cancels the dialog whose button was pressed; mAuth uses it as the rename dialog's negative
 * button.
 */
package com.fenrovio.mauth;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	private mAuth activity;

	CancelListener(mAuth activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
