package com.fenrovio.mauth;

import android.widget.TextView;

import yuku.ambilwarna.a;

final class TokenNameColorListener implements a {
	
	private WidgetConfig config;
	
	TokenNameColorListener(WidgetConfig cf) {
		
		this.config = cf;
		
	}
	
	/**
	 * Applies the chosen colour to the preview name and keeps it in nameColour for saving.
	 */
	public final void a(int t) {
		
		String log = "" + t;
		
		((TextView) this.config.findViewById(R.id.widgetTokenName)).setTextColor(t);
		this.config.nameColour = t;
		
	}
	
}
