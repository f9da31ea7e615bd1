/**
 * Anything placed on a map layer: position, size, kind and draw flag. SpriteLayer keeps actors of
 * every kind in one array and tells them apart by type.
 */
public class Actor {
    // anchor point in map coordinates (bottom centre for map actors)
    public short x;
    public short y;
    public short width;
    public short height;
    // 1 = GameActor, 12 = ObjectSprite (item box), 13 = MenuArrow (random chest)
    public byte type;
    public short id;
    // Drawn only while set. Sprites nobody hides (loading bar, logo, menus) rely on the default.
    public boolean shown = true;

    public void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    /**
     * Coarse rectangle {x, y, w, h} relative to (x, y); null when the actor has none.
     */
    public short[] getBounds() {
        return null;
    }

    /**
     * Collision rectangles in map coordinates, packed as x, y, w, h quadruples; null when none.
     */
    public short[] getTrailBounds(int tag) {
        return null;
    }
}
