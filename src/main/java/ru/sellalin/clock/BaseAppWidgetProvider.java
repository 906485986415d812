/*
 * Draws a home-screen clock widget as bitmaps and keeps it refreshed. onUpdate schedules a
 * repeating broadcast to AlarmReceiver and then redraws each widget with its saved boolean flags
 * from AppWidgetConfigure. onDisabled cancels that same broadcast, and onDeleted drops the flags
 * of removed widgets. updateAppWidget formats the current time and date into one string and
 * renders the time part, and optionally the date part, into two static bitmaps with an asset font.
 * It also attaches a click intent for an installed clock app, pushes the RemoteViews, then
 * recycles the bitmaps.
 */
package ru.sellalin.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;

	public class BaseAppWidgetProvider extends AppWidgetProvider {
	    /**
	     * Cached only for this receiver instance; built with request code 0 and the same
	     * AlarmReceiver intent as in onDisabled, so both resolve to the same PendingIntent and
	     * cancel can match it.
	     */
	    private PendingIntent alarmIntent = null;
	    /**
	     * Shared across calls of updateAppWidget; recycled at the end of each call, so the next
	     * call allocates fresh bitmaps sized from its own measurements.
	     */
	    private static Bitmap btmTextTime, btmTextDate;

	    @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    	 super.onUpdate(context, appWidgetManager, appWidgetIds);
	    	 AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    	 Intent intent = new Intent (context, AlarmReceiver.class);
	    	 Calendar TIME = Calendar.getInstance();
	    	 // The first trigger is the start of the current hour, which is normally already past,
	    	 // so the alarm is due at once and then repeats every 30000 ms (30 s) in wall-clock
	    	 // time without waking the device.
	    	 TIME.set (Calendar.MINUTE, 00);
	    	 TIME.set (Calendar.SECOND, 00);
	    	 TIME.set (Calendar.MILLISECOND, 00);
	         if (alarmIntent == null) {
	            alarmIntent = PendingIntent.getBroadcast (context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 }
	         alarmManager.setRepeating (AlarmManager.RTC, TIME.getTime().getTime(), 30000, alarmIntent);

			
		    final int N = appWidgetIds.length;
		    for (int i=0; i<N; i++) {
			 int appWidgetId = appWidgetIds[i];
			 // Each widget id has its own saved flags; updateAppWidget reads indices 0 and 2 to 6,
			 // so the returned array must have at least seven entries.
			 boolean cfg[] = AppWidgetConfigure.loadPrefs(context, appWidgetId);
			 updateAppWidget(context, appWidgetManager, appWidgetId, cfg);
		    }
	  }
	  @Override
	  public void onDeleted(Context context, int[] appWidgetIds) {
    	    final int N = appWidgetIds.length;
	    for (int i=0; i<N; i++) {
    		// Only the stored flags go here; the repeating alarm keeps running until onDisabled.
    		AppWidgetConfigure.deletePrefs(context, appWidgetIds[i]);
	    }
	  }

	  @Override
	  public void onDisabled(Context context) {
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// A new receiver instance handles each broadcast, so rebuild the alarm's PendingIntent
		if (alarmIntent == null) {
		    alarmIntent = PendingIntent.getBroadcast (context, 0, new Intent (context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		alarmManager.cancel(alarmIntent);
	  }

	  
	  /**
	   * Renders one widget from its flags: cfg[0] date shown, cfg[2] 24-hour, cfg[3] shadow,
	   * cfg[4] light font, cfg[5] size switch, cfg[6] black time text.
	   */
	  static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, Integer appWidgetId, boolean cfg[]) {
		 SimpleDateFormat fmt;
		 // HH gives 00–23 and hh gives 01–12; both keep the time part at exactly five characters.
		 if (cfg[2]) {
		 fmt = new SimpleDateFormat("HH:mm E, dd MMMM");
		 } else {
		 fmt = new SimpleDateFormat("hh:mm E, dd MMMM"); 
		 }
		 String sTime = fmt.format(Calendar.getInstance().getTime());
		 
		 
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER); 
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_appwidget_2x1);
		// Known alarm clock activities; the last installed one is opened on click
		final String[][] impls = {
			    { "Standard Alarm", "com.android.alarmclock", "com.android.alarmclock.AlarmClock" },
			    { "HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
			    { "Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock" },
			    { "Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock" },
			    { "Android 4", "com.google.android.deskclock", "com.android.deskclock.AlarmClock" },
			    { "Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock" },
			    { "Samsung Galaxy S", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage" },
			    { "Sony", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm" },
			    { "LG", "com.lge.alarm.alarmclocknew", "com.lge.alarm.alarmclocknew.AlarmClockNew" },
			    { "LG Alarm Clock", "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity"}
			};
		 
			 boolean success = false;
			 for (int i = 0; i < impls.length; i++) {
			    final String className = impls[i][2];
		 
			    // getActivityInfo throws NameNotFoundException when the component is not
			    // installed, which skips the entry; with no match at all, no click handler is set.
			    try {
			        ComponentName cn = new ComponentName(impls[i][1], className);
			        packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
			        intent.setComponent(cn);
			        success = true;
			    } catch (PackageManager.NameNotFoundException failed) {
			    }
			}
			 if (success) {
			 PendingIntent pend = PendingIntent.getActivity(context, 0, intent, 0);
			 views.setOnClickPendingIntent(R.id.iv_clock, pend);
			 views.setOnClickPendingIntent(R.id.iv_clock_date, pend);
			 }
			 
			 float density = context.getResources().getDisplayMetrics().density;
			 float TIMETEXTSIZE, DATETEXTSIZE;
			 int timeWidth;

			 // Sizes are in dp. On normal screens cfg[5] raises them from 30/16 to 60/20, while on
			 // large and xlarge screens it lowers them (80/25 to 40/20, 110/35 to 60/20).
			 if (cfg[5]) {
				 TIMETEXTSIZE = 60;
				 DATETEXTSIZE = 20;
			 } else {
				 TIMETEXTSIZE = 30;
				 DATETEXTSIZE = 16;
			 }
			 
			 if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
				 TIMETEXTSIZE = 110;
				 DATETEXTSIZE = 35;
				 if (cfg[5]) {
					 TIMETEXTSIZE = 60;
					 DATETEXTSIZE = 20;
				 }
			 }else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
				 TIMETEXTSIZE = 80;
				 DATETEXTSIZE = 25;
				 if (cfg[5]) {
					 TIMETEXTSIZE = 40;
					 DATETEXTSIZE = 20;
				 }
			 }
			 
			  // Converts dp to pixels with rounding, e.g. 30 dp at density 2.0 gives 60.5,
			  // truncated to 60 px.
			  int TIMETEXTSIZEPX = (int) (TIMETEXTSIZE * density + 0.5f);
			  int DATETEXTSIZEPX = (int) (DATETEXTSIZE * density + 0.5f);
		
			 Paint textpaint = new Paint();
			 textpaint.setAntiAlias(true);
			 textpaint.setSubpixelText(true);
			 textpaint.setTextSize(TIMETEXTSIZEPX);
			 textpaint.setColor(Color.WHITE);
			 if (cfg[3]) textpaint.setShadowLayer(2, 0, 2, Color.BLACK);
			 Typeface tf;
			 if (cfg[4]) {
			 tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
			 } else {
			 tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
			 }
			 textpaint.setTypeface(tf);
			 // The colour is set after the shadow, so cfg[6] changes only the text to black and
			 // leaves the shadow black.
			 if (cfg[6]) textpaint.setColor(Color.BLACK);
			 // datespaint only measures the date and supplies its ascent; the date itself is drawn
			 // with textpaint, so it shares that paint's colour, shadow and font.
			 Paint datespaint = new Paint();
			 datespaint.setAntiAlias(true);
			 datespaint.setSubpixelText(true);
			 datespaint.setTextSize(DATETEXTSIZEPX);
			 datespaint.setTypeface(tf);
			 
			 // Putting the baseline at the rounded ascent places glyph tops at the bitmap's top
			 // edge; each bitmap is as tall as its text size in pixels.
			 int TIMEBASE = (int) (-textpaint.ascent() + 0.5f);
			 int DATEBASE = (int) (-datespaint.ascent() + 0.5f);
			 
			 // The first 5 characters are the time, the rest is the date
			 timeWidth = (int) (textpaint.measureText(sTime, 0, 5) + 0.5f);
			 int dateWidth = (int) (datespaint.measureText(sTime, 5, sTime.length()) + 0.5f);
			 // A bitmap is reused only while it is still alive, keeping its old width; otherwise
			 // it is created from the widths measured in this call.
			 if (btmTextTime == null || btmTextTime.isRecycled()) {		 
				 btmTextTime = Bitmap.createBitmap(timeWidth, TIMETEXTSIZEPX, Bitmap.Config.ARGB_4444);
			    }
			 Canvas cnvText = new Canvas(btmTextTime);
			 
			 
			 cnvText.drawText(sTime, 0, 5, 0, TIMEBASE, textpaint);
			  
			 views.setImageViewBitmap(R.id.iv_clock, btmTextTime);

			 if (cfg[0]) {
			 textpaint.setTextSize(DATETEXTSIZEPX);
			 if (btmTextDate == null || btmTextDate.isRecycled()) {		 
				 btmTextDate = Bitmap.createBitmap(dateWidth, DATETEXTSIZEPX, Bitmap.Config.ARGB_4444);
			    }
			 Canvas cnvDate = new Canvas(btmTextDate);
			 // The baseline is lifted by 2 dp, e.g. 4 px at density 2.0.
			 cnvDate.drawText(sTime, 5, sTime.length(), 0, DATEBASE-2*density, textpaint);
			 views.setImageViewBitmap(R.id.iv_clock_date, btmTextDate);	 
			 }

		 appWidgetManager.updateAppWidget(appWidgetId, views);
		 // Recycling after the update leaves both static bitmaps dead at the start of the next
		 // call, which forces them to be recreated there.
		 if(btmTextTime != null)
			 btmTextTime.recycle();
		 if(btmTextDate != null)
			 btmTextDate.recycle();
	 }

	}
