package com.fenrovio.mauth;

import android.content.Intent;
import android.view.View;

final class FirstTimeCloseListener implements View.OnClickListener {
	private Token_FirstTime activity;

	FirstTimeCloseListener(Token_FirstTime activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.firsttime_close:
			Token_FirstTime FirstTimeClass = activity;

			FirstTimeClass.setResult(-1, new Intent());
			FirstTimeClass.finish();

			break;
		}
	}
}
