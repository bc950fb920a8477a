/*
 * ID for the one menu resource: type byte 0x0e, entry 0x0000.
 */
package com.zaldefen.qqicn;

public final class R$menu {
    public static final int menu = 0x7f0e0000;
}
