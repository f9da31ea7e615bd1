/*
 * Reads an index of named entries packed into numbered chunk files and returns an entry's bytes on
 * request. load must run first: it fills static tables of names, sizes, starting chunks and
 * offsets, and records the index's directory. readEntry then finds a name by linear search and
 * joins bytes from the starting chunk and as many following chunks as the size needs. hasEntry
 * runs the same search without reading any bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourcePack {

    /**
     * Base name of the chunk files; chunk n is read from packDir + "/" + packName + n.
     */
    private static String packName;
    private static String packDir;
    private static int entryCount;
    private static String[] entryNames;
    private static int[] entrySizes;
    /**
     * Starting chunk number per entry, read as an unsigned byte, so 0 to 255.
     */
    private static short[] entryChunks;
    /**
     * Byte offset of the entry inside its starting chunk; later chunks are read from 0.
     */
    private static int[] entryOffsets;

    public static boolean load(String resourcePath) {
        InputStream inputStream;
        Object obj = new Object();

        if ((inputStream = obj.getClass().getResourceAsStream(resourcePath)) == null) {
            // false only when the resource is missing; a header mismatch or a read error still
            // returns true.
            return false;
        }

        DataInputStream dis = new DataInputStream(inputStream);
        byte[] buffer = new byte[3];
        try {
            dis.read(buffer);
            String header = new String(buffer);

            // index header: magic "jzy" and format version 1, then the entry table
            if ("jzy".equals(header) && 1 == dis.readByte()) {
                packName = dis.readUTF();
                entryCount = dis.readInt();

                entryNames = new String[entryCount];
                entrySizes = new int[entryCount];
                entryChunks = new short[entryCount];
                entryOffsets = new int[entryCount];

                for (int i = 0; i < entryCount; i++) {
                    entryNames[i] = dis.readUTF();
                    entrySizes[i] = dis.readInt();
                    entryChunks[i] = (short) (dis.readByte() & 0xFF);
                    entryOffsets[i] = dis.readInt();
                }

                // e.g. "/res/pack.idx" gives "/res"; a path with only a leading slash gives an
                // empty directory.
                packDir = resourcePath.substring(0, resourcePath.lastIndexOf('/'));
            }

            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Synchronized because the lookup reads shared static tables; a leading slash is dropped so
     * "/a.png" and "a.png" match the same entry.
     */
    public static synchronized byte[] readEntry(String entryName) {
        if (entryName.startsWith("/")) {
            entryName = entryName.substring(1);
        }

        if (entryNames != null) {

            for (int i = 0; i < entryNames.length; i++) {
                if (entryName.equals(entryNames[i])) {
                    short chunkIndex = entryChunks[i];
                    int remaining = entrySizes[i];
                    int count=0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // an entry may span several consecutive chunk files
                    while(remaining > 0) {
                        byte[] buffer = TextUtil.readBytes(new StringBuffer(String.valueOf(packDir)).append("/").append(packName).append(chunkIndex+count).toString(), false);
                        if(count == 0) {
                            // From the first chunk it reads from the entry's offset up to the
                            // chunk end or the remaining size, whichever is smaller. E.g. size 100
                            // at offset 900 of a 950-byte chunk takes 50 bytes here and the other
                            // 50 from the next chunk.
                            final int readLength = (remaining > (buffer.length - entryOffsets[i])) ? (buffer.length - entryOffsets[i]) : remaining;
                            baos.write(buffer,entryOffsets[i],readLength);
                            remaining -= readLength;
                        } else {
                            final int readLength = (remaining > buffer.length) ? buffer.length : remaining;
                            baos.write(buffer,0,readLength);
                            remaining -= readLength;
                        }
                        count++;
                    }
                    System.out.println(new StringBuffer("从包").append(entryChunks[i]).append("获取文件").append(entryNames[i]).toString());
                    return baos.toByteArray();
                }
            }
        }
        // null when load has not filled the tables or no name matches.
        return null;
    }

    public static boolean hasEntry(String entryName) {
        if (entryName.startsWith("/")) {
            entryName = entryName.substring(1);
        }

        if (entryNames != null) {
            for (int i = 0; i < entryNames.length; i++) {
                if (entryName.equals(entryNames[i])) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
