/*
 * Plays one frame at a time from a loaded AnimationDef at the actor's x/y position, optionally
 * mirrored horizontally. The load methods fill the shared sprite definition through ImageLoader or
 * AnimationDef directly. setAnimIndex, setFrame, advanceFrame and prevAnimation then move the
 * current animation and frame, which draw, getFrameRect and getBounds read. Mirroring reflects x
 * coordinates about the actor's x: a box's left edge becomes minus (left + width). Index setters
 * ignore out-of-range values instead of throwing.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Actor {

    /**
     * Null until a load method succeeds; most queries below return 0 or null while it is null.
     */
    AnimationDef sprite;
    private short animIndex;
    private short frameIndex;
    /**
     * Read at load time, where it is passed to the loader, and at query time, where box and bound
     * x coordinates are reflected.
     */
    boolean flipped;

    public final int getAnimIndex() {
        return animIndex;
    }

    /**
     * Delegates with the current animation, frame, position, scale and flip state; null when no
     * definition is loaded.
     */
    public final short[] getFrameRect(int scale) {
        if (sprite != null) {
            return sprite.getRect(animIndex, frameIndex, x, y, scale, flipped);
        }
        return null;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final int getCurrentFrameCount() {
        if (animIndex < 0 || sprite == null) {
            return 0;
        } else {
            return sprite.getFrameCount(animIndex);
        }
    }

    // Validity is checked against the current animation, not the requested one.
    public final int getFrameCount(int animIndex) {
        if (this.animIndex < 0 || sprite == null) {
            return 0;
        } else {
            return sprite.getFrameCount(animIndex);
        }
    }

    /**
     * Packs every matching box as four shorts (x, y, width, height) in world coordinates. The
     * array grows by four per match, and the result is null when nothing matches. Frame 0 matches
     * every box of the animation; any other frame matches only boxes whose boxFrame entry equals
     * it. Uses the animIndex argument, not the current animation.
     */
    public final short[] getAttackBoxes(int animIndex, int frameIndex) {
        if (sprite != null) {

            AnimationDef animation;
            int anim;
            short boxes[] = null;

            animation = sprite;
            anim = animIndex;
            if (animation.boxX != null && anim < animation.boxX.length) {
                if (animation.boxX[anim] != null) {

                    for (int box = 0; box < animation.boxX[anim].length; box++) {

                        boolean matches = false;
                        if (frameIndex == 0) {
                            matches = true;
                        } else if (frameIndex == animation.boxFrame[anim][box]) {
                            matches = true;
                        }
                        if (matches) {
                            if (boxes == null) {
                                boxes = new short[4];
                            } else {
                                short grown[] = new short[boxes.length + 4];

                                System.arraycopy(boxes, 0, grown, 0, boxes.length);

                                boxes = grown;
                            }
                            // Mirrors around x, for example x = 100, boxX = 10, width = 20 gives a
                            // left edge of 100 - 30 = 70, so the box spans 70..90 instead of
                            // 110..130.
                            if (flipped) {
                                boxes[boxes.length - 4] = (short) (x - (animation.boxX[anim][box] + animation.boxWidth[anim][box]));
                            } else {
                                boxes[boxes.length - 4] = (short) (x + animation.boxX[anim][box]);
                            }
                            boxes[boxes.length - 3] = (short) (y + animation.boxY[anim][box]);
                            boxes[boxes.length - 2] = animation.boxWidth[anim][box];
                            boxes[boxes.length - 1] = animation.boxHeight[anim][box];
                        }
                    }

                }
            }

            return boxes;
        }
        return null;
    }

    public final short[] getBounds() {
        if (!flipped) {
            return sprite.getBoundsRaw();
        } else {
            short bounds[] = sprite.getBoundsRaw();
            // Mirrored left edge: for bounds x = 4, width = 10 the box starts at -14 and ends at
            // -4.
            return (new short[]{(short) -(bounds[0] + bounds[2]), bounds[1], bounds[2], bounds[3]});
        }
    }

    /**
     * Stops on the last frame unless resetWhenComplete is set, which wraps to 0. With 4 frames,
     * the sequence is 0,1,2,3 and then either 3 again or 0.
     */
    public final void advanceFrame(boolean resetWhenComplete) {

        if (frameIndex < getFrameCount(animIndex) - 1) {

            frameIndex++;
            return;
        }
        if (resetWhenComplete) {

            frameIndex = 0;
        }
    }

    public final void draw(Graphics graphics) {
        if (shown && sprite != null) {
            AnimationDef animation = sprite;
            short animIndex = this.animIndex;
            short frameIndex = this.frameIndex;

            animation.drawFrame(graphics, animIndex, frameIndex, x, y, flipped, false);
        }
    }

    /**
     * Outlines the attack boxes of animation 0, frame 1 in red and frame 2 in blue.
     */
    public final void drawDebugBoxes(Graphics g) {
        int animation = 0;
        int frame = 1;

        short boxes[] = getAttackBoxes(animation, frame);
        g.setColor(0xff0000);

        for (int i = 0; boxes != null && i < boxes.length; i += 4) {

            g.drawRect(boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3]);
        }

        animation = 0;
        frame = 2;
        boxes = getAttackBoxes(animation, frame);
        g.setColor(0xff);

        for (int i1 = 0; boxes != null && i1 < boxes.length; i1 += 4) {

            g.drawRect(boxes[i1], boxes[i1 + 1], boxes[i1 + 2], boxes[i1 + 3]);
        }
    }

    public final void prevAnimation(boolean onlyUserInitiated) {

        // Never goes below animation 0; setAnimIndex then pulls the frame back into the new
        // animation's range.
        if (animIndex > 0) {

            animIndex--;
            setAnimIndex(animIndex);
        }
    }

    public final boolean load(String path) {
        sprite = ImageLoader.loadPath(path, null, null, null, null, null, -1, flipped, false, 0);
        if (sprite != null) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean loadAnimationAt(String path, int extOffset) {
        sprite = ImageLoader.loadPath(path, null, null, null, null, null, -1, flipped, false, extOffset);
        if (sprite != null) {
            return true;
        } else {

            return false;
        }
    }

    public final boolean loadAnimationWithAtlas(String pathBase, String pathExt, String[] colorSpec, String[] search, int replacements[], int colorTable[], int mode) {
        // Without search strings or a colour table, the sprite loads through ImageLoader with
        // pathExt and mode. Otherwise it builds the definition directly and recolours the frames,
        // and the result depends only on loadDefinition.
        if (search == null && colorTable == null) {

            sprite = ImageLoader.loadPath(pathBase, pathExt, null, null, null, null, -1, flipped, false, mode);
            if (sprite != null) {
                return true;
            } else {
                return false;
            }
        }

        sprite = new AnimationDef();
        if (sprite.loadDefinition(pathBase)) {

            sprite.loadFrames(pathExt, colorSpec, search, replacements, colorTable, -1, flipped, false, mode);
            return true;
        } else {

            return false;
        }
    }

    /**
     * Ignores negative indices and indices at or past the animation count. It then clamps the
     * frame to the last frame of the current animation when that animation has frames, so frame 5
     * under a 3-frame animation becomes 2.
     */
    public final void setAnimIndex(int animIndex) {
        if (animIndex < 0) {
            return;
        }
        if (animIndex <= (sprite != null ? sprite.getAnimCount() : 0) - 1) {

            this.animIndex = (short) animIndex;
        }
        if (frameIndex > getFrameCount(this.animIndex) - 1
                && getFrameCount(this.animIndex) - 1 >= 0) {

            frameIndex = (short) (getFrameCount(this.animIndex) - 1);
        }
    }

    public final void setFrame(int frameIndex) {

        // Accepts the value only if it is at most the last frame index of the current animation.
        if (frameIndex <= getFrameCount(animIndex) - 1) {

            this.frameIndex = (short) frameIndex;
        }
    }
}
