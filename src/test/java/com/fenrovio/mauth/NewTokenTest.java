/*
 * Tests creating tokens on the Token_New screen, which enrols them with a server in the
 * background. Before each test Token's private "modulus" is replaced by one Screens reads from a
 * key properties file, and the original is put back afterwards so later tests are unaffected.
 * create fills in the form and presses create; successful tests then wait for the screen to
 * finish, while refusals are checked on the dialog it shows.
 */
package com.fenrovio.mauth;

import static com.fenrovio.mauth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewTokenTest {
	private BigInteger realModulus;

	@Before
	public void useTheStandInsKey() throws Exception {
		realModulus = (BigInteger) tokenStatic("modulus");
		setTokenStatic("modulus", standInModulus());
	}

	@After
	public void restoreTheKey() {
		setTokenStatic("modulus", realModulus);
	}

	/** Fills in the form and taps create; region 0 US, 1 EU; game 0 Battle.net, 1 Rift. */
	private Token_New create(String name, int region, int game) {
		Token_New screen = Robolectric.buildActivity(Token_New.class).setup().get();
		setText(screen, R.id.NewAuthName, name);
		select(screen, R.id.NewAuthType, region);
		select(screen, R.id.NewAuthGame, game);
		click(screen, R.id.NewAuthCreate);
		return screen;
	}

	@Test
	public void battlenetTokensAreEnrolledForTheirRegionAndTheFirstTimeScreenShowsOnce() throws Exception {
		// Region 0 and game 0 give a BATTLENET token for the US region.
		Token_New us = create("Main", 0, 0);
		waitFor(us::isFinishing);
		assertTrue(toastShown(R.string.NewAuthTokenAdded));
		Token token = tokens().get(0);
		assertEquals("BATTLENET", token.getGame());
		assertEquals("MAIN", token.getName());
		// The serial's prefix comes from the chosen region, and the name is stored upper-cased.
		assertTrue(token.getSerial(), token.getSerial().matches("US-\\d{4}-\\d{4}-\\d{4}"));
		assertTrue(token.isValid());
		assertTrue(token.generateCode().matches("\\d{8}"));
		// The first BATTLENET token opens Token_FirstTime, titled with its serial; creating a
		// second one below starts nothing.
		Intent firstTime = nextStarted(us);
		assertEquals(Token_FirstTime.class.getName(), firstTime.getComponent().getClassName());
		Token_FirstTime screen = Robolectric.buildActivity(Token_FirstTime.class, firstTime).setup().get();
		assertEquals(token.getSerial(), text(screen, R.id.firsttime_title));
		assertEquals(screen.getString(R.string.FirstTimeRegisterBattleNet), text(screen, R.id.firsttime_text));

		Token_New eu = create("Alt", 1, 0);
		waitFor(eu::isFinishing);
		assertEquals(2, tokens().size());
		token = tokens().get(0); // "ALT" sorts first
		assertTrue(token.getSerial(), token.getSerial().matches("EU-\\d{4}-\\d{4}-\\d{4}"));
		assertTrue(token.isValid());
		assertNull(nextStarted(eu));
	}

	@Test
	public void riftTokensGetTheServersSerialAndSecret() throws Exception {
		// A RIFT token takes serial and secret from the server's answer: a serial without region
		// prefix and a 20-character secret of upper-case letters and digits.
		Token_New rift = create("Raid", 0, 1);
		waitFor(rift::isFinishing);
		Token token = tokens().get(0);
		assertEquals("RIFT", token.getGame());
		assertTrue(token.getSerial(), token.getSerial().matches("\\d{4}-\\d{4}-\\d{4}"));
		assertTrue(token.getToken(), token.getToken().matches("[A-Z0-9]{20}"));
		assertTrue(token.generateCode().matches("\\d{8}"));
	}

	@Test
	public void aShortNameIsRefusedWithoutARequest() {
		// A one-letter name is refused before any request is sent.
		Token_New screen = create("M", 0, 0);
		assertEquals(screen.getString(R.string.NewAuthErrorTooShort), dialogMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // no progress dialog: nothing was sent
		assertTrue(!screen.isFinishing());
		assertEquals(0, tokens().size());
	}

	@Test
	public void aFailedEnrolmentShowsAnErrorAndStoresNothing() {
		setTokenStatic("modulus", realModulus); // the stand-in can't read a request for the real server
		Token_New screen = create("Main", 0, 0);
		// The failure arrives from the background, so the test waits for the NewAuthFailedGenerate
		// message; the screen stays open and nothing is stored.
		waitFor(() -> screen.getString(R.string.NewAuthFailedGenerate).equals(dialogMessage()));
		assertTrue(!screen.isFinishing());
		assertEquals(0, tokens().size());
	}
}
