/**
 * Static item name list, item type and level, and the menu music path.
 */
public final class Settings {
    public static String[] itemNames;
    public static byte itemType;
    public static String menuMusic = "/music/cover.mid";
    public static byte itemLevel;
}
