/*
 * Applies the colour chosen for the token name to the preview's name text and records it on the
 * config screen; cancelling changes neither.
 */
package com.fenrovio.mauth;

import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

final class TokenNameColorListener implements OnAmbilWarnaListener {
	
	private WidgetConfig config;
	
	TokenNameColorListener(WidgetConfig config) {
		
		this.config = config;
		
	}
	
	public final void onOk(AmbilWarnaDialog dialog, int colour) {
		
		((TextView) this.config.findViewById(R.id.widgetTokenName)).setTextColor(colour);
		// This value seeds the picker the next time the name colour button is pressed.
		this.config.nameColour = colour;
		
	}
	
	/**
	 * Cancel keeps the colour as it was.
	 */
	public final void onCancel(AmbilWarnaDialog dialog) {
	}
	
}
