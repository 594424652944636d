package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class SyncHandler extends Handler {
	/** The main application layer for this activity. */
	private Token_Sync syncScreen;
	
	/** 
	 * Construct our handler for events, we need this to get a reference to the main application.
	 * @param activity -
	 */
	SyncHandler(Token_Sync activity) {
		syncScreen = activity;
	}

    /**
     * Gets called on every message that is received.
     * 
     * @param message - The message to handle appropriately
     */
    @Override
    public final void handleMessage(final Message message) {
      switch (message.what) {
            case 999:
            {
                String error = (String) message.obj;
                syncScreen.showError(error);
				break;
            }            
            case 10000:
            {
                SyncClient client = (SyncClient) message.obj;
                syncScreen.saveSyncCredentials(client);
                break;
            }
            case 10001: 
            {
                SyncClient client = (SyncClient) message.obj;

				// Get the restored tokens.
				final List tokens = client.getTokens();

				// Iterate over the restored tokens.
				final Iterator i = tokens.iterator();
				
				// Load our database.
				final TokenDatabase database = new TokenDatabase(syncScreen);
				
				while (i.hasNext()) {
					// Store each restored token in the local database.
					((Token) i.next()).store(database);
				}
				
				// Close the database.
				database.close();

				// Set the result.
				syncScreen.setResult(Activity.RESULT_OK, new Intent());

				Toast.makeText(syncScreen.getBaseContext(), syncScreen.getString(R.string.SyncRestoreComplete), Toast.LENGTH_LONG).show();
                break;
            }  
            case 10002: 
            {                            
				// Update the sync date and status.

				final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
				final String current = format.format(new Date());
				((TextView) syncScreen.findViewById(R.id.SyncStatus)).setText(syncScreen.getString(R.string.SyncStatus) + " " + current);
				// Save here.
				final SharedPreferences syncPreferences = syncScreen.getSharedPreferences("SYNC", Activity.MODE_PRIVATE);
				final SharedPreferences.Editor editor = syncPreferences.edit();
				editor.putString("Sync_Date", current);								
				editor.commit();

				Toast.makeText(syncScreen.getBaseContext(), syncScreen.getString(R.string.SyncBackupComplete), Toast.LENGTH_LONG).show();
				break;
            }
            case 10003: 
            {                            
				// Log out of the sync account.
				syncScreen.logout();    		            	            	
				
				// Notify as to the situation.
				Toast.makeText(syncScreen.getBaseContext(), syncScreen.getString(R.string.SyncAccountRemoved), Toast.LENGTH_LONG).show();
				break;
            }
      }
    }
}
