/*
 * Reads the shipped data files through TextUtil and recolours a monster image through Palette,
 * after Emu.start has run once for the class. The first test checks parsed blocks, keys and
 * tables, then the null or 0 results of missing files, tags and keys; the second swaps a palette
 * and decodes the result.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reading the shipped data: text blocks, keys and tables, palette swaps. */
public class TextDataTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    /** Blocks, key=value lines and tables of the shipped UTF-8/CRLF files, with their null/0 paths. */
    @Test
    public void readsTextData() {
        String scenes = TextUtil.readFile("/bin/sceneChange.bin");
        // The block between S1P: and S1PEnd comes back as rows of shorts, here two points of three
        // values each.
        short[][] points = TextUtil.getShortTable(scenes, "S1P:", "S1PEnd", "=");
        assertArrayEquals(new short[][] {{120, 288, 1}, {120, 60, 0}}, points);
        assertEquals(1, TextUtil.readByte(scenes, "S1DP"));
        // Only the first row of the Connect table is checked, as four strings split on commas.
        assertArrayEquals(new String[] {"2", "1", "1", "2"}, TextUtil.parseTable(scenes, "Connect:", "ConnectEnd", "=", ",")[0]);

        String events = TextUtil.readFile("/bin/s1e.txt");
        assertEquals(3, TextUtil.getShortValue(events, "eventAmount"));
        String event = TextUtil.extractBlock(events, "event1:", "event1End");
        assertEquals("进场", TextUtil.getStringValue(event, "name"));
        assertArrayEquals(new short[] {96, 264, 48, 32}, TextUtil.readShortArray(event, "area"));
        assertTrue(TextUtil.getBoolValue(event, "auto"));
        assertFalse(TextUtil.getBoolValue(event, "loop"));
        // With a null separator the script rows still come back as field arrays, five rows here.
        String[][] script = TextUtil.getStringTable(event, "script:", "scriptEnd", null);
        assertEquals(5, script.length);
        assertArrayEquals(new String[] {"对话", "0$1.这是哪里？", "先到处看看吧。"}, script[0]);

        // The equipment table is split on tabs, one row per item, 103 rows.
        String[][] equip = TextUtil.parseTable(TextUtil.readFile("/bin/equip.bin"), "equip", "equipend", null, "\t");
        assertEquals(103, equip.length);
        assertEquals("装备1", equip[0][1]);
        assertEquals("0", equip[0][10]);

        // error paths: missing file, tag or key
        assertNull(TextUtil.readFile("/bin/none.bin"));
        // A block needs both tags: a missing start tag, a missing end tag or null text each gives
        // null.
        assertNull(TextUtil.extractBlock(events, "event9:", "event9End"));
        assertNull(TextUtil.extractBlock(events, "event1:", "event9End"));
        assertNull(TextUtil.extractBlock(null, "event1:", "event1End"));
        assertNull(TextUtil.getShortTable(scenes, "S7P:", "S7PEnd", "="));
        // A missing key reads as 0 for numbers and null for strings and arrays.
        assertEquals(0, TextUtil.readInt(event, "hp"));
        assertNull(TextUtil.getStringValue(event, "phase"));
        assertNull(TextUtil.getIntArray(event, "phase"));
        assertEquals(0, TextUtil.getShortValue(null, "eventAmount"));
    }

    /** A monster's palette is swapped to its colour variant and still decodes; truecolour stays as is. */
    @Test
    public void recolorsPalette() throws Exception {
        byte[] gf = ImageLoader.loadBytes("/ft/monster/L20.gf", 4);
        int[][] colors = GameUtils.loadMonsterColors((short) 2);
        byte[] swapped = Palette.recolor(gf, colors[0], colors[1]);
        Image image = TextUtil.createImage(swapped); // the decoder checks the PLTE CRC
        int[] rgb = new int[1];
        // One pixel at (5,5) is read, and alpha is masked off before comparing.
        image.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        assertEquals(0x40C040, rgb[0] & 0xFFFFFF);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        byte[] truecolour = out.toByteArray();
        // A truecolour PNG has no palette to swap, so the very same array is returned, not a copy.
        assertSame(truecolour, Palette.recolor(truecolour, colors[0], colors[1]));
    }
}
