/**
 * Holds game-wide values in static fields only.
 */
public final class GameState {
    static Animation gameMenu;
    static boolean paused;
    static short level;
    static short lives;
    static String playerName;
    static int coins;
}
