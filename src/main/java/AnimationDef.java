import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Animation definition shared by every AnimatedSprite that shows it: frames cut from one image,
 * bounds and tagged boxes, all relative to the anchor. It has no position of its own.
 *
 * The .av file (big-endian):
 * byte version (1); UTF image name relative to the .av's directory ("" = same name with .png);
 * short bx, by, bw, bh (bounds); byte animCount; per animation: byte frameCount, per frame
 * short srcX, srcY, w, h, dx, dy (top-left = anchor + (dx, dy)); byte boxCount, per box
 * short x, y, w, h and byte tag (1 = body/collision, 2 = second set).
 */
public final class AnimationDef {
    private static final byte VERSION = 1;

    private Image image;
    private String imagePath;
    // {x, y, w, h} from the anchor
    public short[] bounds;
    // [anim][frame]
    private short[][] frameX;
    private short[][] frameY;
    private short[][] frameWidth;
    private short[][] frameHeight;
    private short[][] offsetX;
    private short[][] offsetY;
    // [anim][box]; a null row is an animation without boxes
    public short[][] boxX;
    public short[][] boxY;
    public short[][] boxWidth;
    public short[][] boxHeight;
    public byte[][] boxFrame;

    /**
     * Reads the .av file; false when it is absent or not version 1.
     */
    public final boolean loadDefinition(String path) {
        byte[] data = ImageLoader.loadBytes(path, 0);
        if (data == null) {
            return false;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (dis.readByte() != VERSION) {
                return false;
            }
            String name = dis.readUTF();
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            if (name.length() == 0) {
                name = path.substring(dir.length());
                if (name.endsWith(".av")) {
                    name = name.substring(0, name.length() - 3);
                }
                name = name + ".png";
            }
            imagePath = dir + name;
            bounds = new short[]{dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort()};
            int animCount = dis.readByte() & 255;
            frameX = new short[animCount][];
            frameY = new short[animCount][];
            frameWidth = new short[animCount][];
            frameHeight = new short[animCount][];
            offsetX = new short[animCount][];
            offsetY = new short[animCount][];
            boxX = new short[animCount][];
            boxY = new short[animCount][];
            boxWidth = new short[animCount][];
            boxHeight = new short[animCount][];
            boxFrame = new byte[animCount][];
            for (int anim = 0; anim < animCount; anim++) {
                int frameCount = dis.readByte() & 255;
                frameX[anim] = new short[frameCount];
                frameY[anim] = new short[frameCount];
                frameWidth[anim] = new short[frameCount];
                frameHeight[anim] = new short[frameCount];
                offsetX[anim] = new short[frameCount];
                offsetY[anim] = new short[frameCount];
                for (int f = 0; f < frameCount; f++) {
                    frameX[anim][f] = dis.readShort();
                    frameY[anim][f] = dis.readShort();
                    frameWidth[anim][f] = dis.readShort();
                    frameHeight[anim][f] = dis.readShort();
                    offsetX[anim][f] = dis.readShort();
                    offsetY[anim][f] = dis.readShort();
                }
                int boxCount = dis.readByte() & 255;
                if (boxCount > 0) {
                    boxX[anim] = new short[boxCount];
                    boxY[anim] = new short[boxCount];
                    boxWidth[anim] = new short[boxCount];
                    boxHeight[anim] = new short[boxCount];
                    boxFrame[anim] = new byte[boxCount];
                    for (int b = 0; b < boxCount; b++) {
                        boxX[anim][b] = dis.readShort();
                        boxY[anim][b] = dis.readShort();
                        boxWidth[anim][b] = dis.readShort();
                        boxHeight[anim][b] = dis.readShort();
                        boxFrame[anim][b] = dis.readByte();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads the frame image: imagePath, or the one the .av names when null. With both colour
     * rows given, the palette entries in from are replaced by those in to first. The String[]
     * arguments, flipped (drawFrame mirrors) and the two unused ones have no effect here.
     */
    public final boolean loadFrames(String imagePath, String[] colorSpec, String[] search, int[] from, int[] to, int unused, boolean flipped, boolean unused2, int mode) {
        if (imagePath == null) {
            imagePath = this.imagePath;
        }
        byte[] data = ImageLoader.loadBytes(imagePath, mode);
        if (data == null) {
            return false;
        }
        if (from != null && to != null) {
            data = Palette.recolor(data, from, to);
        }
        image = Image.createImage(data, 0, data.length);
        return true;
    }

    public final int getAnimCount() {
        return frameX != null ? frameX.length : 0;
    }

    public final int getFrameCount(int anim) {
        if (frameX == null || anim < 0 || anim >= frameX.length) {
            return 0;
        }
        return frameX[anim].length;
    }

    public final short[] getBoundsRaw() {
        return bounds;
    }

    /**
     * Frame rectangle {x, y, w, h} with the anchor at (x, y), mirrored around x when flipped;
     * null for a frame that does not exist. scale is not used.
     */
    public final short[] getRect(int anim, int frame, int x, int y, int scale, boolean flipped) {
        if (frame < 0 || frame >= getFrameCount(anim)) {
            return null;
        }
        int left;
        if (flipped) {
            left = x - offsetX[anim][frame] - frameWidth[anim][frame];
        } else {
            left = x + offsetX[anim][frame];
        }
        return new short[]{(short) left, (short) (y + offsetY[anim][frame]), frameWidth[anim][frame], frameHeight[anim][frame]};
    }

    public final void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flipped, boolean unused) {
        if (image == null || frame < 0 || frame >= getFrameCount(anim)) {
            return;
        }
        if (flipped) {
            g.drawRegion(image, frameX[anim][frame], frameY[anim][frame], frameWidth[anim][frame], frameHeight[anim][frame], Sprite.TRANS_MIRROR,
                    x - offsetX[anim][frame] - frameWidth[anim][frame], y + offsetY[anim][frame], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(image, frameX[anim][frame], frameY[anim][frame], frameWidth[anim][frame], frameHeight[anim][frame], Sprite.TRANS_NONE,
                    x + offsetX[anim][frame], y + offsetY[anim][frame], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The boxes of animation 0 carrying tag, shifted by (x, y) and packed as x, y, w, h; null
     * when there are none.
     */
    public final short[] getCollision(int x, int y, int tag) {
        if (boxX == null || boxX.length == 0 || boxX[0] == null) {
            return null;
        }
        short[] boxes = null;
        for (int b = 0; b < boxX[0].length; b++) {
            if (boxFrame[0][b] == tag) {
                boxes = TextUtil.append(boxes, x + boxX[0][b]);
                boxes = TextUtil.append(boxes, y + boxY[0][b]);
                boxes = TextUtil.append(boxes, boxWidth[0][b]);
                boxes = TextUtil.append(boxes, boxHeight[0][b]);
            }
        }
        return boxes;
    }
}
