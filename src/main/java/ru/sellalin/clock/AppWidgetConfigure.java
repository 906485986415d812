/*
 * Configuration screen for a newly placed clock widget, plus the static storage of each widget's
 * settings. onCreate marks the result as cancelled, binds seven checkboxes and reads the widget id
 * from the launching intent. onClick turns the checkboxes into a seven-element boolean array,
 * saves it, draws the widget and returns RESULT_OK with the id. loadPrefs, savePrefs and
 * deletePrefs all use one SharedPreferences file, with keys formed as prefix plus widget id. The
 * array's index order is the contract shared by every caller and provider.
 */
package ru.sellalin.clock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class AppWidgetConfigure extends Activity implements View.OnClickListener {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID. onClick
	 * saves under whatever value this field holds.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	protected Button configOkButton;
    protected CheckBox configShowDateCheckbox;
    protected CheckBox configUse24Checkbox;
    protected CheckBox configCenterTimeCheckbox;
    protected CheckBox configUseShadowCheckbox;
    protected CheckBox configUseBoldCheckbox;
    protected CheckBox configUseBigCheckbox;
    protected CheckBox configColor;

    /**
     * Subclasses inherit these constants and the static methods, so every widget size shares this
     * one file. Per-widget keys append the id; for example, PREF_USE24 with id 17 gives use24_17.
     */
    private static final String PREFS_NAME = "ru.sellalin.clock.AppWidgetProvider";
    private static final String PREF_SHOWDATE = "showdate_";
    private static final String PREF_USE24 = "use24_";
    private static final String PREF_CENTERTIME = "centertime_";
    private static final String PREF_USESHADOW = "useshadow_";
    private static final String PREF_USEBOLD = "usebold_";
    private static final String PREF_USEBIG = "usebig_";
    private static final String PREF_COLOR = "color_";
       
    public AppWidgetConfigure() {
        super();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so leaving by back or through the early finish below reports
        // cancellation. The widget host discards a widget whose configuration was cancelled.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.config);
        configOkButton = findViewById(R.id.b_save);
        configShowDateCheckbox = findViewById(R.id.cb_show_date);
        configCenterTimeCheckbox = findViewById(R.id.cb_center_time);
        configUse24Checkbox = findViewById(R.id.cb_use24);
        configUseShadowCheckbox = findViewById(R.id.cb_use_shadow);
        configUseBoldCheckbox = findViewById(R.id.cb_use_bold_font);
        configUseBigCheckbox = findViewById(R.id.cb_use_big_font);
        configColor = findViewById(R.id.cb_color);
        
        configOkButton.setOnClickListener(this);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // Without a valid id there is nothing to configure, so the activity closes with the
        // cancelled result already set.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        
    }
    
    /**
     * Returns the settings in a fixed order: 0 show date, 1 center time, 2 24-hour, 3 shadow, 4
     * bold, 5 big, 6 color. Missing keys read as false, so a new or deleted id yields seven false
     * values.
     */
    static boolean[] loadPrefs(Context context, int appWidgetId) {
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	return new boolean[] {
    			prefs.getBoolean(PREF_SHOWDATE + appWidgetId, false),
    			prefs.getBoolean(PREF_CENTERTIME + appWidgetId, false),
    			prefs.getBoolean(PREF_USE24 + appWidgetId, false),
    			prefs.getBoolean(PREF_USESHADOW + appWidgetId, false),
    			prefs.getBoolean(PREF_USEBOLD + appWidgetId, false),
    			prefs.getBoolean(PREF_USEBIG + appWidgetId, false),
    			prefs.getBoolean(PREF_COLOR + appWidgetId, false)
    	};
    }

    /**
     * Writes the array using the same index-to-key mapping that loadPrefs reads. The array needs
     * at least seven elements, or an ArrayIndexOutOfBoundsException is thrown. commit writes
     * synchronously, so a loadPrefs call right afterwards sees the new values.
     */
    static void savePrefs(Context context, int appWidgetId, boolean[] arrayPrefs){
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putBoolean(PREF_SHOWDATE + appWidgetId, arrayPrefs[0]);
        prefs.putBoolean(PREF_CENTERTIME + appWidgetId, arrayPrefs[1]);
        prefs.putBoolean(PREF_USE24 + appWidgetId, arrayPrefs[2]);
        prefs.putBoolean(PREF_USESHADOW + appWidgetId, arrayPrefs[3]);
        prefs.putBoolean(PREF_USEBOLD + appWidgetId, arrayPrefs[4]);
        prefs.putBoolean(PREF_USEBIG + appWidgetId, arrayPrefs[5]);
        prefs.putBoolean(PREF_COLOR + appWidgetId, arrayPrefs[6]);
        prefs.commit();
    }

    /**
     * Removes all seven keys for one id. Removing a key that is absent has no effect.
     */
    static void deletePrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_SHOWDATE + appWidgetId);
        prefs.remove(PREF_CENTERTIME + appWidgetId);
        prefs.remove(PREF_USE24 + appWidgetId);
        prefs.remove(PREF_USESHADOW + appWidgetId);
        prefs.remove(PREF_USEBOLD + appWidgetId);
        prefs.remove(PREF_USEBIG + appWidgetId);
        prefs.remove(PREF_COLOR + appWidgetId);
        prefs.commit();
    }

	/**
	 * Builds the array in savePrefs order and saves it. The widget is then drawn from this same
	 * array rather than by reading it back from storage.
	 */
	@Override
	public void onClick(View v) {
		
        boolean showDate = configShowDateCheckbox.isChecked();
        boolean centerTime = configCenterTimeCheckbox.isChecked();
        boolean use24 = configUse24Checkbox.isChecked();
        boolean useShadow = configUseShadowCheckbox.isChecked();
        boolean useBold = configUseBoldCheckbox.isChecked();
        boolean useBig = configUseBigCheckbox.isChecked();
        boolean color = configColor.isChecked();
        boolean[] arrayPrefs = {showDate, centerTime, use24, useShadow, useBold, useBig, color};
        savePrefs(this, mAppWidgetId, arrayPrefs);
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        BaseAppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId, arrayPrefs);
        
        // The host expects the widget id back in the RESULT_OK intent to complete placement.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
	}
}
