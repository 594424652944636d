package com.fenrovio.mauth;

import android.widget.TextView;

import yuku.ambilwarna.a;

final class AuthCodeColorListener implements a {
	
	private WidgetConfig config;
	
	AuthCodeColorListener(WidgetConfig cf) {
		
		this.config = cf;
		
	}
	
	/**
	 * Applies the chosen colour to the preview code and keeps it in codeColour for saving.
	 */
	public final void a(int t) {
		
		String log = "" + t;
		
		((TextView) this.config.findViewById(R.id.widgetAuthCode)).setTextColor(t);
		this.config.codeColour = t;
		
	}
	
}
