/*
 * Draws a ring of menu icons that can spin one slot at a time. drawCircularMenu places each item
 * on an ellipse through pointOnCircle and the sine table. It then paints a bevelled rounded panel
 * with drawStyledRect and the item's icon through drawStyledImage and drawImageInRect. Spin
 * progress lives in shared statics: setSpin starts a rotation, each following drawCircularMenu
 * call advances it by one frame until a full slot is reached, and resetSpin clears it. The static
 * tint values are blended into colors according to flag bits, and drawCircularMenu sets tintOffset
 * per item to shade the ring by depth.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer {
  /**
   * drawStyledRect picks one of the six styles below by its style argument, 0 to 5 in this order.
   */
  private static MenuStyle normalStyle;
  
  private static MenuStyle focusStyle;
  
  private static MenuStyle pressedStyle;
  
  private static MenuStyle disabledStyle;
  
  private static MenuStyle selectedStyle;
  
  private static MenuStyle warningStyle;
  
  private static int grayColor = -5592405;
  
  private static int zeroOffset = 0;
  
  private static byte animTick;
  
  /**
   * Blended into every panel, arrow and background color whenever bit 0 of the flags is clear.
   */
  private static int tintColor = grayColor;
  
  /**
   * Per-item shading that drawCircularMenu sets before each item and resets to 0 afterwards; it is
   * applied only when bit 2 of the flags is clear.
   */
  private static int tintOffset = 0;
  
  /**
   * drawStyledImage picks among these by styleType 0 to 5 in this order; labelStyle is used only
   * by drawStyledImageRect.
   */
  private static MapObject menuItemStyle;
  
  private static MapObject listItemStyle;
  
  private static MapObject tabStyle;
  
  private static MapObject iconStyle;
  
  private static MapObject cursorStyle;
  
  private static MapObject plainStyle;
  
  private static MapObject labelStyle;
  
  /**
   * 0 when idle, 16 while spinning forward and 32 while spinning backward.
   */
  static int spinState;
  
  /**
   * Selects which arrow pair drawCircularMenu draws while idle: 4 or 8 for up/down, 16 or 32 for
   * left/right; any other value draws none.
   */
  private static int arrowMode;
  
  /**
   * Degrees added to spinAngle on each drawCircularMenu call while spinning; it is negative for a
   * backward spin.
   */
  private static int spinStep;
  
  /**
   * Rotation of the spin in progress, in degrees; it is committed to angleOffset once it reaches
   * one slot.
   */
  private static int spinAngle;
  
  static {
    normalStyle = new MenuStyle(16375952, 12749373, 12749373, 0, 16375952, 12749373, 12749373, 0, 0, 0, 1, 0, 0, true, 
        4, 0, 0, 1);
    focusStyle = new MenuStyle(13341225, 13341225, 16770740, 14208718, 11513775, 5989223, 8890287, 0, 0, 0, 1, 6, 6, true, 
        1, 0, 0, 1);
    pressedStyle = new MenuStyle(3897227, 4663128, 8162444, 0, 5820664, 7352464, 14219512, 0, 0, 0, 1, 6, 6, true, 
        1, 1, 1, 1);
    disabledStyle = new MenuStyle(13341225, 13341225, 16770740, 14208718, 13341225, 13341225, 16777215, 14208718, 0, 0, 1, 1, 1, false, 
        0, 1, 1, 0);
    selectedStyle = new MenuStyle(0, 0, 16316664, 0, 0, 0, 16316664, 0, 0, 0, 1, 4, 4, true, 
        1, 0, 0, 1);
    warningStyle = new MenuStyle(10531008, 0, 16316664, 5267560, 13687016, 0, 16316664, 5267560, 0, 0, 1, 10, 10, true, 
        1, 1, 1, 1);
    new MenuStyle(16375952, 12749373, 12749373, 0, 16375952, 12749373, 12749373, 0, 0, 0, 1, 10, 10, true, 
        2, 1, 1, 1);
    animTick = 0;
    menuItemStyle = new MapObject(0, 0, 0, 0, -1, 4686763, -1, -1, 4686763, -1, 20);
    listItemStyle = new MapObject(4, 4, 0, 0, -1, 4686763, -1, -1, 4686763, -1, 3);
    tabStyle = new MapObject(2, 2, 0, 0, -1, 9474192, 3084164, -1, 16777215, 4194536, 3);
    iconStyle = new MapObject(4, 4, 0, 0, -1, 5263448, -1, -1, 5263448, -1, 20);
    cursorStyle = new MapObject(6, 8, 0, 0, -1, 16777215, -1, -1, 16777215, -1, 20);
    plainStyle = new MapObject(0, 0, 0, 0, -1, 16777215, 6295800, -1, 16777215, 6295800, 0);
    labelStyle = new MapObject(0, 0, 0, 0, -1, 0, -1, -1, 0, 16777215, 20);
    spinState = 0;
    arrowMode = 0;
    spinStep = 0;
    spinAngle = 0;
    angleOffset = 0;
    angleBase = 0;
    // sine of 0..90 degrees, scaled by 10000
    sinTable = new int[] { 
        0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 
        1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255, 
        3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 
        5000, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 
        6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 
        7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 
        8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 
        9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 
        9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 
        9986, 9993, 9998, 10000 };
  }
  
  /**
   * Flags bit 2 selects the alternate palette and the shadow offsets. Bit 0 clear tints with
   * tintColor, and bit 2 clear tints with tintOffset. Mode 0 stacks offset fills into a raised
   * block, while mode 1 draws a fill plus shrinking outlines. The caller's color is restored at
   * the end.
   */
  private static void drawStyledRect(Graphics graphics, int x, int y, int w, int h, int style, int flags) {
    MenuStyle styles = null;
    if (style == 0) {
      styles = normalStyle;
    } else if (style == 1) {
      styles = focusStyle;
    } else if (style == 2) {
      styles = pressedStyle;
    } else if (style == 3) {
      styles = disabledStyle;
    } else if (style == 4) {
      styles = selectedStyle;
    } else if (style == 5) {
      styles = warningStyle;
    } 
    int colorA;
    int colorB;
    int colorC;
    int colorD;
    int fx;
    int fy;
    // Only this branch can draw a shadow, because the other branch zeroes fx and fy.
    if ((flags >> 2 & 0x1) == 1) {
      colorA = styles.altColorA;
      colorB = styles.altColorB;
      colorC = styles.altColorC;
      colorD = styles.altColorD;
      fx = styles.shadowX;
      fy = styles.shadowY;
    } else {
      colorA = styles.colorA;
      colorB = styles.colorB;
      colorC = styles.colorC;
      colorD = styles.colorD;
      fx = 0;
      fy = 0;
    } 
    int depthA = styles.stepA;
    int depthB = styles.stepB;
    int depthC = styles.count;
    int fw = styles.arcW;
    int fh = styles.arcH;
    boolean hasBorder = styles.hasBorder;
    int borderInset = styles.borderInset;
    int mode = styles.mode;
    int oldColor = graphics.getColor();
    // The step values are tinted too, because they are added to the colors as per-layer
    // increments.
    if ((flags & 0x1) == 0) {
      colorA = GameUtils.blendColor(colorA, tintColor);
      colorB = GameUtils.blendColor(colorB, tintColor);
      colorC = GameUtils.blendColor(colorC, tintColor);
      colorD = GameUtils.blendColor(colorD, tintColor);
      depthA = GameUtils.blendColor(depthA, tintColor);
      depthB = GameUtils.blendColor(depthB, tintColor);
    } 
    if ((flags >> 2 & 0x1) == 0) {
      colorA = GameUtils.blendColor(colorA, tintOffset);
      colorB = GameUtils.blendColor(colorB, tintOffset);
      colorC = GameUtils.blendColor(colorC, tintOffset);
      colorD = GameUtils.blendColor(colorD, tintOffset);
      depthA = GameUtils.blendColor(depthA, tintOffset);
      depthB = GameUtils.blendColor(depthB, tintOffset);
    } 
    int j, i;
    // The shadow is drawn first so that the panel covers it; with depthC 1 and fx 6 it is shifted
    // 8 px right.
    if (fx != 0 && fy != 0) {
      graphics.setColor(colorD);
      graphics.fillRoundRect(x + depthC * (fx + 2), y + depthC * (fy + 2), w, h, fw, fh);
    } 
    if (mode == 0) {
      int m;
      // Both loops run depthC+1 times. With depthC 1, colorA fills at offsets 0 and 1, colorB
      // fills at 2 and 1, and colorC then covers offset 1. Adding the step to a packed RGB int can
      // carry from one channel into the next.
      for (j = 0, m = depthC; j <= m; j++) {
        colorA += depthA;
        graphics.setColor(colorA);
        graphics.fillRoundRect(x + j, y + j, w, h, fw, fh);
      } 
      int k;
      for (i = 0, k = depthC; i <= k; i++) {
        colorB += depthB;
        graphics.setColor(colorB);
        graphics.fillRoundRect(x + (depthC << 1) - i, y + (depthC << 1) - i, w, h, fw, fh);
      } 
      graphics.setColor(colorC);
      graphics.fillRoundRect(x + depthC, y + depthC, w, h, fw, fh);
    } else if (mode == 1) {
      graphics.setColor(colorA);
      graphics.fillRoundRect(x, y, w, h, fw, fh);
      int k;
      for (j = k = 0, i = 0; i < depthC; i++) {
        graphics.setColor(colorB);
        graphics.drawRoundRect(x + k, y + j, w - (k << 1), h - (j << 1), fw, fh);
        colorB += depthA;
        k++;
        j++;
      } 
      if (hasBorder) {
        for (j = k = 0, i = 0; i < depthC; i++) {
          graphics.setColor(colorC);
          // Because << binds looser than +, the width shrinks by (borderInset + k) * 2, which
          // keeps the outline centred.
          graphics.drawRoundRect(x + borderInset + k, y + borderInset + j, w - (borderInset + k << 1), h - (borderInset + j << 1), fw, fh);
          colorC += depthB;
          k++;
          j++;
        } 
      }
    } 
    graphics.setColor(oldColor);
  }
  
  /**
   * Stacks four triangles, sized 7, 5, 3 and 1, from a black base to a white tip. Each layer is
   * moved 1 px toward the tip, which gives a bevel.
   */
  private static void drawArrow(Graphics graphics, int x, int y, int reserved, int direction, int flags) {
    int oldColor = graphics.getColor();
    int innerColor = 2662640;
    int midColor = 11069688;
    int tipColor = 16777215;
    if ((flags & 0x1) == 0) {
      innerColor = GameUtils.blendColor(innerColor, tintColor);
      midColor = GameUtils.blendColor(midColor, tintColor);
      tipColor = GameUtils.blendColor(tipColor, tintColor);
    } 
    // The tip sits at y - step*size, so 16 points up and 32 points down.
    if (direction == 16 || direction == 32) {
      int step;
      if (direction == 16) {
        step = 1;
      } else {
        step = -1;
      } 
      graphics.setColor(0);
      graphics.fillTriangle(x, y - step * 7, x + 7, y, x - 7, y);
      y -= step;
      graphics.setColor(innerColor);
      graphics.fillTriangle(x, y - step * 5, x + 5, y, x - 5, y);
      y -= step;
      graphics.setColor(midColor);
      graphics.fillTriangle(x, y - step * 3, x + 3, y, x - 3, y);
      y -= step;
      graphics.setColor(tipColor);
      graphics.fillTriangle(x, y - step * 1, x + 1, y, x - 1, y);
    } else if (direction == 4 || direction == 8) {
      int step;
      if (direction == 4) {
        step = 1;
      } else {
        step = -1;
      } 
      graphics.setColor(0);
      graphics.fillTriangle(x - step * 7, y, x, y - 7, x, y + 7);
      x -= step;
      graphics.setColor(2662640);
      graphics.fillTriangle(x - step * 5, y, x, y - 5, x, y + 5);
      x -= step;
      graphics.setColor(11069688);
      graphics.fillTriangle(x - step * 3, y, x, y - 3, x, y + 3);
      x -= step;
      graphics.setColor(16777215);
      graphics.fillTriangle(x - step * 1, y, x, y - 1, x, y + 1);
    } 
    graphics.setColor(oldColor);
  }
  
  /**
   * The step is a sixth of one slot, rounded down. With 8 items a slot is 45°, the step is 7°, and
   * the spin ends on the seventh frame when spinAngle reaches 49. Keys 1 and 2 spin forward, keys
   * 5 and 6 spin backward, and other keys change nothing. A spinSteps value of 0 throws
   * ArithmeticException.
   */
  public static void setSpin(int key, int spinSteps, int direction) {
    int i = 0;
    i = 360 / spinSteps;
    int stepUnit = i / 6;
    if (key == 1 || key == 2) {
      spinState = 16;
      spinStep = stepUnit;
    } else if (key == 6 || key == 5) {
      spinState = 32;
      spinStep = -stepUnit;
    } 
  }
  
  /**
   * Setting arrowMode to 2 matches no case in drawCircularMenu's switch, so no arrows are drawn
   * afterwards.
   */
  static void resetSpin(int margin) {
    spinState = 0;
    spinStep = 0;
    spinAngle = 0;
    angleOffset = 0;
    angleBase = 0;
    arrowMode = 2;
  }
  
  /**
   * Rotation from completed spins in degrees, a multiple of the slot angle; a backward spin can
   * make it negative.
   */
  private static int angleOffset = 0;
  
  /**
   * Added to every item angle; the code here always leaves it at 0.
   */
  private static int angleBase = 0;
  
  private static int[] sinTable;
  
  // point on the ellipse around (x, y) with radii a and b at the given angle in degrees
  private static short[] pointOnCircle(int x, int y, int a, int b, int degrees) {
    short[] xy = new short[2];
    // The x offset uses sin(|90 - half|), which is |cos|, with its sign flipped past 90 and again
    // from 180. The y offset uses the sine of half folded into 0..90. For example, 0° gives (x -
    // a, y), 90° gives (x, y - b) and 180° gives (x + a, y), so angles run clockwise starting at
    // the left. A negative degrees value would index the table out of range.
    int angle = (degrees >= 360) ? (degrees % 360) : degrees;
    int half = (degrees >= 180) ? (degrees % 180) : degrees;
    int val = (half > 90) ? (half - 90) : (90 - half);
    int x0 = sinTable[val];
    xy[0] = (short)(x - a * (((angle >= 180) ? -1 : 1) * ((half <= 90) ? x0 : -x0)) / 10000);
    int y0 = sinTable[(half > 90) ? (180 - half) : half];
    xy[1] = (short)(y - b * (((angle >= 180) ? -1 : 1) * y0) / 10000);
    return xy;
  }
  
  /**
   * The background is tinted by the same style bits as drawStyledRect and skipped when it is -1.
   * Align bits choose the anchor: bit 4 top, bit 5 bottom, bit 1 vertical centre using the font
   * height; bit 2 left, bit 3 right, bit 0 horizontal centre. The values 16, 32, 4, 8 and 1 are
   * the MIDP TOP, BOTTOM, LEFT, RIGHT and HCENTER anchors.
   */
  private static void drawImageInRect(Graphics graphics, Image image, int x0, int y0, int x, int y, int w, int h, int padX, int padY, int lineHeightOffset, int bgColor, int borderColor, int lineColor, boolean drawBorderArrows, boolean enableClip, int align, int style) {
    int lineHeight = TextUtil.font.getHeight();
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    if ((style & 0x1) == 0 && bgColor != -1)
      bgColor = GameUtils.blendColor(bgColor, tintColor); 
    if ((style >> 2 & 0x1) == 0 && bgColor != -1)
      bgColor = GameUtils.blendColor(bgColor, tintOffset); 
    if (bgColor != -1) {
      graphics.setColor(bgColor);
      graphics.fillRect(x, y, w, h);
    } 
    if (drawBorderArrows) {
      if (y0 < 0)
        drawArrow(graphics, x + w / 2, y + padY - 3, 2, 16, style); 
      // the line list is null here; every caller passes false for drawBorderArrows
      if ((lineHeight + lineHeightOffset) * ((Object[]) null).length > h - padY * 2)
        drawArrow(graphics, x + w / 2, y + h - padY + 3, 2, 32, style); 
    } 
    if (enableClip)
      graphics.setClip(x + padX, y + padY, w - padX * 2, h - padY * 2); 
    // The translation is undone after drawing, so callers get back the same origin.
    graphics.translate(x0, y0);
    int drawX = x;
    int drawY = y;
    int anchor = 0;
    if ((align >> 4 & 0x1) == 1) {
      drawY = y + padY;
      anchor = 16;
    } else if ((align >> 5 & 0x1) == 1) {
      drawY = y + h - padY;
      anchor = 32;
    } else if ((align >> 1 & 0x1) == 1) {
      drawY = y + h / 2 - lineHeight / 2;
      anchor = 16;
    } 
    if ((align >> 2 & 0x1) == 1) {
      drawX = x + padX;
      anchor |= 0x4;
    } else if ((align >> 3 & 0x1) == 1) {
      drawX = x + w - padX;
      anchor |= 0x8;
    } else if ((align & 0x1) == 1) {
      drawX = x + w / 2;
      anchor |= 0x1;
    } 
    // If no align bit is set, the anchor stays 0, which MIDP treats as TOP|LEFT.
    graphics.drawImage(image, drawX + 1, drawY + 3, anchor);
    graphics.translate(-x0, -y0);
    if (enableClip)
      graphics.setClip(clipX, clipY, clipWidth, clipHeight); 
  }
  
  private static void drawStyledImageRect(Graphics graphics, Image image, int x0, int y0, int x, int y, int w, int h, boolean enableClip, boolean drawArrows, int align, int style) {
    int bgColor;
    int borderColor;
    int lineColor;
    // Style bit 2 selects the alternate set of color fields; labelStyle's x and y act as padding.
    if ((style >> 2 & 0x1) == 1) {
      bgColor = labelStyle.lastState;
      borderColor = labelStyle.depth;
      lineColor = labelStyle.frameIndex;
    } else {
      bgColor = labelStyle.lastIndex;
      borderColor = labelStyle.width;
      lineColor = labelStyle.height;
    } 
    drawImageInRect(graphics, image, 0, 0, x, y, w, h, labelStyle.x, 
        labelStyle.y, labelStyle.dy, bgColor, borderColor, lineColor, false, false, align, style);
  }
  
  private static void drawStyledImage(Graphics graphics, Image image, int x0, int y0, int x, int y, int w, int h, boolean enableArrows, boolean enableClip, int styleType, int align, int style) {
    MapObject itemStyle = null;
    if (styleType == 0) {
      itemStyle = menuItemStyle;
    } else if (styleType == 1) {
      itemStyle = listItemStyle;
    } else if (styleType == 2) {
      itemStyle = tabStyle;
    } else if (styleType == 3) {
      itemStyle = iconStyle;
    } else if (styleType == 4) {
      itemStyle = cursorStyle;
    } else if (styleType == 5) {
      itemStyle = plainStyle;
    } 
    // An align of -1 falls back to the style's own flags; a styleType outside 0 to 5 leaves
    // itemStyle null.
    if (align == -1)
      align = itemStyle.flags; 
    int bgColor;
    int borderColor;
    int lineColor;
    if ((style >> 2 & 0x1) == 1) {
      bgColor = itemStyle.lastState;
      borderColor = itemStyle.depth;
      lineColor = itemStyle.frameIndex;
    } else {
      bgColor = itemStyle.lastIndex;
      borderColor = itemStyle.width;
      lineColor = itemStyle.height;
    } 
    drawImageInRect(graphics, image, 0, 0, x, y, w, h, itemStyle.x, 
        itemStyle.y, itemStyle.dy, bgColor, borderColor, lineColor, false, false, align, style);
  }
  
  /**
   * The layout values are fixed, so the ring branch always runs, and tab panels (style 2) are
   * drawn at 34×17. The method returns 0 in every case.
   */
  public static final int drawCircularMenu(Graphics g, Image[] itemIcons, int currentIndex, int x, int y, int iconWidth, int iconHeight, int direction, int flags, int warningIndex, int bgStyle, int textStyle, int arrowOffset) {
    int baseStyle = 9;
    int imageAlign = 3;
    int layout = 35;
    int rectStyle = 2;
    int itemHeight = 17;
    int itemWidth = 34;
    int areaHeight = 46;
    int areaWidth = 22;
    int workStyle = baseStyle;
    int count = itemIcons.length;
    if (itemIcons == null)
      count = -1; 
    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();
    // With a base of 9, focusBase is 1. The focused item uses 5: bit 0 set skips tintColor, and
    // bit 2 set uses the alternate palette with a shadow and no tintOffset. The other items use 9:
    // bit 2 is clear, so they take tintOffset.
    int focusBase = workStyle & ~4 & ~8;
    g.setClip(x, y, areaWidth, areaHeight);
    if (layout == 35) {
      // With 5 items each slot is 72°.
      int stepAngle = 360 / count;
      short[] pos = new short[2];
      g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
      int cx = x + areaWidth / 2;
      int cy = y + areaHeight / 2;
      int mainIndex = currentIndex;
      if (arrowMode == 16 || arrowMode == 32)
        mainIndex = currentIndex % count; 
      if (arrowMode == 4 || arrowMode == 8)
        mainIndex = currentIndex % count; 
      // During a forward spin the item ahead of the current one is treated as the front item.
      if (spinState == 16)
        mainIndex = (currentIndex + 1) % count; 
      int leftScale = 0;
      // Items are painted from farthest to nearest, so nearer items overlap the farther ones. When
      // the ring is idle, the loop breaks at i = 0 and leaves the front item for the second loop.
      // tintOffset scales with i - 1, so depth changes the shade.
      for (int i = count / 2; i >= 0; i--) {
        int leftIndex = (i + mainIndex) % count;
        if (mainIndex == leftIndex && spinState == 0) {
          workStyle = focusBase | 0x4;
          tintOffset = 0;
          break;
        } 
        workStyle = baseStyle;
        tintOffset = -2434341 * (i - 1);
        // Java's % keeps the sign of the dividend, so negative totals from backward spins are
        // lifted into 0..359. For example, angleOffset -72 at slot 0 gives 288.
        int startAngle = (angleOffset % 360 + stepAngle * leftIndex + spinAngle % 360 + angleBase) % 360;
        if (startAngle < 0)
          startAngle += 360; 
        pos = pointOnCircle(cx, cy, areaWidth / 2, areaHeight / 2, startAngle);
        if (spinState == 0 && mainIndex == leftIndex)
          leftScale = (count / 2 - i) * 3; 
        int itemW = itemWidth + leftScale;
        int itemH = itemHeight + leftScale;
        if (rectStyle != -1) {
          drawStyledRect(g, pos[0] - itemW / 2, pos[1] - itemH / 2, itemW, itemH, rectStyle, workStyle);
          if (itemIcons != null)
            drawStyledImage(g, itemIcons[leftIndex], 0, 0, pos[0] - itemW / 2, pos[1] - itemH / 2, itemW, itemH, false, false, rectStyle, imageAlign, workStyle); 
        } else if (itemIcons != null) {
          drawStyledImageRect(g, itemIcons[leftIndex], 0, 0, pos[0] - itemW / 2, pos[1] - itemH / 2, itemW, itemH, false, false, imageAlign, workStyle); 
        }
      } 
      int rightScale = 0;
      // This loop covers the remaining items and ends on the front item, so the front item is
      // drawn last and on top. With 5 items and front 0, the first loop draws 2 and 1, and this
      // loop draws 3, 4 and then 0.
      for (int rightIndex = 1; rightIndex <= count - count / 2; rightIndex++) {
        int i = (mainIndex + count / 2 + rightIndex) % count;
        if (mainIndex == i && spinState == 0) {
          workStyle = focusBase | 0x4;
          tintOffset = 0;
        } else {
          workStyle = baseStyle;
          tintOffset = -2434341 * (count - count / 2 - rightIndex - 1);
        } 
        int startAngle = (angleOffset % 360 + stepAngle * i + spinAngle % 360 + angleBase) % 360;
        if (startAngle < 0)
          startAngle += 360; 
        pos = pointOnCircle(cx, cy, areaWidth / 2, areaHeight / 2, startAngle);
        // Only the front item is enlarged. With 5 items, rightIndex ends at 3, which gives 6 px,
        // so the panel is 40×23.
        if (spinState == 0 && mainIndex == i)
          rightScale = (rightIndex - 1) * 3; 
        int itemW = itemWidth + rightScale;
        int itemH = itemHeight + rightScale;
        if (rectStyle != -1) {
          drawStyledRect(g, pos[0] - itemW / 2, pos[1] - itemH / 2, itemW, itemH, rectStyle, workStyle);
          if (itemIcons != null)
            drawStyledImage(g, itemIcons[i], 0, 0, pos[0] - itemW / 2, pos[1] - itemH / 2, itemW, itemH, false, false, rectStyle, imageAlign, workStyle); 
        } else if (itemIcons != null) {
          drawStyledImageRect(g, itemIcons[i], 0, 0, pos[0] - itemW / 2, pos[1] - itemH / 2, itemW, itemH, false, false, imageAlign, workStyle); 
        }
      } 
      // Reset so that no later draw inherits the depth shading of the last item.
      tintOffset = 0;
      // The spin is committed to angleOffset only after a full slot has been covered; then
      // spinState returns to 0 and input can start the next spin.
      if (spinState == 16) {
        spinAngle += spinStep;
        if (spinAngle >= stepAngle) {
          angleOffset += stepAngle;
          spinAngle = 0;
          spinState = 0;
          if (angleOffset >= stepAngle * count)
            angleOffset = 0; 
        } 
      } else if (spinState == 32) {
        spinAngle += spinStep;
        if (-spinAngle >= stepAngle) {
          angleOffset -= stepAngle;
          spinAngle = 0;
          spinState = 0;
          if (angleOffset >= stepAngle * count)
            angleOffset = 0; 
        } 
      } else if (spinState == 0) {
        // animTick cycles 0..99, and its value mod 5 makes the arrows bob 0 to 4 px. The arrows
        // are placed around pos, the last item drawn, which is the front item, but they use the
        // unscaled item size.
        animTick = (byte)(++animTick % 100);
        switch (arrowMode) {
          case 4:
            drawArrow(g, pos[0], pos[1] - itemHeight / 2 - 2 - animTick % 5, 2, 16, workStyle);
            drawArrow(g, pos[0], pos[1] + itemHeight / 2 + 4 + animTick % 5, 2, 32, workStyle);
            break;
          case 8:
            drawArrow(g, pos[0], pos[1] - itemHeight / 2 - 2 - animTick % 5, 2, 16, workStyle);
            drawArrow(g, pos[0], pos[1] + itemHeight / 2 + 4 + animTick % 5, 2, 32, workStyle);
            break;
          case 16:
            drawArrow(g, pos[0] - itemWidth / 2 - 2 - animTick % 5, pos[1], 2, 4, workStyle);
            drawArrow(g, pos[0] + itemWidth / 2 + 4 + animTick % 5, pos[1], 2, 8, workStyle);
            break;
          case 32:
            drawArrow(g, pos[0] - itemWidth / 2 - 2 - animTick % 5, pos[1], 2, 4, workStyle);
            drawArrow(g, pos[0] + itemWidth / 2 + 4 + animTick % 5, pos[1], 2, 8, workStyle);
            break;
          default:
            break;
        } 
      } 
    } 
    // The clip was widened to the full screen for the ring, so the caller's clip is restored here.
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    return 0;
  }
}
