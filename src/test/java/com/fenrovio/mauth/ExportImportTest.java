/*
 * Drives the export and import screens under Robolectric and checks what ends up in the token
 * database, on the clipboard and in a file under external storage. Tokens get into the store
 * through storeTwoTokens or the import screens, and tests read them back through tokens(), both
 * from Screens. The export helper picks a method on the ExportMethod spinner (0 clipboard, 1 file)
 * and presses ExportButton. The import helper opens Token_Import with a method already chosen (0
 * single, 1 bulk, 2 file), which decides which section of the screen is visible. The tests rely on
 * the store starting empty, as the first export in exportToTheSdCardAndNothingToExport shows.
 */
package com.fenrovio.mauth;

import static com.fenrovio.mauth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
	/**
	 * One RIFT token written with the same upper-case keys NAME, GAME, SERIAL and SECRET that
	 * assertExported reads from an export.
	 */
	private static final String BULK = "[{\"NAME\":\"Bulk\",\"GAME\":\"RIFT\",\"SERIAL\":\"1111-2222-3333\",\"SECRET\":\"" + RIFT_SECRET + "\"}]";

	/**
	 * The file that export(1) writes; the file-import test later reads it back through the import
	 * screen.
	 */
	private static File sdFile() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenrovio.mauth/files/authenticators.txt");
	}

	/**
	 * A fresh Token_Export is built for each call and returned, so callers can check its status
	 * view after the export has run.
	 */
	private static Token_Export export(int method) {
		Token_Export screen = Robolectric.buildActivity(Token_Export.class).setup().get();
		select(screen, R.id.ExportMethod, method);
		click(screen, R.id.ExportButton);
		return screen;
	}

	/**
	 * Expects exactly the two tokens of storeTwoTokens, BATTLENET first, with the name kept as
	 * inserted ("Main", not upper-cased); the RIFT entry's serial is not checked.
	 */
	private static void assertExported(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		assertEquals(2, array.length());
		JSONObject first = array.getJSONObject(0), second = array.getJSONObject(1);
		assertEquals("Main", first.getString("NAME"));
		assertEquals("BATTLENET", first.getString("GAME"));
		assertEquals("US-1234-5678-9012", first.getString("SERIAL"));
		assertEquals(BATTLENET_SECRET, first.getString("SECRET"));
		assertEquals("Raid", second.getString("NAME"));
		assertEquals("RIFT", second.getString("GAME"));
		assertEquals(RIFT_SECRET, second.getString("SECRET"));
	}

	private static Token_Import importScreen(int method) {
		Token_Import screen = Robolectric.buildActivity(Token_Import.class).setup().get();
		select(screen, R.id.ImportMethod, method);
		return screen;
	}

	@Test
	public void exportToTheClipboard() throws Exception {
		storeTwoTokens();
		export(0);
		assertExported(clipboard());
	}

	@Test
	public void exportToTheSdCardAndNothingToExport() throws Exception {
		// With an empty store the file method writes nothing and shows ExportNothing in a dialog
		// instead.
		Token_Export empty = export(1);
		assertEquals(empty.getString(R.string.ExportNothing), dialogMessage());

		storeTwoTokens();
		Token_Export screen = export(1);
		assertExported(new String(Files.readAllBytes(sdFile().toPath())));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Exportstatus).getVisibility());
		// Only the suffix is checked, so the test does not depend on where external storage is
		// mounted.
		assertTrue(text(screen, R.id.Exportstatus).endsWith("/Android/data/com.fenrovio.mauth/files/authenticators.txt"));
	}

	@Test
	public void singleImportStoresValidTokensAndRefusesEachBrokenRule() {
		Token_Import screen = importScreen(0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.singleimport).getVisibility());
		// game, name, serial, secret, the refusal or null for stored
		Object[][] cases = {
			{ 1, "Raid", "1234-5678-9012", "SHORT", R.string.Import_RiftImportLength },
			{ 0, "Main", "US-1234-5678-9012", "ABC", R.string.Import_BattleImportLength },
			{ 0, "M", "US-1234-5678-9012", BATTLENET_SECRET, R.string.Import_TitleImportLength },
			{ 1, "Raid", "1234-5678-901", RIFT_SECRET, R.string.Import_RiftImportSerial },
			{ 0, "Main", "US-1234-5678-901", BATTLENET_SECRET, R.string.Import_BattleImportSerial },
			{ 0, "Main", "XX-1234-5678-9012", BATTLENET_SECRET, "Key Appears invalid" },
			{ 0, "Main", "US-1234-5678-9012", BATTLENET_SECRET, null },
			{ 1, "Raid", "1234-5678-9012", RIFT_SECRET, null },
		};
		// Each row breaks at most one rule: a 5-character RIFT secret, a 3-character BATTLENET
		// secret, a 1-character name, a serial one digit short for each game, and an "XX" region
		// prefix, whose refusal is literal text rather than a string resource; the last two rows
		// are valid.
		for (Object[] c : cases) {
			select(screen, R.id.Import_Single_Game, (Integer) c[0]);
			// Choosing the game also swaps the serial field's hint, so the hint is checked before
			// the fields are filled.
			String hint = screen.getString((Integer) c[0] == 0 ? R.string.Import_Serial_Hint_BATTLENET : R.string.Import_Serial_Hint_RIFT);
			assertEquals(hint, String.valueOf(((TextView) screen.findViewById(R.id.Import_Single_Serial)).getHint()));
			setText(screen, R.id.Import_Single_Title, (String) c[1]);
			setText(screen, R.id.Import_Single_Serial, (String) c[2]);
			setText(screen, R.id.Import_Single_Token, (String) c[3]);
			// Counting before the press shows that a refused row stores nothing and an accepted
			// one stores exactly one token.
			int before = tokens().size();
			click(screen, R.id.Import_Single_Add);
			if (c[4] == null) {
				assertEquals(before + 1, tokens().size());
				assertTrue(toastShown(R.string.Import_Imported));
			} else {
				String refusal = c[4] instanceof String ? (String) c[4] : screen.getString((Integer) c[4]);
				assertEquals(refusal, dialogMessage());
				assertEquals(before, tokens().size());
			}
		}
		// Only the two valid rows were stored; the single import upper-cases the name ("Main"
		// becomes "MAIN"), unlike the direct insert in storeTwoTokens.
		List<Token> stored = tokens();
		assertEquals("BATTLENET", stored.get(0).getGame());
		assertEquals("MAIN", stored.get(0).getName());
		assertEquals("RIFT", stored.get(1).getGame());
		assertEquals(RIFT_SECRET, stored.get(1).getToken());
	}

	@Test
	public void bulkImportAddsOrReplacesAfterAskingAndRefusesText() {
		storeTwoTokens();
		Token_Import screen = importScreen(1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bulkimport).getVisibility());
		setText(screen, R.id.Import_Bulk_Text, BULK);
		// With the delete box unchecked the token is added without asking: 2 stored plus 1 gives
		// 3.
		click(screen, R.id.Import_Bulk_Add);
		assertEquals(3, tokens().size());

		((CheckBox) screen.findViewById(R.id.Import_Bulk_delete)).setChecked(true);
		click(screen, R.id.Import_Bulk_Add);
		assertEquals(screen.getString(R.string.Import_DeleteExistingC), dialogMessage());
		// Declining still imports the list while keeping what is stored, so the count goes from 3
		// to 4.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, tokens().size());

		click(screen, R.id.Import_Bulk_Add);
		// Confirming clears the store first, so only the bulk token remains, with its name
		// upper-cased to "BULK".
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, tokens().size());
		assertEquals("BULK", tokens().get(0).getName());

		setText(screen, R.id.Import_Bulk_Text, "not json");
		// Text that is not JSON yields the Import_SD_NoneFound message and leaves the single token
		// in place.
		click(screen, R.id.Import_Bulk_Add);
		assertEquals(screen.getString(R.string.Import_SD_NoneFound), dialogMessage());
		assertEquals(1, tokens().size());
	}

	@Test
	public void sdImportShowsWhetherTheFileExistsAndImportsIt() {
		Token_Import screen = importScreen(2);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sdimport).getVisibility());
		assertEquals(screen.getString(R.string.Import_SD_FileExistsNo), text(screen, R.id.Import_SD_Status));
		// With no exported file the status says so and the add button stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.Import_SD_Add).getVisibility());

		storeTwoTokens();
		// Exporting writes the file, and clearing the store afterwards means the count after
		// import can only come from the file: 2 tokens.
		export(1);
		new TokenDatabase(app()).deleteAll();
		screen = importScreen(2);
		assertEquals(screen.getString(R.string.Import_SD_FileExists), text(screen, R.id.Import_SD_Status));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Import_SD_Add).getVisibility());
		click(screen, R.id.Import_SD_Add);
		assertEquals(2, tokens().size());
		assertEquals("US-1234-5678-9012", tokens().get(0).getSerial());
	}
}
