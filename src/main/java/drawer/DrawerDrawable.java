/*
 * Lists eleven drawable identifiers for the drawer, consecutive from 0x7f0800ed to 0x7f0800f7 in
 * alphabetical name order.
 */
package drawer;

public abstract class DrawerDrawable {
    public static final int material_drawer_badge = 0x7f0800ed;
    public static final int material_drawer_circle_mask = 0x7f0800ee;
    public static final int material_drawer_ico_account = 0x7f0800ef;
    public static final int material_drawer_ico_account_layer = 0x7f0800f0;
    public static final int material_drawer_ico_chevron_down = 0x7f0800f1;
    public static final int material_drawer_ico_menu_down = 0x7f0800f2;
    public static final int material_drawer_rectangle_mask = 0x7f0800f3;
    /**
     * The four shadow entries, bottom, left, right and top, take 0x7f0800f4 through 0x7f0800f7.
     */
    public static final int material_drawer_shadow_bottom = 0x7f0800f4;
    public static final int material_drawer_shadow_left = 0x7f0800f5;
    public static final int material_drawer_shadow_right = 0x7f0800f6;
    public static final int material_drawer_shadow_top = 0x7f0800f7;
}
