/*
 * Dialog button listener that passes the token list it was built with to
 * Token_Import.importTokens, whichever button was pressed.
 */
package com.fenrovio.mauth;

import android.content.DialogInterface;

import java.util.List;

final class ImportDeclineListener implements DialogInterface.OnClickListener {

	ImportDeclineListener( Token_Import importer, List tokens ) {
		
		this.importer = importer;
		this.tokens = tokens;
		
	}
	
	private Token_Import importer;
	private final List tokens;
	
	public final void onClick(DialogInterface dialog, int which) {
		
		this.importer.importTokens( this.tokens );
	
	}
	
	
}
