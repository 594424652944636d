package com.fenrovio.mauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.InvalidKeyException;

import org.junit.Test;

/** The rules the codes and imports rest on: code generation and the validity check. */
public class TokenTest {
	// RFC 6238's SHA-1 secret "12345678901234567890"; at 59 s its 8-digit code is 94287082. Rift keeps
	// the truncated value's top bit (unsigned 32 bits), which gives 41770730 for the same HMAC.
	private static final String RFC_SECRET_HEX = "3132333435363738393031323334353637383930";
	private static final long RFC_TIME = 45000; // in the same 30 s window as 59 s

	@Test
	public void battlenetCodeIsForTheClockPlusTheOffset() throws Exception {
		Token token = new Token("BATTLENET", "Main", "US-1234-5678-9012", RFC_SECRET_HEX, "US", RFC_TIME - System.currentTimeMillis());
		assertEquals("94287082", token.generateCode());
	}

	@Test
	public void riftCodeUsesTheSecretTextAndTheClockPlusTheOffset() throws Exception {
		Token token = new Token("RIFT", "Raid", "1234-5678-9012", "12345678901234567890", "US", RFC_TIME - System.currentTimeMillis());
		assertEquals("41770730", token.generateCode());
	}

	@Test(expected = InvalidKeyException.class)
	public void battlenetCodeRefusesASecretOfTheWrongLength() throws Exception {
		new Token("BATTLENET", "Main", "US-1234-5678-9012", "ABCDEF", "US", 0L).generateCode();
	}

	@Test
	public void isValidChecksBattlenetSecretAndSerial() {
		assertTrue(battlenet("US-1234-5678-9012", RFC_SECRET_HEX).isValid());
		assertTrue(battlenet("EU-1234-5678-9012", RFC_SECRET_HEX.toLowerCase()).isValid());
		assertFalse(battlenet("US-1234-5678-9012", RFC_SECRET_HEX.substring(2)).isValid());
		assertFalse(battlenet("US-1234-5678-9012", "G" + RFC_SECRET_HEX.substring(1)).isValid());
		assertFalse(battlenet("US-1234-5678-901", RFC_SECRET_HEX).isValid());
		assertFalse(battlenet("XX-1234-5678-9012", RFC_SECRET_HEX).isValid());
		assertFalse(battlenet("US-1234-5678-90A2", RFC_SECRET_HEX).isValid());
	}

	@Test
	public void isValidAcceptsAnyRiftTokenAndNoUnknownGame() {
		Token rift = new Token();
		rift.setGame("rift");
		rift.setSerial("x");
		rift.setToken("y");
		assertTrue(rift.isValid());
		Token unknown = new Token();
		unknown.setGame("WOW");
		assertEquals("NONE", unknown.getGame());
		assertFalse(unknown.isValid());
	}

	private static Token battlenet(String serial, String secret) {
		Token token = new Token();
		token.setGame("BATTLENET");
		token.setSerial(serial);
		token.setToken(secret);
		return token;
	}
}
