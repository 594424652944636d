package com.fenrovio.mauth;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public final class WidgetData {

	 /**
	  * Reads one widget's settings from keys suffixed with its id, such as Name-42. Missing keys
	  * give "", 0 or false.
	  */
	 static WidgetData load( Context context, int widgetId ) {
		 
		 WidgetData data = new WidgetData();
		
	     SharedPreferences prefs = context.getSharedPreferences( "MAuthWidgetConfig", Context.MODE_PRIVATE );
	     data.name = prefs.getString( String.format( "Name-%d", widgetId ), "" );
	     data.serial = prefs.getString( String.format( "Secret-%d", widgetId ), "" );
	     data.token = prefs.getString( String.format( "Token-%d", widgetId ), "" );
	     data.offset = prefs.getLong( String.format( "Offset-%d", widgetId ), 0 );
	     data.game = prefs.getString( String.format( "Game-%d", widgetId ), "" );
	     data.codeColour = prefs.getInt( String.format( "CCOLOUR-%d", widgetId ), 0 );
	     data.nameColour = prefs.getInt( String.format( "NCOLOUR-%d", widgetId ), 0 );
	     data.small = prefs.getBoolean( String.format( "SMALL-%d", widgetId ), false );
	     
	     if( !data.serial.equals( "" ) ) {
	    	 
		     // Generate the current code for the stored token
		     Token token = new Token(data.game, data.name, data.serial, data.token, "US", data.offset);
		     // On a key or algorithm exception, code stays null, but timeLeft is still set.
		     try {
		    	 data.code = token.generateCode();
		     } catch( InvalidKeyException e ) {
		    	 e.printStackTrace();
		     } catch( NoSuchAlgorithmException e ) {
		    	 e.printStackTrace();
		     }

		     // Computed as 30000 minus getCodeTimeLeft(), so 12,000 gives 18,000. When the block
		     // is skipped, timeLeft stays -1 and code stays null.
		     data.timeLeft = 30000L - token.getCodeTimeLeft();
	     }
	     
	     return data;
	 }

	 /**
	  * Indicates if the widget is small. By default it is false
	  */
	 boolean small = false;
	 /**
	  * Whether the widget is enabled.
	  */
	 private Boolean enabled = false;
	 /**
	  * The milliseconds left until code expires
	  * @return Long
	  */
	 Long timeLeft = -1L;

    /**
     * Name of the token
     * @return String
     */
     String name;
    /**
     * Serial of the token
     * @return String
     */
    private String serial;
    /**
     * The tokens security key
     * @return String
     */
    private String token;
    /**
     * The current authentication code
     * @return String
     */
     String code;
    /**
     * The game of eg: WOW, RIFT, BATTLENET
     * @return String
     */
    private String game;
    /**
     * The time offset between the generator and server(s)
     * @return Long
     */
    private Long offset;
    /**
     * The colour of the code
     */
    int codeColour;
    /**
     * The colour of the name
     */
    int nameColour;
}
