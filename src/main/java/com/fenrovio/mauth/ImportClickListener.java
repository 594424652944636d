/*
 * Handles button taps on the token import screen, acting through the Token_Import activity it
 * holds. The single-add path reads the title, serial, secret and game widgets and validates
 * lengths by game. It then builds a Token, checks Battle.net keys with isValid, and stores the
 * token through a short-lived TokenDatabase. Bulk and SD-card imports are passed straight to the
 * activity.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

final class ImportClickListener implements View.OnClickListener {
	private Token_Import importScreen;
	
	ImportClickListener(final Token_Import importScreen) {
		this.importScreen = importScreen;
	}
			
	@Override
	public final void onClick(final View v) {
		// Views whose id matches no case are ignored.
		switch (v.getId()) {
			case R.id.btn_title_home:
				// Set the result.
				importScreen.setResult(Activity.RESULT_OK, new Intent());		
				// Close the screen.
				importScreen.finish();
				break;
			case R.id.Import_Single_Add:
				// Validate and save the data.
				final String name = ((EditText) importScreen.findViewById(R.id.Import_Single_Title)).getText().toString();
				final String serial = ((EditText) importScreen.findViewById(R.id.Import_Single_Serial)).getText().toString();
				final String secret = ((EditText) importScreen.findViewById(R.id.Import_Single_Token)).getText().toString();
				final String game = ((Spinner) importScreen.findViewById(R.id.Import_Single_Game)).getSelectedItem().toString();

				// The secret length is checked before the name and serial, so a wrong-length
				// secret is reported even when the title is also too short. For example,
				// Battle.net with a 39-character secret shows only the Battle.net length error.
				// Game names other than RIFT and BATTLE.NET skip the secret and serial length
				// checks.
				if (game.equalsIgnoreCase("RIFT") && secret.length() != 20) {
					// Hex incorrect length.		
					importScreen.showError(importScreen.getString(R.string.Import_RiftImportLength));
				} else if (game.equalsIgnoreCase("BATTLE.NET") && secret.length() != 40) {
					// Hex incorrect length.		
					importScreen.showError(importScreen.getString(R.string.Import_BattleImportLength));
				} else {
					// The two-character minimum for the title applies whatever game is selected.
					if (name.length() < 2) {
						// Authenticator name too short.
						importScreen.showError(importScreen.getString(R.string.Import_TitleImportLength));
	                } else if (game.equalsIgnoreCase("RIFT") && serial.length() != 14) {
	                	importScreen.showError(importScreen.getString(R.string.Import_RiftImportSerial));  // Rift import serials are 14.
	                } else if (game.equalsIgnoreCase("BATTLE.NET") && serial.length() != 17) {
	                	importScreen.showError(importScreen.getString(R.string.Import_BattleImportSerial));  // Battle.net import serials are 17.
	                } else {
	                	// All is well, process away!
	                	final Token token = new Token();
	                	// Do we match to "Rift" or "Battle.net".
	                	if (game.equalsIgnoreCase("RIFT")) {
	                		// The stored game code differs from the spinner label: Battle.net
	                		// becomes BATTLENET, and any other label leaves the game unset.
	                		token.setGame("RIFT");
	                	} else if (game.equalsIgnoreCase("Battle.net")) {
	                		token.setGame("BATTLENET");
	                	}
	                	
						// Set our values up.
	                	token.setName(name);
		                token.setSerial(serial);
		                token.setToken(secret);	
	                		
		                // Check that a Battle.net key is valid.
		                if (game.equalsIgnoreCase("BATTLE.NET") && !token.isValid()) {
		                	// Invalid key!
		                	importScreen.showError("Key Appears invalid");
		                } else {
					    	// The database is opened for this one import and closed right after
					    	// storing, so no connection outlives the click.
					    	final TokenDatabase database = new TokenDatabase(importScreen);
					                	
			                token.store(database);
					    		
						    database.close();    	
							    
					    	Toast.makeText(importScreen.getBaseContext(), importScreen.getString(R.string.Import_Imported), Toast.LENGTH_LONG).show();
		                }
	                }
				}								
				break;
				
			case R.id.Import_Bulk_Add:							
				importScreen.importBulk();			
			break;
			
			case R.id.Import_SD_Add:
				importScreen.importSd();	
			break;
		} 
	}	
}
