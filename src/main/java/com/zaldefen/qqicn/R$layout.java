/*
 * Maps layout resource names to integer IDs under package byte 0x7f and type byte 0x03; these are
 * the keys handed to Android calls that inflate views or set an activity's content. Unlike the
 * attribute and color listings, entry order here matches the alphabetical order of names with no
 * gaps, from about at 0x0000 to xg_notification at 0x0096.
 */
package com.zaldefen.qqicn;

/**
 * Fields are compile-time constants, so any class reading them holds its own copy of the number. A
 * changed value takes effect in such a class only after it is recompiled.
 */
public final class R$layout {
    /**
     * Worked example: each entry equals the constant's zero-based position in this list, so
     * layout_device_list, at position 76, is 0x7f030000 + 0x4c = 0x7f03004c.
     */
    public static final int about = 0x7f030000;
    /**
     * The twenty abs__ layouts fill entries 0x0001 to 0x0014 in one unbroken run.
     */
    public static final int abs__action_bar_home = 0x7f030001;
    public static final int abs__action_bar_tab = 0x7f030002;
    public static final int abs__action_bar_tab_bar_view = 0x7f030003;
    public static final int abs__action_bar_title_item = 0x7f030004;
    public static final int abs__action_menu_item_layout = 0x7f030005;
    public static final int abs__action_menu_layout = 0x7f030006;
    public static final int abs__action_mode_bar = 0x7f030007;
    public static final int abs__action_mode_close_item = 0x7f030008;
    public static final int abs__activity_chooser_view = 0x7f030009;
    public static final int abs__activity_chooser_view_list_item = 0x7f03000a;
    public static final int abs__dialog_title_holo = 0x7f03000b;
    public static final int abs__list_menu_item_checkbox = 0x7f03000c;
    public static final int abs__list_menu_item_icon = 0x7f03000d;
    public static final int abs__list_menu_item_layout = 0x7f03000e;
    public static final int abs__list_menu_item_radio = 0x7f03000f;
    public static final int abs__popup_menu_item_layout = 0x7f030010;
    public static final int abs__screen_action_bar = 0x7f030011;
    public static final int abs__screen_action_bar_overlay = 0x7f030012;
    public static final int abs__screen_simple = 0x7f030013;
    public static final int abs__screen_simple_overlay_action_mode = 0x7f030014;
    /**
     * action_bar_gridview_type and action_bar_title sort before actionbar because the underscore
     * has a lower character code than b. That gives them 0x0015 and 0x0016, ahead of 0x0017.
     */
    public static final int action_bar_gridview_type = 0x7f030015;
    public static final int action_bar_title = 0x7f030016;
    public static final int actionbar = 0x7f030017;
    public static final int aitem_device_switch = 0x7f030018;
    public static final int alarm_humiture = 0x7f030019;
    public static final int alarm_list = 0x7f03001a;
    public static final int alarm_recorde_parameter_layout = 0x7f03001b;
    public static final int alarm_sound_list = 0x7f03001c;
    public static final int ashare_dlg = 0x7f03001d;
    public static final int av_parameter_layout = 0x7f03001e;
    public static final int calendar_main = 0x7f03001f;
    public static final int camitem = 0x7f030020;
    public static final int change_dev_name = 0x7f030021;
    public static final int chart_item = 0x7f030022;
    public static final int confirm_dialog_item = 0x7f030023;
    public static final int content_frame = 0x7f030024;
    public static final int corner_list_item = 0x7f030025;
    public static final int day_event_list = 0x7f030026;
    public static final int dev_about_listitem = 0x7f030027;
    /**
     * The seven dev_install_ layouts take 0x0028 to 0x002e. dev_installer_activity and
     * dev_installer_base follow at 0x002f and 0x0030, since dev_install_ sorts before
     * dev_installer.
     */
    public static final int dev_install_confirm_dev_ap_on = 0x7f030028;
    public static final int dev_install_confirm_power_on = 0x7f030029;
    public static final int dev_install_pre_install = 0x7f03002a;
    public static final int dev_install_set_qrcode = 0x7f03002b;
    public static final int dev_install_set_wifi = 0x7f03002c;
    public static final int dev_install_tip_qrcode = 0x7f03002d;
    public static final int dev_install_wait_till_connected = 0x7f03002e;
    public static final int dev_installer_activity = 0x7f03002f;
    public static final int dev_installer_base = 0x7f030030;
    public static final int dev_shared_users_activity = 0x7f030031;
    public static final int dev_time_config = 0x7f030032;
    /**
     * device_list_head, device_list_item and its _4view and _poe variants take 0x0033 to 0x0036,
     * followed by device_set_list at 0x0037.
     */
    public static final int device_list_head = 0x7f030033;
    public static final int device_list_item = 0x7f030034;
    public static final int device_list_item_4view = 0x7f030035;
    public static final int device_list_item_poe = 0x7f030036;
    public static final int device_set_list = 0x7f030037;
    public static final int dimentional = 0x7f030038;
    public static final int find_password = 0x7f030039;
    public static final int formatting_dialog_item = 0x7f03003a;
    public static final int ftp_parameter_layout = 0x7f03003b;
    public static final int general_infomation_layout = 0x7f03003c;
    public static final int grid_dialog = 0x7f03003d;
    public static final int grid_item = 0x7f03003e;
    /**
     * The eleven guide_ layouts are consecutive from 0x003f to 0x0049.
     */
    public static final int guide_3g_internet = 0x7f03003f;
    public static final int guide_3g_select = 0x7f030040;
    public static final int guide_deviceid = 0x7f030041;
    public static final int guide_list_item = 0x7f030042;
    public static final int guide_login = 0x7f030043;
    public static final int guide_main = 0x7f030044;
    public static final int guide_only_wifi = 0x7f030045;
    public static final int guide_platform = 0x7f030046;
    public static final int guide_reticle_link = 0x7f030047;
    public static final int guide_set = 0x7f030048;
    public static final int guide_set_wifi = 0x7f030049;
    public static final int gvap_device_info = 0x7f03004a;
    public static final int ip_setting_module_layout = 0x7f03004b;
    public static final int layout_device_list = 0x7f03004c;
    public static final int list = 0x7f03004d;
    public static final int list_container = 0x7f03004e;
    /**
     * list_item at 0x004f precedes its sixteen suffixed variants, which run from
     * list_item_alarm_sound at 0x0050 to list_item_visit_set at 0x005f.
     */
    public static final int list_item = 0x7f03004f;
    public static final int list_item_alarm_sound = 0x7f030050;
    public static final int list_item_arrow = 0x7f030051;
    public static final int list_item_bottom = 0x7f030052;
    public static final int list_item_day_event = 0x7f030053;
    public static final int list_item_dev_config = 0x7f030054;
    public static final int list_item_device_set = 0x7f030055;
    public static final int list_item_device_set_arrow = 0x7f030056;
    public static final int list_item_device_set_button = 0x7f030057;
    public static final int list_item_device_set_slideswitch = 0x7f030058;
    public static final int list_item_device_set_switchbtn = 0x7f030059;
    public static final int list_item_middle = 0x7f03005a;
    public static final int list_item_single = 0x7f03005b;
    public static final int list_item_single_blue = 0x7f03005c;
    public static final int list_item_single_red = 0x7f03005d;
    public static final int list_item_top = 0x7f03005e;
    public static final int list_item_visit_set = 0x7f03005f;
    /**
     * The four local_ layouts run from 0x0060 to 0x0063, immediately after the list_item_ block
     * ends at 0x005f.
     */
    public static final int local_password = 0x7f030060;
    public static final int local_setting_change_pwd = 0x7f030061;
    public static final int local_setting_item = 0x7f030062;
    public static final int local_setting_layout = 0x7f030063;
    public static final int login = 0x7f030064;
    public static final int main = 0x7f030065;
    public static final int mediacontroller = 0x7f030066;
    public static final int menu = 0x7f030067;
    public static final int menu_frame = 0x7f030068;
    public static final int more_device_info = 0x7f030069;
    public static final int newtest = 0x7f03006a;
    public static final int off_line = 0x7f03006b;
    /**
     * The five player_view layouts occupy 0x006c to 0x0070. Each _bak name comes directly after
     * its base name, because a name sorts before any longer name that starts with it.
     */
    public static final int player_view = 0x7f03006c;
    public static final int player_view_bak = 0x7f03006d;
    public static final int player_view_ibaby = 0x7f03006e;
    public static final int player_view_poe = 0x7f03006f;
    public static final int player_view_poe_bak = 0x7f030070;
    public static final int playerbar = 0x7f030071;
    public static final int pop_list = 0x7f030072;
    public static final int progressbar = 0x7f030073;
    public static final int pull_to_refresh_header = 0x7f030074;
    /**
     * The four radio_ styles take 0x0075 to 0x0078 in left, mid, right, single order.
     */
    public static final int radio_left_style = 0x7f030075;
    public static final int radio_mid_style = 0x7f030076;
    public static final int radio_right_style = 0x7f030077;
    public static final int radio_single_style = 0x7f030078;
    public static final int record_sound = 0x7f030079;
    public static final int row = 0x7f03007a;
    public static final int set_frame = 0x7f03007b;
    public static final int share_dialog = 0x7f03007c;
    public static final int shared_users_listitem = 0x7f03007d;
    public static final int sherlock_spinner_dropdown_item = 0x7f03007e;
    public static final int sherlock_spinner_item = 0x7f03007f;
    /**
     * simple_list_item_2 gets 0x0080, right after the two spinner layouts at 0x007e and 0x007f.
     */
    public static final int simple_list_item_2 = 0x7f030080;
    public static final int smtp_parameter_layout = 0x7f030081;
    public static final int splash = 0x7f030082;
    public static final int sweet_alert_dialog = 0x7f030083;
    public static final int titlebar = 0x7f030084;
    public static final int toast = 0x7f030085;
    public static final int uitableview_activity = 0x7f030086;
    public static final int umeng_common_download_notification = 0x7f030087;
    public static final int umeng_update_dialog = 0x7f030088;
    public static final int user_change_password = 0x7f030089;
    public static final int user_register = 0x7f03008a;
    public static final int videoview = 0x7f03008b;
    public static final int voice_rcd_hint_window = 0x7f03008c;
    /**
     * wired_parameter_layout and wireless_parameter_layout sit at 0x008d and 0x008e. The other
     * four _parameter_layout names get entries by their own alphabetical place, not as a group.
     */
    public static final int wired_parameter_layout = 0x7f03008d;
    public static final int wireless_parameter_layout = 0x7f03008e;
    /**
     * The eight xg_ layouts are the last entries, 0x008f to 0x0096, so the 151 constants fill 151
     * consecutive slots.
     */
    public static final int xg_activity_about = 0x7f03008f;
    public static final int xg_activity_device = 0x7f030090;
    public static final int xg_activity_help = 0x7f030091;
    public static final int xg_activity_main = 0x7f030092;
    public static final int xg_activity_msginfo = 0x7f030093;
    public static final int xg_activity_setting = 0x7f030094;
    public static final int xg_item_push = 0x7f030095;
    public static final int xg_notification = 0x7f030096;
}
