/*
 * Maps color resource names to integer IDs under package byte 0x7f and type byte 0x07, listed in
 * character-code order so the capitalized names come first. Each int is a key for looking up a
 * color, not a color value itself; the actual ARGB value comes from the resource lookup.
 */
package com.zaldefen.qqicn;

public final class R$color {
    /**
     * Calendar_WeekBgColor, Calendar_WeekFontColor and Calendar_DayBgColor take entries 0x002c to
     * 0x002e, just after Translucent at 0x002b. The run continues at 0x002f to 0x0035 with the
     * names from isHoliday_BgColor to dayEventCarlendar.
     */
    public static final int Calendar_DayBgColor = 0x7f07002e;
    public static final int Calendar_WeekBgColor = 0x7f07002c;
    public static final int Calendar_WeekFontColor = 0x7f07002d;
    public static final int Translucent = 0x7f07002b;
    /**
     * The abs__ colors fall in two runs. Entries 0x0000 to 0x0008 hold the background, foreground
     * and abs__holo_blue_light entries, and 0x0053 to 0x0056 hold the four abs__primary_text_
     * entries.
     */
    public static final int abs__background_holo_dark = 0x7f070000;
    public static final int abs__background_holo_light = 0x7f070001;
    public static final int abs__bright_foreground_disabled_holo_dark = 0x7f070004;
    public static final int abs__bright_foreground_disabled_holo_light = 0x7f070005;
    public static final int abs__bright_foreground_holo_dark = 0x7f070002;
    public static final int abs__bright_foreground_holo_light = 0x7f070003;
    public static final int abs__bright_foreground_inverse_holo_dark = 0x7f070006;
    public static final int abs__bright_foreground_inverse_holo_light = 0x7f070007;
    public static final int abs__holo_blue_light = 0x7f070008;
    public static final int abs__primary_text_disable_only_holo_dark = 0x7f070053;
    public static final int abs__primary_text_disable_only_holo_light = 0x7f070054;
    public static final int abs__primary_text_holo_dark = 0x7f070055;
    public static final int abs__primary_text_holo_light = 0x7f070056;
    /**
     * Start and end colors interleave by value: default start 0x0037, default end 0x0038, pressed
     * start 0x0039, pressed end 0x003a.
     */
    public static final int base_end_color_default = 0x7f070038;
    public static final int base_end_color_pressed = 0x7f07003a;
    public static final int base_start_color_default = 0x7f070037;
    public static final int base_start_color_pressed = 0x7f070039;
    public static final int black = 0x7f07000e;
    public static final int blue = 0x7f07000f;
    /**
     * The gray, blue and red button backgrounds run from 0x0040 to 0x0045 in that order, each
     * pressed variant one entry above its normal one.
     */
    public static final int blue_btn_bg_color = 0x7f070042;
    public static final int blue_btn_bg_pressed_color = 0x7f070043;
    public static final int button_text_color = 0x7f07003f;
    public static final int commonReminder = 0x7f070034;
    public static final int contents_text = 0x7f070010;
    public static final int dayEventCarlendar = 0x7f070035;
    public static final int encode_view = 0x7f070011;
    /**
     * The error, success, trans_success and warning stroke colors are consecutive at 0x0046 to
     * 0x0049.
     */
    public static final int error_stroke_color = 0x7f070046;
    public static final int float_transparent = 0x7f07003d;
    public static final int gray = 0x7f07000d;
    public static final int gray_btn_bg_color = 0x7f070040;
    public static final int gray_btn_bg_pressed_color = 0x7f070041;
    public static final int green = 0x7f07000b;
    public static final int green_text = 0x7f07000c;
    public static final int guide_only_wifi_down = 0x7f070028;
    public static final int guide_only_wifi_up = 0x7f070027;
    public static final int help_button_view = 0x7f070012;
    public static final int help_view = 0x7f070013;
    public static final int isHoliday_BgColor = 0x7f07002f;
    public static final int isPresentMonth_FontColor = 0x7f070031;
    public static final int isToday_BgColor = 0x7f070032;
    public static final int material_blue_grey_80 = 0x7f07004b;
    public static final int material_blue_grey_90 = 0x7f07004c;
    public static final int material_blue_grey_95 = 0x7f07004d;
    public static final int material_deep_teal_20 = 0x7f07004e;
    public static final int material_deep_teal_50 = 0x7f07004f;
    /**
     * mediacontroller_bg_pressed has the lower entry, 0x0051, and mediacontroller_bg the higher,
     * 0x0052, the reverse of their listed order.
     */
    public static final int mediacontroller_bg = 0x7f070052;
    public static final int mediacontroller_bg_pressed = 0x7f070051;
    public static final int possible_result_points = 0x7f070014;
    /**
     * The plain named colors take 0x0009 to 0x000f in the order red, white, green, green_text,
     * gray, black, blue, directly after the first abs__ run.
     */
    public static final int red = 0x7f070009;
    public static final int red_btn_bg_color = 0x7f070044;
    public static final int red_btn_bg_pressed_color = 0x7f070045;
    public static final int result_image_border = 0x7f070015;
    public static final int result_minor_text = 0x7f070016;
    public static final int result_points = 0x7f070017;
    public static final int result_text = 0x7f070018;
    public static final int result_view = 0x7f070019;
    public static final int rounded_container_border = 0x7f070036;
    public static final int sbc_header_text = 0x7f07001a;
    public static final int sbc_header_view = 0x7f07001b;
    public static final int sbc_layout_view = 0x7f07001d;
    public static final int sbc_list_item = 0x7f07001c;
    public static final int sbc_page_number_text = 0x7f07001e;
    public static final int sbc_snippet_text = 0x7f07001f;
    public static final int set_list_bg = 0x7f07002a;
    public static final int set_list_text = 0x7f070029;
    public static final int share_text = 0x7f070020;
    public static final int share_view = 0x7f070021;
    public static final int specialReminder = 0x7f070033;
    public static final int status_text = 0x7f070023;
    public static final int status_view = 0x7f070022;
    public static final int success_stroke_color = 0x7f070047;
    public static final int sweet_dialog_bg_color = 0x7f07003e;
    public static final int text_color = 0x7f07004a;
    public static final int text_color_default = 0x7f07003b;
    public static final int text_color_pressed = 0x7f07003c;
    /**
     * text_color_selector and text_color_selector_blue hold the highest entries, 0x0057 and
     * 0x0058. With the lowest at 0x0000, that range has 89 slots, matching the 89 constants
     * listed.
     */
    public static final int text_color_selector = 0x7f070057;
    public static final int text_color_selector_blue = 0x7f070058;
    public static final int trans_success_stroke_color = 0x7f070048;
    public static final int transparent = 0x7f070050;
    public static final int unPresentMonth_FontColor = 0x7f070030;
    public static final int viewfinder_frame = 0x7f070024;
    public static final int viewfinder_laser = 0x7f070025;
    public static final int viewfinder_mask = 0x7f070026;
    public static final int warning_stroke_color = 0x7f070049;
    public static final int white = 0x7f07000a;
}
