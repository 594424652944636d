/*
 * Confirms a replace-all import: on any dialog button it is attached to, the local token store is
 * wiped with deleteAll and the given list is then imported through the activity.
 */
package com.fenrovio.mauth;

import android.content.DialogInterface;

import java.util.List;

final class ImportConfirmListener implements DialogInterface.OnClickListener {
	private Token_Import importScreen;
	private final List tokens;
	
	ImportConfirmListener(final Token_Import importScreen, final List tokens) {
		this.importScreen = importScreen;
		this.tokens = tokens;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {		
		// Wipe local token store.
		final TokenDatabase database = new TokenDatabase(importScreen);
		database.deleteAll();
		database.close();
		
    	importScreen.importTokens(tokens);
	}
}
