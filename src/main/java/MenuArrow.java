/*
 * Draws a shared animated sprite at this actor's position while it is shown, and steps the
 * sprite's animation every third game frame. It also supplies a fixed hit rectangle and a
 * rectangle offset from its position, used for trail bounds and the outline.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Arrow marker drawn through its owning animated sprite while visible.
 */
public final class MenuArrow extends Actor {

    private short[] hitArea;
    private short[] drawOffset;

    byte lockType;

    private AnimatedSprite owner;

    public MenuArrow(AnimatedSprite owner) {
        this.owner = owner;
        // getBounds returns hitArea as it is, without adding x and y, and hands out this same
        // array. drawOffset is added to the position in getTrailBounds and paintOutline.
        this.hitArea = new short[] { -9, -19, 18, 19 };
        this.drawOffset = new short[] { -9, -9, 18, 9 };
    }

    public final short[] getTrailBounds(int frame) {
        return new short[] {
            (short) (x + drawOffset[0]),
            (short) (y + drawOffset[1]),
            drawOffset[2],
            drawOffset[3]
        };
    }

    public final short[] getBounds() {
        return hitArea;
    }

    public final void paint(Graphics g) {
        if (shown) {
            // The owner sprite may be shared, so its animation index and position are reset before
            // every draw.
            owner.setAnimIndex(0);
            owner.x = x;
            owner.y = y;
            owner.draw(g);
            // advance the animation only every third tick
            if (Game.instance.frameCounter % 3 == 0) {
                owner.advanceFrame(true);
            }
        }
    }

    public final void paintOutline(Graphics g) {
        g.drawRect(x + drawOffset[0], y + drawOffset[1], drawOffset[2], drawOffset[3]);
    }
}
