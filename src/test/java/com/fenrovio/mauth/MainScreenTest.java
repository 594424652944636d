/*
 * Tests the main mAuth screen: what it does on an empty store, how each row shows a token, tapping
 * a row to copy its code, and the View, Rename and Delete actions of the row context menu. start
 * builds the activity and then advances the main looper by 100 ms, so work the activity posts with
 * a delay has run before any check. list lays the ListView out at 480 by 800 pixels because a
 * ListView creates its child rows only during layout, and getChildAt would otherwise return null.
 * contextItem opens a row's context menu, picks an action and idles the looper so the dialog or
 * started screen is in place for the asserts.
 */
package com.fenrovio.mauth;

import static com.fenrovio.mauth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private mAuth start() {
		mAuth main = Robolectric.buildActivity(mAuth.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	private ListView list(mAuth main) {
		ListView list = main.findViewById(R.id.tokenList);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Long-presses a row and picks an item of its context menu (0 View, 1 Rename, 2 Delete). */
	private void contextItem(mAuth main, int row, int item) {
		ListView list = list(main);
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		// Under Robolectric the context menu shows as an AlertDialog, so its entries are picked by
		// index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emptyStoreOpensTheMenu() {
		mAuth main = start();
		// With nothing stored the main screen opens the menu screen straight away, and the list is
		// empty.
		assertEquals(menu.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(0, list(main).getCount());
	}

	@Test
	public void listsTokensWithRegionColourAndCode() {
		storeTwoTokens();
		mAuth main = start();
		// With tokens stored no other screen is started.
		assertNull(nextStarted(main));
		ListView list = list(main);
		assertEquals(2, list.getCount());
		View battlenet = list.getChildAt(0), rift = list.getChildAt(1);
		TextView name = battlenet.findViewById(R.id.toptext);
		// A BATTLENET row shows its name with the region taken from the serial prefix, "US", in
		// parentheses; the RIFT row below shows the name alone, and each game's title has its own
		// colour resource.
		assertEquals("Main (US)", name.getText().toString());
		assertEquals(main.getResources().getColor(R.color.battlenet), name.getCurrentTextColor());
		// Only the shape of the code is checked, eight digits, since its value depends on the
		// time.
		assertTrue(((TextView) battlenet.findViewById(R.id.bottomtext)).getText().toString().matches("\\d{8}"));
		name = rift.findViewById(R.id.toptext);
		assertEquals("Raid", name.getText().toString());
		assertEquals(main.getResources().getColor(R.color.rift), name.getCurrentTextColor());
		assertTrue(((TextView) rift.findViewById(R.id.bottomtext)).getText().toString().matches("\\d{8}"));
	}

	@Test
	public void tappingARowCopiesItsCode() throws Exception {
		storeTwoTokens();
		mAuth main = start();
		ListView list = list(main);
		// Row 1 is the RIFT token, so the clipboard must hold that stored token's current code.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(tokens().get(1).generateCode(), clipboard());
		assertTrue(toastShown(R.string.CodeCopied));
	}

	@Test
	public void viewShowsTheTokenAndCopiesItsFields() throws Exception {
		storeTwoTokens();
		mAuth main = start();
		contextItem(main, 0, 0);
		Intent intent = nextStarted(main);
		// The View screen is built from the started intent, which tells it which token to show.
		Token_View view = Robolectric.buildActivity(Token_View.class, intent).setup().get();
		assertEquals("Main", text(view, R.id.ViewTokenTitle));
		assertEquals("US-1234-5678-9012", text(view, R.id.tokenSerialText));
		assertEquals(BATTLENET_SECRET, text(view, R.id.tokenSecretText));
		assertEquals(tokens().get(0).generateCode(), text(view, R.id.authCode));

		// Options menu item 1 copies name, serial and secret as three labelled lines.
		assertTrue(shadowOf(view).clickMenuItem(1));
		assertEquals("Name: Main\nSerial: US-1234-5678-9012\nSecret: " + BATTLENET_SECRET, clipboard());

		// A long press on the serial opens a dialog whose first item copies that one field.
		assertTrue(view.findViewById(R.id.tokenSerialText).performLongClick());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("US-1234-5678-9012", clipboard());
	}

	@Test
	public void renameChangesTheNameAndRefusesAnEmptyOne() {
		storeTwoTokens();
		mAuth main = start();
		contextItem(main, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Zed");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The new name is stored as typed, not upper-cased.
		assertEquals("Zed", tokens().get(1).getName());
		assertTrue(toastShown(R.string.RenameTokenComplete));

		contextItem(main, 1, 1);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("  ");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Zed", tokens().get(1).getName());
		assertTrue(toastShown(R.string.RenameTokenNoName));
	}

	@Test
	public void deleteRemovesTheTokenAfterYes() {
		storeTwoTokens();
		mAuth main = start();
		contextItem(main, 0, 2);
		// Delete first asks for confirmation; after yes, both the store and the shown list drop to
		// one token.
		assertEquals(main.getString(R.string.DeleteConfirm), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, tokens().size());
		assertEquals("Raid", tokens().get(0).getName());
		assertEquals(1, list(main).getCount());
	}
}
