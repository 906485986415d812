/*
 * Drives all four clock widget sizes end to end under Robolectric and prints a report instead of
 * asserting. It registers a clock activity so the time image can get a tap target. For each size
 * it places a widget through the shadow widget manager, opens that size's settings screen with the
 * configure intent, ticks the boxes named in the clock.options property, presses Save and keeps
 * the result code. Only after all four are saved does it fire the scheduled alarm and run the main
 * looper, so the second loop reads settings, images and tap targets after that redraw.
 */
package ru.sellalin.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the home screen that hosts the clock widgets: places one widget of each size, opens its
 * settings screen, ticks the options named in -Dclock.options, presses Save, fires the alarm once
 * and prints what each widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetHost {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Adding this activity to the shadow package manager makes it look installed, so the
		// widgets can attach a tap that starts it; the last line printed for each widget shows
		// whether they did.
		ActivityInfo clock = new ActivityInfo();
		clock.packageName = "com.android.deskclock";
		clock.name = "com.android.deskclock.AlarmClock";
		shadowOf(app.getPackageManager()).addOrUpdateActivity(clock);

		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager host = shadowOf(manager);
		// A launcher shows a configured widget as Save draws it, not over what it showed before.
		host.setAlwaysRecreateViewsDuringUpdate(true);
		// Comma-separated check box id names, e.g. -Dclock.options=cb_show_date, cb_use24; unset
		// gives an empty string, which split turns into one empty entry that the loop skips.
		String options = System.getProperty("clock.options", "");
		// Each row is label, provider class, layout resource and settings screen; 3x2 and 4x2
		// share one layout and differ in provider and screen.
		Object[][] sizes = {
				{"2x1", AppWidgetProvider_2x1.class, R.layout.clock_appwidget_2x1, AppWidgetConfigure.class},
				{"3x2", AppWidgetProvider_3x2.class, R.layout.clock_appwidget, AppWidgetConfigure_3x2.class},
				{"4x1", AppWidgetProvider_4x1.class, R.layout.clock_appwidget_4x1, AppWidgetConfigure_4x1.class},
				{"4x2", AppWidgetProvider_4x2.class, R.layout.clock_appwidget, AppWidgetConfigure_4x2.class}};
		int[] ids = new int[sizes.length];
		int[] results = new int[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) sizes[i][1];
			ids[i] = host.createWidget(provider, (Integer) sizes[i][2]);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) sizes[i][3];
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i]);
			Activity settings = Robolectric.buildActivity(screen, intent).setup().get();
			for (String option : options.split(",")) {
				// Names are trimmed, so spaces after commas are allowed; getIdentifier gives 0 for
				// a name that is not an id in the app package, and that option is skipped.
				int box = option.isEmpty() ? 0 : app.getResources().getIdentifier(option.trim(), "id", app.getPackageName());
				if (box != 0) {
					((CheckBox) settings.findViewById(box)).setChecked(true);
				}
			}
			settings.findViewById(R.id.b_save).performClick();
			// RESULT_OK means Save accepted the widget id; any other code prints as CANCELED.
			results[i] = shadowOf(settings).getResultCode();
		}

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Sending the alarm's PendingIntent delivers its broadcast as if the interval had passed,
		// and idling the main looper runs that delivery so each widget is redrawn before it is
		// read.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(app.getMainLooper()).idle();

		for (int i = 0; i < sizes.length; i++) {
			System.out.println("widget " + sizes[i][0] + " id " + ids[i] + ": settings result "
					+ (results[i] == Activity.RESULT_OK ? "OK" : "CANCELED"));
			System.out.println("  settings [date, center, 24h, shadow, bold, big, color] "
					+ Arrays.toString(AppWidgetConfigure.loadPrefs(app, ids[i])));
			View view = host.getViewFor(ids[i]);
			printImages(app, (ViewGroup) view);
			View time = view.findViewById(R.id.iv_clock);
			time.performClick();
			// Returns and removes the oldest recorded activity start, or null when the tap started
			// nothing, so each widget's check sees only its own tap.
			Intent started = shadowOf(app).getNextStartedActivity();
			System.out.println("  tap on the time starts "
					+ (started == null ? "nothing" : started.getComponent().flattenToShortString()));
		}
	}

	/**
	 * Walks the view tree depth first and prints each ImageView's resource entry name with its
	 * bitmap size, or no image when it holds no drawable; the cast expects widget images to be
	 * bitmaps.
	 */
	private static void printImages(Context context, ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				printImages(context, (ViewGroup) child);
			} else if (child instanceof ImageView) {
				BitmapDrawable image = (BitmapDrawable) ((ImageView) child).getDrawable();
				System.out.println("  " + context.getResources().getResourceEntryName(child.getId()) + ": "
						+ (image == null ? "no image" : image.getBitmap().getWidth() + " x " + image.getBitmap().getHeight()));
			}
		}
	}
}
