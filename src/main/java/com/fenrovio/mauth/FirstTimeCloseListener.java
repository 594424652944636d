/*
 * Closes the first-time screen when its close button is clicked, reporting RESULT_OK with an empty
 * Intent to the caller.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FirstTimeCloseListener implements View.OnClickListener {
	private Token_FirstTime activity;

	FirstTimeCloseListener(Token_FirstTime activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View sender) {
		// Clicks from any other view are ignored.
		switch (sender.getId()) {
		case R.id.firsttime_close:
			activity.setResult(Activity.RESULT_OK, new Intent());
			activity.finish();

			break;
		}
	}
}
