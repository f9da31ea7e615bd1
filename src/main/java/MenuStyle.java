/**
 * One look for MenuRenderer.drawStyledRect: four colours (and four alternates used with flag bit
 * 2), colour steps per layer, layer count, corner arcs, optional inset border, shadow offset and
 * drawing mode (0 stacked layers, 1 filled face with outlines).
 */
final class MenuStyle {
  final int colorA;
  final int colorB;
  final int colorC;
  final int colorD;
  final int altColorA;
  final int altColorB;
  final int altColorC;
  final int altColorD;
  final int stepA;
  final int stepB;
  final int count;
  final int arcW;
  final int arcH;
  final boolean hasBorder;
  final int borderInset;
  final int shadowX;
  final int shadowY;
  final int mode;

  MenuStyle(int colorA, int colorB, int colorC, int colorD, int altColorA, int altColorB, int altColorC, int altColorD,
      int stepA, int stepB, int count, int arcW, int arcH, boolean hasBorder, int borderInset, int shadowX, int shadowY, int mode) {
    this.colorA = colorA;
    this.colorB = colorB;
    this.colorC = colorC;
    this.colorD = colorD;
    this.altColorA = altColorA;
    this.altColorB = altColorB;
    this.altColorC = altColorC;
    this.altColorD = altColorD;
    this.stepA = stepA;
    this.stepB = stepB;
    this.count = count;
    this.arcW = arcW;
    this.arcH = arcH;
    this.hasBorder = hasBorder;
    this.borderInset = borderInset;
    this.shadowX = shadowX;
    this.shadowY = shadowY;
    this.mode = mode;
  }
}
