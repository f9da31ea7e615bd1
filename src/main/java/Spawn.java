/**
 * One rain streak. GameScene draws it from (x, y) to (x + dx, y + dy), moves it by (vx, vy) every
 * frame and restarts it at the top once it leaves the left edge or the bottom.
 */
public final class Spawn {
    public short x;
    public short y;
    public short dx;
    public short dy;
    public short vx;
    public short vy;

    public Spawn() {
        // Spread over the screen and up to 150 pixels beyond its right edge, so the slant
        // carries streaks in from the right.
        x = (short) GameUtils.randomInt(0, DeviceInfo.screenSize[0] + 150);
        y = (short) GameUtils.randomInt(0, DeviceInfo.screenSize[1]);
        // Falls left and down; the streak is drawn along its own motion.
        vx = (short) -GameUtils.randomRange(2, 4);
        vy = (short) GameUtils.randomRange(6, 10);
        dx = vx;
        dy = vy;
    }
}
