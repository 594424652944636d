package com.fenrovio.mauth;

import android.content.DialogInterface;

import java.util.List;

/**
 * Imports the given token list whichever dialog button was pressed, because which is ignored.
 */
final class ImportDeclineListener implements DialogInterface.OnClickListener {

	ImportDeclineListener( Token_Import im, List list ) {
		
		this.importer = im;
		this.tokens = list;
		
	}
	
	private Token_Import importer;
	private final List tokens;
	
	public final void onClick(DialogInterface dialog, int which) {
		
		this.importer.importTokens( this.tokens );
	
	}
	
	
}
