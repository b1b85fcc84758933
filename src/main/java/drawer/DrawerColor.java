/*
 * Three color identifiers. Unlike most classes here, their values are not consecutive.
 */
package drawer;

public abstract class DrawerColor {
    public static final int color_drawer_item_text = 0x7f060030;
    public static final int material_drawer_divider = 0x7f06022d;
    public static final int material_drawer_selected = 0x7f060230;
}
