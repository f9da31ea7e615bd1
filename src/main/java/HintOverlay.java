/*
 * Keeps a static list of hint records, each with a kind and a {x, y, w, h} tap rectangle, and
 * draws their icons along the bottom edge. setState adds or removes the OK (kind 1) and Return
 * (kind 2) records and puts them in opposite bottom corners chosen by device model. Records of
 * other kinds come in through addHint. draw walks the same list on each call and loads each icon
 * image the first time it is needed, and hitTest matches a point against the stored rectangles.
 * All state is static, so every caller shares one hint set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Manages the on-screen hint icons (OK, Return and the two bottom icons).
 *
 * The hint set is selected via {@link #setState(int)}, and
 * {@link #draw(Graphics)} renders each active hint icon. Individual hints can
 * be hit-tested with {@link #hitTest(int, int)}.
 */
public final class HintOverlay {

    /** Active hint records, or null when no hints are displayed. */
    private static Vector hints;
    /**
     * Kind of the record being drawn; draw overwrites it on each loop step and is the only reader.
     */
    private static short hintKind;
    /**
     * One sheet serves both OK (frame index 0) and Return (frame index 1); it stays null until a
     * draw needs it and is cleared again by setState(0).
     */
    private static Image okImage;
    private static Image leftHintImage;
    private static Image rightHintImage;

    /** Selects the preset hint set for the given state (1=OK only, 2=Return only, 3=both, 0=none). */
    public static void setState(int state) {
        // With the list gone, isActive is false for every kind, hitTest returns null and draw does
        // nothing; the two bottom images stay loaded.
        if (state == 0) {
            hints = null;
            okImage = null;
            return;
        }

        // Return is removed first, and OK is added only when missing, so calling setState(1)
        // repeatedly never adds a second OK record.
        if (state == 1) {
            removeHint((byte) 2);
            if (!isActive((byte) 1)) {
                addOkHint();
            }
            return;
        }

        if (state == 2) {
            removeHint((byte) 1);
            if (!isActive((byte) 2)) {
                addReturnHint();
            }
            return;
        }

        // state 3: include both the OK and Return hints
        if (state == 3) {
            if (!isActive((byte) 1)) {
                addOkHint();
            }
            if (!isActive((byte) 2)) {
                addReturnHint();
            }
        }
    }

    /** Draws every active hint icon, loading the images lazily on first use. */
    public static void draw(Graphics graphics) {
        for (int i = 0; hints != null && i < hints.size(); ++i) {
            DataBlock hint = (DataBlock) hints.elementAt(i);
            hintKind = hint.kind;

            // If okImage is still null, this pass only loads it and draws nothing, so the icon
            // first appears on the next draw; the other icons below behave the same way.
            if (hintKind == 1) {
                if (okImage != null) {
                    // These six models draw OK bottom-right and all others bottom-left, which
                    // matches the tap rectangle placed by addOkHint.
                    if (DeviceInfo.model.equals("E2")
                            || DeviceInfo.model.equals("E398")
                            || DeviceInfo.model.equals("L6")
                            || DeviceInfo.model.equals("L7")
                            || DeviceInfo.model.equals("K1")
                            || DeviceInfo.model.equals("V8")) {
                        // Half the sheet width is passed as the frame width; for example a 52x26
                        // sheet gives a 26x26 frame anchored at (width-1, height-1).
                        TextUtil.drawFrame(graphics, okImage,
                                okImage.getWidth() / 2, okImage.getHeight(), 0,
                                Game.instance.getWidth() - 1, Game.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT, 0);
                    } else {
                        TextUtil.drawFrame(graphics, okImage,
                                okImage.getWidth() / 2, okImage.getHeight(), 0,
                                1, Game.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT, 0);
                    }
                } else {
                    okImage = ImageLoader.load("/tp/ok_and_return.gf", 1);
                }
            }

            if (hintKind == 2) {
                // In game state 4 with scene type 1, 2 or 3 the Return icon is not drawn, but its
                // record and tap rectangle stay active.
                if (Game.state == 4) {
                    if (Game.instance.scene.sceneType == 1
                            || Game.instance.scene.sceneType == 2
                            || Game.instance.scene.sceneType == 3) {
                        // nothing extra drawn for these box types
                    } else if (okImage != null) {
                        // Return sits in the corner opposite OK, as addReturnHint places its
                        // rectangle.
                        if (DeviceInfo.model.equals("E2")
                                || DeviceInfo.model.equals("E398")
                                || DeviceInfo.model.equals("L6")
                                || DeviceInfo.model.equals("L7")
                                || DeviceInfo.model.equals("K1")
                                || DeviceInfo.model.equals("V8")) {
                            TextUtil.drawFrame(graphics, okImage,
                                    okImage.getWidth() / 2, okImage.getHeight(),
                                    1, 1, Game.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT, 0);
                        } else {
                            TextUtil.drawFrame(graphics, okImage,
                                    okImage.getWidth() / 2, okImage.getHeight(),
                                    1, Game.instance.getWidth() - 1, Game.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT, 0);
                        }
                    } else {
                        okImage = ImageLoader.load("/tp/ok_and_return.gf", 1);
                    }
                } else if (okImage != null) {
                    if (DeviceInfo.model.equals("E2")
                            || DeviceInfo.model.equals("E398")
                            || DeviceInfo.model.equals("L6")
                            || DeviceInfo.model.equals("L7")
                            || DeviceInfo.model.equals("K1")
                            || DeviceInfo.model.equals("V8")) {
                        TextUtil.drawFrame(graphics, okImage,
                                okImage.getWidth() / 2, okImage.getHeight(),
                                1, 1, Game.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT, 0);
                    } else {
                        TextUtil.drawFrame(graphics, okImage,
                                okImage.getWidth() / 2, okImage.getHeight(),
                                1, Game.instance.getWidth() - 1, Game.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT, 0);
                    }
                } else {
                    okImage = ImageLoader.load("/tp/ok_and_return.gf", 1);
                }
            }

            // Kinds 4 and 5 are not made by this class's own add methods and arrive only through
            // addHint; they are drawn only in game state 4 with scene type 1.
            if (hintKind == 4
                    && Game.state == 4
                    && Game.instance.scene.sceneType == 1) {
                if (leftHintImage != null) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4); on a 176x208 screen the
                    // top-left corner lands at (36, 188).
                    graphics.drawImage(leftHintImage,
                            DeviceInfo.screenSize[0] / 2 - 52,
                            DeviceInfo.screenSize[1] - 20, 20);
                } else {
                    leftHintImage = ImageLoader.load("/tp/7.gf", 1);
                }
            }

            if (hintKind == 5
                    && Game.state == 4
                    && Game.instance.scene.sceneType == 1) {
                if (rightHintImage != null) {
                    // Same row as the kind 4 icon; a 176-wide screen gives x = 88 + 26 = 114.
                    graphics.drawImage(rightHintImage,
                            DeviceInfo.screenSize[0] / 2 + 26,
                            DeviceInfo.screenSize[1] - 20, 20);
                } else {
                    rightHintImage = ImageLoader.load("/tp/9.gf", 1);
                }
            }
        }
    }

    /** Registers the OK hint in the bottom corner that depends on the device model. */
    private static void addOkHint() {
        // values holds {x, y, w, h} of the 26x26 tap region used by hitTest. For example, a height of
        // 220 gives y=194.
        DataBlock hint = new DataBlock();
        hint.kind = 1;
        // On these models OK takes the bottom-right corner; a width of 176 gives x = 150.
        if (DeviceInfo.model.equals("E2")
                || DeviceInfo.model.equals("E398")
                || DeviceInfo.model.equals("L6")
                || DeviceInfo.model.equals("L7")
                || DeviceInfo.model.equals("K1")
                || DeviceInfo.model.equals("V8")) {
            hint.values = new short[]{
                (short) (Game.instance.getWidth() - 26),
                (short) (Game.instance.getHeight() - 26), 26, 26
            };
        } else {
            hint.values = new short[]{0, (short) (Game.instance.getHeight() - 26), 26, 26};
        }
        addHint(hint);
    }

    /**
     * Mirrors addOkHint with the corners swapped, so the two 26x26 regions overlap only on screens
     * narrower than 52 pixels.
     */
    private static void addReturnHint() {
        DataBlock hint = new DataBlock();
        hint.kind = 2;
        if (DeviceInfo.model.equals("E2")
                || DeviceInfo.model.equals("E398")
                || DeviceInfo.model.equals("L6")
                || DeviceInfo.model.equals("L7")
                || DeviceInfo.model.equals("K1")
                || DeviceInfo.model.equals("V8")) {
            hint.values = new short[]{0, (short) (Game.instance.getHeight() - 26), 26, 26};
        } else {
            hint.values = new short[]{
                (short) (Game.instance.getWidth() - 26),
                (short) (Game.instance.getHeight() - 26), 26, 26
            };
        }
        addHint(hint);
    }

    /**
     * Linear scan that returns false when the list is null or empty; setState uses it to avoid
     * adding a hint twice.
     */
    public static boolean isActive(byte kind) {
        for (int i = 0; hints != null && i < hints.size(); ++i) {
            if (((DataBlock) hints.elementAt(i)).kind == kind) {
                return true;
            }
        }
        return false;
    }

    /** Removes the last hint of the given kind from the active hint set. */
    private static void removeHint(byte kind) {
        // The loop keeps the index of the last match, so when several records share a kind only
        // the newest is removed; with no match or no list nothing happens.
        int index = -1;
        for (int i = 0; hints != null && i < hints.size(); ++i) {
            if (((DataBlock) hints.elementAt(i)).kind == kind) {
                index = i;
            }
        }
        if (index >= 0) {
            hints.removeElementAt(index);
        }
    }

    /**
     * Creates the list on first use, growing one slot at a time, and appends without checking for
     * duplicates. Each record needs values with at least four entries, because hitTest reads
     * values[0] to values[3].
     */
    public static void addHint(DataBlock hint) {
        if (hints == null) {
            hints = new Vector(1, 1);
        }
        hints.addElement(hint);
    }

    /**
     * Hit-tests a point against every active hint region.
     *
     * @return the last hint the point lands inside, or null if there was none
     */
    public static DataBlock hitTest(int px, int py) {
        // Each record is tested against a zero-size rectangle at the point, and a later match
        // replaces an earlier one, so where regions overlap the most recently added hint wins.
        DataBlock result = null;
        for (int i = 0; hints != null && i < hints.size(); ++i) {
            short[] bounds = ((DataBlock) hints.elementAt(i)).values;
            int x = bounds[0];
            int y = bounds[1];
            int w = bounds[2];
            int h = bounds[3];
            if (TextUtil.rectsIntersect(x, y, w, h, px, py, 0, 0)) {
                result = (DataBlock) hints.elementAt(i);
            }
        }
        return result;
    }
}
