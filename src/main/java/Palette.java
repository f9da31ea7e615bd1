/**
 * Palette swaps on indexed PNG files: the colours of the PLTE chunk are replaced and the chunk's
 * CRC-32 is recomputed, so Image.createImage accepts the result.
 */
public final class Palette {
    private static int[] crcTable;

    /**
     * Returns a copy of png in which each palette entry equal to from[i] (0xRRGGBB) becomes to[i].
     * A file without a PLTE chunk (truecolour) comes back unchanged; the result is never null for
     * non-null input.
     */
    public static byte[] recolor(byte[] png, int[] from, int[] to) {
        if (png == null || from == null || to == null) {
            return png;
        }
        // Chunks follow the 8-byte signature: length, type, data, CRC.
        int pos = 8;
        while (pos + 8 <= png.length) {
            int length = ((png[pos] & 0xFF) << 24) | ((png[pos + 1] & 0xFF) << 16) | ((png[pos + 2] & 0xFF) << 8) | (png[pos + 3] & 0xFF);
            if (length < 0 || pos + 12 + length > png.length) {
                break;
            }
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                byte[] result = new byte[png.length];
                System.arraycopy(png, 0, result, 0, png.length);
                int data = pos + 8;
                for (int e = data; e + 3 <= data + length; e += 3) {
                    int rgb = ((result[e] & 0xFF) << 16) | ((result[e + 1] & 0xFF) << 8) | (result[e + 2] & 0xFF);
                    for (int i = 0; i < from.length && i < to.length; i++) {
                        if ((from[i] & 0xFFFFFF) == rgb) {
                            result[e] = (byte) (to[i] >> 16);
                            result[e + 1] = (byte) (to[i] >> 8);
                            result[e + 2] = (byte) to[i];
                            break;
                        }
                    }
                }
                // The CRC covers the chunk type and data.
                int crc = crc32(result, pos + 4, length + 4);
                int at = data + length;
                result[at] = (byte) (crc >>> 24);
                result[at + 1] = (byte) (crc >>> 16);
                result[at + 2] = (byte) (crc >>> 8);
                result[at + 3] = (byte) crc;
                return result;
            }
            pos += 12 + length;
        }
        return png;
    }

    private static int crc32(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) != 0) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                crcTable[n] = c;
            }
        }
        int crc = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc ^ 0xFFFFFFFF;
    }
}
