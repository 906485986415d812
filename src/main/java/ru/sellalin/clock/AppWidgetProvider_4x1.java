package ru.sellalin.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Renders the time and date text into bitmaps, using a font loaded from assets, and sets them on
 * the widget's image views.
 */
public class AppWidgetProvider_4x1 extends BaseAppWidgetProvider
{
  /**
   * These bitmaps are shared by every instance of this widget. One is allocated only when it is
   * null or recycled. All three are recycled after each update, so every update allocates new ones
   * sized to the current text.
   */
  private static Bitmap btmTextTime, btmTextDate, btmTextDay;
  
  @Override
  public void onDeleted(Context context, int[] appWidgetIds)
  { int N = appWidgetIds.length;    // При удалении виджета надо удалить соответствующие настройки
    for(int i = 0; i < N; i++)
    { AppWidgetConfigure_4x1.deletePrefs(context, appWidgetIds[i]);
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    int N = appWidgetIds.length;    // Каждый экземпляр виджета обновляем отдельно
    for(int i = 0; i < N; i++)
    { int appWidgetId = appWidgetIds[i];
      updateAppWidget(context, appWidgetManager, appWidgetId, AppWidgetConfigure_4x1.loadPrefs(context, appWidgetId));
    }
  }

  /**
   * arrayPrefs must hold at least seven flags, because index 6 is read. [0] means the full day
   * name, drawn as its own image; [2] a 24-hour clock; [3] a shadow; [4] the Light font instead of
   * Thin; [6] black text.
   */
  static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, Integer appWidgetId, boolean[] arrayPrefs)
  {
	SimpleDateFormat 
			todayFormat;
	
	// Every pattern starts with exactly five time characters, and the date follows from index 5.
	// The drawing below cuts the string at those offsets. For example, "21:05 Monday, 03 March"
	// gives "21:05" and " Monday, 03 March".
	if(arrayPrefs[2])
	{
		if(arrayPrefs[0])
	      todayFormat = new SimpleDateFormat("HH:mm EEEE, dd MMMM");
		else
		  todayFormat = new SimpleDateFormat("HH:mm E, dd MMMM");
	}
	else
		if(arrayPrefs[0])
			todayFormat = new SimpleDateFormat("hh:mm EEEE, dd MMMM");
		else
		  todayFormat = new SimpleDateFormat("hh:mm E, dd MMMM");
    String text = todayFormat.format(Calendar.getInstance().getTime());

	// Создаем intent для открытия стандартного будильника
    PackageManager pm = context.getPackageManager();		
    // The component is set below to whichever known clock activity is installed.
    Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    // Создаем RemoteViews из файла ресурсов
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_appwidget_4x1);
    boolean foundClockImpl = false;
    
    // перечисляем все имена будильников, которые мы можем поиметь
    final String alarmClockPackage[][] = new String[][]
    { {"Standard Alarm", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"}
      , {"HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"}
      , {"Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"}
      , {"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock"}
      , {"Android 4", "com.google.android.deskclock", "com.android.deskclock.AlarmClock"}
      , {"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"}
      , {"Samsung Galaxy S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}
      , {"Sony", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"}
      , {"LG", "com.lge.alarm.alarmclocknew", "com.lge.alarm.alarmclocknew.AlarmClockNew"}
      , {"LG Alarm Clock", "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity"}
    };
		
    // теперь пытаемся сделать интент на каждый возможный вид будильника
    for(int i = 0; i < alarmClockPackage.length; i++)
    { String packagename = alarmClockPackage[i][1];
      String intentName = alarmClockPackage[i][2];
      // There is no break, so every entry is checked and the last installed one in the table wins.
      // The table order sets priority from the bottom.
      try
      { // если будильник не существует, то мы вылетим отсюда с Exception'ом
        ComponentName cn = new ComponentName(packagename, intentName);
        pm.getActivityInfo(cn, PackageManager.GET_META_DATA);  // сам запуск для проверки активити существует или нет
        alarmClockIntent.setComponent(cn);
        foundClockImpl = true;
      }
      catch(PackageManager.NameNotFoundException e)
      {}
    }
    
    // With no known clock app installed, no click handlers are set and tapping the widget does
    // nothing.
    if(foundClockImpl)
    { PendingIntent alarmPendingIntent = PendingIntent.getActivity(context, 0, alarmClockIntent, 0);
      views.setOnClickPendingIntent(R.id.iv_clock, alarmPendingIntent);    //вешаем на него intent
      views.setOnClickPendingIntent(R.id.iv_clock_date, alarmPendingIntent);    //вешаем на него intent
      views.setOnClickPendingIntent(R.id.iv_clock_day_of_week, alarmPendingIntent);    //вешаем на него intent
      views.setOnClickPendingIntent(R.id.iv_clock_month, alarmPendingIntent);    //вешаем на него intent
    }
    
    float        scale = context.getResources().getDisplayMetrics().density;
    float TIMETEXTSIZE = 60;
    float DATETEXTSIZE = 25;
    
    // Converts dp to pixels, rounding to nearest. At density 1.5, 60 gives 90 px and 25 gives 38
    // px (37.5 rounded up).
    int TIMETEXTSIZEPX = (int) (TIMETEXTSIZE*scale + 0.5f);
    int DATETEXTSIZEPX = (int) (DATETEXTSIZE*scale + 0.5f);
    Paint tp = new Paint();
    
    tp.setAntiAlias(true);              // включаем сглаживание
    tp.setSubpixelText(true); 
    tp.setTextSize(TIMETEXTSIZEPX);     // Размер шрифта
    tp.setColor(Color.WHITE);           // Цвет шрифта
    
    // Для тени
    if(arrayPrefs[3])
    	tp.setShadowLayer(2, 0, 2, Color.BLACK);

    // Тип шрифта
    Typeface tf;
    if(arrayPrefs[4])
    {
      tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }
    else
    {
      tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
    }
    tp.setTypeface(tf);
    
    // Информер
    if(arrayPrefs[6])
    	tp.setColor(Color.BLACK);
    
    Paint tpDate = new Paint();
    tpDate.setAntiAlias(true);              // включаем сглаживание
    tpDate.setSubpixelText(true);
    tpDate.setTextSize(DATETEXTSIZEPX);     // Размер шрифта
    tpDate.setTypeface(tf);
    
    // ascent is negative, so drawing at y = -ascent puts the top of the tallest glyph at row 0.
    // The height then adds descent below the baseline.
    float baselineTimeText = (int) (-tp.ascent() + 0.5f);  // откуда рисовать текст по Y
    float baselineDateText = (int) (-tpDate.ascent() + 0.5f);  // откуда рисовать текст по Y
    // The time is always the first five characters ("HH:mm" or "hh:mm").
    int textTimeWidth = (int) (tp.measureText(text, 0, 5) + 0.5f);      // определяем ширину текстовой строки
    int textDateWidth = (int) (tpDate.measureText(text, 5, text.length()) + 0.5f);      // определяем ширину текстовой строки
    int textTimeHeight = (int) (baselineTimeText + tp.descent() + 0.5f);       // определяем высоту текстовой строки
    int textDateHeight = (int) (baselineDateText + tpDate.descent() + 0.5f);
    
    if(btmTextTime == null || btmTextTime.isRecycled())
    	btmTextTime = Bitmap.createBitmap(textTimeWidth, textTimeHeight, Config.ARGB_4444);  // создаем битмэп, на котором будем рисовать текст (16 бит)
    // Холст для рисования текста времени
    Canvas cnvText = new Canvas(btmTextTime);   // создаем холст для рисования текста времени
    cnvText.drawText(text, 0, 5, 0, baselineTimeText, tp);   // рисуем текст
    views.setImageViewBitmap(R.id.iv_clock, btmTextTime);
        
// Даты    
    tp.setTextSize(DATETEXTSIZEPX);     // Размер шрифта
    // День недели и дата выводятся отдельными картинками
    if(arrayPrefs[0])
    {
    	// The day part runs up to and includes the first comma, then the date is everything after
    	// it. For example, " Monday," and " 03 March". The pattern always has a comma, so indexOf
    	// does not return -1 here.
    	int textDayOfWeekWidth = (int) (tpDate.measureText(text, 5, text.indexOf(",") + 1) + 0.5f);      // определяем ширину текстовой строки с запятой
    	textDateWidth = (int) (tpDate.measureText(text, text.indexOf(",") + 1, text.length()) + 0.5f);      // определяем ширину текстовой строки

    	if(btmTextDay == null || btmTextDay.isRecycled())
    		btmTextDay = Bitmap.createBitmap(textDayOfWeekWidth, textDateHeight, Config.ARGB_4444);  // создаем битмэп, на котором будем рисовать текст (16 бит)
        Canvas cnvText1 = new Canvas(btmTextDay);   // создаем холст для рисования дня недели
        // Drawn with the time paint, now at date size, so the day and date keep the chosen font,
        // colour and shadow.
        cnvText1.drawText(text, 5, text.indexOf(",") + 1, 0, baselineDateText, tp);   // рисуем текст
        
        if(btmTextDate == null || btmTextDate.isRecycled())
        	btmTextDate = Bitmap.createBitmap(textDateWidth, textDateHeight, Config.ARGB_4444);  // создаем битмэп, на котором будем рисовать текст (16 бит)
        Canvas cnvText2 = new Canvas(btmTextDate);   // создаем холст для рисования текста даты
        cnvText2.drawText(text, text.indexOf(",") + 1, text.length(), 0, baselineDateText, tp);   // рисуем текст

        views.setImageViewBitmap(R.id.iv_clock_day_of_week, btmTextDay);
        views.setImageViewBitmap(R.id.iv_clock_month, btmTextDate);
    }
    else
    {
    	// A single image holds everything after the time, on a bitmap twice the text height.
    	if(btmTextDay == null || btmTextDay.isRecycled())
    		btmTextDay = Bitmap.createBitmap(textDateWidth, textDateHeight * 2, Config.ARGB_4444);  // создаем битмэп, на котором будем рисовать текст (16 бит)
    	Canvas cnvText1 = new Canvas(btmTextDay);   // создаем холст для рисования текста даты
        cnvText1.drawText(text, 5, text.length(), 0, baselineDateText, tp);   // рисуем текст
                
        views.setImageViewBitmap(R.id.iv_clock_date, btmTextDay);
    }

    // Обновляем виджет данного экземпляра
    appWidgetManager.updateAppWidget(appWidgetId, views);
    // Освобождаем ресурсы
    if(btmTextTime != null)
    	btmTextTime.recycle();
    if(btmTextDate != null)
      btmTextDate.recycle();
    if(btmTextDay != null)
      btmTextDay.recycle();

  }

}
