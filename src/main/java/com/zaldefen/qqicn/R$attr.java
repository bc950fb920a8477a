/*
 * Maps attribute names to their integer resource IDs, all with package byte 0x7f and type byte
 * 0x01. XML styles, themes and custom view declarations use these names as keys. The constants are
 * listed in character-code order of name, but their entry indices follow a different order, so
 * being near each other in the list says nothing about being near in value. The 130 constants span
 * entries 0x0000 to 0x0081.
 */
package com.zaldefen.qqicn;

/**
 * Each field is a static final int with a constant initializer, so the Java compiler copies the
 * number into every class that reads it. A changed value reaches those classes only when they are
 * recompiled.
 */
public final class R$attr {
    /**
     * MySwitchStyle comes first only because capitals precede lowercase letters in character-code
     * order. Its entry 0x0055 sits just before thumb, track, textOn, textOff, thumbTextPadding,
     * switchTextAppearance, switchMinWidth and switchPadding at 0x0056 to 0x005d.
     */
    public static final int MySwitchStyle = 0x7f010055;
    public static final int absForceOverflow = 0x7f010039;
    /**
     * The actionBar entries fill 0x0006 to 0x000f, with actionOverflowButtonStyle at 0x0009 among
     * them.
     */
    public static final int actionBarDivider = 0x7f01000e;
    public static final int actionBarItemBackground = 0x7f01000f;
    public static final int actionBarSize = 0x7f01000d;
    public static final int actionBarSplitStyle = 0x7f01000b;
    public static final int actionBarStyle = 0x7f01000a;
    public static final int actionBarTabBarStyle = 0x7f010007;
    public static final int actionBarTabStyle = 0x7f010006;
    public static final int actionBarTabTextStyle = 0x7f010008;
    public static final int actionBarWidgetTheme = 0x7f01000c;
    public static final int actionButtonStyle = 0x7f01002b;
    public static final int actionDropDownStyle = 0x7f01002a;
    public static final int actionMenuTextAppearance = 0x7f010010;
    public static final int actionMenuTextColor = 0x7f010011;
    public static final int actionModeBackground = 0x7f010014;
    public static final int actionModeCloseButtonStyle = 0x7f010013;
    public static final int actionModeCloseDrawable = 0x7f010016;
    public static final int actionModePopupWindowStyle = 0x7f010018;
    public static final int actionModeShareDrawable = 0x7f010017;
    public static final int actionModeSplitBackground = 0x7f010015;
    public static final int actionModeStyle = 0x7f010012;
    public static final int actionOverflowButtonStyle = 0x7f010009;
    public static final int actionSpinnerItemStyle = 0x7f010030;
    public static final int activatedBackgroundIndicator = 0x7f010038;
    public static final int activityChooserViewStyle = 0x7f010037;
    public static final int adapterViewBackground = 0x7f010051;
    /**
     * Worked example: background is 0x7f010002, that is package 0x7f, type 0x01, entry 0x0002.
     * This is the slot after titleTextStyle at 0x0000 and subtitleTextStyle at 0x0001.
     */
    public static final int background = 0x7f010002;
    public static final int backgroundSplit = 0x7f010003;
    public static final int backgroundStacked = 0x7f010040;
    /**
     * barColor opens a run at 0x0074, right after progressIndeterminate at 0x0073. The run
     * continues with rimColor, rimWidth, spinSpeed, barSpinCycleTime, circleRadius, fillRadius,
     * barWidth and linearProgress up to 0x007c.
     */
    public static final int barColor = 0x7f010074;
    public static final int barSpinCycleTime = 0x7f010078;
    public static final int barWidth = 0x7f01007b;
    public static final int border_color = 0x7f01006f;
    public static final int border_width = 0x7f01006e;
    public static final int buttonStyleSmall = 0x7f010019;
    public static final int circleRadius = 0x7f010079;
    public static final int customNavigationLayout = 0x7f010041;
    public static final int displayOptions = 0x7f01003b;
    public static final int divider = 0x7f010005;
    public static final int dividerVertical = 0x7f010029;
    public static final int dropDownListViewStyle = 0x7f01002d;
    public static final int dropdownListPreferredItemHeight = 0x7f01002f;
    public static final int expandActivityOverflowButtonDrawable = 0x7f010050;
    public static final int fillRadius = 0x7f01007a;
    public static final int fromDeg = 0x7f01007e;
    public static final int headerBackground = 0x7f01004a;
    public static final int headerTextColor = 0x7f010053;
    public static final int height = 0x7f010004;
    public static final int homeAsUpIndicator = 0x7f01002c;
    public static final int homeLayout = 0x7f010042;
    public static final int horizontalDivider = 0x7f010048;
    public static final int icon = 0x7f01003e;
    public static final int indeterminateProgressStyle = 0x7f010044;
    public static final int initialActivityCount = 0x7f01004f;
    public static final int itemBackground = 0x7f01004b;
    public static final int itemIconDisabledAlpha = 0x7f01004d;
    public static final int itemPadding = 0x7f010046;
    public static final int itemTextAppearance = 0x7f010047;
    public static final int linearProgress = 0x7f01007c;
    public static final int listPopupWindowStyle = 0x7f010036;
    public static final int listPreferredItemHeightSmall = 0x7f010023;
    public static final int listPreferredItemPaddingLeft = 0x7f010024;
    public static final int listPreferredItemPaddingRight = 0x7f010025;
    public static final int logo = 0x7f01003f;
    /**
     * max at 0x006b lies in the block 0x0066 to 0x006d, together with roundColor,
     * roundProgressColor, roundWidth, textColor_RoundProgressBar, textSize_RoundProgressBar,
     * textIsDisplayable and style.
     */
    public static final int max = 0x7f01006b;
    public static final int navigationMode = 0x7f01003a;
    /**
     * pivotX and pivotY hold the two highest entries, 0x0080 and 0x0081, following rollType,
     * fromDeg and toDeg at 0x007d to 0x007f.
     */
    public static final int pivotX = 0x7f010080;
    public static final int pivotY = 0x7f010081;
    public static final int popupMenuStyle = 0x7f01002e;
    public static final int preserveIconSpacing = 0x7f01004e;
    public static final int progressBarPadding = 0x7f010045;
    public static final int progressBarStyle = 0x7f010043;
    public static final int progressIndeterminate = 0x7f010073;
    /**
     * ptr_headerBackground at 0x0052 and ptr_mode at 0x0054 bracket headerTextColor at 0x0053,
     * with adapterViewBackground just below at 0x0051.
     */
    public static final int ptr_headerBackground = 0x7f010052;
    public static final int ptr_mode = 0x7f010054;
    public static final int rimColor = 0x7f010075;
    public static final int rimWidth = 0x7f010076;
    public static final int rollType = 0x7f01007d;
    public static final int roundColor = 0x7f010066;
    public static final int roundProgressColor = 0x7f010067;
    public static final int roundWidth = 0x7f010068;
    public static final int spinSpeed = 0x7f010077;
    public static final int spinnerDropDownItemStyle = 0x7f010022;
    public static final int spinnerItemStyle = 0x7f010021;
    public static final int style = 0x7f01006d;
    public static final int subtitle = 0x7f01003d;
    public static final int subtitleTextStyle = 0x7f010001;
    public static final int switchMinWidth = 0x7f01005c;
    public static final int switchPadding = 0x7f01005d;
    public static final int switchTextAppearance = 0x7f01005b;
    public static final int textAllCaps = 0x7f010065;
    public static final int textAppearanceLargePopupMenu = 0x7f01001b;
    public static final int textAppearanceListItemSmall = 0x7f010026;
    public static final int textAppearanceSmall = 0x7f01001d;
    public static final int textAppearanceSmallPopupMenu = 0x7f01001c;
    /**
     * textColor, textSize, textStyle, typeface, textColorHighlight, textColorHint, textColorLink
     * and textAllCaps take the consecutive entries 0x005e to 0x0065, in that order.
     */
    public static final int textColor = 0x7f01005e;
    public static final int textColorHighlight = 0x7f010062;
    public static final int textColorHint = 0x7f010063;
    public static final int textColorLink = 0x7f010064;
    public static final int textColorPrimary = 0x7f01001e;
    public static final int textColorPrimaryDisableOnly = 0x7f01001f;
    public static final int textColorPrimaryInverse = 0x7f010020;
    public static final int textColor_RoundProgressBar = 0x7f010069;
    public static final int textIsDisplayable = 0x7f01006c;
    public static final int textOff = 0x7f010059;
    public static final int textOn = 0x7f010058;
    public static final int textSize = 0x7f01005f;
    public static final int textSize_RoundProgressBar = 0x7f01006a;
    public static final int textStyle = 0x7f010060;
    public static final int thumb = 0x7f010056;
    public static final int thumbTextPadding = 0x7f01005a;
    public static final int title = 0x7f01003c;
    /**
     * titleTextStyle has entry 0x0000, the lowest of all attributes here, even though it is listed
     * near the end.
     */
    public static final int titleTextStyle = 0x7f010000;
    public static final int toDeg = 0x7f01007f;
    public static final int track = 0x7f010057;
    public static final int typeface = 0x7f010061;
    /**
     * uibtn_title, uibtn_subtitle and uibtn_image are consecutive at 0x0070 to 0x0072, the reverse
     * of their listed order.
     */
    public static final int uibtn_image = 0x7f010072;
    public static final int uibtn_subtitle = 0x7f010071;
    public static final int uibtn_title = 0x7f010070;
    public static final int verticalDivider = 0x7f010049;
    public static final int windowActionBar = 0x7f010032;
    public static final int windowActionBarOverlay = 0x7f010033;
    public static final int windowActionModeOverlay = 0x7f010034;
    public static final int windowAnimationStyle = 0x7f01004c;
    public static final int windowContentOverlay = 0x7f01001a;
    public static final int windowMinWidthMajor = 0x7f010027;
    public static final int windowMinWidthMinor = 0x7f010028;
    public static final int windowNoTitle = 0x7f010031;
    public static final int windowSplitActionBar = 0x7f010035;
}
