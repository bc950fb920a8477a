/*
 * IDs for two integer resources, with type byte 0x09 and entries 0x0000 and 0x0001.
 */
package com.zaldefen.qqicn;

public final class R$integer {
    public static final int abs__max_action_buttons = 0x7f090000;
    public static final int num_cols = 0x7f090001;
}
