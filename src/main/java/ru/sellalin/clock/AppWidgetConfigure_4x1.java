/*
 * Configuration screen for the 4x1 widget. It reuses the base screen and storage, hides the
 * big-font row, relabels the show-date option with the string_divide_date resource, and redraws
 * through AppWidgetProvider_4x1 on save.
 */
package ru.sellalin.clock;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AppWidgetConfigure_4x1 extends AppWidgetConfigure {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the label text changes. The checkbox still saves at index 0 under the showdate_
		// key, so for 4x1 widgets that slot carries this relabelled option.
		findViewById(R.id.rl_big_font).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_show_date)).setText(R.string.string_divide_date);
	}
	
	/**
	 * Same sequence as the base onClick, except the widget is drawn by the 4x1 provider.
	 */
	@Override
	public void onClick(View v) {
		
        boolean divideDate = configShowDateCheckbox.isChecked();
        boolean centerTime = configCenterTimeCheckbox.isChecked();
        boolean use24 = configUse24Checkbox.isChecked();
        boolean useShadow = configUseShadowCheckbox.isChecked();
        boolean useBold = configUseBoldCheckbox.isChecked();
        boolean useBig = configUseBigCheckbox.isChecked();
        boolean color = configColor.isChecked();        
        boolean[] arrayPrefs = {divideDate, centerTime, use24, useShadow, useBold, useBig, color};
        savePrefs(this, mAppWidgetId, arrayPrefs);
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProvider_4x1.updateAppWidget(this, appWidgetManager, mAppWidgetId, arrayPrefs);
        
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
	}
}
