/*
 * Checks the clock widgets under Robolectric against a shadow widget host and alarm manager
 * prepared fresh in setUp. Most tests place a widget, open its settings screen with the widget id,
 * tick boxes and press Save through small helpers. They then read back the stored seven flags
 * through AppWidgetConfigure.loadPrefs and the bitmaps in the widget's image views. Other tests
 * drive redraws and clean-up directly: firing the scheduled alarm, sending a time-changed
 * broadcast, delivering deleted and disabled broadcasts to a provider, and tapping the time image
 * with and without a clock activity installed.
 */
package ru.sellalin.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetsTest {

	private Application app;
	/**
	 * Places widgets and returns the view each one currently shows.
	 */
	private ShadowAppWidgetManager host;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = shadowOf(AppWidgetManager.getInstance(app));
		// Each widget then shows only what its latest update drew.
		host.setAlwaysRecreateViewsDuringUpdate(true);
		// Exposes the alarm that placing a widget schedules, which alarmRedrawsEveryPlacedWidget
		// and disablingCancelsTheAlarm inspect.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Returns the new widget id; the widget is already drawn on return, so tests can read its
	 * images before any settings are saved.
	 */
	private int place(Class<? extends AppWidgetProvider> provider, int layout) {
		return host.createWidget(provider, layout);
	}

	private Activity open(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the settings screen for the widget as the launcher does, ticks the boxes and presses Save. */
	private Activity save(Class<? extends Activity> screen, int widgetId, int... boxes) {
		// The intent carries only the widget id and no action; settingsWithoutWidgetIdCancel shows
		// that leaving the id out makes the screen cancel at once.
		Activity settings = open(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		for (int box : boxes) {
			((CheckBox) settings.findViewById(box)).setChecked(true);
		}
		settings.findViewById(R.id.b_save).performClick();
		return settings;
	}

	/**
	 * Null means the view holds no drawable, which the tests take as that part not being shown.
	 */
	private Bitmap image(int widgetId, int view) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) host.getViewFor(widgetId).findViewById(view)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	@Test
	public void twoByOneSettingsSaveAndDraw() {
		int id = place(AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1);
		assertNull(image(id, R.id.iv_clock_date));

		Activity settings = save(AppWidgetConfigure.class, id, R.id.cb_show_date, R.id.cb_use24);

		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(settings.isFinishing());
		// Flag order is date, center, 24h, shadow, bold, big, color, so the date box sets index 0
		// and the 24 hour box index 2.
		assertArrayEquals(new boolean[] {true, false, true, false, false, false, false},
				AppWidgetConfigure.loadPrefs(app, id));
		assertNotNull(image(id, R.id.iv_clock));
		assertNotNull(image(id, R.id.iv_clock_date));
	}

	/**
	 * Places a widget on the shared layout, saves its settings with the date shown and checks that
	 * Save draws it as its own provider did when placed, now with the date.
	 */
	private Activity assertSaveDrawsThroughProvider(Class<? extends AppWidgetProvider> provider,
			Class<? extends Activity> screen) {
		int id = place(provider, R.layout.clock_appwidget);
		// Measured from the draw done at placement, so the same height after Save shows that Save
		// drew with the provider's own time size.
		int placedTimeHeight = image(id, R.id.iv_clock).getHeight();

		Activity settings = save(screen, id, R.id.cb_show_date);

		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(placedTimeHeight, image(id, R.id.iv_clock).getHeight());
		assertNotNull(image(id, R.id.iv_clock_date));
		return settings;
	}

	@Test
	public void threeByTwoSettingsDrawThroughItsProvider() {
		Activity settings = assertSaveDrawsThroughProvider(AppWidgetProvider_3x2.class, AppWidgetConfigure_3x2.class);

		// The big font row is hidden on the 3x2 screen.
		assertEquals(View.GONE, settings.findViewById(R.id.rl_big_font).getVisibility());
	}

	@Test
	public void fourByOneSettingsDivideTheDate() {
		int id = place(AppWidgetProvider_4x1.class, R.layout.clock_appwidget_4x1);

		Activity settings = save(AppWidgetConfigure_4x1.class, id, R.id.cb_show_date);

		assertEquals(View.GONE, settings.findViewById(R.id.rl_big_font).getVisibility());
		// On the 4x1 screen the date box carries the divide-date label, and ticking it draws a day
		// of week image and a month image.
		assertEquals(app.getString(R.string.string_divide_date),
				((TextView) settings.findViewById(R.id.tv_show_date)).getText().toString());
		assertTrue(AppWidgetConfigure.loadPrefs(app, id)[0]);
		assertNotNull(image(id, R.id.iv_clock_day_of_week));
		assertNotNull(image(id, R.id.iv_clock_month));
	}

	@Test
	public void fourByTwoSettingsDrawThroughItsProvider() {
		assertSaveDrawsThroughProvider(AppWidgetProvider_4x2.class, AppWidgetConfigure_4x2.class);
	}

	@Test
	public void settingsWithoutWidgetIdCancel() {
		Activity settings = open(AppWidgetConfigure.class, new Intent());

		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		// Settings live in this shared preferences file; a cancelled screen must leave it empty.
		assertTrue(app.getSharedPreferences("ru.sellalin.clock.AppWidgetProvider", 0).getAll().isEmpty());
	}

	@Test
	public void alarmRedrawsEveryPlacedWidget() throws Exception {
		int[] ids = {
				place(AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1),
				place(AppWidgetProvider_3x2.class, R.layout.clock_appwidget),
				place(AppWidgetProvider_4x1.class, R.layout.clock_appwidget_4x1),
				place(AppWidgetProvider_4x2.class, R.layout.clock_appwidget)};
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Placing widgets leaves an RTC alarm repeating every 30000 ms, i.e. 30 seconds, whose
		// intent targets AlarmReceiver.
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(30000, alarm.interval);
		assertEquals(new ComponentName(app, AlarmReceiver.class), shadowOf(alarm.operation).getSavedIntent().getComponent());
		// Settings stored without a redraw show up only when the alarm redraws.
		for (int id : ids) {
			AppWidgetConfigure.savePrefs(app, id, new boolean[] {true, false, false, false, false, false, false});
		}

		// Idling the main looper runs the broadcast this sends before the images are checked.
		alarm.operation.send();
		shadowOf(app.getMainLooper()).idle();

		assertNotNull(image(ids[0], R.id.iv_clock_date));
		assertNotNull(image(ids[1], R.id.iv_clock_date));
		// On 4x1, flag 0 divides the date, so the day of week image is the one that appears.
		assertNotNull(image(ids[2], R.id.iv_clock_day_of_week));
		assertNotNull(image(ids[3], R.id.iv_clock_date));
	}

	@Test
	public void timeSetBroadcastRedraws() {
		int id = place(AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1);
		AppWidgetConfigure.savePrefs(app, id, new boolean[] {true, false, false, false, false, false, false});

		// A time change must redraw at once without waiting for the alarm; the stored date flag
		// makes that redraw visible.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(app.getMainLooper()).idle();

		assertNotNull(image(id, R.id.iv_clock_date));
	}

	@Test
	public void deletingWidgetRemovesOnlyItsSettings() {
		int kept = place(AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1);
		int deleted = place(AppWidgetProvider_4x1.class, R.layout.clock_appwidget_4x1);
		save(AppWidgetConfigure.class, kept, R.id.cb_use24, R.id.cb_color);
		save(AppWidgetConfigure_4x1.class, deleted, R.id.cb_use24, R.id.cb_color);

		// Delivered straight to the provider the host holds for that id.
		host.getAppWidgetProviderFor(deleted).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, deleted));

		// The deleted widget reads back as seven false flags.
		assertArrayEquals(new boolean[7], AppWidgetConfigure.loadPrefs(app, deleted));
		// Seven entries remain, matching the seven flags of the kept widget.
		assertEquals(7, app.getSharedPreferences("ru.sellalin.clock.AppWidgetProvider", 0).getAll().size());
		// Indexes 2 and 6 are the 24 hour and color boxes.
		assertArrayEquals(new boolean[] {false, false, true, false, false, false, true},
				AppWidgetConfigure.loadPrefs(app, kept));
	}

	@Test
	public void disablingCancelsTheAlarm() {
		place(AppWidgetProvider_3x2.class, R.layout.clock_appwidget);
		assertFalse(alarms.getScheduledAlarms().isEmpty());

		// The system sends ACTION_APPWIDGET_DISABLED when the last widget of a provider goes, and
		// it must cancel the repeating alarm.
		new AppWidgetProvider_3x2().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void tapOnTimeStartsInstalledClockApp() {
		ActivityInfo clock = new ActivityInfo();
		clock.packageName = "com.android.deskclock";
		clock.name = "com.android.deskclock.AlarmClock";
		// Makes the clock activity resolvable when the widget is drawn at placement.
		shadowOf(app.getPackageManager()).addOrUpdateActivity(clock);
		int id = place(AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1);

		host.getViewFor(id).findViewById(R.id.iv_clock).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"), started.getComponent());
	}

	@Test
	public void timeHasNoClickHandlerWithoutClockApp() {
		int id = place(AppWidgetProvider_4x2.class, R.layout.clock_appwidget);

		// With no clock activity registered, the time view gets no click handler at all.
		assertFalse(host.getViewFor(id).findViewById(R.id.iv_clock).hasOnClickListeners());
	}

	@Test
	public void fourByOneUndividedDateIsOneImage() {
		int id = place(AppWidgetProvider_4x1.class, R.layout.clock_appwidget_4x1);

		// Saving with no box ticked leaves the 4x1 date undivided: one date image and no day of
		// week or month image.
		save(AppWidgetConfigure_4x1.class, id);

		assertNotNull(image(id, R.id.iv_clock_date));
		assertNull(image(id, R.id.iv_clock_day_of_week));
		assertNull(image(id, R.id.iv_clock_month));
	}

	@Test
	public void twoByOneBigFontDrawsTallerTime() {
		int big = place(AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1);
		int small = place(AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1);

		// The two widgets differ only in the big font box, so the taller time bitmap comes from
		// that option.
		save(AppWidgetConfigure.class, big, R.id.cb_use_big_font);
		save(AppWidgetConfigure.class, small);

		assertTrue(image(big, R.id.iv_clock).getHeight() > image(small, R.id.iv_clock).getHeight());
		// With the date box unticked, no date image is drawn.
		assertNull(image(small, R.id.iv_clock_date));
	}
}
