/*
 * Tests the menu and settings screens, the server time sync and HttpRequester. The offset between
 * server and local time is kept in the "MAUTH" preferences under "offset"; mAuth syncs it when it
 * starts, the menu's time-sync button syncs it again, and mAuth.offset follows the saved value.
 * Syncs run off the main thread, so the tests poll with waitFor. Some tests point Token's private
 * statics at unreachable hosts or missing paths through Screens.setTokenStatic and restore them in
 * finally, so later tests see the original values.
 */
package com.fenrovio.mauth;

import static com.fenrovio.mauth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static SharedPreferences mauth() {
		return app().getSharedPreferences("MAUTH", Context.MODE_PRIVATE);
	}

	/** The stand-ins' clock runs a minute ahead (stubs/StandIns.java): server time is local time plus the offset. */
	private static void assertStandInOffset(long offset) {
		// The window is 60000 ms plus or minus 5000 ms.
		assertTrue("offset " + offset, offset >= 55000 && offset < 65000);
	}

	@Test
	public void buttonsOpenTheirScreensAndHomeCloses() {
		// Buttons and target screens are paired by index.
		int[] buttons = { R.id.menu_btn_newtoken, R.id.menu_btn_export, R.id.menu_btn_import, R.id.menu_btn_sync, R.id.menu_btn_settings };
		Class<?>[] screens = { Token_New.class, Token_Export.class, Token_Import.class, Token_Sync.class, settings.class };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh menu is built on each pass because each button press finishes the menu.
			menu m = Robolectric.buildActivity(menu.class).setup().get();
			click(m, buttons[i]);
			Intent next = nextStarted(m);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Building the started screen from its intent checks that it can start.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
			assertTrue(m.isFinishing());
		}
		menu m = Robolectric.buildActivity(menu.class).setup().get();
		click(m, R.id.btn_title_home);
		assertTrue(m.isFinishing());
		// Home closes the menu with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
	}

	@Test
	public void helpLoadsTheHelpSiteAndExitCloses() {
		settings s = Robolectric.buildActivity(settings.class).setup().get();
		click(s, R.id.AboutHelp);
		WebLoader web = Robolectric.buildActivity(WebLoader.class, nextStarted(s)).setup().get();
		// The help screen loads the HelpWebsite string into its WebView, and its exit item
		// finishes it.
		assertEquals(web.getString(R.string.HelpWebsite), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(shadowOf(web).clickMenuItem(R.id.WEBEXIT));
		assertTrue(web.isFinishing());
	}

	@Test
	public void offsetIsSyncedAtStart() {
		mAuth main = Robolectric.buildActivity(mAuth.class).setup().get();
		waitFor(() -> mauth().contains("offset"));
		long saved = mauth().getLong("offset", 0);
		assertStandInOffset(saved);
		// mAuth.offset is polled on its own rather than assumed to match at the moment the
		// preference appears.
		waitFor(() -> main.offset == saved);
	}

	@Test
	public void timeSyncSavesTheOffsetAndTheMainScreenTakesIt() {
		storeTwoTokens();
		mAuth main = Robolectric.buildActivity(mAuth.class).setup().get();
		click(main, R.id.btn_title_menumore);
		Intent menuIntent = nextStarted(main);
		menu m = Robolectric.buildActivity(menu.class, menuIntent).setup().get();
		// Clearing the preferences after the start's sync means the offset checked below can only
		// come from the button.
		waitFor(() -> mauth().contains("offset")); // the start's own sync is done
		mauth().edit().clear().commit();
		click(m, R.id.menu_btn_timesync);
		waitFor(m::isFinishing);
		long saved = mauth().getLong("offset", 0);
		assertStandInOffset(saved);
		assertEquals(Long.valueOf(saved), m.offset);
		assertTrue(toastShown(R.string.TimeSyncSucess));
		// The button finishes the menu with result code 10; handing that result back to the main
		// screen makes it take the new offset.
		assertEquals(10, shadowOf(m).getResultCode());

		shadowOf(main).receiveResult(menuIntent, 10, shadowOf(m).getResultIntent());
		waitFor(() -> main.offset == saved);
	}

	@Test
	public void timeSyncShowsAnErrorWhenBattlenetIsUnreachableOrAnswersAnError() {
		Object hosts = tokenStatic("hostFormat"), path = tokenStatic("timePath");
		try {
			// A host under the reserved .invalid domain never resolves, so the request cannot
			// connect.
			setTokenStatic("hostFormat", "m.%s.unreachable.invalid");
			assertTimeSyncFails();
			setTokenStatic("hostFormat", hosts);
			// A reachable host with a missing path makes the server answer with an error instead.
			setTokenStatic("timePath", "/enrollment/missing.htm");
			assertTimeSyncFails();
		} finally {
			setTokenStatic("hostFormat", hosts);
			setTokenStatic("timePath", path);
		}
	}

	/**
	 * Each failure must show TimeSyncError, keep the menu open and save no offset.
	 */
	private static void assertTimeSyncFails() {
		mauth().edit().clear().commit();
		menu m = Robolectric.buildActivity(menu.class).setup().get();
		click(m, R.id.menu_btn_timesync);
		waitFor(() -> m.getString(R.string.TimeSyncError).equals(dialogMessage()));
		assertTrue(!m.isFinishing());
		assertTrue(!mauth().contains("offset"));
	}

	@Test
	public void withoutRiftsTimeTheOffsetIsBattlenetsAlone() {
		Object rift = tokenStatic("authBaseUrl");
		// Only authBaseUrl is made unreachable; the offset still lands in the window, both at
		// start and from the button.
		setTokenStatic("authBaseUrl", "https://auth.unreachable.invalid");
		try {
			Robolectric.buildActivity(mAuth.class).setup();
			waitFor(() -> mauth().contains("offset"));
			assertStandInOffset(mauth().getLong("offset", 0));
			mauth().edit().clear().commit();
			menu m = Robolectric.buildActivity(menu.class).setup().get();
			click(m, R.id.menu_btn_timesync);
			waitFor(m::isFinishing);
			assertStandInOffset(mauth().getLong("offset", 0));
		} finally {
			setTokenStatic("authBaseUrl", rift);
		}
	}

	@Test
	public void aFailedRequestGivesNoTextNotAnEarlierOne() {
		// A failed request returns null even after a successful one, so no text from an earlier
		// request is handed back.
		HttpRequester requester = new HttpRequester("Android");
		assertNull(requester.get("https://auth.unreachable.invalid/time"));
		assertNotNull(requester.get("https://auth.trionworlds.com/time"));
		assertNull(requester.get("https://auth.unreachable.invalid/time"));
	}
}
