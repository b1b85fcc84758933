/*
 * Pairs int arrays of attribute identifiers with index constants that name positions in those
 * arrays. Each array holds DrawerAttr values in ascending order. Each constant prefixed with an
 * array's name equals the position of the matching DrawerAttr value, so indexing an array with its
 * own constant yields that attribute.
 */
package drawer;

public abstract class DrawerStyleable {
    /**
     * Index constants restart at zero for each array, so
     * AccountHeaderView_materialDrawerCompactStyle and
     * BezelImageView_materialDrawerDrawCircularShadow are both 0 and only make sense with their
     * own array.
     */
    public static final int AccountHeaderView_materialDrawerCompactStyle = 0x00000000;
    public static final int AccountHeaderView_materialDrawerHeaderLayout = 0x00000001;
    public static final int AccountHeaderView_materialDrawerHeaderSelectionSubtext = 0x00000002;
    public static final int AccountHeaderView_materialDrawerHeaderSelectionText = 0x00000003;
    public static final int BezelImageView_materialDrawerDrawCircularShadow = 0x00000000;
    public static final int BezelImageView_materialDrawerMaskDrawable = 0x00000001;
    public static final int BezelImageView_materialDrawerSelectorOnPress = 0x00000002;
    public static final int MaterialDrawerSliderView_materialDrawerBackground = 0x00000000;
    public static final int MaterialDrawerSliderView_materialDrawerDividerColor = 0x00000001;
    public static final int MaterialDrawerSliderView_materialDrawerInsetForeground = 0x00000002;
    public static final int MaterialDrawerSliderView_materialDrawerPrimaryIcon = 0x00000003;
    public static final int MaterialDrawerSliderView_materialDrawerPrimaryText = 0x00000004;
    public static final int MaterialDrawerSliderView_materialDrawerSecondaryIcon = 0x00000005;
    public static final int MaterialDrawerSliderView_materialDrawerSecondaryText = 0x00000006;
    public static final int MaterialDrawerSliderView_materialDrawerSelectedBackgroundColor = 0x00000007;
    public static final int MaterialDrawerTheme_materialDrawerHeaderStyle = 0x00000000;
    public static final int MaterialDrawerTheme_materialDrawerStyle = 0x00000001;
    /**
     * Positions 0 to 3 hold the DrawerAttr values for CompactStyle, HeaderLayout,
     * HeaderSelectionSubtext and HeaderSelectionText, matching the four AccountHeaderView_ index
     * constants.
     */
    public static final int[] AccountHeaderView = {
            0x7f040303, 0x7f040306, 0x7f040307, 0x7f040308
    };
    public static final int[] BezelImageView = {
            0x7f040305, 0x7f04030b, 0x7f040311
    };
    /**
     * Eight entries in ascending order. For example, index 2
     * (MaterialDrawerSliderView_materialDrawerInsetForeground) holds 0x7f04030a, the value of
     * DrawerAttr.materialDrawerInsetForeground. Inserting an attribute here would shift every
     * later index constant.
     */
    public static final int[] MaterialDrawerSliderView = {
            0x7f040302, 0x7f040304, 0x7f04030a, 0x7f04030c, 0x7f04030d, 0x7f04030e,
            0x7f04030f, 0x7f040310
    };
    /**
     * HeaderStyle (0x7f040309) sorts before Style (0x7f040312), which gives them indices 0 and 1.
     */
    public static final int[] MaterialDrawerTheme = {
            0x7f040309, 0x7f040312
    };
}
