/*
 * Main activity that lists stored tokens. onCreate starts OffsetSyncThread, whose result reaches
 * offset through messageHandler, and schedules refreshTask on refreshHandler; onPause removes that
 * task and onResume schedules it again. refreshTokenList rebuilds the adapter from tokenStore
 * using the current offset. The listener classes call back into tokenStore, tokenAdapter and
 * refreshTokenList for copy, rename and delete actions.
 */
package com.fenrovio.mauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class mAuth extends Activity {
	/**
	 * Clock offset in milliseconds, loaded from the MAUTH preferences by messageHandler and passed
	 * to tokenStore when tokens are read.
	 */
	public long offset;
	public TokenDatabase tokenStore;
	/**
	 * Replaced by each refreshTokenList; click and context menu handlers index its token list by
	 * item id.
	 */
	TokenListAdapter tokenAdapter;
	int lastProgress = -1;

	Handler refreshHandler = new Handler();

	private View.OnClickListener menuClickListener = new MainMenuClickListener(this);

	private Runnable refreshTask = new CountdownRunnable(this);

	/**
	 * Created along with the activity, so its messages are handled on the main thread.
	 */
	Handler messageHandler = new MessageHandler(this);

	/**
	 * Opens the menu activity for a result when no tokens are stored.
	 */
	final void openMenuIfEmpty() {
		if (this.tokenStore.count() == 0) {
			Intent intent = new Intent(this, menu.class);

			startActivityForResult(intent, 0);
		}
	}

	public final void refreshTokenList() {
		// Tokens are read with the current offset, so a later offset change reaches the list only
		// after the next refresh.
		List tokens = this.tokenStore.getTokens(this.offset);

		ListView list = (ListView) findViewById(R.id.tokenList);

		this.tokenAdapter = new TokenListAdapter(this, (ArrayList) tokens);

		list.setAdapter(this.tokenAdapter);

		list.setOnItemClickListener(new CopyCodeListener(this));

		// Registering on each refresh ties the list to onCreateContextMenu.
		registerForContextMenu(list);

		openMenuIfEmpty();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode: RESULT_OK rebuilds the list and 10 asks
		// messageHandler to reload the saved offset; other codes are ignored.
		switch (resultCode) {
		case RESULT_OK:
			refreshTokenList();

			break;
		case 10:
			// The handler ignores the attached offset and reads the preferences instead.
			Message m = this.messageHandler.obtainMessage(7, Long.valueOf(this.offset));

			this.messageHandler.sendMessage(m);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The adapter's item id is then used as an index into its token list.
		long id = this.tokenAdapter.getItemId(info.position);

		switch (item.getItemId()) {
		case 1:
			Token token = (Token) this.tokenAdapter.tokens.get((int) id);
			Intent intent = new Intent(this, Token_View.class);
			intent.putExtra("GAME", token.getGame());
			intent.putExtra("NAME", token.getName());
			intent.putExtra("SERIAL", token.getSerial());
			intent.putExtra("TOKEN", token.getToken());
			intent.putExtra("OFFSET", token.getOffset());
			intent.putExtra("REGION", token.getRegion());
			startActivity(intent);

			return true;
		case 2:
			final Token originalToken = (Token) this.tokenAdapter.tokens.get((int) id);
			// A token with id -1 gets no delete dialog, though the item is still reported as
			// handled.
			if (originalToken.id != -1L) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.DeleteConfirm)).setPositiveButton(getString(R.string.Yes), new DeleteTokenListener(this, originalToken)).setNegativeButton(getString(R.string.No), null).show();
			}

			return true;
		case 3:
			Token tokenToRename = (Token) this.tokenAdapter.tokens.get((int) id);

			String before = tokenToRename.getName();
			String serial = tokenToRename.getSerial();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			EditText input = new EditText(this);

			alert.setTitle(R.string.RenameTokenTitle);
			alert.setView(input);

			input.setText(tokenToRename.getName());

			// The listener keeps the name and serial from before editing, so the update is keyed
			// by the old serial.
			alert.setPositiveButton("Ok", new RenameTokenListener(this, input, before, serial));
			alert.setNegativeButton("Cancel", new CancelListener(this));
			alert.show();

			return true;
		}
		// Unknown items go to the superclass, and false is returned.
		super.onContextItemSelected(item);

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressBarCountDown);

		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));

		findViewById(R.id.btn_title_menumore).setOnClickListener(this.menuClickListener);

		OffsetSyncThread thread = new OffsetSyncThread(this);
		thread.start();

		// refreshTask runs on the main thread 50 ms later, after onCreate has returned.
		this.refreshHandler.postDelayed(this.refreshTask, 50L);

		// The thread started above saves its offset, and messageHandler copies it into this field
		// on the main thread. That can happen only after onCreate returns, so this reset does not
		// overwrite it.
		this.offset = 0;

		this.tokenStore = new TokenDatabase(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1, 3 and 2 match the cases of onContextItemSelected; they are added in view,
		// rename, delete order.
		menu.add(0, 1, 0, getString(R.string.ViewToken));
		menu.add(0, 3, 0, getString(R.string.RenameToken));
		menu.add(0, 2, 0, getString(R.string.DeleteToken));
	}

	@Override
	protected void onPause() {
		// Stops the scheduled refresh while the activity is paused.
		this.refreshHandler.removeCallbacks(this.refreshTask);

		super.onPause();
	}

	@Override
	protected void onResume() {
		this.refreshHandler.postDelayed(this.refreshTask, 50L);

		super.onResume();
	}
}
