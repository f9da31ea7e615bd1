/**
 * Holds item values in static fields shared across the game.
 */
public final class Settings {
    public static String[] itemNames;
    public static byte itemType = 0;
    public static String itemLabel = "/music/cover.mid";
    public static byte itemLevel = 0;
}
