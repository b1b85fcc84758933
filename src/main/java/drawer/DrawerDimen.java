/*
 * Collects the drawer's dimension identifiers as public static int constants in an abstract holder
 * that is only read statically. Every value shares the high bits 0x7f07, which no other class in
 * this package uses, so a dimension value cannot equal an attribute, color, drawable, id, layout
 * or style value declared here. Names appear in alphabetical order, and values rise with them.
 */
package drawer;

public abstract class DrawerDimen {
    /**
     * From here to material_drawer_account_header_title, the values run without a gap from
     * 0x7f070245 to 0x7f070255, one step per name. For example, height_compact (0x7f07024b)
     * directly follows height (0x7f07024a).
     */
    public static final int material_drawer_account_header_compact = 0x7f070245;
    public static final int material_drawer_account_header_dropdown = 0x7f070246;
    public static final int material_drawer_account_header_dropdown_guideline = 0x7f070247;
    public static final int material_drawer_account_header_dropdown_margin_bottom = 0x7f070248;
    public static final int material_drawer_account_header_dropdown_padding = 0x7f070249;
    public static final int material_drawer_account_header_height = 0x7f07024a;
    public static final int material_drawer_account_header_height_compact = 0x7f07024b;
    public static final int material_drawer_account_header_horizontal_bottom = 0x7f07024c;
    public static final int material_drawer_account_header_horizontal_top = 0x7f07024d;
    public static final int material_drawer_account_header_non_compact_padding = 0x7f07024e;
    public static final int material_drawer_account_header_profile_badge_elevation = 0x7f07024f;
    public static final int material_drawer_account_header_profile_elevation = 0x7f070250;
    public static final int material_drawer_account_header_profile_small_elevation = 0x7f070251;
    public static final int material_drawer_account_header_secondary = 0x7f070252;
    public static final int material_drawer_account_header_selected = 0x7f070253;
    public static final int material_drawer_account_header_subtext = 0x7f070254;
    public static final int material_drawer_account_header_title = 0x7f070255;
    public static final int material_drawer_container_divider = 0x7f070256;
    /**
     * The item entries continue the same run with no gap: background_padding_end is 0x7f070257,
     * one past container_divider at 0x7f070256.
     */
    public static final int material_drawer_item_background_padding_end = 0x7f070257;
    public static final int material_drawer_item_background_padding_start = 0x7f070258;
    public static final int material_drawer_item_background_padding_start_end = 0x7f070259;
    public static final int material_drawer_item_background_padding_top_bottom = 0x7f07025a;
    public static final int material_drawer_item_badge_small_text = 0x7f07025b;
    public static final int material_drawer_item_badge_text = 0x7f07025c;
    public static final int material_drawer_item_corner_radius = 0x7f07025d;
    public static final int material_drawer_item_padding = 0x7f07025e;
    /**
     * The primary, profile and secondary groups each have base, description, icon, icon_padding,
     * icon_padding_left, icon_padding_right and text entries. Profile adds badge padding, item
     * margin and setting icon padding entries, and secondary adds extra_text.
     */
    public static final int material_drawer_item_primary = 0x7f07025f;
    public static final int material_drawer_item_primary_description = 0x7f070260;
    public static final int material_drawer_item_primary_icon = 0x7f070261;
    public static final int material_drawer_item_primary_icon_padding = 0x7f070262;
    public static final int material_drawer_item_primary_icon_padding_left = 0x7f070263;
    public static final int material_drawer_item_primary_icon_padding_right = 0x7f070264;
    public static final int material_drawer_item_primary_text = 0x7f070265;
    public static final int material_drawer_item_profile = 0x7f070266;
    public static final int material_drawer_item_profile_badge_padding_right = 0x7f070267;
    public static final int material_drawer_item_profile_description = 0x7f070268;
    public static final int material_drawer_item_profile_icon = 0x7f070269;
    public static final int material_drawer_item_profile_icon_padding = 0x7f07026a;
    public static final int material_drawer_item_profile_icon_padding_left = 0x7f07026b;
    public static final int material_drawer_item_profile_icon_padding_right = 0x7f07026c;
    public static final int material_drawer_item_profile_item_margin = 0x7f07026d;
    public static final int material_drawer_item_profile_setting_icon_padding = 0x7f07026e;
    public static final int material_drawer_item_profile_text = 0x7f07026f;
    public static final int material_drawer_item_secondary = 0x7f070270;
    public static final int material_drawer_item_secondary_description = 0x7f070271;
    public static final int material_drawer_item_secondary_extra_text = 0x7f070272;
    public static final int material_drawer_item_secondary_icon = 0x7f070273;
    public static final int material_drawer_item_secondary_icon_padding = 0x7f070274;
    public static final int material_drawer_item_secondary_icon_padding_left = 0x7f070275;
    public static final int material_drawer_item_secondary_icon_padding_right = 0x7f070276;
    public static final int material_drawer_item_secondary_text = 0x7f070277;
    public static final int material_drawer_item_section_text = 0x7f070278;
    /**
     * The general drawer entries, from margin to width, continue the run at 0x7f070279.
     */
    public static final int material_drawer_margin = 0x7f070279;
    public static final int material_drawer_padding = 0x7f07027a;
    public static final int material_drawer_padding_top_bottom = 0x7f07027b;
    public static final int material_drawer_profile_icon_placeholder = 0x7f07027c;
    public static final int material_drawer_profile_icon_placeholder_icon = 0x7f07027d;
    public static final int material_drawer_sticky_footer_divider = 0x7f07027e;
    public static final int material_drawer_sticky_footer_elevation = 0x7f07027f;
    public static final int material_drawer_sticky_header_elevation = 0x7f070280;
    public static final int material_drawer_vertical_item_padding = 0x7f070281;
    public static final int material_drawer_vertical_padding = 0x7f070282;
    /**
     * material_drawer_width ends the long consecutive run at 0x7f070283.
     */
    public static final int material_drawer_width = 0x7f070283;
    /**
     * The mini drawer group starts at 0x7f070292, not 0x7f070284, so values 0x7f070284 through
     * 0x7f070291 are not declared in this class. Ordering by name still matches ordering by value
     * across that gap.
     */
    public static final int material_mini_drawer_item = 0x7f070292;
    public static final int material_mini_drawer_item_icon = 0x7f070293;
    public static final int material_mini_drawer_item_icon_padding = 0x7f070294;
    public static final int material_mini_drawer_item_padding = 0x7f070295;
    public static final int material_mini_drawer_item_padding_sides = 0x7f070296;
    public static final int material_mini_drawer_item_profile_icon = 0x7f070297;
    /**
     * This is the highest dimension value in the class, 0x7f070298.
     */
    public static final int material_mini_drawer_item_profile_icon_padding = 0x7f070298;
}
