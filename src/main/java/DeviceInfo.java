/**
 * Device settings, static fields only. Nothing reads application properties: the values below are
 * the desktop build's. Only cameraLocked and musicOn change while the game runs.
 */
public final class DeviceInfo {
    /** Logical screen {width, height} used for layout and the clip; must fit inside the canvas. */
    public static int[] screenSize = new int[] { 176, 208 };
    /** Handset model for device-specific branches; "" takes every default branch. */
    public static String model = "";
    /** Console traces. */
    public static boolean debug = false;
    /** Frees the map while a shop, panel or battle is open. */
    public static boolean lowMemory = false;
    /** Sound is present: music prompt, the music menu item, music around the shop. */
    public static boolean hasMusicChoice = true;
    /** Music plays; set by the music prompt and the menu toggle. */
    public static boolean musicOn = false;
    /** Player volume, 0 to 100. */
    public static int volume = 100;
    /** The camera stops following the hero during a scripted pan. */
    public static boolean cameraLocked = false;
    /** Pixels per frame of that pan. */
    public static byte scrollStep = 4;
    /** TileMap tile pre-cutting: 0 none, 1 transformed tiles, 2 all. */
    public static byte spriteMode = 0;
    /** Packed or keyed resource loading; off. */
    public static boolean packedResources = false;
    /** Argument for packed loading. */
    public static int loadMode = 0;
    /** Skips Player.close when music is released. */
    public static boolean keepPlayer = false;
    /** 200 ms pause after a battle loads. */
    public static boolean slowLoad = false;
    /** Garbage collection and a 200 ms pause before the pet panel opens. */
    public static boolean gcOnSwitch = false;
    /** 0 selects the monster dissolve effect. */
    public static int effectMode = 0;
    /** Number of save slots. */
    public static int slotCount = 3;
    /** Part of the SMS body (billing mode 1 only). */
    public static String dataAreaCode = "";
}
