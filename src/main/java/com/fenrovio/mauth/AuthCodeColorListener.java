/*
 * Applies the colour chosen for the auth code to the preview's code text and records it on the
 * config screen; cancelling changes neither.
 */
package com.fenrovio.mauth;

import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

final class AuthCodeColorListener implements OnAmbilWarnaListener {
	
	private WidgetConfig config;
	
	AuthCodeColorListener(WidgetConfig config) {
		
		this.config = config;
		
	}
	
	public final void onOk(AmbilWarnaDialog dialog, int colour) {
		
		((TextView) this.config.findViewById(R.id.widgetAuthCode)).setTextColor(colour);
		// This value seeds the picker the next time the code colour button is pressed.
		this.config.codeColour = colour;
		
	}
	
	/**
	 * Cancel keeps the colour as it was.
	 */
	public final void onCancel(AmbilWarnaDialog dialog) {
	}
	
}
