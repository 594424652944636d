/*
 * Tests the Token_Sync screen and SyncClient against a sync server: logging in, backup, restore,
 * deleting the account and logging out, plus AesCipher. Each test instance builds a user name from
 * System.nanoTime and a static counter, so tests do not share an account on the server. Which of
 * the Sync_Login and Sync_Backup sections is visible tells whether the screen is logged in, and
 * the credentials are kept in the "SYNC" preferences. SyncClient gets the password as
 * Token_Sync.md5Hex of the typed text, the same as the screen, so a client and the screen reach
 * the same account.
 */
package com.fenrovio.mauth;

import static com.fenrovio.mauth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private static int accounts;
	/**
	 * The counter is static so two instances built within the same nanosecond still get different
	 * names.
	 */
	private final String user = "user" + System.nanoTime() + "-" + accounts++;

	private static Token_Sync open() {
		return Robolectric.buildActivity(Token_Sync.class).setup().get();
	}

	private static boolean shown(Token_Sync sync, int id) {
		return sync.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Token_Sync logIn(String user, String password) {
		Token_Sync sync = open();
		setText(sync, R.id.SyncUsername, user);
		setText(sync, R.id.SyncPassword, password);
		click(sync, R.id.Sync_Login_Button);
		return sync;
	}

	/**
	 * Logging in is finished once the backup section shows, since the request runs off the main
	 * thread.
	 */
	private static Token_Sync loggedIn(String user, String password) {
		Token_Sync sync = logIn(user, password);
		waitFor(() -> shown(sync, R.id.Sync_Backup));
		return sync;
	}

	@Test
	public void loginChecksTheUsernameAndKeepsTheCredentials() {
		// A four-letter name is refused with SyncErrorMinLen before any request.
		Token_Sync sync = logIn("four", "secret");
		assertEquals(sync.getString(R.string.SyncErrorMinLen), dialogMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // no progress dialog: nothing was sent

		sync = loggedIn(user, "secret");
		assertFalse(shown(sync, R.id.Sync_Login));
		// A fresh account reports that it has never been backed up.
		assertEquals(sync.getString(R.string.SyncStatus) + " Never", text(sync, R.id.SyncStatus));

		// Reopening the screen shows the backup section and the user name, so the login was
		// stored.
		sync = open();
		assertTrue(shown(sync, R.id.Sync_Backup));
		assertEquals(user, text(sync, R.id.SyncUsername));
	}

	@Test
	public void aWrongPasswordShowsTheServersError() throws Exception {
		// The client's first login sets the account up with "secret"; the screen's login with
		// another password then shows the server's error text as is.
		assertTrue(new SyncClient(user, Token_Sync.md5Hex("secret")).login());
		Token_Sync sync = logIn(user, "other");
		waitFor(() -> "Wrong password for this account".equals(dialogMessage()));
		assertTrue(shown(sync, R.id.Sync_Login));
	}

	@Test
	public void backupRestoreDeleteAndLogout() throws Exception {
		Token_Sync sync = loggedIn(user, "secret");

		click(sync, R.id.BackupButton);
		// With nothing stored, backup is refused on the device with SyncNothingToBackup.
		assertEquals(sync.getString(R.string.SyncNothingToBackup), dialogMessage());

		storeTwoTokens();
		click(sync, R.id.BackupButton);
		waitFor(() -> toastShown(R.string.SyncBackupComplete));
		// After a backup the status ends with the date and time, as dd/dd/dddd, hh:mm:ss.
		assertTrue(text(sync, R.id.SyncStatus).matches(".* \\d\\d/\\d\\d/\\d{4}, \\d\\d:\\d\\d:\\d\\d"));
		SyncClient check = new SyncClient(user, Token_Sync.md5Hex("secret"));
		assertTrue(check.login());
		assertEquals(1, check.getBackupCount());

		// Emptying the store before restoring shows that both tokens come back from the server
		// with all fields intact.
		new TokenDatabase(app()).deleteAll();
		click(sync, R.id.RestoreButton);
		waitFor(() -> tokens().size() == 2);
		assertTrue(toastShown(R.string.SyncRestoreComplete));
		List<Token> restored = tokens();
		assertEquals("Main", restored.get(0).getName());
		assertEquals("US-1234-5678-9012", restored.get(0).getSerial());
		assertEquals(BATTLENET_SECRET, restored.get(0).getToken());
		assertEquals("RIFT", restored.get(1).getGame());
		assertEquals(RIFT_SECRET, restored.get(1).getToken());

		assertTrue(shadowOf(sync).clickMenuItem(R.id.DELETEACCOUNT));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toastShown(R.string.SyncAccountRemoved));
		assertTrue(shown(sync, R.id.Sync_Login));
		SyncClient again = new SyncClient(user, Token_Sync.md5Hex("a new password"));
		// After deletion, logging in with a new password succeeds and finds no backups, so the
		// account was removed.
		assertTrue("the account is gone, so the name is free", again.login());
		assertEquals(0, again.getBackupCount());

		sync = loggedIn(user, "a new password");
		assertTrue(shadowOf(sync).clickMenuItem(R.id.LOGOUT));
		assertTrue(shown(sync, R.id.Sync_Login));
		// Logging out removes the stored Sync_API key.
		assertFalse(app().getSharedPreferences("SYNC", 0).contains("Sync_API"));
	}

	@Test
	public void clientReportsTheServersErrorAndSkipsRequestsWithoutCredentials() throws Exception {
		SyncClient login = new SyncClient(user, Token_Sync.md5Hex("secret"));
		assertTrue(login.login());
		assertEquals(64, login.getApiKey().length());
		// This constructor takes the API key along with user and password, so restore and delete
		// can run without a new login.
		SyncClient restore = new SyncClient(login.getApiKey(), user, login.getPassword());
		assertFalse(restore.restore());
		assertEquals("No backup for this account", restore.getError());
		// The key is changed by replacing its first character with 'x' wherever that character
		// occurs.
		SyncClient wrongKey = new SyncClient(login.getApiKey().replace(login.getApiKey().charAt(0), 'x'), user, login.getPassword());
		assertFalse(wrongKey.delete());
		assertEquals("Not logged in: unknown account or key", wrongKey.getError());

		// Built with an empty key, backup, restore and delete each return false, and no error is
		// recorded.
		SyncClient none = new SyncClient("", "abc", "abc");
		assertFalse(none.backup(new ArrayList<Token>()));
		assertFalse(none.restore());
		assertFalse(none.delete());
		assertNull(none.getError());
	}

	/**
	 * The round trip must pass first; only decrypting with a different password may throw the
	 * expected BadPaddingException.
	 */
	@Test(expected = BadPaddingException.class)
	public void aesRoundTripsAndAWrongPasswordFails() throws Exception {
		String hex = AesCipher.encryptToHex("password", "[{\"NAME\":\"Main\"}]".getBytes());
		assertTrue(hex.matches("[0-9A-F]+"));
		assertEquals("[{\"NAME\":\"Main\"}]", AesCipher.decrypt("password", hex));
		AesCipher.decrypt("other", hex);
	}
}
