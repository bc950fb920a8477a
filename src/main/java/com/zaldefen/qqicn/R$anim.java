/*
 * Maps each animation resource name to the integer ID that Android's resource system uses to look
 * it up. Every value follows the platform's 0xPPTTEEEE layout: package byte 0x7f for the app, type
 * byte 0x04 shared by all entries here, and a 16-bit entry index.
 */
package com.zaldefen.qqicn;

public final class R$anim {
    /**
     * Entries run from 0x0000 to 0x001a without gaps, in the same alphabetical order as the names.
     * So slide_in_right, the 17th constant, is 0x7f040010 with entry 16.
     */
    public static final int a_shape_edit_bg = 0x7f040000;
    public static final int add_device_style = 0x7f040001;
    public static final int back_style = 0x7f040002;
    public static final int btn_audio_style = 0x7f040003;
    public static final int btn_gray_style = 0x7f040004;
    public static final int btn_green_style = 0x7f040005;
    public static final int btn_green_style01 = 0x7f040006;
    public static final int btn_red_style = 0x7f040007;
    public static final int btn_white_style = 0x7f040008;
    public static final int device_set_style = 0x7f040009;
    public static final int intercom_poe = 0x7f04000a;
    public static final int menu_style = 0x7f04000b;
    public static final int pop_in_up = 0x7f04000c;
    public static final int pop_out_down = 0x7f04000d;
    public static final int record_video = 0x7f04000e;
    public static final int share_style = 0x7f04000f;
    public static final int slide_in_right = 0x7f040010;
    public static final int slide_out_left = 0x7f040011;
    public static final int slide_to_right = 0x7f040012;
    public static final int snap_poe = 0x7f040013;
    public static final int sweet_alertdialog_error_frame_in = 0x7f040014;
    public static final int sweet_alertdialog_error_x_in = 0x7f040015;
    public static final int sweet_alertdialog_modal_in = 0x7f040016;
    public static final int sweet_alertdialog_modal_out = 0x7f040017;
    public static final int sweet_alertdialog_success_bow_roate = 0x7f040018;
    public static final int sweet_alertdialog_success_mask_layout = 0x7f040019;
    public static final int yelp_poe = 0x7f04001a;
}
