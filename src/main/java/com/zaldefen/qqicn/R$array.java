/*
 * Resource IDs for three array resources, with type byte 0x0d and entries 0x0000 to 0x0002.
 */
package com.zaldefen.qqicn;

public final class R$array {
    public static final int gridview_type = 0x7f0d0000;
    public static final int share_opt = 0x7f0d0001;
    public static final int share_permissions = 0x7f0d0002;
}
