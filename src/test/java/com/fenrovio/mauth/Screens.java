package com.fenrovio.mauth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: the token store, waiting for background threads, dialogs and the clipboard. */
final class Screens {
	static final String BATTLENET_SECRET = "3132333435363738393031323334353637383930";
	static final String RIFT_SECRET = "ABCDEFGHIJ0123456789";

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static List<Token> tokens() {
		TokenDatabase db = new TokenDatabase(app());
		List<Token> tokens = db.getTokens(0);
		db.close();
		return tokens;
	}

	/** Stores a Battle.net token "Main" (US) and a Rift token "Raid". */
	static void storeTwoTokens() {
		TokenDatabase db = new TokenDatabase(app());
		db.insert("BATTLENET", "Main", "US-1234-5678-9012", BATTLENET_SECRET);
		db.insert("RIFT", "Raid", "1234-5678-9012", RIFT_SECRET);
		db.close();
	}

	/** Runs the main looper until the condition holds, while background threads post to it. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static boolean toastShown(int text) {
		return app().getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	/** The message of the latest dialog, once one with a message has shown. */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a spinner's item and lets its selection listener run. */
	static void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** One of Token's private statics, such as its enrolment key or host name format. */
	private static Field tokenField(String name) throws NoSuchFieldException {
		Field field = Token.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static void setTokenStatic(String name, Object value) {
		try {
			tokenField(name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object tokenStatic(String name) {
		try {
			return tokenField(name).get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The enrolment stand-in's public modulus (stubs/enroll-key.properties). */
	static BigInteger standInModulus() throws Exception {
		Properties key = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/enroll-key.properties")) {
			key.load(in);
		}
		return new BigInteger(key.getProperty("modulus"));
	}
}
