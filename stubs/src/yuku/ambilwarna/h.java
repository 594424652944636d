// Stand-in for the colour picker library's dialog, which no registry serves under this name.
// A small working picker: red, green and blue sliders over a preview; OK hands the colour to the
// listener's a(int). Only the members the app calls: the constructor and c(), which shows it.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class h {
	private final AlertDialog dialog;
	private final SeekBar[] channels = new SeekBar[3];
	private final View preview;

	public h(Context context, int colour, final a listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		int[] start = { Color.red(colour), Color.green(colour), Color.blue(colour) };
		SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				preview.setBackgroundColor(colour());
			}
			public void onStartTrackingTouch(SeekBar bar) { }
			public void onStopTrackingTouch(SeekBar bar) { }
		};
		for (int i = 0; i < 3; i++) {
			channels[i] = new SeekBar(context);
			channels[i].setMax(255);
			channels[i].setProgress(start[i]);
			channels[i].setOnSeekBarChangeListener(update);
			layout.addView(channels[i]);
		}
		preview.setBackgroundColor(colour());
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, (d, which) -> listener.a(colour()))
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	private int colour() {
		return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
	}

	public void c() {
		dialog.show();
	}
}
