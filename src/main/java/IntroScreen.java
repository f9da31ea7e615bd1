/*
 * Plays a sequence of splash frames, then asks whether to turn music on before handing control to
 * a new game or the cover screen. The frame list, background colours and display times come from
 * GameStrings. One logo frame is appended to them, and its file, colour and time depend on the
 * device model. paint does all the work: in mode 2 it advances frames by elapsed time or, for .av
 * animations, on reaching the last animation frame, and it loads each frame's resource once, on
 * first display. After the last frame it clears the list and sets finished, then either switches
 * to mode 1, the music question, or starts the game.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {

    public byte mode;
    private Image logoImage;
    private AnimatedSprite animation;
    /**
     * Per-frame flag so each image or animation is loaded only on the first paint that shows it.
     */
    private boolean[] frameLoaded;
    private byte frameIndex;
    private String[] frameNames = GameStrings.entries;
    /**
     * Background colour per frame, filled behind an image or animation; parallel to frameNames.
     */
    private int[] frameColors;
    /**
     * Minimum display time in milliseconds per frame, compared against frameStartTime.
     */
    private short[] frameDurations = GameStrings.entryLevels;
    private long frameStartTime;
    /**
     * Set when the sequence ends; from then on frameNames is null and paint stops drawing frames.
     */
    boolean finished;
    private Image musicIcon;

    public IntroScreen() {
        frameColors = GameStrings.entryIds;
        // These models get the animated .av logo on black with a 6000 ms limit; all others get an
        // image logo for 2000 ms on its own background colour.
        if (DeviceInfo.model.equals("E62") || DeviceInfo.model.equals("N73") || DeviceInfo.model.equals("N95") || DeviceInfo.model.equals("P318") || DeviceInfo.model.equals("N5800") || DeviceInfo.model.equals("U5")) {
            frameNames = TextUtil.append(frameNames, "/logo.av");
            frameColors = TextUtil.append(frameColors, 0x000000);
            frameDurations = TextUtil.append(frameDurations, 6000);
        } else {
            frameNames = TextUtil.append(frameNames, "/tp/logo.gf");
            frameColors = TextUtil.append(frameColors, 0xFF9200);
            frameDurations = TextUtil.append(frameDurations, 2000);
        }
        if (frameNames != null) {
            // frameLoaded must match frameNames in length because both are indexed by frameIndex.
            frameLoaded = new boolean[frameNames.length];
        }

        String iconPath = "/tp/musicIcon.gf";
        musicIcon = ImageLoader.load(iconPath, 0);

        // The first frame's timer starts here, so time spent before the first paint counts toward
        // it.
        frameStartTime = System.currentTimeMillis();
        HintOverlay.setState(3);
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        // The whole canvas is cleared to black first, then drawing is clipped to the device screen
        // size, which may be smaller than the canvas.
        g.setClip(0, 0, Game.instance.width, Game.instance.height);
        g.fillRect(0, 0, Game.instance.width, Game.instance.height);
        g.setClip(0, (int)0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);

        String[] lines;
        if (mode == 1) {
            if (musicIcon != null) {
                int iconX = DeviceInfo.screenSize[0] / 2;
                int iconY = DeviceInfo.screenSize[1] / 2 - TextUtil.lineHeight - 4;
                g.drawImage(musicIcon, iconX, iconY, 33);
            }
            String musicHint = "(关闭音乐可使游戏更流畅)";
            // The hint is wrapped to the screen width less 20 pixels; its lines are spaced by the
            // width of one CJK character, used as a line height.
            lines = TextUtil.wrap(musicHint, "\r\n", DeviceInfo.screenSize[0] - 20);
            g.setColor(0xFFFF99);
            g.drawString("是否开启音乐?", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 - TextUtil.lineHeight, 17);

            g.setColor(0xff0000);
            for (int i = 0; lines != null && i < lines.length; ++i) {
                int lx = DeviceInfo.screenSize[0] / 2;
                int ly = DeviceInfo.screenSize[1] / 2 + TextUtil.font.stringWidth("乖") * i;
                g.drawString(lines[i], lx, ly, 17);
            }
            g.setColor(0xffffff);
            // On these models the soft-key labels swap sides, putting no on the left and yes on
            // the right; anchors 36 and 40 pin each label to a bottom corner.
            if (DeviceInfo.model.equals("E2") || DeviceInfo.model.equals("E398") || DeviceInfo.model.equals("L6") || DeviceInfo.model.equals("L7") || DeviceInfo.model.equals("K1") || DeviceInfo.model.equals("V8")) {
                g.drawString("否", 2, DeviceInfo.screenSize[1] - 2, 36);
                g.drawString("是", DeviceInfo.screenSize[0] - 2, DeviceInfo.screenSize[1] - 2, 40);
            } else {
                g.drawString("是", 2, DeviceInfo.screenSize[1] - 2, 36);
                g.drawString("否", DeviceInfo.screenSize[0] - 2, DeviceInfo.screenSize[1] - 2, 40);
            }
        } else if (mode == 2) {
            g.setColor(0xFF9200);
            g.setClip(0, 0, Game.instance.width, Game.instance.height);
            g.fillRect(0, 0, Game.instance.width, Game.instance.height);
            g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);

            // Once finished, frameNames is null, so returning here keeps the code below from
            // reading it.
            if (finished) {
                return;
            }

            // Time-based advance: a 2000 ms frame moves on at the first paint more than 2000 ms
            // after it began, and that paint shows only the orange fill.
            if (System.currentTimeMillis() - frameStartTime > frameDurations[frameIndex]) {
                if (frameIndex < frameNames.length - 1) {
                    ++frameIndex;
                    frameStartTime = System.currentTimeMillis();
                    return;
                }

                g.setColor(0x000000);
                g.fillRect(0, 0, Game.instance.width, Game.instance.height);

                // Dropping the list ends the sequence; with a music choice the question is shown
                // next, otherwise a new game begins when there is no save data, else the cover is
                // shown.
                frameNames = null;
                finished = true;
                if (DeviceInfo.hasMusicChoice) {
                    mode = 1;
                    return;
                }

                if (!GameData2.hasSaveData) {
                    Game.instance.saveData = null;
                    Main.self.newGame();
                } else {
                    Main.self.showCover();
                }
                return;
            }

            byte index = frameIndex;
            // Loading happens on the frame's first paint; .av names become a centred
            // AnimatedSprite and .png or .gf names an image, matched case-insensitively.
            if (!frameLoaded[index]) {
                String currentName = frameNames[index].toLowerCase();
                if (currentName.endsWith(".av")) {
                    animation = new AnimatedSprite();
                    animation.load(frameNames[index]);
                    animation.setPosition(DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2);
                } else if (currentName.endsWith(".png") || currentName.endsWith(".gf")) {
                    logoImage = ImageLoader.load(frameNames[index], 0);
                }
                frameLoaded[index] = true;
            }

            String image = frameNames[index].toLowerCase();
            if (image.endsWith(".png") || image.endsWith(".gf")) {
                // Anchor 3 centres the image on the screen; if it failed to load, only the orange
                // fill drawn above remains.
                if (logoImage != null) {
                    int bgColor = 0;
                    if (frameColors != null) {
                        bgColor = frameColors[index];
                    }

                    g.setColor(bgColor);
                    g.fillRect(0, 0, Game.instance.width, Game.instance.height);

                    int lx = DeviceInfo.screenSize[0] / 2;
                    int ly = DeviceInfo.screenSize[1] / 2;
                    g.drawImage(logoImage, lx, ly, 3);
                }
                return;
            }

            // Names with any other extension draw nothing more and advance only by time.
            if (!frameNames[index].toLowerCase().endsWith(".av") || animation == null) {
                return;
            }

            int bgColor = 0;
            if (frameColors != null) {
                bgColor = frameColors[index];
            }

            g.setColor(bgColor);
            g.fillRect(0, 0, Game.instance.width, Game.instance.height);
            animation.draw(g);

            // The animation steps every third game frame; after its last frame the next entry
            // starts with a fresh timer, so an .av frame can end by either path.
            if (animation.getFrameIndex() < animation.getFrameCount(0) - 1) {
                if (Game.instance.frameCounter % 3 == 0) {
                    animation.advanceFrame(false);
                }
            } else if (frameIndex < frameNames.length - 1) {
                ++frameIndex;
                frameStartTime = System.currentTimeMillis();
            } else {
                // Same end-of-sequence handling as the time-based branch above.
                g.setColor(0x000000);
                g.fillRect(0, 0, Game.instance.width, Game.instance.height);

                frameNames = null;
                finished = true;
                if (DeviceInfo.hasMusicChoice) {
                    mode = 1;
                } else if (!GameData2.hasSaveData) {
                    Game.instance.saveData = null;
                    Main.self.newGame();
                } else {
                    Main.self.showCover();
                }
            }
        }
    }
}
