package ru.sellalin.clock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int clock_widget_2x1_ori_portrait=0x7f020000;
        public static final int clock_widget_3x2_ori_portrait=0x7f020001;
        public static final int clock_widget_4x1_ori_portrait=0x7f020002;
        public static final int ic_launcher=0x7f020003;
    }
    public static final class layout {
        public static final int clock_appwidget=0x7f030000;
        public static final int clock_appwidget_2x1=0x7f030001;
        public static final int clock_appwidget_4x1=0x7f030002;
        public static final int config=0x7f030003;
    }
    public static final class xml {
        public static final int appwidget_info_2x1=0x7f040000;
        public static final int appwidget_info_3x2=0x7f040001;
        public static final int appwidget_info_4x1=0x7f040002;
        public static final int appwidget_info_4x2=0x7f040003;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f080002;
        public static final int b_save=0x7f080015;
        public static final int cb_center_time=0x7f080009;
        public static final int cb_color=0x7f080014;
        public static final int cb_show_date=0x7f080006;
        public static final int cb_use24=0x7f08000b;
        public static final int cb_use_big_font=0x7f080012;
        public static final int cb_use_bold_font=0x7f08000f;
        public static final int cb_use_shadow=0x7f08000d;
        public static final int iv_clock=0x7f080000;
        public static final int iv_clock_date=0x7f080001;
        public static final int iv_clock_day_of_week=0x7f080003;
        public static final int iv_clock_month=0x7f080004;
        public static final int rl_big_font=0x7f080010;
        public static final int rl_center_time=0x7f080007;
        public static final int tv_center_time=0x7f080008;
        public static final int tv_color=0x7f080013;
        public static final int tv_show_date=0x7f080005;
        public static final int tv_use24=0x7f08000a;
        public static final int tv_use_big_font=0x7f080011;
        public static final int tv_use_bold_font=0x7f08000e;
        public static final int tv_use_shadow=0x7f08000c;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int string_center_time=0x7f06000c;
        public static final int string_color=0x7f06000e;
        public static final int string_config_activity=0x7f060007;
        public static final int string_divide_date=0x7f06000d;
        public static final int string_save_button=0x7f060008;
        public static final int string_show_date=0x7f060009;
        public static final int string_use_24hour=0x7f060006;
        public static final int string_use_big_text=0x7f06000b;
        public static final int string_use_bold_text=0x7f06000a;
        public static final int string_use_shadow=0x7f060005;
        public static final int string_widget_name_2x1=0x7f060001;
        public static final int string_widget_name_3x2=0x7f060004;
        public static final int string_widget_name_4x1=0x7f060003;
        public static final int string_widget_name_4x2=0x7f060002;
    }
    public static final class dimen {
        public static final int widget_margin=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
