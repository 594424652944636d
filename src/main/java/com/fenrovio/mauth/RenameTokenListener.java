/*
 * Applies a rename from the dialog's text field. The trimmed text is compared with the name shown
 * when the dialog opened. Only a changed, non-empty name is written, keyed by the original serial,
 * and the list is then rebuilt.
 */
package com.fenrovio.mauth;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class RenameTokenListener implements DialogInterface.OnClickListener {
	private mAuth activity;
	private final EditText nameField;
	private final String originalName;
	private final String originalSerial;

	RenameTokenListener(mAuth activity, EditText nameField, String originalName, String originalSerial) {
		this.activity = activity;

		this.nameField = nameField;
		this.originalName = originalName;
		this.originalSerial = originalSerial;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String value = nameField.getText().toString().trim();
		// An unchanged name does nothing and shows no toast.
		if (!value.equals(originalName)) {
			// Whitespace-only input trims to empty, so "  " gives the no-name toast and no update.
			if (value.equalsIgnoreCase("")) {
				Toast.makeText(activity.getApplicationContext(), R.string.RenameTokenNoName, Toast.LENGTH_SHORT).show();
			} else {
				activity.tokenStore.updateName(originalSerial, value);
				activity.refreshTokenList();
				Toast.makeText(activity.getApplicationContext(), R.string.RenameTokenComplete, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
