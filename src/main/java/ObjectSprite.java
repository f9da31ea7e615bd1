/*
 * Holds the position, hit box and reward data of a box object and draws it through an
 * AnimatedSprite. On each draw the animation index is taken from opened, and the animation
 * advances every third game frame. getBounds returns a box relative to the anchor, while
 * getTrailBounds places the lower bounds box in world coordinates.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Item box drawn through a shared AnimatedSprite whose animation index follows opened.
 */
public final class ObjectSprite extends Actor {
    private AnimatedSprite sprite;
    public short hitPoints;
    private byte state;
    public byte direction;
    public short posX;
    public short[][] frames;
    public short[][] frameRects;
    public byte frameCount;
    public byte animationTick = 0;
    private short[] hitBox;
    private short[] bounds;
    // item box record (box.bin): id, kind, gold and {id, count} rewards; opened selects animation 1
    public short boxId;
    public byte boxType;
    public byte opened;
    public byte alreadyOpened;
    public short gold;
    public short[][] itemRewards;
    public short[][] equipRewards;
    
    public ObjectSprite(AnimatedSprite animation) {
        sprite = animation;
        // Offsets are from the anchor point: the hit box is 18 wide and reaches 19 above the
        // anchor, bounds is 24 wide and reaches 12 above it.
        hitBox = new short[]{-9, -19, 18, 19};
        bounds = new short[]{-12, -12, 24, 12};
    }

    public ObjectSprite() {
        width = 18;
        height = 17;
        // With 18 by 17 this gives hitBox {-9, -17, 18, 17} and bounds {-9, -8, 18, 8}; integer
        // division makes the bounds half-height 8.
        hitBox = new short[]{(short) (-width / 2), (short) (-height), (short) width, (short) height};
        bounds = new short[]{(short) (-width / 2), (short) (-(height / 2)), (short) width, (short) (height / 2)};

    }

    public final void setState(int newState) {
        state = (byte) newState;
    }

    public final void draw(Graphics graphics) {
        if (shown) {
            sprite.setAnimIndex(opened);
            sprite.x = x;
            sprite.y = y;
            sprite.draw(graphics);
            if (Game.instance.frameCounter % 3 == 0) {
                sprite.advanceFrame(true);
            }
        }
    }

    /**
     * frame is not used; a new array is built on each call from the current x and y.
     */
    public final short[] getTrailBounds(int frame) {
        short[] rect;
        return rect = new short[]{(short) (x + bounds[0]), (short) (y + bounds[1]), bounds[2], bounds[3]};
    }

    public final short[] getBounds() {
        // The stored array itself is returned, so changes made by the caller alter this object's
        // hit box.
        return hitBox;
    }

    public final void drawBounds(Graphics graphics) {
        graphics.drawRect(x + bounds[0], y + bounds[1], bounds[2], bounds[3]);
    }
}
