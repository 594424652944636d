package com.fenrovio.mauth;

import static com.fenrovio.mauth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private AppWidgetManager widgets;
	private ShadowAlarmManager alarms;
	private int widgetId;

	@Before
	public void placeAWidget() {
		widgets = AppWidgetManager.getInstance(app());
		alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widgetsmall);
	}

	private WidgetConfig configure() {
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(WidgetConfig.class, intent).setup().get();
	}

	private WidgetConfig chooseRaid() {
		storeTwoTokens();
		WidgetConfig config = configure();
		ListView list = config.findViewById(R.id.tokenSelector);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(1), 1, 1);
		return config;
	}

	private static SharedPreferences settings() {
		return app().getSharedPreferences("MAuthWidgetConfig", 0);
	}

	private String shown(int id) {
		return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(id)).getText().toString();
	}

	/** Picks a colour with the picker that a colour button opens: a hue on its bar, full saturation and brightness. */
	private static void pick(WidgetConfig config, int button, float hue) {
		click(config, button);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View hues = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
		touch(hues, 0, (360 - hue) / 360 * hues.getMeasuredHeight());
		View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		touch(square, square.getMeasuredWidth(), 0);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void withNoTokensTheConfigSaysSo() {
		WidgetConfig config = configure();
		assertEquals(View.GONE, config.findViewById(R.id.tokenSelector).getVisibility());
		assertEquals(View.VISIBLE, config.findViewById(R.id.WidgetSelectNoTokenA).getVisibility());
		assertEquals(config.getString(R.string.NoAuthenticators), text(config, R.id.WidgetSelectToken));
	}

	@Test
	public void configureShowsTheChosenTokenSizeAndColours() {
		WidgetConfig config = chooseRaid();
		assertEquals(View.GONE, config.findViewById(R.id.selectauth).getVisibility());
		assertEquals(View.VISIBLE, config.findViewById(R.id.selectconfig).getVisibility());
		assertEquals("Raid", text(config, R.id.widgetTokenName));

		select(config, R.id.widgetType, 1);
		assertEquals(View.GONE, config.findViewById(R.id.AppIconBW).getVisibility());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, config.findViewById(R.id.widgetBody).getLayoutParams().width);
		assertTrue(config.smallWidget);

		pick(config, R.id.widget_namecolorpick, 0);
		assertEquals(Color.RED, ((TextView) config.findViewById(R.id.widgetTokenName)).getCurrentTextColor());
		pick(config, R.id.widget_codecolorpick, 120);
		assertEquals(Color.GREEN, ((TextView) config.findViewById(R.id.widgetAuthCode)).getCurrentTextColor());
	}

	@Test
	public void saveStoresTheSettingsSetsTheAlarmAndDrawsTheWidget() {
		app().getSharedPreferences("MAUTH", 0).edit().putLong("offset", 1234L).commit();
		WidgetConfig config = chooseRaid();
		select(config, R.id.widgetType, 1);
		pick(config, R.id.widget_codecolorpick, 120);
		click(config, R.id.widget_save);

		assertEquals("Raid", settings().getString("Name-" + widgetId, null));
		assertEquals(RIFT_SECRET, settings().getString("Token-" + widgetId, null));
		assertEquals(1234L, settings().getLong("Offset-" + widgetId, 0));
		assertTrue(settings().getBoolean("SMALL-" + widgetId, false));
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(1, alarms.getScheduledAlarms().size());

		assertEquals("Raid", shown(R.id.widgetTokenName));
		assertTrue(shown(R.id.widgetAuthCode).matches("\\d{8}"));
		TextView code = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widgetAuthCode);
		assertEquals(Color.GREEN, code.getCurrentTextColor());
		float compact = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, app().getResources().getDisplayMetrics());
		assertEquals(compact, code.getTextSize(), 0.01f); // widgetcompact
	}

	@Test
	public void updatesRedrawAndRescheduleAndDeleteTidiesUp() {
		click(chooseRaid(), R.id.widget_save);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(R.layout.widgetsmall, shadowOf(widgets).getViewFor(widgetId).getSourceLayoutResId());

		Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(WidgetProvider.class.getName(),
				app().getPackageManager().queryBroadcastReceivers(alarmIntent, 0).get(0).activityInfo.name);

		settings().edit().putString("Name-" + widgetId, "Renamed").commit();
		((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app(), WidgetProvider.class));
		app().sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Renamed", shown(R.id.widgetTokenName));
		assertTrue(shown(R.id.widgetAuthCode).matches("\\d{8}"));
		assertEquals(1, alarms.getScheduledAlarms().size());

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app(), WidgetProvider.class));
		app().sendBroadcast(deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertFalse(settings().contains("Name-" + widgetId));
		assertFalse(settings().contains("Token-" + widgetId));
		assertFalse(settings().contains("SMALL-" + widgetId));
	}

	@Test
	public void loadGivesTheCodeOnlyForAStoredWidget() {
		WidgetData missing = WidgetData.load(app(), widgetId);
		assertNull(missing.code);
		assertEquals(Long.valueOf(-1), missing.timeLeft);

		settings().edit().putString("Secret-" + widgetId, "US-1234-5678-9012").putString("Name-" + widgetId, "Main")
				.putString("Token-" + widgetId, BATTLENET_SECRET).putString("Game-" + widgetId, "BATTLENET").commit();
		WidgetData stored = WidgetData.load(app(), widgetId);
		assertEquals("Main", stored.name);
		assertTrue(stored.code.matches("\\d{8}"));
		assertTrue(stored.timeLeft > 0 && stored.timeLeft <= 30000);
	}
}
