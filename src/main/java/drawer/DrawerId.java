/*
 * Declares the drawer's view identifiers as public static int constants sharing the high bits
 * 0x7f09. From material_drawer_account_header onward, the values run without a gap from 0x7f090144
 * to 0x7f090176 in name order. Many names also appear in DrawerLayout with different values, so
 * the class prefix decides which identifier a reference gets.
 */
package drawer;

public abstract class DrawerId {
    /**
     * account (0x7f090034) and background (0x7f09005f) keep the alphabetical order but not the
     * contiguity, leaving a wide gap before 0x7f090144.
     */
    public static final int account = 0x7f090034;
    public static final int background = 0x7f09005f;
    public static final int material_drawer_account_header = 0x7f090144;
    public static final int material_drawer_account_header_background = 0x7f090145;
    public static final int material_drawer_account_header_current = 0x7f090146;
    /**
     * The current profile and each of the three small profiles pair an identifier with a badge
     * identifier on the next value. For example, small_first is 0x7f09014a and small_first_badge
     * is 0x7f09014b.
     */
    public static final int material_drawer_account_header_current_badge = 0x7f090147;
    public static final int material_drawer_account_header_email = 0x7f090148;
    public static final int material_drawer_account_header_name = 0x7f090149;
    public static final int material_drawer_account_header_small_first = 0x7f09014a;
    public static final int material_drawer_account_header_small_first_badge = 0x7f09014b;
    public static final int material_drawer_account_header_small_second = 0x7f09014c;
    public static final int material_drawer_account_header_small_second_badge = 0x7f09014d;
    public static final int material_drawer_account_header_small_third = 0x7f09014e;
    public static final int material_drawer_account_header_small_third_badge = 0x7f09014f;
    public static final int material_drawer_account_header_text_switcher = 0x7f090150;
    public static final int material_drawer_animation = 0x7f090151;
    public static final int material_drawer_arrow = 0x7f090152;
    public static final int material_drawer_badge = 0x7f090153;
    public static final int material_drawer_barrier = 0x7f090154;
    public static final int material_drawer_description = 0x7f090155;
    public static final int material_drawer_divider = 0x7f090156;
    public static final int material_drawer_email = 0x7f090157;
    public static final int material_drawer_icon = 0x7f090158;
    public static final int material_drawer_inner_shadow = 0x7f090159;
    /**
     * Many item names from here on repeat in DrawerLayout with other values. For example,
     * material_drawer_item_container is 0x7f09015b here but 0x7f0c0053 there.
     */
    public static final int material_drawer_item = 0x7f09015a;
    public static final int material_drawer_item_container = 0x7f09015b;
    public static final int material_drawer_item_divider = 0x7f09015c;
    public static final int material_drawer_item_expandable = 0x7f09015d;
    public static final int material_drawer_item_expandable_badge = 0x7f09015e;
    public static final int material_drawer_item_mini = 0x7f09015f;
    public static final int material_drawer_item_mini_profile = 0x7f090160;
    public static final int material_drawer_item_primary = 0x7f090161;
    /**
     * item_primary_switch and item_primary_toggle have no entry of the same name in DrawerLayout.
     */
    public static final int material_drawer_item_primary_switch = 0x7f090162;
    public static final int material_drawer_item_primary_toggle = 0x7f090163;
    public static final int material_drawer_item_profile = 0x7f090164;
    public static final int material_drawer_item_profile_setting = 0x7f090165;
    public static final int material_drawer_item_secondary = 0x7f090166;
    public static final int material_drawer_item_secondary_switch = 0x7f090167;
    public static final int material_drawer_item_secondary_toggle = 0x7f090168;
    public static final int material_drawer_item_section = 0x7f090169;
    public static final int material_drawer_layout = 0x7f09016a;
    public static final int material_drawer_menu_default_group = 0x7f09016b;
    public static final int material_drawer_name = 0x7f09016c;
    /**
     * Although profileIcon drops the underscore, it still sorts before profile_header, since 'I'
     * comes before '_' in character order.
     */
    public static final int material_drawer_profileIcon = 0x7f09016d;
    public static final int material_drawer_profile_header = 0x7f09016e;
    public static final int material_drawer_recycler_view = 0x7f09016f;
    public static final int material_drawer_slider_layout = 0x7f090170;
    public static final int material_drawer_statusbar_guideline = 0x7f090171;
    public static final int material_drawer_sticky_footer = 0x7f090172;
    public static final int material_drawer_sticky_header = 0x7f090173;
    public static final int material_drawer_switch = 0x7f090174;
    public static final int material_drawer_text_guideline = 0x7f090175;
    /**
     * material_drawer_toggle, at 0x7f090176, is the highest identifier in the class.
     */
    public static final int material_drawer_toggle = 0x7f090176;
}
