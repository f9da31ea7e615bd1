/**
 * Static fields only, with no logic here; values are set and read by other classes.
 */
public final class GameStrings {
   public static String[] entries;
   public static int[] entryIds;
   public static short[] entryLevels;
   public static String title;
   public static String[] descriptions;
   public static String description;
   public static String footer;
   public static String header;
   public static String prefix;
   static byte flagByte;
   public static String suffix;
   public static String caption;
   public static String tooltip;
   public static byte categoryByte;
   public static boolean enabled;
   public static boolean visible;
}
