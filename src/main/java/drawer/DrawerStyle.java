/*
 * Three style identifiers. By contrast, DrawerStyleable.BezelImageView is an int array.
 */
package drawer;

public abstract class DrawerStyle {
    public static final int BezelImageView = 0x7f130120;
    public static final int Widget_MaterialDrawerHeaderStyle = 0x7f13047e;
    public static final int Widget_MaterialDrawerStyle = 0x7f13047f;
}
