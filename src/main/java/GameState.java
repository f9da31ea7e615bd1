/**
 * Static fields for two sprites, a path, position, play and pause flags, level, lives, name and
 * coins.
 */
public final class GameState {
    static AnimatedSprite gameMenu;
    static AnimatedSprite animation;
    static String path;
    static short x;
    static short y;
    static int holdMode;
    static boolean playing;
    static boolean paused;
    static short level;
    static short lives;
    static String playerName;
    static int coins;
}
