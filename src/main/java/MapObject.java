/**
 * Record for a single map-placed object: position, size and state values.
 */
public final class MapObject {
    int x;
    int y;
    int dx;
    int dy;
    int lastIndex;
    int width;
    int height;
    int lastState;
    int depth;
    int frameIndex;
    int flags;

    public MapObject(int x, int y, int w, int h,
                     int anchorX, int width,
                     int height, int anchorY,
                     int depth, int frameIndex, int flags) {
        this.x = x;
        this.y = y;
        // Motion deltas start at zero, so a new object stays in place until something sets them.
        this.dx = 0;
        this.dy = 0;
        // lastIndex and lastState start at -1 instead of 0, so they differ from any index or state
        // of 0 or above on the first comparison.
        this.lastIndex = -1;
        this.width = width;
        this.height = height;
        this.lastState = -1;
        this.depth = depth;
        this.frameIndex = frameIndex;
        this.flags = flags;
    }
}
