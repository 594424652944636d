/*
 * Dispatches clicks on the widget configuration screen. Save calls saveWidget. Each colour button
 * opens a picker that starts at the current name or code colour, and a listener writes the user's
 * choice back.
 */
package com.fenrovio.mauth;

import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

final class WidgetConfigClickListener implements View.OnClickListener {

	private WidgetConfig config;

	WidgetConfigClickListener( WidgetConfig config ) {
		
		this.config = config;

	}

	public final void onClick( View v ) {

		switch( v.getId() ) {
			case R.id.widget_save: 
				// Click of the save button
				this.config.saveWidget();
				break;
			case R.id.widget_namecolorpick: 
				// Click of the colour picker buttons
				new AmbilWarnaDialog( this.config, this.config.nameColour, new TokenNameColorListener( this.config )).show();
				break;
			case R.id.widget_codecolorpick: 
				new AmbilWarnaDialog( this.config, this.config.codeColour, new AuthCodeColorListener( this.config )).show();
				break;
		}
			
			
	}

}
