/*
 * Holds the drawer's layout identifiers, consecutive from 0x7f0c004e to 0x7f0c0062 in alphabetical
 * name order. They sit under the high bits 0x7f0c, which no other class here uses. Several names
 * match DrawerId names, but the values differ.
 */
package drawer;

public abstract class DrawerLayout {
    public static final int material_drawer = 0x7f0c004e;
    public static final int material_drawer_compact_header = 0x7f0c004f;
    public static final int material_drawer_fits_not = 0x7f0c0050;
    public static final int material_drawer_header = 0x7f0c0051;
    public static final int material_drawer_inner_shadow = 0x7f0c0052;
    public static final int material_drawer_item_container = 0x7f0c0053;
    public static final int material_drawer_item_divider = 0x7f0c0054;
    public static final int material_drawer_item_expandable = 0x7f0c0055;
    public static final int material_drawer_item_expandable_badge = 0x7f0c0056;
    public static final int material_drawer_item_mini = 0x7f0c0057;
    public static final int material_drawer_item_mini_profile = 0x7f0c0058;
    public static final int material_drawer_item_primary = 0x7f0c0059;
    public static final int material_drawer_item_profile = 0x7f0c005a;
    public static final int material_drawer_item_profile_setting = 0x7f0c005b;
    public static final int material_drawer_item_secondary = 0x7f0c005c;
    public static final int material_drawer_item_secondary_switch = 0x7f0c005d;
    public static final int material_drawer_item_secondary_toggle = 0x7f0c005e;
    public static final int material_drawer_item_section = 0x7f0c005f;
    /**
     * material_drawer_item_switch and material_drawer_item_toggle have no same-named entry in
     * DrawerId. Its closest names are material_drawer_switch, material_drawer_toggle and the
     * primary and secondary switch and toggle variants.
     */
    public static final int material_drawer_item_switch = 0x7f0c0060;
    public static final int material_drawer_item_toggle = 0x7f0c0061;
    public static final int material_drawer_recycler_view = 0x7f0c0062;
}
