/*
 * Changes the serial field's hint to a game-specific string whenever the game chosen in the import
 * spinner changes.
 */
package com.fenrovio.mauth;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ImportHintListener implements AdapterView.OnItemSelectedListener {
	private Token_Import importScreen;
	
	ImportHintListener(final Token_Import importScreen) {
		this.importScreen = importScreen;
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int pos, final long id) {
		// Positions must follow the spinner's item order, with 0 as Battle.net and 1 as Rift; any
		// other position leaves the current hint in place.
		switch (pos) {
			case 0: // Battle.net
				((TextView) importScreen.findViewById(R.id.Import_Single_Serial)).setHint(importScreen.getString(R.string.Import_Serial_Hint_BATTLENET));
				break;
			case 1: // Rift
				((TextView) importScreen.findViewById(R.id.Import_Single_Serial)).setHint(importScreen.getString(R.string.Import_Serial_Hint_RIFT));
				break;	
		} 
	}

	@Override
	public final void onNothingSelected(final AdapterView parent) {
	}
}
