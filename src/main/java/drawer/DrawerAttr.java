/*
 * Holds the drawer's attribute identifiers as public static int constants, sorted by name. Their
 * values rise by one in the same order, from 0x7f040302 to 0x7f040312, all under the high bits
 * 0x7f04.
 */
package drawer;

/**
 * Declared abstract so it cannot be instantiated directly. DrawerStyleable repeats these exact
 * values inside its int arrays, so changing one here without changing it there breaks that match.
 */
public abstract class DrawerAttr {
    public static final int materialDrawerBackground = 0x7f040302;
    public static final int materialDrawerCompactStyle = 0x7f040303;
    public static final int materialDrawerDividerColor = 0x7f040304;
    public static final int materialDrawerDrawCircularShadow = 0x7f040305;
    public static final int materialDrawerHeaderLayout = 0x7f040306;
    public static final int materialDrawerHeaderSelectionSubtext = 0x7f040307;
    public static final int materialDrawerHeaderSelectionText = 0x7f040308;
    public static final int materialDrawerHeaderStyle = 0x7f040309;
    public static final int materialDrawerInsetForeground = 0x7f04030a;
    public static final int materialDrawerMaskDrawable = 0x7f04030b;
    public static final int materialDrawerPrimaryIcon = 0x7f04030c;
    public static final int materialDrawerPrimaryText = 0x7f04030d;
    public static final int materialDrawerSecondaryIcon = 0x7f04030e;
    public static final int materialDrawerSecondaryText = 0x7f04030f;
    public static final int materialDrawerSelectedBackgroundColor = 0x7f040310;
    public static final int materialDrawerSelectorOnPress = 0x7f040311;
    public static final int materialDrawerStyle = 0x7f040312;
}
