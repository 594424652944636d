/*
 * Holds one authenticator token and the logic to enroll it, sync time and compute codes for two
 * game types, BATTLENET and RIFT, selected by the game field. requestNewSerial fills serial and
 * token from a server. fetchOffset measures server time minus local time. generateCode combines
 * the clock, the offset and the secret into an HMAC-SHA1 time-step code. Static fields hold
 * request hosts and paths plus a client version shared by every instance, and each instance reuses
 * one 4-byte counterBuffer as scratch space in generateCode.
 */
package com.fenrovio.mauth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Token
{
	/**
	 * The region string is substituted as given, so its case shows up in the host name.
	 */
	private static String hostFormat = "m.%s.mobileservice.blizzard.com";
	private static String enrollPath = "/enrollment/enroll.htm";
	private static String timePath = "/enrollment/time.htm";
	/**
	 * Modulus for the modPow step that encodes the BATTLENET enrollment request.
	 */
	private static BigInteger modulus = new BigInteger("104890018807986556874007710914205443157030159668034197186125678960287470894290830530618284943118405110896322835449099433232093151168250152146023319326491587651685252774820340995950744075665455681760652136576493028733914892166700899109836291180881063097461175643998356321993663868233366705340758102567742483097");
	
	/**
	 * Mutable and shared by all instances: setClientVersion replaces it, and RIFT enrollment sends
	 * it as the deviceId query value and expects it echoed back.
	 */
	private static String clientVersion = "android2.3.3.4.5";
	private static String riftBaseUrl = "https://rift.trionworlds.com";
	private static String deviceKeyPath = "/external/create-device-key?deviceId=";
	
	private static String authBaseUrl = "https://auth.trionworlds.com";
	private static String riftTimePath = "/time";
	
	/**
	 * Setters and the full constructors uppercase serial and token, while enrollment stores them
	 * as received: lowercase hex for the BATTLENET secret and the server's text for RIFT.
	 */
	private String name, serial, token;
	private String region;
	/**
	 * Four-byte scratch buffer that generateCode reuses for both the counter and the truncated MAC
	 * value.
	 */
	private ByteBuffer counterBuffer;
	private String game;
	private final static String[] gameTypes = {"BATTLENET", "RIFT"};
		
	/**
	 * Milliseconds added to the local clock to approximate server time; fetchServerOffset
	 * overwrites it.
	 */
	private Long offset = 0l;
	/**
	 * mAuth only offers deletion for tokens whose id is not -1.
	 */
	public long id;
	
	/**
	 * Leaves game, name, serial and token null, so methods that read game fail until setGame is
	 * called.
	 */
	public Token() {
		region = "EU";
		counterBuffer = ByteBuffer.allocate(4);
	}
	
	public Token(long id, String game, String description, String serial, String token, Long offset) {
		this.id = id;
		this.game = game.toUpperCase();
		this.name = description;
		this.serial = serial.toUpperCase();
		this.token = token.toUpperCase();
		this.counterBuffer = ByteBuffer.allocate(4);
		
		// For BATTLENET the region is the serial's first two characters, so "EU-1234-5678-9012"
		// gives "EU"; other games get "US".
		if (this.game.equals("BATTLENET")) region = (this.serial == null) ? "" : this.serial.substring(0,2);
		else this.region = "US";
		
		this.offset = offset;
	}

	public Token(String game, String description, String serial, String token, String region) {
		this.game = game.toUpperCase();
		this.name = description;
		this.serial = serial.toUpperCase();
		this.token = token.toUpperCase();
		this.counterBuffer = ByteBuffer.allocate(4);
		this.region = region.toUpperCase();
	}
	
	/**
	 * Unlike the other constructors, this one lowercases the region; requestSerial copies those
	 * bytes into its payload and fetchServerOffset puts them in the host name.
	 */
	public Token(String game, String region)
	{
		this.game = game.toUpperCase();
		this.counterBuffer = ByteBuffer.allocate(4);
		this.region = region.toLowerCase();
	}
	
	public Token(String game, String name, String serial, String token, String region, Long offset) {	
		this.game = game.toUpperCase();
		this.name = name;
		this.serial = serial.toUpperCase();
		this.token = token.toUpperCase();
		this.counterBuffer = ByteBuffer.allocate(4);
		this.region = region.toUpperCase();	

		this.offset = offset;
	}
	
	/**
	 * Produces lowercase hex with two characters per byte, so 0xAF becomes "af" and a 20-byte
	 * secret becomes 40 characters; null gives null.
	 */
	private static String toHex(final byte[] buf) {
		if (buf == null) {
			return null;
		}
		char[] hexArray = "0123456789abcdef".toCharArray();
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte buff : buf) {
			sb.append(hexArray[(buff & 0xF0) >> 4]).append(hexArray[buff & 0x0F]);
		}
		return sb.toString();
	}
	
	/**
	 * Changes the version for every Token instance, not just one.
	 */
	public static void setClientVersion(String version)
	{
		clientVersion = version;
	}


	/**
	 * Reads the stream to its end in 256-byte chunks; the stream is not closed here.
	 */
	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int r;
		while ((r = in.read(buf)) != -1) {
			bout.write(buf, 0, r);
		}
		return bout.toByteArray();
	}

	/**
	 * Parses pairs of hex digits into bytes, so "0aff" gives {0x0A, 0xFF}; the input must have
	 * even length.
	 */
	private static byte[] hexToBytes(String hexstr) {
		int len = hexstr.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexstr.charAt(i), 16) << 4) + Character.digit(hexstr.charAt(i + 1), 16));
		}
		return data;
	}
	
	/**
	 * Computes server time minus local time in milliseconds and stores it in offset. Local time is
	 * read before the request, so network delay adds to the result: a reply of 1,000,500 against a
	 * local 1,000,000 gives 500.
	 */
	private long fetchServerOffset() throws IOException {
		HttpURLConnection connection = null;
		long then, now;

		now = System.currentTimeMillis();

		final URL url;
		try {
			url = new URL(String.format("http://%s%s", (String.format(hostFormat, region)), timePath));
		} catch (MalformedURLException e) {
			// A bad URL yields 0 without touching the offset field.
			return 0;
		}

		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setAllowUserInteraction(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");

			if (connection.getResponseCode() != 200) {
				throw new IOException("No time from the server.");
			}

			InputStream in = connection.getInputStream();
			byte response[] = readFully(in);
			// The body is read as a signed big-endian integer of milliseconds.
			BigInteger t = new BigInteger(response);
			then = t.longValue();
		} finally {
			// The connection is disconnected even when the status check throws.
			if (connection != null) connection.disconnect();
		}

		offset = then - now;

		return offset;
	}
	
	/**
	 * Enrolls a BATTLENET token. It builds a 56-byte payload of byte 1, 37 random bytes, 2 region
	 * bytes and 16 device bytes, raises it to the power 257 modulo modulus and POSTs the result.
	 * The reply carries the secret and serial masked with the same random bytes.
	 */
	private boolean requestSerial() throws AuthException, IOException, NoSuchAlgorithmException {
		HttpURLConnection conn = null;
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte n = 0;
		byte pdata[] = new byte[56];
		byte rdata[] = new byte[37];

		random.nextBytes(rdata);
		// The leading byte 1 makes new BigInteger(pdata) positive.
		pdata[n++] = 1;

		System.arraycopy(rdata, 0, pdata, n, rdata.length);

		n += rdata.length;

		// The region must have at least two bytes.
		System.arraycopy(region.getBytes(), 0, pdata, n, 2);

		n += 2;

		String device = "Motorola RAZR v3";

		// Exactly 16 bytes are copied, so the device string must be at least that long.
		System.arraycopy(device.getBytes(), 0, pdata, n, 16);

		BigInteger X = new BigInteger(pdata);
		X = X.modPow(BigInteger.valueOf(257), modulus);
		byte[] enc = X.toByteArray();
		URL url = null;
		String host = String.format(hostFormat, region.toLowerCase());
		int retrycnt = 0;

		// The same encoded payload is resent on each attempt.
		url = new URL(String.format("http://%s%s", host, enrollPath));

		// Makes up to three attempts and stops early once serial starts with "US-" or "EU-". An
		// IOException leaves the loop at once through finally, so only bad replies are retried.
		do {
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setAllowUserInteraction(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-length", Integer.toString(enc.length));
				conn.setRequestProperty("Content-type", "application/octet-stream");

				OutputStream out = conn.getOutputStream();
				out.write(enc);
				out.flush();

				// A non-200 status or a reply shorter than 45 bytes leaves serial unchanged, so
				// the loop tries again.
				if (conn.getResponseCode() == 200) {
					InputStream in = conn.getInputStream();

					byte response[] = readFully(in);

					if (response.length >= 8 + 37) {
						// Response bytes 8..44 are masked with the random bytes sent in the request
						for (int ii = 0; ii < 37; ii++) {
							response[8 + ii] ^= rdata[ii];
						}
						byte temp[];

						temp = new byte[17];
						// After unmasking, bytes 28..44 hold the 17-character serial and bytes
						// 8..27 the 20-byte secret, which becomes 40 hex characters.
						System.arraycopy(response, 28, temp, 0, 17);

						this.serial = new String(temp);

						temp = new byte[20];
						System.arraycopy(response, 8, temp, 0, 20);

						this.token = toHex(temp);
					}
				}
			} finally {
				if (conn != null) conn.disconnect();
			}
		} while (++retrycnt < 3 && !(this.serial != null && (this.serial.startsWith("US-") || this.serial.startsWith("EU-"))));

		// After three bad replies the fields are cleared and AuthException is thrown, so true is
		// the only value ever returned.
		if (!(this.serial != null && (this.serial.startsWith("US-") || this.serial.startsWith("EU-")))) {
			this.serial = "";
			this.token = "";

			throw new AuthException("Could not generate a valid serial.");
		}
		
		return true;
	}
	
	public final String getGame() {
		return game;
	}
	
	/**
	 * Matches gameTypes without regard to case; anything else sets "NONE", for which generateCode
	 * returns null, isValid false, fetchOffset 0 and requestNewSerial false.
	 */
	public final void setGame(String gameType) {
		if(Arrays.asList(gameTypes).contains(gameType.toUpperCase())) game = gameType.toUpperCase();
		else game = "NONE";
	}
	
	/**
	 * Saves game, name, serial and token; a positive return from insert counts as success. Region
	 * and offset are not passed.
	 */
	public final boolean store(TokenDatabase db) {
		return db.insert(game, name, serial, token) > 0;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getSerial() {
		return serial;
	}

	/**
	 * Uppercases the name, while the constructors keep it as given.
	 */
	public final void setName(String name) {
		this.name = name.toUpperCase();
	}
	
	public final String getToken() {
		return token;
	}
	
	public final void setSerial(String serial) {
		this.serial = serial.toUpperCase();
	}
	
	public final String getRegion() {
		return region;
	}

	public final void setToken(String token) {
		this.token = token.toUpperCase();
	}

	final public long getOffset() {
		return offset;
	}
	
	/**
	 * Both branches compute a time-step code. The counter is (local time + offset) / 30000 ms,
	 * placed big-endian in the low four of eight bytes and signed with HMAC-SHA1 under the secret.
	 * The MAC is truncated to four bytes and reduced mod 10^8 to eight zero-padded digits. Other
	 * games return null.
	 */
	public final String generateCode() throws InvalidKeyException, NoSuchAlgorithmException {
		final double TIMESTEP = 30d;
		final int KEYSIZE = 20;
		
		long counter;
		byte[] mac_data;
		int offs;
		int t;
		byte[] value;
		byte[] key = null;
		SecretKeySpec signKey = null;
		Mac mac = null;
		String result = null;
		
		if (game.equals("BATTLENET")) {
			counter = System.currentTimeMillis();
			counter += offset;
			// The compound division by a double truncates, so 1,000,000,015,000 ms gives counter
			// 33,333,333.
			counter /= (TIMESTEP * 1000);
			
			mac_data = new byte[8];
			((Buffer) counterBuffer).clear();
			counterBuffer.putInt((int) counter);
			value = counterBuffer.array();
			// Bytes 0..3 of mac_data stay zero; only the low 32 bits of the counter are used.
			System.arraycopy(value, 0, mac_data, 4, 4);
			
			// The BATTLENET secret must be exactly 40 hex characters, which gives a 20-byte key.
			if (token.length() != KEYSIZE * 2) throw new InvalidKeyException();
			key = hexToBytes(token.toLowerCase());
			t = key.length;
			
			signKey = new SecretKeySpec(key, "HmacSHA1");
			
			mac = Mac.getInstance("HmacSHA1");
			mac.init(signKey);
	
			value = mac.doFinal(mac_data);
			// Dynamic truncation: the low nibble of the last byte picks the offset
			offs = value[t-1] & 0x0f;
	
			byte[] uint_buf = new byte[4];
			// offs is 0..15, so the four bytes read end at index 18 at most, inside the 20-byte
			// MAC.
			System.arraycopy(value, offs, uint_buf, 0, 4);
	
			((Buffer) counterBuffer).clear();
			counterBuffer.put(uint_buf);
			((Buffer) counterBuffer).rewind();
	
			// The sign bit is masked off before reducing: 0x12345678 is 305,419,896, which mod
			// 10^8 is 5,419,896 and formats as "05419896".
			counter = (long) (counterBuffer.getInt() & 0x7fffffff) % (long) Math.pow(10, 8);
			result = (String.format("%08d", counter));
		} else if (game.equals("RIFT")){
			counter = (System.currentTimeMillis() + this.offset);
			counter /= (TIMESTEP * 1000);
			
			mac_data = new byte[8];
			((Buffer) counterBuffer).clear();
			counterBuffer.putInt((int) counter);
			value = counterBuffer.array();
			System.arraycopy(value, 0, mac_data, 4, 4);
			
			
			// RIFT uses the secret's characters themselves as key bytes instead of hex-decoding
			// them.
			key = token.getBytes();
			
			signKey = new SecretKeySpec(key, "HmacSHA1");
			
			mac = Mac.getInstance("HmacSHA1");
			mac.init(signKey);
	
			value = mac.doFinal(mac_data);
			// KEYSIZE - 1 is 19, the last byte of the 20-byte SHA-1 MAC, the same byte the
			// BATTLENET branch uses.
			offs = value[KEYSIZE-1] & 0x0f;
	
			byte[] uint_buf = new byte[4];
			System.arraycopy(value, offs, uint_buf, 0, 4);
	
			((Buffer) counterBuffer).clear();
			counterBuffer.put(uint_buf);
			((Buffer) counterBuffer).rewind();
	
			// All 32 bits are kept here as unsigned, so 0x80000000 gives 2,147,483,648 mod 10^8 =
			// 47,483,648, which formats as "47483648".
			counter = (long)(counterBuffer.getInt() & 0xffffffffL) % (long) Math.pow(10, 8);
			result = String.format("%08d", counter);
		}
		
		return result;
	}
	
	/**
	 * Returns server time minus local time in milliseconds for this token's game; only the
	 * BATTLENET path also stores the result in offset. Other games return 0.
	 */
	public final long fetchOffset() throws IOException {
		if (game.equals("BATTLENET")) return fetchServerOffset();
		else if(game.equals("RIFT")) {
			long now;
			now = System.currentTimeMillis();
			
			String url = authBaseUrl + riftTimePath;
			HttpRequester requester = new HttpRequester("Android");
			String responseEpoch = requester.get(url);
			
			long riftOffset;
			if (responseEpoch != null) {
				// The body is parsed as a decimal count of milliseconds; text that does not parse
				// throws NumberFormatException rather than IOException.
				long then = Long.parseLong(responseEpoch);
				riftOffset = then - now;
			} else {
				throw new IOException("No time from the server.");
			}
			
			return riftOffset;
		} else return 0;
	}
	
	/**
	 * Averages the Rift and Battle.net server offsets. A failed request to the Rift server leaves
	 * its offset out of the average; a failure on Battle.net's is thrown. Offsets of 400 and 601 ms
	 * average to 500 because long division truncates.
	 */
	public static long fetchAverageOffset() throws IOException {
		// The lowercase "eu" region from this constructor is also used for the BATTLENET host
		// after the game switch below.
		Token token = new Token("RIFT", "EU");
		Long riftOffset = null;
		try {
			riftOffset = token.fetchOffset();
		} catch (IOException e) {
			// An empty response is ignored
		}
		// Switching the game on the same instance reuses its region instead of building a second
		// Token.
		token.setGame("BATTLENET");
		long battlenetOffset = token.fetchOffset();
		return (riftOffset == null) ? battlenetOffset : (riftOffset + battlenetOffset) / 2;
	}
	
	/**
	 * Enrolls according to game. BATTLENET delegates to requestSerial. RIFT fetches a device key
	 * over HTTP and reads DeviceId, SerialKey and SecretKey from the tagged text. Unknown games
	 * return false and change nothing.
	 */
	public final boolean requestNewSerial() throws AuthException, IOException, NoSuchAlgorithmException {
		if (this.game.equals("BATTLENET")) {
			return requestSerial();
		} else if (this.game.equals("RIFT")) {
			
			String url = riftBaseUrl + deviceKeyPath + clientVersion;
			
			HttpRequester requester = new HttpRequester("Android");
			String responseString = requester.get(url);
			if (responseString == null) throw new IOException("No response from the server.");

			// Each value is the text between its opening and closing tags, located with indexOf.
			String deviceId = responseString.substring(responseString.indexOf("<DeviceId>") + "<DeviceId>".length(), responseString.indexOf("</DeviceId>"));
			String serialKey = responseString.substring(responseString.indexOf("<SerialKey>") + "<SerialKey>".length(), responseString.indexOf("</SerialKey>")).trim();
			// Takes the first 12 characters and inserts dashes, so "ABCD1234EFGH" becomes
			// "ABCD-1234-EFGH", 14 characters long.
			if (serialKey != null) serialKey = (new StringBuffer().append(serialKey.substring(0, 4)).append("-").append(serialKey.substring(4, 8)).append("-").append(serialKey.substring(8, 12)).toString());
			String secretKey = responseString.substring(responseString.indexOf("<SecretKey>") + "<SecretKey>".length(), responseString.indexOf("</SecretKey>"));
			
			boolean problem = false;
			
			// The server must echo the deviceId sent in the URL, ignoring case.
			if (!deviceId.equalsIgnoreCase(clientVersion)) problem = true;
			if (!(serialKey.length() == 14))
			{
				problem = true;
			}
			
			if (problem) throw new AuthException("Could not generate a valid serial.");
			
			this.serial = serialKey;
			// The secret is stored as returned, without uppercasing.
			this.token = secretKey;
		}
		else return false;
		
		return true;
	}
	
	/**
	 * For BATTLENET, the token must be 40 hex digits of either case. The serial must be 17
	 * characters: the first two each E, U or S, and the rest digits or dashes, as in
	 * "US-1234-5678-9012". RIFT tokens always pass and other games fail.
	 */
	public final boolean isValid() {
		if (game.equals("BATTLENET"))
		{
			int isToken = -1;
			int isSerial = -1;
			int l = token.length();
	
			isToken = l == 40 ? 1 : 0;
	
			for (int ii = 0; ii < l && isToken != 0; ii++) {
				char c = token.charAt(ii);
	
				if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
				} else {
					isToken = 0;
				}
			}
	
			l = serial.length();
			isSerial = l == 17 ? 1 : 0;
	
			for (int ii = 0; ii < l && isSerial != 0; ii++) {
				char c = serial.charAt(ii);
	
				// Each of the first two characters is checked on its own, so "SU" or "EE" also
				// pass.
				if (ii < 2){
					if (c == 'E' || c == 'U' || c == 'S')
	{
						isSerial = 1;
	} else
						isSerial = 0;
	}
				else {
					if ((c >= '0' && c <= '9') || c == '-') {
					} else {
						isSerial = 0;
					}
				}
			}
	
			return (isToken != 0 && isSerial != 0);
		}
		else if (game.equals("RIFT")) return true;
		else return false;
	}
	
	/**
	 * Returns the milliseconds already elapsed in the current 30-second step of server-adjusted
	 * time, so 95,000 ms gives 5,000.
	 */
	public final long getCodeTimeLeft() {
		long time = (System.currentTimeMillis() + offset);
		return time % 30000;
	}
}
