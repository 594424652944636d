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
		switch (v.getId()) {
			case R.id.btn_title_home:
				final Token_Import context = importScreen;
				// Return intent.
				final Intent resultValue = new Intent();
				// Set the result.
				context.setResult(Activity.RESULT_OK, resultValue);		
				// Close the screen.
				context.finish();
				break;
			case R.id.Import_Single_Add:
				// Validate and save the data.
				final Token_Import current = importScreen;
				final String pre_name = ((EditText) current.findViewById(R.id.Import_Single_Title)).getText().toString();
				final String pre_serial = ((EditText) current.findViewById(R.id.Import_Single_Serial)).getText().toString();
				final String pre_hex = ((EditText) current.findViewById(R.id.Import_Single_Token)).getText().toString();
				final String pre_game = ((Spinner) current.findViewById(R.id.Import_Single_Game)).getSelectedItem().toString();
				final String bpHexLength = "" + pre_hex.length();

				if (pre_game.equalsIgnoreCase("RIFT") && pre_hex.length() != 20) {
					// Hex incorrect length.		
					current.showError(current.getString(R.string.Import_RiftImportLength));
				} else if (pre_game.equalsIgnoreCase("BATTLE.NET") && pre_hex.length() != 40) {
					// Hex incorrect length.		
					current.showError(current.getString(R.string.Import_BattleImportLength));
				} else {
					if (pre_name.length() < 2) {
						// Authenticator name too short.
						current.showError(current.getString(R.string.Import_TitleImportLength));
	                } else if (pre_game.equalsIgnoreCase("RIFT") && pre_serial.length() != 14) {
	                	current.showError(current.getString(R.string.Import_RiftImportSerial));  // Rift import serials are 14.
	                } else if (pre_game.equalsIgnoreCase("BATTLE.NET") && pre_serial.length() != 17) {
	                	current.showError(current.getString(R.string.Import_BattleImportSerial));  // Battle.net import serials are 17.
	                } else {
	                	// All is well, process away!
	                	final Token pre_newToken = new Token();
	                	// Do we match to "Rift" or "Battle.net".
	                	if (pre_game.equalsIgnoreCase("RIFT")) {
	                		pre_newToken.setGame("RIFT");
	                	} else if (pre_game.equalsIgnoreCase("Battle.net")) {
	                		pre_newToken.setGame("BATTLENET");
	                	}
	                	
						// Set our values up.
	                	pre_newToken.setName(pre_name);
		                pre_newToken.setSerial(pre_serial);
		                pre_newToken.setToken(pre_hex);	
	                		
		                // Check that a Battle.net key is valid.
		                if (pre_game.equalsIgnoreCase("BATTLE.NET") && !pre_newToken.isValid()) {
		                	// Invalid key!
		                	current.showError("Key Appears invalid");
		                } else {
					    	final TokenDatabase database = new TokenDatabase(current);
					                	
			                pre_newToken.store(database);
					    		
						    database.close();    	
							    
					    	Toast.makeText(current.getBaseContext(), current.getString(R.string.Import_Imported), Toast.LENGTH_LONG).show();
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
