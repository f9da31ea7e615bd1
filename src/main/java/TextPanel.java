import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of wrapped, coloured text drawn in a box, with a scroll bar when it holds more lines
 * than the box shows. Callers rebuild it on every paint: clear, setLayout, addText..., draw.
 *
 * Colour markup: with a marker m, "m c,text m" colours text, where c is a hex colour "0x..." or a
 * 1-based index into palette. For example "见到%1,村长%了" draws 村长 in palette[0].
 */
public final class TextPanel {
  String[] plainLines;
  /** Rows {line, start, end (exclusive), colour}; colour as in the markup. */
  String[][] colorTags;
  int[] palette = { 0xFF0000, 0x0000FF, 0x008000, 0xFF8000, 0x800080 };
  int visibleLines;
  int borderColor = 0x737676;
  int trackColor = 0x969A9A;
  int thumbColor = 0xF5B550;
  private int[] lineColors;
  private int boxX;
  private int boxY;
  private int boxWidth;
  private int boxHeight;

  public final void clear() {
    this.plainLines = null;
    this.colorTags = null;
    this.lineColors = null;
  }

  public final void setLayout(int x, int y, int w, int h, int visibleLines) {
    this.boxX = x;
    this.boxY = y;
    this.boxWidth = w;
    this.boxHeight = h;
    this.visibleLines = visibleLines;
  }

  /** Appends text wrapped to width pixels, in color; marker is the colour-tag delimiter or null. */
  public final void addText(String text, int width, String marker, int color) {
    if (text == null) {
      return;
    }
    int first = this.plainLines == null ? 0 : this.plainLines.length;
    StringBuffer plain = new StringBuffer();
    String[][] spans = stripTags(text, marker, plain);
    String s = plain.toString();
    Font font = TextUtil.font;
    int start = 0;
    int lineWidth = 0;
    int line = first;
    for (int i = 0; i <= s.length(); i++) {
      char c = i < s.length() ? s.charAt(i) : '\n';
      int cw = c == '\n' || c == '\r' ? 0 : font.charWidth(c);
      if (c != '\n' && (lineWidth + cw <= width || i == start) || c == '\r') {
        lineWidth += cw;
        continue;
      }
      if (i == s.length() && start == i && i > 0) {
        break;
      }
      // Line break: either an explicit '\n', the end of the text, or the next character would not fit.
      String row = s.substring(start, i);
      if (row.length() > 0 && row.charAt(row.length() - 1) == '\r') {
        row = row.substring(0, row.length() - 1);
      }
      addLine(row, color);
      addSpans(spans, line, start, start + row.length());
      line++;
      if (c == '\n') {
        start = i + 1;
        lineWidth = 0;
      } else {
        start = i;
        lineWidth = cw;
      }
      if (i == s.length()) {
        break;
      }
    }
  }

  public final void addTextArray(String[] texts, int width, String marker, int color) {
    for (int i = 0; texts != null && i < texts.length; i++) {
      addText(texts[i], width, marker, color);
    }
  }

  /** Replaces the content with text wrapped to width, default colour 0. */
  public final void wrapText(String text, String marker, int width) {
    clear();
    addText(text, width, marker, 0);
  }

  /**
   * Draws p's lines from line top, at most visibleLines rows. noBar hides the scroll bar (the
   * scene's message boxes); otherwise it shows when the text is longer than the box.
   */
  public final void draw(Graphics g, TextPanel p, int top, boolean unused, boolean noBar) {
    if (p == null || p.plainLines == null) {
      return;
    }
    int rows = p.visibleLines > 0 ? p.visibleLines : p.plainLines.length;
    int pitch = TextUtil.font.getHeight();
    if (p.visibleLines > 0 && p.boxHeight / p.visibleLines > pitch) {
      pitch = p.boxHeight / p.visibleLines;
    }
    if (top < 0) {
      top = 0;
    }
    for (int i = top; i < p.plainLines.length && i < top + rows; i++) {
      p.drawTaggedLine(g, p.plainLines[i], i, p.boxX, p.boxY + (i - top) * pitch, p.lineColors[i]);
    }
    if (!noBar && p.plainLines.length > rows) {
      int hidden = p.plainLines.length - rows;
      int pos = top >= hidden ? 100 : top * 100 / hidden;
      GameUtils.drawPercentBarStyled(g, p.boxX + p.boxWidth - 6, p.boxY, 6, p.boxHeight, p.trackColor, p.thumbColor,
          p.borderColor, rows * 100 / p.plainLines.length, pos, 1);
    }
  }

  /** Draws s, a prefix of line, in colour base, with that line's colour tags clipped to s. */
  public final void drawTaggedLine(Graphics g, String s, int line, int x, int y, int base) {
    if (s == null) {
      return;
    }
    Font font = TextUtil.font;
    int pos = 0;
    while (pos < s.length()) {
      int color = base;
      int end = s.length();
      for (int k = 0; this.colorTags != null && k < this.colorTags.length; k++) {
        if (TextUtil.parseInt(this.colorTags[k][0]) != line) {
          continue;
        }
        int tagStart = TextUtil.parseInt(this.colorTags[k][1]);
        int tagEnd = TextUtil.parseInt(this.colorTags[k][2]);
        if (pos >= tagStart && pos < tagEnd) {
          color = tagColor(this.colorTags[k][3]);
          if (tagEnd < end) {
            end = tagEnd;
          }
        } else if (tagStart > pos && tagStart < end) {
          end = tagStart;
        }
      }
      g.setColor(color);
      g.drawString(s.substring(pos, end), x + font.stringWidth(s.substring(0, pos)), y, Graphics.TOP | Graphics.LEFT);
      pos = end;
    }
  }

  private int tagColor(String c) {
    if (c.startsWith("0x") || c.startsWith("0X")) {
      return TextUtil.parseHexInt(c);
    }
    int index = TextUtil.parseInt(c) - 1;
    return index >= 0 && index < this.palette.length ? this.palette[index] : 0;
  }

  private void addLine(String row, int color) {
    int n = this.plainLines == null ? 0 : this.plainLines.length;
    String[] lines = new String[n + 1];
    int[] colors = new int[n + 1];
    for (int i = 0; i < n; i++) {
      lines[i] = this.plainLines[i];
      colors[i] = this.lineColors[i];
    }
    lines[n] = row;
    colors[n] = color;
    this.plainLines = lines;
    this.lineColors = colors;
  }

  /** Adds the parts of the spans {start,end,colour} that fall in [from,to) as tags of line. */
  private void addSpans(String[][] spans, int line, int from, int to) {
    for (int k = 0; spans != null && k < spans.length; k++) {
      int a = TextUtil.parseInt(spans[k][0]);
      int b = TextUtil.parseInt(spans[k][1]);
      if (a < from) {
        a = from;
      }
      if (b > to) {
        b = to;
      }
      if (a < b) {
        this.colorTags = GameUtils.appendRow(this.colorTags, new String[] { String.valueOf(line),
            String.valueOf(a - from), String.valueOf(b - from), spans[k][2] });
      }
    }
  }

  /** Copies text without its tags into plain and returns the spans {start,end,colour} in plain. */
  private static String[][] stripTags(String text, String marker, StringBuffer plain) {
    if (marker == null || marker.length() == 0 || text.indexOf(marker) == -1) {
      plain.append(text);
      return null;
    }
    String[][] spans = null;
    int pos = 0;
    while (pos < text.length()) {
      int open = text.indexOf(marker, pos);
      int comma = open == -1 ? -1 : text.indexOf(',', open + marker.length());
      int close = comma == -1 ? -1 : text.indexOf(marker, comma + 1);
      if (close == -1) {
        plain.append(text.substring(pos));
        break;
      }
      plain.append(text.substring(pos, open));
      String colour = text.substring(open + marker.length(), comma).trim();
      int start = plain.length();
      plain.append(text.substring(comma + 1, close));
      spans = GameUtils.appendRow(spans, new String[] { String.valueOf(start), String.valueOf(plain.length()), colour });
      pos = close + marker.length();
    }
    return spans;
  }
}
