/**
 * Static fields only, with no logic here; values are set and read by other classes.
 */
public final class GameStrings {
   // intro logos before the game's own: none
   public static String[] entries = new String[0];
   public static int[] entryIds = new int[0];
   public static short[] entryLevels = new short[0];
   public static String title;
   public static String[] descriptions;
   public static String description;
   // price per message in yuan; SMS counts are 2 / price
   public static String footer = "2";
   public static String note = "";
   // billing: 0 sends textLines[0]; 1 builds the coded body
   public static int billingMode = 0;
   public static String[] textLines = null;
   public static String senderNumber = null;
   public static String centerCode = null;
   public static String appendixText = null;
   public static String sendRewards = null;
   public static int sendCount = 1;
   public static boolean ignoreConfirm = false;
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
