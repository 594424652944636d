/*
 * Creates and upgrades keys.db at schema version 2, which holds a single table of token rows with
 * an auto-increment id.
 */
package com.fenrovio.mauth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DataBaseHelper for the creation, and upgrading of the SQL Lite Database
 * 
 */
final class KeysDatabaseHelper extends SQLiteOpenHelper
{ 
         
         KeysDatabaseHelper(Context context){
                   super(context, "keys.db", null, 2);
         }
         public final void onCreate(SQLiteDatabase db){
                   db.execSQL("CREATE TABLE keys(id INTEGER PRIMARY KEY AUTOINCREMENT, game TEXT, name TEXT, serial TEXT, token TEXT)");
         }
         public final void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
                   // Runs for any older version without checking oldVersion and adds the game
                   // column, filling existing rows with BATTLENET. onCreate already defines game,
                   // so new databases never come here.
                   db.execSQL("ALTER TABLE keys ADD COLUMN game TEXT DEFAULT 'BATTLENET'");          
         }
}
