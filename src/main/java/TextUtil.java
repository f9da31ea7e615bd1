import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text, table, array, geometry and drawing helpers.
 *
 * Data text is UTF-8 with CRLF line ends. A block is the text between a start tag and the next end
 * tag; values are "key=value" lines; lists are comma-separated. Table rows are the non-empty lines
 * of a block.
 */
public final class TextUtil {

    /** The game font, the same as the Graphics default. */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** Row pitch for text: the font height plus a 2-pixel gap. */
    public static int lineHeight = font.getHeight() + 2;

    // ---------------------------------------------------------------- resources

    /**
     * The whole resource as bytes, or null when it is absent. With fromPack an entry of a loaded
     * ResourcePack is preferred.
     */
    public static byte[] readBytes(String path, boolean fromPack) {
        if (path == null) {
            return null;
        }
        if (fromPack && ResourcePack.hasEntry(path)) {
            return ResourcePack.readEntry(path);
        }
        InputStream in = TextUtil.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        byte[] data = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * The resource as UTF-8 text with a leading byte-order mark dropped; null when absent.
     */
    public static String readFile(String path) {
        byte[] data = readBytes(path, true);
        if (data == null) {
            return null;
        }
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(data);
        }
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return text;
    }

    // ---------------------------------------------------------------- blocks and keys

    /** Untrimmed text between the first start and the next end, or null. */
    private static String block(String text, String start, String end) {
        if (text == null || start == null || end == null) {
            return null;
        }
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        if (to < 0) {
            return null;
        }
        return text.substring(from, to);
    }

    /**
     * Text between the first start tag and the next end tag, trimmed; null when text is null or a
     * tag is missing.
     */
    public static String extractBlock(String text, String start, String end) {
        String inner = block(text, start, end);
        if (inner == null) {
            return null;
        }
        return inner.trim();
    }

    /**
     * Rest of the first line that begins with key + "=", trimmed; null when text is null or no
     * line has the key.
     */
    public static String getStringValue(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        String prefix = key + "=";
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            String line = text.substring(start, end).trim();
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length()).trim();
            }
            start = end + 1;
        }
        return null;
    }

    public static int readInt(String text, String key) {
        return parseInt(getStringValue(text, key));
    }

    public static byte readByte(String text, String key) {
        return parseByte(getStringValue(text, key));
    }

    public static short getShortValue(String text, String key) {
        return parseShort(getStringValue(text, key));
    }

    /** True for the values "true" and "1". */
    public static boolean getBoolValue(String text, String key) {
        String value = getStringValue(text, key);
        return value != null && (value.equals("true") || value.equals("1"));
    }

    public static short[] readShortArray(String text, String key) {
        return parseShortArray(getStringValue(text, key), ",");
    }

    public static byte[] readByteArray(String text, String key) {
        return splitToBytes(getStringValue(text, key), ",");
    }

    public static int[] getIntArray(String text, String key) {
        return parseIntArray(getStringValue(text, key), ",");
    }

    // ---------------------------------------------------------------- tables

    /**
     * Non-empty lines of the block ('\r' removed). A non-empty label keeps only what follows its
     * first occurrence in each row ("name=v1,v2" gives "v1,v2").
     */
    private static String[] rows(String text, String start, String end, String label) {
        String inner = block(text, start, end);
        if (inner == null) {
            return null;
        }
        String[] rows = new String[0];
        int pos = 0;
        int length = inner.length();
        while (pos <= length) {
            int next = inner.indexOf('\n', pos);
            if (next < 0) {
                next = length;
            }
            String row = inner.substring(pos, next);
            if (row.endsWith("\r")) {
                row = row.substring(0, row.length() - 1);
            }
            if (row.trim().length() > 0) {
                if (label != null && label.length() > 0) {
                    int k = row.indexOf(label);
                    if (k >= 0) {
                        row = row.substring(k + label.length());
                    }
                }
                rows = append(rows, row);
            }
            pos = next + 1;
        }
        return rows;
    }

    /**
     * Rows of the block split into cells on cellSep (empty cells kept, columns are positional);
     * null when the block is missing.
     */
    public static String[][] parseTable(String text, String start, String end, String label, String cellSep) {
        return GameUtils.parseStringTable(rows(text, start, end, label), cellSep);
    }

    public static String[][] getStringTable(String text, String start, String end, String label) {
        return parseTable(text, start, end, label, ",");
    }

    public static short[][] getShortTable(String text, String start, String end, String label) {
        return GameUtils.parseShortTable(rows(text, start, end, label), ",");
    }

    /** One string per row of the block, label stripped. */
    public static String[] parseList(String text, String start, String end, String label) {
        return rows(text, start, end, label);
    }

    // ---------------------------------------------------------------- parsing

    /** Trimmed decimal with an optional '-'; null, empty or malformed gives 0. */
    public static int parseInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static short parseShort(String s) {
        return (short) parseInt(s);
    }

    public static byte parseByte(String s) {
        return (byte) parseInt(s);
    }

    /** Hexadecimal colour such as "FF8800", "0xFF8800" or "#FF8800"; malformed gives 0. */
    public static int parseHexInt(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        } else if (s.startsWith("#")) {
            s = s.substring(1);
        }
        try {
            return (int) Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Pieces between separators, empty pieces kept; null or "" gives null. */
    public static String[] split(String s, String sep) {
        if (s == null || s.length() == 0) {
            return null;
        }
        String[] parts = new String[0];
        int pos = 0;
        int next;
        while ((next = s.indexOf(sep, pos)) >= 0) {
            parts = append(parts, s.substring(pos, next));
            pos = next + sep.length();
        }
        return append(parts, s.substring(pos));
    }

    public static short[] parseShortArray(String s, String sep) {
        String[] parts = split(s, sep);
        if (parts == null) {
            return null;
        }
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseShort(parts[i]);
        }
        return values;
    }

    public static int[] parseIntArray(String s, String sep) {
        String[] parts = split(s, sep);
        if (parts == null) {
            return null;
        }
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseInt(parts[i]);
        }
        return values;
    }

    public static byte[] splitToBytes(String s, String sep) {
        String[] parts = split(s, sep);
        if (parts == null) {
            return null;
        }
        byte[] values = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseByte(parts[i]);
        }
        return values;
    }

    // ---------------------------------------------------------------- arrays
    // Each returns a new array; a null array counts as empty and the argument is not changed.

    public static String[] append(String[] array, String value) {
        int n = array == null ? 0 : array.length;
        String[] result = new String[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = value;
        return result;
    }

    public static int[] append(int[] array, int value) {
        int n = array == null ? 0 : array.length;
        int[] result = new int[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = value;
        return result;
    }

    public static short[] append(short[] array, int value) {
        int n = array == null ? 0 : array.length;
        short[] result = new short[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = (short) value;
        return result;
    }

    public static byte[] append(byte[] array, int value) {
        int n = array == null ? 0 : array.length;
        byte[] result = new byte[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = (byte) value;
        return result;
    }

    public static int[][] appendIntRow(int[][] table, int[] row) {
        int n = table == null ? 0 : table.length;
        int[][] result = new int[n + 1][];
        if (n > 0) {
            System.arraycopy(table, 0, result, 0, n);
        }
        result[n] = row;
        return result;
    }

    public static short[][] appendShortRow(short[][] table, short[] row) {
        int n = table == null ? 0 : table.length;
        short[][] result = new short[n + 1][];
        if (n > 0) {
            System.arraycopy(table, 0, result, 0, n);
        }
        result[n] = row;
        return result;
    }

    /** Drops the element at index. */
    public static int[] removeAt(int[] array, int index) {
        int n = array == null ? 0 : array.length;
        if (index < 0 || index >= n) {
            int[] copy = new int[n];
            if (n > 0) {
                System.arraycopy(array, 0, copy, 0, n);
            }
            return copy;
        }
        int[] result = new int[n - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, n - index - 1);
        return result;
    }

    /** Drops every element equal to value. */
    public static short[] removeShort(short[] array, int value) {
        short[] result = new short[0];
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] != value) {
                result = append(result, array[i]);
            }
        }
        return result;
    }

    public static boolean containsInt(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsShort(short[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsValue(byte[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- geometry

    /**
     * True when the rectangles overlap. A 0 x 0 second rectangle tests whether that point lies
     * strictly inside the first.
     */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** True when any x,y,w,h quadruple of a meets any quadruple of b; null gives false. */
    public static boolean rectsIntersect(short[] a, short[] b) {
        if (a == null || b == null) {
            return false;
        }
        for (int i = 0; i + 3 < a.length; i += 4) {
            for (int j = 0; j + 3 < b.length; j += 4) {
                if (rectsIntersect(a[i], a[i + 1], a[i + 2], a[i + 3], b[j], b[j + 1], b[j + 2], b[j + 3])) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- layout and drawing

    /**
     * Splits text at br (and at a lone '\n'), then breaks each piece so no line is wider than
     * width pixels in font; Chinese text breaks at any character. Null gives null.
     */
    public static String[] wrap(String text, String br, int width) {
        if (text == null) {
            return null;
        }
        String[] lines = new String[0];
        String[] pieces = split(text, br);
        for (int p = 0; pieces != null && p < pieces.length; p++) {
            String[] parts = split(pieces[p], "\n");
            if (parts == null) {
                lines = append(lines, "");
                continue;
            }
            for (int q = 0; q < parts.length; q++) {
                String line = parts[q];
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                int start = 0;
                int length = line.length();
                if (length == 0) {
                    lines = append(lines, "");
                }
                while (start < length) {
                    int end = start + 1;
                    while (end < length && font.substringWidth(line, start, end + 1 - start) <= width) {
                        end++;
                    }
                    lines = append(lines, line.substring(start, end));
                    start = end;
                }
            }
        }
        return lines;
    }

    public static String[] wrap(String text, int width) {
        return wrap(text, "\r\n", width);
    }

    /** s in outline at the eight one-pixel offsets, then in color at (x, y). */
    public static void drawOutlined(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
        g.setColor(outline);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(s, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Cell index of a sheet of fw x fh cells, counted row by row (columns = image width / fw).
     */
    public static void drawFrame(Graphics g, Image img, int fw, int fh, int index, int x, int y, int anchor, int transform) {
        if (img == null) {
            return;
        }
        int columns = img.getWidth() / fw;
        if (columns < 1) {
            columns = 1;
        }
        g.drawRegion(img, (index % columns) * fw, (index / columns) * fh, fw, fh, transform, x, y, anchor);
    }

    /**
     * value in decimal from a digit sheet (cell d shows digit d); the anchor applies to the whole
     * number.
     */
    public static void drawNumber(Graphics g, int value, int x, int y, Image digits, int dw, int dh, int anchor) {
        if (digits == null) {
            return;
        }
        String text = String.valueOf(value < 0 ? -value : value);
        int width = text.length() * dw;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= dh / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= dh;
        }
        for (int i = 0; i < text.length(); i++) {
            drawFrame(g, digits, dw, dh, text.charAt(i) - '0', x + i * dw, y, Graphics.LEFT | Graphics.TOP, Sprite.TRANS_NONE);
        }
    }

    public static Image createImage(byte[] data) {
        if (data == null) {
            return null;
        }
        return Image.createImage(data, 0, data.length);
    }
}
