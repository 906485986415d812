/*
 * Draws the 3x2 clock widget as bitmaps. The time, and optionally the date, are rendered with a
 * bundled Roboto font onto canvases, and the bitmaps are pushed into RemoteViews. onUpdate, the
 * 3x2 configure screen and AlarmReceiver all call the static updateAppWidget. It formats the
 * current time, points taps at an installed clock app if one is found, sizes the text by screen
 * class and density, and recycles the bitmaps after sending the update. The two static bitmap
 * fields are shared by all 3x2 widgets and all calls.
 */
package ru.sellalin.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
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

public class AppWidgetProvider_3x2 extends BaseAppWidgetProvider {
	
	/**
	 * Shared by every 3x2 widget. Each updateAppWidget call recycles any it holds, so the next
	 * call finds them recycled and allocates new ones sized to the current text.
	 */
	private static Bitmap btmTextTime = null;
	private static Bitmap btmTextDate = null;
	
    /**
     * Drops the stored settings of each removed widget so that its keys do not stay in the shared
     * preference file.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            AppWidgetConfigure_3x2.deletePrefs(context, appWidgetIds[i]);
        }
    }
	
    /**
     * After the base onUpdate runs, each id is redrawn from its own stored settings.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    	
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId, AppWidgetConfigure_3x2.loadPrefs(context, appWidgetId));
        }
    }

    /**
     * Uses these arrayPrefs indices: 2 selects 24-hour format, 3 adds a shadow, 4 selects the
     * Light font instead of Thin, 6 draws black instead of white, and 0 adds the date bitmap.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, Integer appWidgetId, boolean[] arrayPrefs) {

        SimpleDateFormat sdf;
    	// Both patterns start with exactly five time characters, for example 07:30. Characters 0
    	// to 5 are therefore the time, and the rest, starting with a space, is the date. The later
    	// measuring and drawing depend on this split.
    	if (arrayPrefs[2]) {
        	sdf = new SimpleDateFormat("HH:mm E, dd MMMM");
		} else {
			sdf = new SimpleDateFormat("hh:mm E, dd MMMM");
		}
       	String text = sdf.format(Calendar.getInstance().getTime());

       	PackageManager pm = context.getPackageManager();
    	// Starts as a plain launcher intent. A component is set on it only if one of the listed
    	// clock activities is found.
    	Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.clock_appwidget);
        
        String[][] clockImpls = new String[10][];
        clockImpls[0] = new String[] {"Standard Alarm", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"};
        clockImpls[1] = new String[] {"HTC Alarm ClockDT", "com.htc.android.worldclock",
                "com.htc.android.worldclock.WorldClockTabControl"};
        clockImpls[2] = new String[] {"Standard Alarm ClockDT", "com.android.deskclock",
                "com.android.deskclock.AlarmClock"};
        clockImpls[3] = new String[] {"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock",
                "com.android.deskclock.DeskClock"};
        clockImpls[4] = new String[] {"Android 4", "com.google.android.deskclock",
				"com.android.deskclock.AlarmClock"};
        clockImpls[5] = new String[] {"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock",
                "com.motorola.blur.alarmclock.AlarmClock"};
        clockImpls[6] = new String[] {"Samsung Galaxy S", "com.sec.android.app.clockpackage",
                "com.sec.android.app.clockpackage.ClockPackage"};
        clockImpls[7] = new String[] {"Sony", "com.sonyericsson.alarm",
                "com.sonyericsson.alarm.Alarm"};
        clockImpls[8] = new String[] {"LG", "com.lge.alarm.alarmclocknew",
                "com.lge.alarm.alarmclocknew.AlarmClockNew"};
        clockImpls[9] = new String[] {"LG Alarm Clock", "com.lge.clock",
                "com.lge.clock.DefaultAlarmClockActivity"};
        boolean foundClockImpl = false;
        // Each entry is probed with getActivityInfo, and a missing one throws
        // NameNotFoundException and is skipped. The loop does not stop at a match, so if several
        // are installed, the last matching entry in the table is the one launched.
        for (int i = 0; i < clockImpls.length; i++) {
            String packageName = clockImpls[i][1];
            String className = clockImpls[i][2];
            try {
                ComponentName cn = new ComponentName(packageName, className);
                pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                intent.setComponent(cn);
                foundClockImpl = true;
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore
            }
        }
        // With no match, neither image gets a click target.
        if (foundClockImpl) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            updateViews.setOnClickPendingIntent(R.id.iv_clock, pendingIntent);
            updateViews.setOnClickPendingIntent(R.id.iv_clock_date, pendingIntent);
        }
       	
       	float density = context.getResources().getDisplayMetrics().density;
       	float TIMETEXTSIZE = 90;
       	float DATETEXTSIZE = 35;
       	
        // The screen size class picks the base text size in dp: xlarge 130, large 120, otherwise
        // 90. The date size stays 35.
        if ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
       		TIMETEXTSIZE = 130;
       		DATETEXTSIZE = 35;
       	} else if ((context.getResources().getConfiguration().screenLayout &
	            Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			TIMETEXTSIZE = 120;
			DATETEXTSIZE = 35;
		} 
       	
       	// Converts dp to pixels with rounding; for example, 90 at density 2.0 gives 180.5, which
       	// truncates to 180.
       	int timeSizePx = (int)(TIMETEXTSIZE * density + 0.5f);
       	int dateSizePx = (int)(DATETEXTSIZE * density + 0.5f);
              	
       	Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTextSize(timeSizePx);		
		paint.setColor(Color.WHITE);
		if (arrayPrefs[3]) {
			paint.setShadowLayer(2f, 0f, 2f, Color.BLACK);
		}
		
		Typeface tf;
		if (arrayPrefs[4]) {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		} else {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
		}			
		paint.setTypeface(tf);
    	
		// Replaces the white set earlier, so the time is drawn in black when index 6 is set.
		if (arrayPrefs[6]) {
			paint.setColor(Color.BLACK);
		}
		
		Paint paintDate = new Paint();
		paintDate.setAntiAlias(true);
		paintDate.setSubpixelText(true);
		paintDate.setTextSize(dateSizePx);		
		paintDate.setTypeface(tf);

		// ascent is negative, so its negation is the distance from the top to the baseline.
		// Drawing at this y places the tallest glyphs at the bitmap's top edge, and adding descent
		// gives the full height.
		float baselineTime = (int)(-paint.ascent() + 0.5f);
		float baselineDate = (int)(-paintDate.ascent() + 0.5f);
		// Widths are measured only over characters 0 to 5 for the time and 5 to the end for the
		// date, matching the split of the formatted string.
		int textTimeWidth = (int)(paint.measureText(text, 0, 5) + 0.5f);
		int textDateWidth = (int)(paintDate.measureText(text, 5, text.length()) + 0.5f);
		int textTimeHeight = (int)(paint.descent() + baselineTime + 0.5f);
		int textDateHeight = (int)(paintDate.descent() + baselineDate + 0.5f);
		
        // Recreated whenever the previous call recycled it, which the end of this method does each
        // time, so its size follows the current text.
        if (btmTextTime == null || btmTextTime.isRecycled()) {
			btmTextTime = Bitmap.createBitmap(textTimeWidth, textTimeHeight, Bitmap.Config.ARGB_4444);
		}
        Canvas cnvText = new Canvas(btmTextTime);	        
		cnvText.drawText(text, 0, 5, 0, baselineTime, paint);
        updateViews.setImageViewBitmap(R.id.iv_clock, btmTextTime);
        // The date is drawn with the time paint set to the date size, so it takes the time's
        // color, shadow and font. Its baseline and bitmap size come from paintDate's metrics.
        if (arrayPrefs[0]) {
        	paint.setTextSize(dateSizePx);
        	if (btmTextDate == null || btmTextDate.isRecycled()) {
        		btmTextDate = Bitmap.createBitmap(textDateWidth, textDateHeight, Bitmap.Config.ARGB_4444);
    		}
        	Canvas cnvText1 = new Canvas(btmTextDate);           	
        	cnvText1.drawText(text, 5, text.length(), 0, baselineDate, paint);
			updateViews.setImageViewBitmap(R.id.iv_clock_date, btmTextDate);
		}
		
        // Recycling comes after this call, so the views are sent while the bitmaps have not yet
        // been recycled.
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        
        if (btmTextTime != null) {
			btmTextTime.recycle();
		}
    	if (btmTextDate != null) {
			btmTextDate.recycle();
		}
    }

}
