/*
 * Configuration screen for the 3x2 widget. It reuses the base screen and storage, hides the
 * big-font row, and redraws through AppWidgetProvider_3x2 on save.
 */
package ru.sellalin.clock;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AppWidgetConfigure_3x2 extends AppWidgetConfigure {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides only the row. The big-font checkbox is still read in onClick and stored at index
		// 5.
		findViewById(R.id.rl_big_font).setVisibility(View.GONE);	
	}
	
	/**
	 * Same save sequence as the base onClick. The redraw goes through the 3x2 provider so that its
	 * own layout and bitmap drawing are used.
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
        AppWidgetProvider_3x2.updateAppWidget(this, appWidgetManager, mAppWidgetId, arrayPrefs);
        
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
	}
}
