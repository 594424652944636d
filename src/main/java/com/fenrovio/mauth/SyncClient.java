/*
 * Wraps four JSON POST requests to the sync server, sent through HttpRequester. login() sends uid
 * and password, then keeps the returned API key, backup count and backup date in fields. backup(),
 * restore() and delete() first require a 64-character key and a uid and password of at least five
 * characters each. If that check fails they return false without a request. Token data is
 * encrypted with the password before upload, and restore() decrypts it into a list read by
 * getTokens(). A server refusal stores the ERROR text for getError(), while thrown exceptions pass
 * to the caller.
 */
package com.fenrovio.mauth;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncClient {
	
	// Server URL settings.
	private final String loginUrl = "https://sync.example/api/login";
	private final String backupUrl = "https://sync.example/api/backup";
	private final String restoreUrl = "https://sync.example/api/restore";
	private final String deleteUrl = "https://sync.example/api/delete";
	
	/**
	 * Holds the last server ERROR text. A failed local credential check leaves it untouched, so
	 * getError() can then return null or an older message.
	 */
	private String error;
	private String backupDate;
	private int backupCount;
	/**
	 * Filled only by a successful restore(); it stays null until then.
	 */
	private List tokens;
	
	private String uid;
	private String password;
	private String apiKey;
	
	public SyncClient() {
		
	}
	
	/**
	 * Used before login, which is the call that obtains the API key.
	 */
	public SyncClient(String uid, String password) {
		this.uid = uid;
		this.password = password;
	}
	
	/**
	 * Used for backup, restore and delete, which need a key from an earlier login.
	 */
	public SyncClient(String apiKey, String uid, String password) {
		this.apiKey = apiKey;
		this.uid = uid;
		this.password = password;
	}
	
	public final List getTokens() {
		return this.tokens;
	}
	
	public final boolean backup(List tokens) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		
		// Proceeds only when none holds: key length not 64, uid under 5, password under 5. |
		// evaluates all three, so any null field throws.
		if (!((this.apiKey.length() != 64) | (this.uid.length() < 5) | (this.password.length() < 5))) {
			
			// initiate class for posting JSON data
			HttpRequester requester = new HttpRequester();
			
			JSONObject postdata = new JSONObject();
			postdata.put("REQUEST", "BACKUP");
			postdata.put("UID", this.uid);
			postdata.put("KEY", this.apiKey);
			
			// iterate over tokens and fill array
			JSONArray tokenArray = new JSONArray();
			// Each token becomes an object with NAME, SERIAL, SECRET and GAME, where GAME comes
			// from getGame().
			for(Iterator iterator = tokens.iterator(); iterator.hasNext();) {
			    Token t = (Token) iterator.next();
			    
			    JSONObject tdata = new JSONObject();
			    tdata.put("NAME",   t.getName());
			    tdata.put("SERIAL", t.getSerial());
			    tdata.put("SECRET", t.getToken());
			    tdata.put("GAME",   t.getGame());
			    
			    // and add the token into the array
			    tokenArray.put(tdata);
			}
			
			
			String tokenData = tokenArray.toString();			
			// The token JSON is encrypted with this.password. restore() passes the same field to
			// AesCipher.decrypt.
			String encrypted = AesCipher.encryptToHex(this.password, tokenData.getBytes());
			
			// put encrypted string to the post array
			postdata.put("DATA", encrypted);
			
			String response = requester.postJson(backupUrl, postdata);


			JSONObject json = new JSONObject(response);
			
			// The match ignores case, so "ok" also succeeds. A missing RESULT throws
			// JSONException, and a non-string RESULT fails the cast.
			if ("OK".equalsIgnoreCase((String) json.get("RESULT"))) {
				return true;
				
			} else {
				// Concatenating with "" turns any ERROR value, including a number, into text.
				error = "" + json.get("ERROR");
				return false;
			}
			
		} else {
			return false;
		}
		
	}

	// ---===---===---===---===---===---===---===---===---===---===---===---===---===---
	// Return functions.
	// ---===---===---===---===---===---===---===---===---===---===---===---===---===---
	
	public final String  getApiKey()      { return this.apiKey; }
	public final String  getUid()         { return this.uid; }
	public final String  getPassword()    { return this.password; }
	public final String  getBackupDate()  { return this.backupDate; }
	public final String  getError()       { return this.error; }
	public final int     getBackupCount() { return this.backupCount; }
	

	
	
	// ---===---===---===---===---===---===---===---===---===---===---===---===---===---
	// Network functions.
	// ---===---===---===---===---===---===---===---===---===---===---===---===---===---
	
	public final boolean login() throws JSONException {
	
			// initiate class for posting JSON data
			HttpRequester requester = new HttpRequester();
			
			// Unlike the other requests, login runs no local length check on uid or password.
			JSONObject postdata = new JSONObject();
			postdata.put("REQUEST", "LOGIN");
			postdata.put("UID", this.uid);
			postdata.put("PWD", this.password);
			
			// version of device
			JSONObject header = new JSONObject();
			header.put("deviceType", "Android");
			header.put("version", "2");
			
			// The nested header object carries the device type and a fixed protocol version of
			// "2".
			postdata.put("header", header);
			
			String response = requester.postJson(loginUrl, postdata);


			JSONObject json = new JSONObject(response);
			
			// A present ERROR wins even if RESULT is also "OK".
			if (json.has("ERROR")) {
				error = "" + json.get("ERROR");
				
				return false;
			}
			else if ("OK".equalsIgnoreCase((String) json.get("RESULT"))) {
				this.apiKey = (String)json.get("API");
				// BACKUP must parse as an integer for this cast. BACKUPD is kept as text,
				// unparsed.
				this.backupCount = (Integer)json.get("BACKUP");
				this.backupDate = (String)json.get("BACKUPD");
				
				return true;
			} else {
				this.error = (String)json.get("ERROR");
				

				return false;
			}
	}
	
	public final boolean delete() throws JSONException {
		
		// Uses the same credential test as backup().
		if ((this.apiKey.length() != 64) | (this.uid.length() < 5) | (this.password.length() < 5)) {
			return false;
		} else {
			// initiate class for posting JSON data
			HttpRequester requester = new HttpRequester();
			
			JSONObject postdata = new JSONObject();
			postdata.put("REQUEST", "DELETE");
			postdata.put("UID", this.uid);
			postdata.put("KEY", this.apiKey);
			
			String response = requester.postJson(deleteUrl, postdata);
			

			JSONObject json = new JSONObject(response);
			
			if ("OK".equalsIgnoreCase((String) json.get("RESULT"))) {
				return true;	
			} else {
				// A non-string ERROR fails this cast, unlike the "" + conversion used in backup().
				this.error = (String)json.get("ERROR");
				return false;
			}
		}
	}
	
	public final boolean restore() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {

		// Uses the same credential test as backup().
		if ((this.apiKey.length() != 64) | (this.uid.length() < 5) | (this.password.length() < 5)) {
			return false;
		} else {
			// initiate class for posting JSON data
			HttpRequester requester = new HttpRequester();
			
			JSONObject postdata = new JSONObject();
			postdata.put("REQUEST", "RESTORE");
			postdata.put("UID", this.uid);
			postdata.put("KEY", this.apiKey);
			
			String response = requester.postJson(restoreUrl, postdata);

			JSONObject json = new JSONObject(response);
			
			if ("OK".equalsIgnoreCase((String) json.get("RESULT"))) {

				// get the encrypted token data
				String encrypted = (String) json.get("DATA");
				
				// decrypt string
				String decrypted = AesCipher.decrypt(this.password, encrypted);
				
				
				// The decrypted text must be the JSON array that backup() built: objects with
				// NAME, SERIAL, SECRET and, optionally, GAME.
				JSONArray tokenArray = new JSONArray(decrypted);
				List restored = new ArrayList();
				
				// cycle through the array and add tokens
				for(int i = 0; i < tokenArray.length(); i++) {
					JSONObject tokenObject = tokenArray.getJSONObject(i);
					
					// tokens without a GAME entry default to BATTLENET
					String game = "BATTLENET";
					if (tokenObject.has("GAME")) {
						game = tokenObject.getString("GAME");
					}
					
					// Restored tokens always get region "US", since backup() sends no region. For
					// example, a backed-up "RIFT" token comes back as game RIFT with region US.
					Token token = new Token(game,
							                tokenObject.getString("NAME"),
							                tokenObject.getString("SERIAL"),
							                tokenObject.getString("SECRET"),
							                "US");
					

					
					restored.add(token);
				}
				
				
				// The field is replaced only after every entry has parsed, so a JSONException
				// midway leaves the previous list in place.
				this.tokens = restored;
				return true;
			} else {
				this.error = "" + json.get("ERROR");
				return false;
			}
		}
	}
	
}
