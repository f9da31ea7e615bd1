/**
 * Logical codes of the two soft keys, as Game delivers them to the screens' handleKey. They equal
 * the common raw soft-key codes and differ from every other code the handlers compare (1, 2, 5, 6,
 * 8 for the game actions, 35, 55 and 57 for raw '#', '7' and '9').
 */
public final class Keys {
    /** OK: the left soft key, or the right one on the models that swap the corners. */
    static final byte confirm = -6;
    /** Return: the right soft key, or the left one on the models that swap the corners. */
    static final byte back = -7;
}
