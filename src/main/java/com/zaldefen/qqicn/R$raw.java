/*
 * IDs for nine raw resources, with type byte 0x05 and entries 0x0000 to 0x0008 in the same
 * alphabetical order as the names.
 */
package com.zaldefen.qqicn;

public final class R$raw {
    public static final int beep = 0x7f050000;
    public static final int cam_shot = 0x7f050001;
    public static final int doorbell = 0x7f050002;
    public static final int fw = 0x7f050003;
    public static final int gb = 0x7f050004;
    public static final int gj = 0x7f050005;
    public static final int motion_detected = 0x7f050006;
    public static final int ulife = 0x7f050007;
    public static final int voice_detected = 0x7f050008;
}
