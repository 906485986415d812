package ru.sellalin.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
 * Renders the time and, when enabled, the date into bitmaps with a font loaded from assets and
 * sets them on the widget's image views.
 */
public class AppWidgetProvider_4x2 extends BaseAppWidgetProvider
{
  /**
   * These bitmaps are shared by every instance of this widget. They are allocated only when null
   * or recycled, and both are recycled after each update, so every update allocates new ones.
   */
  private static Bitmap btmTextTime, btmTextDate;
  
  @Override
  public void onDeleted(Context context, int[] appWidgetIds)
  { int N = appWidgetIds.length;    // При удалении виджета надо удалить соответствующие настройки
    for(int i = 0; i < N; i++)
    { AppWidgetConfigure_4x2.deletePrefs(context, appWidgetIds[i]);
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  { super.onUpdate(context, appWidgetManager, appWidgetIds);
    int N = appWidgetIds.length;    // Каждый экземпляр виджета обновляем отдельно
    for(int i = 0; i < N; i++)
    { int appWidgetId = appWidgetIds[i];
      updateAppWidget(context, appWidgetManager, appWidgetId, AppWidgetConfigure_4x2.loadPrefs(context, appWidgetId));
    }
  }

  /**
   * arrayPrefs must hold at least seven flags, because index 6 is read. [0] shows the date; [2] a
   * 24-hour clock; [3] a shadow; [4] the Light font instead of Thin; [6] black text.
   */
  static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, Integer appWidgetId, boolean[] arrayPrefs)
  {
	SimpleDateFormat 
			todayFormat;

	// Both patterns start with five time characters, and the date follows from index 5. For
	// example, "09:41 Tue, 04 June" gives "09:41" and " Tue, 04 June".
	if(arrayPrefs[2])
      todayFormat = new SimpleDateFormat("HH:mm E, dd MMMM");
	else
		todayFormat = new SimpleDateFormat("hh:mm E, dd MMMM");
    
    String text = todayFormat.format(Calendar.getInstance().getTime());

    // Создаем intent для открытия стандартного будильника
    PackageManager pm = context.getPackageManager();		
    Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    // Создаем RemoteViews из файла ресурсов
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_appwidget);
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
      // There is no break, so the last installed entry in the table is the one launched.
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
    
    // With no known clock app installed, taps on the widget do nothing.
    if(foundClockImpl)
    { PendingIntent alarmPendingIntent = PendingIntent.getActivity(context, 0, alarmClockIntent, 0);
      views.setOnClickPendingIntent(R.id.iv_clock, alarmPendingIntent);    //вешаем на него intent
      views.setOnClickPendingIntent(R.id.iv_clock_date, alarmPendingIntent);    //вешаем на него intent
    }
    
    float        scale = context.getResources().getDisplayMetrics().density;
    float TIMETEXTSIZE = 110;
    float DATETEXTSIZE = 35;
    
    // Large and extra-large screens get a time size of 120, and other sizes keep 110. The date
    // stays at 35 on all of them.
    if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
    	{TIMETEXTSIZE = 120; DATETEXTSIZE = 35;}
    if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
    	{TIMETEXTSIZE = 120; DATETEXTSIZE = 35;}
    
    // At density 2.0, 110 becomes 220 px and 35 becomes 70 px.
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
    // ascent is negative, so y = -ascent puts the glyph tops at row 0. The height adds descent
    // below the baseline.
    float baselineTimeText = (int) (-tp.ascent() + 0.5f);  // откуда рисовать текст по Y
    float baselineDateText = (int) (-tpDate.ascent() + 0.5f);  // откуда рисовать текст по Y
    // The time is always the first five characters of the formatted text.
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
    if(arrayPrefs[0])
    {
      // The date is drawn with the time paint at date size, so it keeps the chosen font, colour
      // and shadow. This must come after the time is drawn.
      tp.setTextSize(DATETEXTSIZEPX);     // Размер шрифта
      
      if(btmTextDate == null || btmTextDate.isRecycled())
    	btmTextDate = Bitmap.createBitmap(textDateWidth, textDateHeight, Config.ARGB_4444);  // создаем битмэп, на котором будем рисовать текст (16 бит)
      Canvas cnvText1 = new Canvas(btmTextDate);   // создаем холст для рисования текста даты
      cnvText1.drawText(text, 5, text.length(), 0, baselineDateText, tp);   // рисуем текст
        
      // With arrayPrefs[0] off, iv_clock_date gets no bitmap in this update.
      views.setImageViewBitmap(R.id.iv_clock_date, btmTextDate);
    }

    // Обновляем виджет данного экземпляра
    appWidgetManager.updateAppWidget(appWidgetId, views);
    // Освобождаем ресурсы
    if(btmTextTime != null)
    	btmTextTime.recycle();
    if(btmTextDate != null)
      btmTextDate.recycle();

  }

}
