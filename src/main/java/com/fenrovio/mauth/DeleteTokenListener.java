/*
 * Confirm handler for deleting a token: removes stored rows by the token's serial, rebuilds the
 * list from the store and shows a toast.
 */
package com.fenrovio.mauth;

import android.content.DialogInterface;
import android.widget.Toast;

final class DeleteTokenListener implements DialogInterface.OnClickListener {
	private mAuth activity;
	private final Token token;

	DeleteTokenListener(mAuth activity, Token token) {
		this.activity = activity;

		this.token = token;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.tokenStore.deleteBySerial(token.getSerial());
		// Rebuilding also reopens the menu activity when the store is now empty.
		activity.refreshTokenList();
		Toast.makeText(activity.getBaseContext(), activity.getString(R.string.TokenRemoved), Toast.LENGTH_LONG).show();
	}
}
