/*
 * Switches the import screen between its single, bulk and SD-card panels as the import-type
 * spinner changes, keeping exactly one of the three visible for positions 0 to 2. Choosing the SD
 * panel also checks for authenticators.txt in the app's external files folder. It shows the SD add
 * button only when that file exists.
 */
package com.fenrovio.mauth;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

final class ImportTypeListener implements AdapterView.OnItemSelectedListener {
	private Token_Import importScreen;
	
	ImportTypeListener(final Token_Import importScreen) {
		this.importScreen = importScreen;
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int pos, final long id) {
		// Positions outside 0 to 2 leave all panel visibility unchanged.
		switch (pos) {
		case 0: // Single
			importScreen.findViewById(R.id.singleimport).setVisibility(View.VISIBLE);
			importScreen.findViewById(R.id.bulkimport).setVisibility(View.GONE);
			importScreen.findViewById(R.id.sdimport).setVisibility(View.GONE);
			break;
		case 1:
			importScreen.findViewById(R.id.singleimport).setVisibility(View.GONE);
			importScreen.findViewById(R.id.bulkimport).setVisibility(View.VISIBLE);
			importScreen.findViewById(R.id.sdimport).setVisibility(View.GONE);
			break;	
		case 2:
			importScreen.findViewById(R.id.singleimport).setVisibility(View.GONE);
			importScreen.findViewById(R.id.bulkimport).setVisibility(View.GONE);
			importScreen.findViewById(R.id.sdimport).setVisibility(View.VISIBLE);
			
			// We better check to see if it exists!
			final File dir = Environment.getExternalStorageDirectory();
			// The check is repeated each time the SD option is selected, so a file copied in later
			// is found by selecting the option again.
			final File file = new File(dir.getAbsolutePath() + "/Android/data/com.fenrovio.mauth/files/authenticators.txt");
			if (file.exists()) {
				// It does!
				((TextView) importScreen.findViewById(R.id.Import_SD_Status)).setText(importScreen.getString(R.string.Import_SD_FileExists));
				importScreen.findViewById(R.id.Import_SD_Add).setVisibility(View.VISIBLE);
			} else {
				// It does NOT!
				((TextView) importScreen.findViewById(R.id.Import_SD_Status)).setText(importScreen.getString(R.string.Import_SD_FileExistsNo));
				importScreen.findViewById(R.id.Import_SD_Add).setVisibility(View.GONE);
			}
			
			break;			
		} 
	}

	@Override
	public final void onNothingSelected(final AdapterView parent) {
	}
}
