/**
 * 16.16 fixed-point arithmetic on ints.
 */
public final class FixedMath {
    private static final int ONE = 1 << 16;
    /** pi in 16.16. */
    private static final int PI = 205887;

    public static int toFixed(int value) {
        return value << 16;
    }

    /**
     * Rounds to the nearest integer, so a value a hair below zero (89 * cos 90 degrees) gives 0,
     * not -1.
     */
    public static int toInt(int fixed) {
        return (fixed + (ONE >> 1)) >> 16;
    }

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /** Fixed-point degrees to fixed-point radians. */
    public static int toRadians(int fixedDegrees) {
        return (int) ((long) fixedDegrees * PI / (180L << 16));
    }

    public static int sin(int fixedRadians) {
        return (int) (Math.sin((double) fixedRadians / ONE) * ONE);
    }

    public static int cos(int fixedRadians) {
        return (int) (Math.cos((double) fixedRadians / ONE) * ONE);
    }
}
