import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Everything standing on the map besides its tiles: the scene objects read from
 * /building/s&lt;N&gt;sp.dat and the actors (roles, item boxes, chests). GameScene draws it between the
 * map's layers: paint, then the upper map cells, then paintUpper and paintTop.
 *
 * The sp.dat file (big-endian): byte version (1); byte objectCount, objectCount UTF .av names
 * relative to imageDir; short placementCount, per placement byte object, short x, short y,
 * byte layer (0 = drawn by paint, 1 = by paintUpper).
 */
public final class SpriteLayer {
    private static final byte VERSION = 1;

    // kept in y order by sort, so lower actors overlap higher ones
    public Actor[] actors = new Actor[0];
    // drawn last, by paintTop (the flying leader)
    public Actor[] overlays;
    // {object, x, y, layer} per placed scene object
    public short[][] placements;
    public AnimationDef[] objects;
    private short viewX;
    private short viewY;
    private short viewWidth;
    private short viewHeight;

    /**
     * Reads the scene objects. The building arrays repeat what GameScene gives
     * TileMap.addBuilding, which draws the buildings, so they are not used here. A missing file
     * leaves the layer without objects.
     */
    public final void load(String path, String imageDir, String altDir, int[] from, int[] to, String[] buildings, int[][] xs, int[][] ys, int unused, int mode) {
        objects = null;
        placements = null;
        byte[] data = ImageLoader.loadBytes(path, mode);
        if (data == null) {
            return;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (dis.readByte() != VERSION) {
                return;
            }
            int count = dis.readByte() & 255;
            objects = new AnimationDef[count];
            for (int i = 0; i < count; i++) {
                String name = dis.readUTF();
                objects[i] = ImageLoader.loadPath(imageDir + name, null, null, null, from, to, unused, false, false, mode);
                // the second directory is tried when the first has no such object
                if (objects[i] == null && altDir != null) {
                    objects[i] = ImageLoader.loadPath(altDir + name, null, null, null, from, to, unused, false, false, mode);
                }
            }
            count = dis.readShort();
            if (count > 0) {
                placements = new short[count][4];
                for (int i = 0; i < count; i++) {
                    placements[i][0] = (short) (dis.readByte() & 255);
                    placements[i][1] = dis.readShort();
                    placements[i][2] = dis.readShort();
                    placements[i][3] = dis.readByte();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void loadDefault(String path, String imageDir, String altDir, int[] from, int[] to, String[] buildings, int[][] xs, int unused, int mode) {
        load(path, imageDir, altDir, from, to, null, null, null, unused, mode);
    }

    public final void add(Actor actor) {
        Actor[] grown = new Actor[actors.length + 1];
        System.arraycopy(actors, 0, grown, 0, actors.length);
        grown[actors.length] = actor;
        actors = grown;
    }

    /**
     * An actor among the overlays (the flying leader on landing) leaves only the overlays and
     * stays on the layer; any other actor leaves the layer.
     */
    public final void remove(Actor actor) {
        int index = indexOf(overlays, actor);
        if (index >= 0) {
            overlays = removeAt(overlays, index);
            return;
        }
        index = indexOf(actors, actor);
        if (index >= 0) {
            actors = removeAt(actors, index);
        }
    }

    private static int indexOf(Actor[] list, Actor actor) {
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] == actor) {
                return i;
            }
        }
        return -1;
    }

    private static Actor[] removeAt(Actor[] list, int index) {
        Actor[] shrunk = new Actor[list.length - 1];
        System.arraycopy(list, 0, shrunk, 0, index);
        System.arraycopy(list, index + 1, shrunk, index, list.length - index - 1);
        return shrunk;
    }

    /**
     * Orders the actors by y, keeping the order of equal ones, so an actor further down the
     * screen is drawn over one above it.
     */
    public final void sort() {
        for (int i = 1; i < actors.length; i++) {
            Actor actor = actors[i];
            int j = i - 1;
            while (j >= 0 && actors[j].y > actor.y) {
                actors[j + 1] = actors[j];
                j--;
            }
            actors[j + 1] = actor;
        }
    }

    /**
     * Called after removals; remove already closes the gaps, so there is nothing left to do.
     */
    public final void refresh() {
    }

    /**
     * Called every third frame; GameScene moves the actors itself.
     */
    public final void update() {
        sort();
    }

    /**
     * The camera rectangle in map coordinates.
     */
    public final void setViewport(int x, int y, int width, int height) {
        viewX = (short) x;
        viewY = (short) y;
        viewWidth = (short) width;
        viewHeight = (short) height;
    }

    /**
     * Draws the layer-0 objects and then the actors in array order (y order once sorted), with the
     * view's top-left corner at (x, y).
     */
    public final void paint(Graphics g, int x, int y) {
        g.translate(x - viewX, y - viewY);
        paintPlacements(g, 0);
        for (int i = 0; i < actors.length; i++) {
            // an actor among the overlays is drawn by paintTop only
            if (indexOf(overlays, actors[i]) < 0) {
                paintActor(g, actors[i]);
            }
        }
        g.translate(-(x - viewX), -(y - viewY));
    }

    /**
     * Draws the layer-1 objects, which cover the actors.
     */
    public final void paintUpper(Graphics g, int x, int y) {
        g.translate(x - viewX, y - viewY);
        paintPlacements(g, 1);
        g.translate(-(x - viewX), -(y - viewY));
    }

    public final void paintTop(Graphics g, int x, int y) {
        g.translate(x - viewX, y - viewY);
        for (int i = 0; overlays != null && i < overlays.length; i++) {
            paintActor(g, overlays[i]);
        }
        g.translate(-(x - viewX), -(y - viewY));
    }

    private void paintPlacements(Graphics g, int layer) {
        for (int i = 0; placements != null && i < placements.length; i++) {
            if (placements[i][3] == layer && objects[placements[i][0]] != null) {
                objects[placements[i][0]].drawFrame(g, 0, 0, placements[i][1], placements[i][2], false, false);
            }
        }
    }

    // each kind checks its own shown flag
    private static void paintActor(Graphics g, Actor actor) {
        if (actor instanceof GameActor) {
            ((GameActor) actor).paint(g);
        } else if (actor instanceof MenuArrow) {
            ((MenuArrow) actor).paint(g);
        } else if (actor instanceof ObjectSprite) {
            ((ObjectSprite) actor).draw(g);
        }
    }

    /**
     * Outlines of the actors and of the objects' collision boxes; g is already in map
     * coordinates.
     */
    public final void paintDebug(Graphics g) {
        for (int i = 0; i < actors.length; i++) {
            g.setColor(0xFF00FF);
            if (actors[i] instanceof GameActor) {
                ((GameActor) actors[i]).paintBounds(g);
            } else if (actors[i] instanceof ObjectSprite) {
                ((ObjectSprite) actors[i]).drawBounds(g);
            } else if (actors[i] instanceof MenuArrow) {
                ((MenuArrow) actors[i]).paintOutline(g);
            }
        }
        g.setColor(0xFF00);
        for (int i = 0; placements != null && i < placements.length; i++) {
            if (objects[placements[i][0]] != null) {
                short[] boxes = objects[placements[i][0]].getCollision(placements[i][1], placements[i][2], 1);
                for (int k = 0; boxes != null && k < boxes.length; k += 4) {
                    g.drawRect(boxes[k], boxes[k + 1], boxes[k + 2], boxes[k + 3]);
                }
            }
        }
    }

    public final void release() {
        actors = new Actor[0];
        overlays = null;
        placements = null;
        objects = null;
    }

    /**
     * True when any x, y, w, h quadruple of rects meets the tagged boxes of a scene object or
     * the collision rectangles of a shown actor other than self. Objects and actors are first
     * tested with their coarse bounds against the first quadruple.
     */
    public final boolean collides(short[] rects, Actor self, int tag) {
        return collides(rects, new Actor[]{self}, tag);
    }

    /**
     * The same test, skipping every actor in ignore.
     */
    public final boolean collides(short[] rects, Actor[] ignore, int tag) {
        if (rects == null) {
            return false;
        }
        for (int i = 0; placements != null && i < placements.length; i++) {
            AnimationDef object = objects[placements[i][0]];
            if (object != null && object.bounds != null
                    && TextUtil.rectsIntersect(rects[0], rects[1], rects[2], rects[3], object.bounds[0] + placements[i][1], object.bounds[1] + placements[i][2], object.bounds[2], object.bounds[3])
                    && TextUtil.rectsIntersect(rects, object.getCollision(placements[i][1], placements[i][2], tag))) {
                return true;
            }
        }
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            if (actor == null || !actor.shown || indexOf(ignore, actor) >= 0) {
                continue;
            }
            short[] bounds = actor.getBounds();
            if (bounds != null && TextUtil.rectsIntersect(rects[0], rects[1], rects[2], rects[3], bounds[0] + actor.x, bounds[1] + actor.y, bounds[2], bounds[3])
                    && TextUtil.rectsIntersect(rects, actor.getTrailBounds(tag))) {
                return true;
            }
        }
        return false;
    }
}
