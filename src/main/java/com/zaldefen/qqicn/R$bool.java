/*
 * Resource IDs for six boolean resources under type byte 0x06. Together they use every entry from
 * 0x0000 to 0x0005, though not in listed order.
 */
package com.zaldefen.qqicn;

public final class R$bool {
    public static final int abs__action_bar_embed_tabs = 0x7f060000;
    public static final int abs__action_bar_expanded_action_views_exclusive = 0x7f060002;
    public static final int abs__config_actionMenuItemAllCaps = 0x7f060004;
    public static final int abs__config_allowActionMenuItemTextWithIcon = 0x7f060005;
    public static final int abs__config_showMenuShortcutsWhenKeyboardPresent = 0x7f060003;
    public static final int abs__split_action_bar_is_narrow = 0x7f060001;
}
