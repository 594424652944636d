/*
 * Handles a tap on a token in the widget configuration list. It copies the token's name, game,
 * serial and secret into WidgetConfig. It then swaps the selection panel for the appearance panel
 * and shows the name in the preview.
 */
package com.fenrovio.mauth;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

// Click listener for the list of tokens
final class TokenItemClickListener implements AdapterView.OnItemClickListener {

	private WidgetConfig config;

	TokenItemClickListener( WidgetConfig config ) {
		
		this.config = config;
		
	}	
	
	public final void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// The list is indexed by the row id cast to int, not by position.
		Token t = (Token) this.config.adapter.tokens.get((int)id);
		this.config.tokenName = t.getName();
		this.config.gameName = t.getGame();
		this.config.serial = t.getSerial();
		this.config.token = t.getToken();
		
		this.config.findViewById(R.id.selectauth).setVisibility(View.GONE);
		this.config.findViewById(R.id.selectconfig).setVisibility(View.VISIBLE);
		
		TextView tv = (TextView) this.config.findViewById( R.id.widgetTokenName );
		tv.setText( this.config.tokenName );
					
	}

}
