/*
 * Redraws every placed clock widget of four sizes whenever this receiver gets a broadcast.
 * onReceive calls one helper per provider class. Each helper asks AppWidgetManager for the ids
 * bound to its provider, loads each id's seven boolean settings through the matching configure
 * class, and redraws each widget through that provider's static updateAppWidget. The helpers share
 * only the context and intent. Each helper wraps its whole body in its own try/catch, so an
 * exception while handling one size stops that size only and the others still run.
 */
package ru.sellalin.clock;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * The four sizes are handled one after another in this fixed order. A size with no placed
	 * widgets gets an empty id array, so its helper's loops do nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			oneChangeTimeUpdate2x1(context, intent);
			oneChangeTimeUpdate3x2(context, intent);
			oneChangeTimeUpdate4x2(context, intent);
			oneChangeTimeUpdate4x1(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the 4x1 widgets. listPrefs is filled in the same order as appWidgetIds, so index i
	 * of both refers to the same widget, and both loops depend on that pairing.
	 * AppWidgetConfigure_4x1.loadPrefs resolves to the inherited static
	 * AppWidgetConfigure.loadPrefs, so it reads the same preference file as every other size.
	 */
	private void oneChangeTimeUpdate4x1(Context context, Intent intent) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			ArrayList<boolean[]> listPrefs = new ArrayList<boolean[]>();

			ComponentName thisWidget = new ComponentName(context, AppWidgetProvider_4x1.class);
			// Returns an empty array when no widget of this size is placed, which leaves both
			// loops below with nothing to iterate.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int i = 0; i < appWidgetIds.length; i++) {
				listPrefs.add(AppWidgetConfigure_4x1.loadPrefs(context, appWidgetIds[i]));
			}

			String action = intent.getAction();
			// Matches the broadcasts for a manually set clock and a changed time zone. If
			// getAction() returns null, equals() on the constant simply returns false.
			if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				int N = listPrefs.size();
				for (int i = 0; i < N; i++) {
					AppWidgetProvider_4x1.updateAppWidget(context, appWidgetManager,
							appWidgetIds[i], listPrefs.get(i));
				}
			}
			
			// Runs for whatever action arrived, so a time or time-zone change reaches both this
			// loop and the one above.
			int N = listPrefs.size();		
			for (int i = 0; i < N; i++) {
				AppWidgetProvider_4x1.updateAppWidget(context, appWidgetManager,
						appWidgetIds[i], listPrefs.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same steps for 2x1 widgets. Settings are read through AppWidgetConfigure itself,
	 * and drawing goes through the static updateAppWidget that AppWidgetProvider_2x1 inherits.
	 */
	private void oneChangeTimeUpdate2x1(Context context, Intent intent) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			ArrayList<boolean[]> listPrefs = new ArrayList<boolean[]>();

			ComponentName thisWidget = new ComponentName(context, AppWidgetProvider_2x1.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int i = 0; i < appWidgetIds.length; i++) {
				listPrefs.add(AppWidgetConfigure.loadPrefs(context, appWidgetIds[i]));
			}
			
			String action = intent.getAction();
			if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				int N = listPrefs.size();
				for (int i = 0; i < N; i++) {
					AppWidgetProvider_2x1.updateAppWidget(context, appWidgetManager,
							appWidgetIds[i], listPrefs.get(i));
				}
			}
			
			int N = listPrefs.size();
			for (int i = 0; i < N; i++) {
				AppWidgetProvider_2x1.updateAppWidget(context, appWidgetManager,
						appWidgetIds[i], listPrefs.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Follows the same steps for 3x2 widgets. Each updateAppWidget call there renders fresh
	 * bitmaps for the time and, optionally, the date.
	 */
	private void oneChangeTimeUpdate3x2(Context context, Intent intent) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			ArrayList<boolean[]> listPrefs = new ArrayList<boolean[]>();

			ComponentName thisWidget = new ComponentName(context, AppWidgetProvider_3x2.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int i = 0; i < appWidgetIds.length; i++) {
				listPrefs.add(AppWidgetConfigure_3x2.loadPrefs(context, appWidgetIds[i]));
			}

			String action = intent.getAction();
			if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				int N = listPrefs.size();
				for (int i = 0; i < N; i++) {
					AppWidgetProvider_3x2.updateAppWidget(context, appWidgetManager,
							appWidgetIds[i], listPrefs.get(i));
				}
			}
			
			int N = listPrefs.size();		
			for (int i = 0; i < N; i++) {
				AppWidgetProvider_3x2.updateAppWidget(context, appWidgetManager,
						appWidgetIds[i], listPrefs.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same steps for 4x2 widgets, with settings read through AppWidgetConfigure_4x2.
	 */
	private void oneChangeTimeUpdate4x2(Context context, Intent intent) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			ArrayList<boolean[]> listPrefs = new ArrayList<boolean[]>();

			ComponentName thisWidget = new ComponentName(context, AppWidgetProvider_4x2.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int i = 0; i < appWidgetIds.length; i++) {
				listPrefs.add(AppWidgetConfigure_4x2.loadPrefs(context, appWidgetIds[i]));
			}

			String action = intent.getAction();
			if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				int N = listPrefs.size();
				for (int i = 0; i < N; i++) {
					AppWidgetProvider_4x2.updateAppWidget(context, appWidgetManager,
							appWidgetIds[i], listPrefs.get(i));
				}
			}
			
			int N = listPrefs.size();		
			for (int i = 0; i < N; i++) {
				AppWidgetProvider_4x2.updateAppWidget(context, appWidgetManager,
						appWidgetIds[i], listPrefs.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
