package com.fenrovio.mauth;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the "keys" table. Rows are game, name, serial and token, and they are matched by serial
 * for delete and rename.
 */
public final class TokenDatabase {

	private SQLiteDatabase database;
	private SQLiteStatement insertStmt;
	private Context context;

	// Constructor.
	public TokenDatabase() {
		// With no context passed in, a freshly constructed mAuth is used as the context for the
		// helper.
		this.context = new mAuth();
		
		KeysDatabaseHelper dbHelper = new KeysDatabaseHelper(this.context);
		this.database = dbHelper.getWritableDatabase();
		String INSERT = "insert into keys(game, name, serial, token) values (?,?,?,?)";
		// Compiled once per instance and reused by both insert methods. Each call rebinds all four
		// parameters, so calls on one instance must not overlap.
		this.insertStmt = this.database.compileStatement(INSERT);
	}
	
	public TokenDatabase(Context context) {
		this.context = context;
	
		KeysDatabaseHelper dbHelper = new KeysDatabaseHelper(this.context);
		this.database = dbHelper.getWritableDatabase();
		String INSERT = "insert into keys(game, name, serial, token) values (?,?,?,?)";
		this.insertStmt = this.database.compileStatement(INSERT);
	}


	
	// Inserting a new token using the database.
	public final long insert(Token t) {
		// Column 1 (game) takes getGame(), the same value other code compares against
		// "BATTLENET". bindString rejects null, so every getter must return a string.
		this.insertStmt.bindString(1, t.getGame());
		this.insertStmt.bindString(2, t.getName());
		this.insertStmt.bindString(3, t.getSerial());
		this.insertStmt.bindString(4, t.getToken());
		// Returns the new row id, or -1 if the insert failed.
		return this.insertStmt.executeInsert();
	}
	
	// Inserting a new token using string data.
	public final long insert(String game, String name, String serial, String token) {
		this.insertStmt.bindString(1, game);
		this.insertStmt.bindString(2, name);
		this.insertStmt.bindString(3, serial);	
		this.insertStmt.bindString(4, token);	
		return this.insertStmt.executeInsert();
	}
	
	// Retrieve all tokens from the database.
	public final List getTokens(long offset) {
	    List tokens = new ArrayList();
		Cursor c=database.query("keys",
		        				new String[] {"id", "game", "name", "serial", "token"},
		        				null,
		        				null,
		        				null,
		        				null,
		        				"name asc");
		
		if (c.moveToFirst())
		{
		       do
		       {
		    	   // The getter indexes 0..4 follow the projection order id, game, name, serial,
		    	   // token.
		    	   tokens.add(new Token(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), offset));      
		       }
		       while(c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}	
		return tokens;	
	}
	
	// Deletes all tokens.
	public final void deleteAll() {
		this.database.delete("keys", null, null);
	}
	
	// Deletes a token by serial.
	public final void deleteBySerial(String serial) {
		// Removes every row with this serial, including duplicates.
		this.database.execSQL("DELETE FROM keys WHERE serial=?", new Object[] {serial});		
	}
	
	// Updates the name of a token by serial.
	public final void updateName(String serial, String newname) {
		this.database.execSQL("UPDATE keys SET name=? WHERE serial=?", new Object[] {newname, serial});
	}
	
	// Closes the database.
	public final void close() {
		this.database.close();
	}
	
	// Counts tokens in database.
	public final int count() {
		// Counts by stepping through each row. An empty table returns 0.
		Cursor c=database.query("keys",
	        					new String[] {"id", "name", "serial", "token"},
	        					null,
	        					null,
	        					null,
	        					null,
	        					"name asc");
		
		int i = 0;
		
		if (c.moveToFirst())
		{
	       do
	       {
	    	   i++;
	       }
	       while(c.moveToNext());
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
		return i;
		
	}
		
}
