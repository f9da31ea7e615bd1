/**
 * Per-session flag: set while the item shop was opened from ShopMenu.
 */
public final class Session {
    public static boolean fromShopMenu;
}
