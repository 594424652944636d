/*
 * Copies the current code of a tapped token to the clipboard and confirms with a toast. The
 * clicked row's id indexes the activity's adapter token list, so ids must match list positions.
 */
package com.fenrovio.mauth;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

final class CopyCodeListener implements AdapterView.OnItemClickListener
{
	private mAuth activity;
	
	CopyCodeListener(mAuth activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The long id is narrowed to int and used as a list index, not compared with Token's
		// database id field.
		Token token = (Token)activity.tokenAdapter.tokens.get((int)id);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		String code;		
		try
		{
			// A key or algorithm failure is only printed and the clipboard is left unchanged; the
			// toast below runs either way.
			code = token.generateCode();
			
			clipboard.setText(code);
		}
		catch(InvalidKeyException invalidKeyException)
		{
			invalidKeyException.printStackTrace();
		}
		catch(NoSuchAlgorithmException noSuchAlgorithmException)
		{
			noSuchAlgorithmException.printStackTrace();
		}
		
		Toast.makeText(activity.getBaseContext(), activity.getString(R.string.CodeCopied), Toast.LENGTH_LONG).show();
	}
}
