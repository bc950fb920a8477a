/*
 * Maps dimension resource names to integer IDs under type byte 0x08. The sizes themselves,
 * including any density scaling, come from resolving these keys, not from the ints.
 */
package com.zaldefen.qqicn;

public final class R$dimen {
    public static final int abs__action_bar_default_height = 0x7f080001;
    public static final int abs__action_bar_icon_vertical_padding = 0x7f080002;
    public static final int abs__action_bar_subtitle_bottom_margin = 0x7f080006;
    public static final int abs__action_bar_subtitle_text_size = 0x7f080004;
    public static final int abs__action_bar_subtitle_top_margin = 0x7f080005;
    public static final int abs__action_bar_title_text_size = 0x7f080003;
    public static final int abs__action_button_min_width = 0x7f080007;
    public static final int abs__alert_dialog_title_height = 0x7f080008;
    /**
     * abs__config_prefDialogWidth holds entry 0x0000, and the other abs__ sizes follow at 0x0001
     * to 0x000a, so the abs__ block comes first by value as well as by name.
     */
    public static final int abs__config_prefDialogWidth = 0x7f080000;
    public static final int abs__dialog_min_width_major = 0x7f080009;
    public static final int abs__dialog_min_width_minor = 0x7f08000a;
    public static final int action_button_min_width = 0x7f08000b;
    public static final int activity_horizontal_margin = 0x7f08000d;
    public static final int activity_vertical_margin = 0x7f08000e;
    public static final int alert_width = 0x7f080018;
    public static final int common_circle_width = 0x7f080019;
    public static final int dev_install_qrcode_height = 0x7f08000c;
    public static final int devlist_item_cam_height = 0x7f080017;
    public static final int devlist_item_cam_width = 0x7f080016;
    public static final int devlist_item_h_adding = 0x7f080013;
    public static final int devlist_item_type_height = 0x7f080015;
    public static final int devlist_item_type_width = 0x7f080014;
    /**
     * The six devlist_item_ sizes are consecutive at 0x0012 to 0x0017: v_adding, then h_adding,
     * then type width and height, then cam width and height.
     */
    public static final int devlist_item_v_adding = 0x7f080012;
    public static final int list_padding = 0x7f08000f;
    public static final int shadow_width = 0x7f080011;
    public static final int slidingmenu_offset = 0x7f080010;
    /**
     * progress_circle_radius sits out of alphabetical place at the end and holds the highest
     * entry, 0x001a, giving 27 slots for the 27 constants.
     */
    public static final int progress_circle_radius = 0x7f08001a;
}
