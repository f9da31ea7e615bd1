/*
 * Static helpers shared across the game, grouped by kind. Text helpers replace substrings and use
 * TextUtil to split rows into short, byte and string tables. Random numbers come from one lazily
 * created Random. Drawing routines draw cursor brackets, percent bars, a dialog panel, a scrolling
 * list and a marquee. The list and the marquee keep their state in static fields between frames,
 * so only one of each can run at a time, and resetScroll or initMarquee must be called before
 * starting a new one. Monster loading splits an id into a group of six, which picks the .av file
 * and colour-table section, and a slot within the group, which picks the recolour row.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {

    /**
     * Index of the first visible line in drawScrollingList.
     */
    private static byte scrollIndex = 0;
    /**
     * Ticks counted since the list last advanced a line.
     */
    private static int scrollTimer = 0;
    /**
     * Pixels the list has scrolled up toward the next line; reset to 0 once it reaches a full line
     * height.
     */
    private static byte scrollOffset = 0;
    /**
     * False while the list waits out its delay; true while it is scrolling.
     */
    private static boolean scrollPaused = false;

    /**
     * Current left x of the marquee text; moves leftward each drawMarquee call.
     */
    private static int marqueeX;
    private static int marqueeSpeed;
    private static Random random;

    /**
     * Scanning resumes after the inserted replacement, so a replacement that contains the search
     * text is not replaced again. For example, "a-b" with "-" and "--" gives "a--b".
     */
    public static String replaceAll(String source, String search, String replacement) {
        Object o = null;
        String result = source;
        int index = 0;

        while ((index = result.indexOf(search, index)) != -1) {
            result = result.substring(0, index)
                    + replacement
                    + result.substring(index + search.length(), result.length());
            index += replacement.length();
        }
        return result;
    }

    /**
     * Compares by reference against every role and keeps scanning after a match.
     */
    public static boolean containsPlayer(GameActor actor) {
        boolean exists = false;
        int currentIndex = 0;
        for (currentIndex = 0; currentIndex < GameData2.roles.length; currentIndex++) {
            if (GameData2.roles[currentIndex] == actor) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Builds one row per input string, splitting on delimiter, or on "," when it is null. Null
     * input yields a null table. The byte and string variants below follow the same pattern.
     */
    public static short[][] parseShortTable(String[] rows, String delimiter) {
        short[][] table = null;
        String splitText = null;
        int columnCount = 0;

        if (rows != null) {
            table = new short[rows.length][];

            splitText = delimiter;
            for (columnCount = 0; rows != null && columnCount < rows.length; columnCount++) {
                if (splitText == null) {
                    splitText = ",";
                }

                table[columnCount] = TextUtil.parseShortArray(rows[columnCount], splitText);
            }
        }
        return table;
    }

    public static byte[][] parseByteTable(String[] rows, String delimiter) {
        byte[][] table = null;
        String splitText = null;
        int columnCount = 0;

        if (rows != null) {
            table = new byte[rows.length][];

            splitText = delimiter;
            for (columnCount = 0; rows != null && columnCount < rows.length; columnCount++) {
                if (splitText == null) {
                    splitText = ",";
                }

                table[columnCount] = TextUtil.splitToBytes(rows[columnCount], splitText);
            }
        }
        return table;
    }

    public static String[][] parseStringTable(String[] rows, String delimiter) {
        String[][] table = null;
        String splitText = null;
        int columnCount = 0;

        if (rows != null) {
            table = new String[rows.length][];

            splitText = delimiter;
            for (columnCount = 0; rows != null && columnCount < rows.length; columnCount++) {
                if (splitText == null) {
                    splitText = ",";
                }

                table[columnCount] = TextUtil.split(rows[columnCount], splitText);
            }
        }
        return table;
    }

    /**
     * Result lies in offset..offset + modulus - 1. A modulus of zero throws ArithmeticException
     * from the remainder.
     */
    public static int randomInt(int offset, int modulus) {
        int randomValue = 0;
        if (random == null) {
            random = new Random();
        }
        randomValue = offset + (Math.abs(random.nextInt()) % modulus);
        return randomValue;
    }

    /**
     * Both ends are inclusive: 3..5 calls randomInt(3, 3), giving 3, 4 or 5. When maximum is not
     * above minimum, it returns minimum.
     */
    public static int randomRange(int minimum, int maximum) {
        int result = 0;
        if (maximum <= minimum) {
            result = minimum;
        } else {
            result = randomInt(minimum, maximum - minimum + 1);
        }
        return result;
    }

    /**
     * Draws four L-shaped corner brackets around the box: a cyan 4x7 plus 7x4 pair with a smaller
     * orange pair inset by one pixel. When isDown is set, every fifth frame shifts each corner one
     * pixel outward, which makes the brackets pulse.
     */
    public static void drawCursor(Graphics graphics, int x, int y, int width, int height, boolean isDown) {
        int offset = 0;
        if (isDown && Game.instance.frameCounter % 5 == 0) {
            offset = 1;
        }

        graphics.setColor(0x65ecf7);
        graphics.fillRect(x - offset, y - offset, 4, 7);
        graphics.fillRect(x - offset, y - offset, 7, 4);

        graphics.setColor(0xf85010);
        graphics.fillRect(1 + x - offset, 1 + y - offset, 2, 5);
        graphics.fillRect(1 + x - offset, 1 + y - offset, 5, 2);

        graphics.setColor(0x65ecf7);
        // Bottom corners start at y + height - 1 and reach below the box, so the brackets frame it
        // from outside.
        graphics.fillRect(x - offset, (y + 3) + (height - 4) + offset, 4, 7);
        graphics.fillRect(x - offset, (y + 3) + (height - 1) + offset, 7, 4);

        graphics.setColor(0xf85010);
        graphics.fillRect(1 + x - offset, 1 + (y + 3) + (height - 4) + offset, 2, 5);
        graphics.fillRect(1 + x - offset, 1 + (y + 3) + (height - 1) + offset, 5, 2);

        graphics.setColor(0x65ecf7);
        graphics.fillRect(((x + 3) + (width - 4)) + offset, y - offset, 7, 4);
        graphics.fillRect(((x + 3) + (width - 1)) + offset, y - offset, 4, 7);

        graphics.setColor(0xf85010);
        graphics.fillRect(1 + ((x + 3) + (width - 4)) + offset, 1 + y - offset, 5, 2);
        graphics.fillRect(1 + ((x + 3) + (width - 1)) + offset, 1 + y - offset, 2, 5);

        graphics.setColor(0x65ecf7);
        graphics.fillRect(((x + 3) + (width - 1)) + offset, (y + 3) + (height - 4) + offset, 4, 7);
        graphics.fillRect(((x + 3) + (width - 4)) + offset, (y + 3) + (height - 1) + offset, 7, 4);

        graphics.setColor(0xf85010);
        graphics.fillRect(1 + ((x + 3) + (width - 1)) + offset, 1 + (y + 3) + (height - 4) + offset, 2, 5);
        graphics.fillRect(1 + ((x + 3) + (width - 4)) + offset, 1 + (y + 3) + (height - 1) + offset, 5, 2);
    }

    // Shell sort, descending by column 1; the column and order arguments are overwritten.
    public static void sortRowsByColumn(short[][] rows, int columnIndex, int order) {
        int gap;
        int left;
        // Positions run 1..rows.length and map to rows[position - 1], which is why the count is
        // one past the length.
        int totalRows = rows.length + 1;
        int outer;
        // Each gap pass is a gapped insertion sort, and the final gap of 1 is a plain insertion
        // sort over every row. With 3 rows, the gaps are 2 then 1.
        for (gap = totalRows / 2; gap > 0; gap = gap / 2) {
            for (outer = gap; outer < totalRows; outer++) {
                for (left = outer - gap; left >= gap; left -= gap) {
                    columnIndex = 1;
                    order = 0;
                    short leftValue = ((short[]) rows[(left + gap) - 1])[columnIndex];
                    int leftCompare = left - 1;
                    int result = 0;
                    if (((short[]) rows[leftCompare])[columnIndex] < leftValue) {
                        result = order == 0 ? 1 : -1;
                    } else if (((short[]) rows[leftCompare])[columnIndex] > leftValue) {
                        result = order == 0 ? -1 : 1;
                    }
                    if (result > 0) {
                        short[] swap = rows[leftCompare];
                        rows[left - 1] = rows[(left + gap) - 1];
                        rows[(left + gap) - 1] = swap;
                    } else {
                        // Setting left to 0 ends the inner loop once the rows are in order.
                        left = 0;
                    }
                }
            }
        }
    }

    /**
     * Builds the pool min..max and then draws count distinct values, removing each from the pool.
     * For 2..5 with count 2, the result holds two different numbers from 2 to 5. Returns null when
     * the range is smaller than count, and also for count 0, since nothing is appended.
     */
    public static int[] pickRandomIndices(int min, int max, int count) {
        int[] indices = null;
        int[] source = null;
        int added = 0;
        if ((max - min) + 1 < count) {
            return null;
        }

        for (added = 0; added < (max - min) + 1; added++) {
            int value = min + added;
            source = TextUtil.append(source, value);
        }

        for (added = 0; added < count; added++) {
            int pickIndex = randomInt(0, source.length);
            indices = TextUtil.append(indices, source[pickIndex]);
            source = TextUtil.removeAt(source, pickIndex);
        }
        return indices;
    }

    public static void drawScrollingList(Graphics graphics, String[] lines, int left, int top, int width, int delay, int visibleLines, int extra, int[] lineColors, boolean centered) {
        int index = 0;
        int modulo = 3;

        // Clips to exactly visibleLines rows so lines above the offset or below the window are
        // hidden.
        graphics.setClip(left, top, width, visibleLines * TextUtil.lineHeight);

        // Scrolls only when the list holds more lines than fit. Otherwise the state fields stay
        // unchanged.
        if (visibleLines < lines.length) {
            scrollTimer++;
            if (!scrollPaused) {
                if (scrollTimer >= delay) {
                    scrollPaused = true;
                }
            } else {

                // The offset rises 3 pixels every third tick, so a 12-pixel line takes four steps
                // to move fully out of view.
                if (scrollTimer % modulo == 0) {
                    scrollOffset = (byte) (scrollOffset + 3);
                }
                if (scrollOffset >= TextUtil.lineHeight) {
                    scrollPaused = false;
                    scrollIndex = (byte) (scrollIndex + 1);
                    scrollOffset = 0;
                    scrollTimer = 0;
                    // Wraps back to the first line after the last one has scrolled out.
                    if (scrollIndex == lines.length) {
                        scrollIndex = 0;
                    }
                }
            }
        }

        // lineColors is indexed by line, so a non-null array needs at least lines.length entries.
        for (index = scrollIndex; index < lines.length; index++) {
            if (lineColors != null) {
                graphics.setColor(lineColors[index]);
            } else {
                graphics.setColor(0);
            }
            if (centered) {
                // Anchor 17 is HCENTER|TOP and 20 is LEFT|TOP.
                graphics.drawString(lines[index], left + (width / 2), top + (TextUtil.lineHeight * (index - scrollIndex)) - scrollOffset, 17);
            } else {
                graphics.drawString(lines[index], left, top + (TextUtil.lineHeight * (index - scrollIndex)) - scrollOffset, 20);
            }
        }

        // Restores white and the full-screen clip so later drawing is not cut to the list window.
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
    }

    public static void resetScroll() {
        scrollIndex = 0;
        scrollTimer = 0;
        scrollOffset = 0;
        scrollPaused = false;

    }

    /**
     * Group is the id divided by 6, rounded up, so id 7 gives group 2 slot 1 and id 12 gives group
     * 2 slot 6. The colour-table text is read once and then cached in GameData2.colorTableText for
     * later calls.
     */
    public static int[][] loadMonsterColors(short monsterId) {
        int[][] colorData = null;
        String[][] rawRows = null;
        int[] targetColor = null;
        int[] sourceColor = null;
        Object o = null;
        int index = 0;

        if (GameData2.colorTableText == null) {
            GameData2.colorTableText = TextUtil.readFile("/bin/colorTable.bin");
        }

        int group = 0;
        if (monsterId % 6 == 0) {
            group = monsterId / 6;
        } else {
            group = (monsterId / 6) + 1;
        }
        // Takes the rows between the "enemyN:" and "enemyNEnd" markers of that group.
        rawRows = TextUtil.parseTable(GameData2.colorTableText, (new StringBuffer()).append("enemy").append(group).toString() + ":", (new StringBuffer()).append("enemy").append(group).toString() + "End", null, ",");

        int slot = 0;
        if ((slot = monsterId % 6) == 0) {
            slot = 6;
        }
        // Slot 1 leaves both arrays null, so the method returns null and the caller loads
        // uncoloured frames. Other slots pair row 0 with row slot - 1, entry by entry, parsed as
        // hex.
        if (slot != 1 && rawRows != null) {
            index = 0;
            targetColor = new int[rawRows[0].length];
            sourceColor = new int[rawRows[0].length];
            for (index = 0; index < rawRows[0].length; index++) {
                targetColor[index] = TextUtil.parseHexInt(rawRows[0][index]);
                sourceColor[index] = TextUtil.parseHexInt(rawRows[slot - 1][index]);
            }
        }
        if (targetColor != null) {
            colorData = new int[2][];
            colorData[0] = targetColor;
            colorData[1] = sourceColor;
        }
        return colorData;
    }

    /**
     * Uses the same group-of-six rounding as loadMonsterColors to pick /ft/monster/<group>.av.
     */
    public static AnimatedSprite loadMonsterAnimation(int monsterType) {
        String animationPath = null;
        int texturePage = 0;

        if (monsterType % 6 == 0) {
            texturePage = monsterType / 6;
            animationPath = (new StringBuffer()).append("/ft/monster/").append(texturePage).append(".av").toString();
        } else {
            texturePage = (monsterType / 6) + 1;
            animationPath = (new StringBuffer()).append("/ft/monster/").append(texturePage).append(".av").toString();
        }

        int[][] colorPalette = loadMonsterColors((short) monsterType);

        AnimatedSprite sprite;
        (sprite = new AnimatedSprite()).flipped = true;

        if (colorPalette != null) {
            if (DeviceInfo.model.equals("N7610") && DeviceInfo.model.equals("N73")) {
                sprite.loadAnimationWithAtlas(animationPath, null, null, null, colorPalette[0], colorPalette[1], 1);
            } else {
                sprite.loadAnimationWithAtlas(animationPath, null, null, null, colorPalette[0], colorPalette[1], 0);
                ImageLoader.clearCache();
            }
        } else {
            sprite.load(animationPath);
        }
        return sprite;
    }

    /**
     * Returns a new array one longer with row stored by reference in the last slot; a null table
     * yields a one-row table.
     */
    public static String[][] appendRow(String[][] table, String[] row) {
        if (table == null) {
            String[][] expanded = null;
            expanded = new String[1][];
            expanded[0] = row;
            return expanded;
        } else {
            String[][] expanded = null;
            expanded = new String[table.length + 1][];

            System.arraycopy(table, 0, expanded, 0, table.length);
            expanded[expanded.length - 1] = row;
            return expanded;
        }
    }

    // Adds each signed RGB channel of deltaColor to baseColor, clamping every channel to 0..255.
    public static int blendColor(int baseColor, int deltaColor) {

        // The result keeps only the low 24 bits, so any alpha in the inputs is dropped.
        return clampAdd((byte) (baseColor >> 16), (byte) (deltaColor >> 16)) * 65536 + clampAdd((byte) (baseColor >> 8), (byte) (deltaColor >> 8)) * 256 + clampAdd((byte) baseColor, (byte) deltaColor);
    }

    /**
     * left arrives as a signed byte and is turned back into 0..255, while right stays signed, so a
     * channel delta ranges from -128 to 127. For example, base 0xF0 becomes 240, and a delta of
     * 0x20 gives 272, clamped to 255.
     */
    private static int clampAdd(int left, int right) {
        int signedLeft = left;
        if (signedLeft < 0) {
            signedLeft += 256;
        }
        int sum = signedLeft + right;
        if (sum < 0) {
            sum = 0;
        }
        if (sum > 255) {
            sum = 255;
        }
        return sum;
    }

    /**
     * Null gives -1. Because the scan starts from 0, an empty array or one with only negative
     * values gives 0.
     */
    public static int maxValue(int[] values) {
        int max = 0;
        if (values == null) {
            max = -1;
        } else {
            for (int i = 0; i < values.length; i++) {
                if (max <= values[i]) {
                    max = values[i];
                }
            }
        }
        return max;
    }

    public static void drawPercentBar(Graphics graphics, int x, int y, int height, int backFillColor, int fillColor, int color, int percent, int bias, int padding) {
        // Uses the default width and style 1; the bias argument becomes the fill's padding.
        drawPercentBarStyled(graphics, x, y, -1, height, backFillColor, fillColor, color, percent, bias, 1);
    }

    /**
     * Draws nothing unless percent is 1..100 and style is 1. Width defaults to 6 unless forceWidth
     * is non-negative.
     */
    public static void drawPercentBarStyled(Graphics graphics, int x, int y, int forceWidth, int height, int backFillColor, int fillColor, int color, int percent, int padding, int style) {
        int filled = 0;
        int baseWidth = 0;

        if ((percent > 0) && percent <= 100) {
            if (style == 1) {
                baseWidth = 6;
                if (forceWidth >= 0) {
                    baseWidth = forceWidth;
                }

                graphics.setColor(backFillColor);
                graphics.fillRoundRect(x, y, baseWidth, height, 4, 4);

                graphics.setColor(color);
                graphics.drawRoundRect(x, y, baseWidth, height, 4, 4);

                graphics.setColor(fillColor);

                // Fill height is proportional but never below 1. Padding, as a percent of the
                // unfilled space, places the fill: 0 at the top, 100 at the bottom. For height 40,
                // percent 25 and padding 100, the fill is 10, the free space 30 and the offset 30.
                filled = (short) (height * percent / 100);
                if (filled == 0) {
                    filled = 1;
                }

                int freeSpace = (short) (height - filled);
                int offset = (short) (freeSpace * padding / 100);

                graphics.fillRoundRect(x + 1, y + 1 + offset, baseWidth - 2, filled - 2, 4, 4);

                graphics.drawRoundRect(x + 1, y + 1 + offset, baseWidth - 2, filled - 2, 4, 4);
            }
            return;
        }
    }

    public static short[] parseShortArrayFromText(String source, String startTag, String endTag, String delimiter, String key) {
        String withoutTags = null;
        String value = null;
        String[] split = null;
        int i = 0;

        // Every startTag is replaced with endTag before the key's value is looked up.
        withoutTags = replaceAll(source, startTag, endTag);
        value = TextUtil.getStringValue(withoutTags, key);

        // A missing or empty value returns null; otherwise each delimited piece is parsed as a
        // short.
        if (value != null && !value.equals("")) {
            split = TextUtil.split(value, delimiter);
            short[] numbers = null;
            if (split != null) {
                numbers = new short[split.length];

                for (i = 0; i < split.length; i++) {
                    numbers[i] = TextUtil.parseShort(split[i]);
                }
            }
            return numbers;
        } else {
            return null;
        }
    }

    // Renders the map off-screen and samples a cols x rows grid from a 144x144 area around the first actor.
    public static int[] captureRadarTiles(int cols, int rows, int debug) {
        int[] rgb = new int[cols * rows];

        // Paints the lower map layers, the map layer and the upper layers, in that order, onto a
        // black screen-sized image with the same offsets and shake as the live scene.
        Image snapshot = Image.createImage(DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
        Graphics snapshotGraphics = snapshot.getGraphics();

        snapshotGraphics.setColor(0);
        snapshotGraphics.fillRect(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);

        Game.instance.scene.mapView.paintLayers(snapshotGraphics, GameScene.offsetX, Game.instance.scene.shakeOffset + GameScene.offsetY);
        Game.instance.scene.mapLayer.paint(snapshotGraphics, GameScene.offsetX, Game.instance.scene.shakeOffset + GameScene.offsetY);
        Game.instance.scene.mapView.paintUpperLayers(snapshotGraphics, GameScene.offsetX, Game.instance.scene.shakeOffset + GameScene.offsetY);

        // Screen position of the first role, around which the 144x144 sample window is placed.
        int baseX = (GameData2.roles[0].x + GameScene.offsetX) - Game.instance.scene.cameraX;
        int baseY = (GameData2.roles[0].y + GameScene.offsetY) - Game.instance.scene.cameraY;

        // Each cell is sampled at its centre: with 12 columns, the cell size is 12, and samples
        // fall at 6, 18, ... 138 across the window.
        int scaleX = 144 / cols;
        int scaleY = 144 / rows;

        int shiftX = 72;
        int shiftY = 72;

        // A shift of 72 centres the window on the role. Near the right or bottom edge, the window
        // ends at the screen edge instead: width 240 and baseX 200 give a shift of 104, so the
        // window spans 96..240. Near the left or top edge, it starts at 0.
        if (DeviceInfo.screenSize[0] - baseX < 72) {
            shiftX = 144 - (DeviceInfo.screenSize[0] - baseX);
        } else if (baseX - 72 < 0) {
            shiftX = baseX;
        }

        if (DeviceInfo.screenSize[1] - baseY < 72) {
            shiftY = 144 - (DeviceInfo.screenSize[1] - baseY);
        } else if (baseY - 72 < 0) {
            shiftY = baseY;
        }

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < cols; column++) {
                // Reads one pixel per cell into rgb[row * cols + column], using the screen width
                // as the scan length.
                snapshot.getRGB(rgb, row * cols + column, DeviceInfo.screenSize[0], (baseX + (scaleX * column)) + (scaleX / 2) - shiftX, (baseY + (scaleY * row)) + (scaleY / 2) - shiftY, 1, 1);
            }
        }
        return rgb;
    }

    /**
     * Starts the text just past the right screen edge, moving 2 pixels per call.
     */
    public static void initMarquee() {
        marqueeX = DeviceInfo.screenSize[0];
        marqueeSpeed = 2;
    }

    public static void drawMarquee(Graphics graphics, String text, int unused) {
        graphics.setColor(0);
        graphics.drawString(text, marqueeX, 2, 20);

        // Moves left each call and restarts at the right edge once the whole text width has passed
        // the left edge.
        marqueeX -= marqueeSpeed;

        if (marqueeX < -TextUtil.font.stringWidth(text)) {
            marqueeX = DeviceInfo.screenSize[0];
        }
    }

    public static void drawDialogPanel(Graphics graphics, int x, int y, int width, int height) {
        // Two stacked rounded panels: an upper one height - 26 tall and a 26-pixel strip below it.
        // Each has three nested borders inset by one pixel apiece.
        int headerHeight = height - 26;
        graphics.setColor(15699236);
        graphics.fillRoundRect(x, y, width - 1, headerHeight - 1, 8, 8);
        graphics.drawRoundRect(x, y, width - 1, headerHeight - 1, 8, 8);

        graphics.fillRoundRect(x, (y + headerHeight) - 1, width - 1, height - headerHeight, 8, 8);
        graphics.drawRoundRect(x, (y + headerHeight) - 1, width - 1, height - headerHeight, 8, 8);

        graphics.setColor(16773845);
        graphics.fillRoundRect(x + 1, y + 1, width - 3, headerHeight - 3, 8, 8);
        graphics.drawRoundRect(x + 1, y + 1, width - 3, headerHeight - 3, 8, 8);

        graphics.fillRoundRect(x + 1, y + headerHeight, width - 3, (height - headerHeight) - 2, 8, 8);
        graphics.drawRoundRect(x + 1, y + headerHeight, width - 3, (height - headerHeight) - 2, 8, 8);

        graphics.setColor(16439406);
        graphics.fillRoundRect(x + 2, y + 2, width - 5, headerHeight - 5, 8, 8);
        graphics.drawRoundRect(x + 2, y + 2, width - 5, headerHeight - 5, 8, 8);

        graphics.fillRoundRect(x + 2, y + headerHeight + 1, width - 5, (height - headerHeight) - 3, 8, 8);
        graphics.drawRoundRect(x + 2, y + headerHeight + 1, width - 5, (height - headerHeight) - 3, 8, 8);

        graphics.setColor(16773782);
        // Inner fill inset 15 pixels at the sides, 40 at the top and 41 at the bottom.
        graphics.fillRect(x + 15, y + 40, width - 30, (height - 40) - 41);

        // Four rows of 21 white dashes spaced 8 pixels apart, at fixed offsets that do not change
        // with width or height.
        for (int i = 0; i < 21; i++) {
            graphics.setColor(0xffffff);
            graphics.fillRect(x + 5, y + 10 + (i * 8), 2, 6);
        }

        for (int i = 0; i < 21; i++) {
            graphics.setColor(0xffffff);

            graphics.fillRect(x + 169, y + 10 + (i * 8), 2, 6);
        }

        for (int i = 0; i < 21; i++) {
            graphics.setColor(0xffffff);
            graphics.fillRect(x + 5 + (i * 8), y + 5, 6, 2);
        }

        for (int i = 0; i < 21; i++) {
            graphics.setColor(0xffffff);
            graphics.fillRect(x + 5 + (i * 8), y + 174, 6, 2);
        }
    }
}
