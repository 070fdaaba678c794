/*
 * Checks, through the emulator's reflection helpers, the low-level rules the menu screens depend
 * on: reading numbers and strings from binary data, text and goods lookups from the jar's
 * resources, the text pager's paging, line breaking and markup, index cycling, and the math
 * helpers. Emu.startAtMenu runs once before all tests, so every class is reached as the running
 * game loaded it, and MathUtil is looked up once into a shared field. The pager tests build their
 * own pagers. The page helper and the Drawn recorder turn one laid-out page into a string of drawn
 * pieces that can be compared exactly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the menu jobs rest on, run on the classes as the emulator loads them.
public class MenuRulesTest {
    /**
     * Shared by mathRules and set once in startGame.
     */
    static Class math;

    @BeforeClass
    public static void startGame() throws Exception {
        Emu.startAtMenu();
        math = Emu.type("com.se.base.MathUtil");
    }

    /**
     * Results of Emu.call come back boxed; any Number subtype is narrowed to int, so assertions
     * compare plain ints.
     */
    static int number(Object value) {
        return ((Number) value).intValue();
    }

    @Test
    public void varintsAndStringsDecode() throws Exception {
        // The constructor is given a resource name, then its stream field is replaced so the reads
        // come from the bytes below. Each call consumes the next value from that stream, so these
        // asserts must stay in this order.
        Object reader = Emu.type("com.se.base.BinaryReader").getConstructor(String.class).newInstance("/Text.bin");
        Emu.field(reader.getClass(), "stream").set(reader, new ByteArrayInputStream(new byte[] {5, (byte) 200, 1, (byte) 0xF6, 0, (byte) 0x85, 3, 4, 'a', ' ', 'b', 'c'}));
        assertEquals(5, number(Emu.call(reader, "readVarInt")));
        assertEquals(200, number(Emu.call(reader, "readVarInt")));
        assertEquals(-10, number(Emu.call(reader, "readVarInt")));
        assertEquals(389, number(Emu.call(reader, "readVarInt")));
        assertEquals("abc", Emu.call(reader, "readString"));
    }

    @Test
    public void indexedStringsAndGoodsLoadFromTheJar() throws Exception {
        Class readerType = Emu.type("com.se.base.BinaryReader");
        // Each lookup gets its own newly constructed reader.
        String help = (String) Emu.call(readerType.getConstructor(String.class).newInstance("/Text.bin"), "readIndexedString", 2);
        String tip = (String) Emu.call(readerType.getConstructor(String.class).newInstance("/Text.bin"), "readIndexedString", 13);
        // Only the lengths and that the two strings differ are checked, so the text content can
        // change without breaking the test.
        assertTrue(help.length() > 100);
        assertTrue(tip.length() > 0 && !tip.equals(help));
        Class goods = Emu.type("com.se.game.goods.GoodsLookup");
        // The goods table must hold 134 records, and getName with -1 yields the placeholder NULL
        // rather than throwing.
        assertEquals(134, ((short[][]) Emu.get(Emu.get("com.se.game.goods.GoodsLookup.table"), "records")).length);
        assertEquals(0, number(Emu.call(goods, "getType", 75)));
        assertEquals("NULL", Emu.call(goods, "getName", -1));
    }

    @Test
    public void pagerPagesForwardBackAndWraps() throws Exception {
        // The test passes null and two zeros to the constructor and relies on setText for the
        // layout.
        Object pager = Emu.type("TextPager").getConstructors()[0].newInstance(null, 0, 0);
        StringBuffer text = new StringBuffer();
        // Forty copies of four characters, each ended by a line-break code, give far more lines
        // than a 100 by 60 region holds, so the layout needs more than two pages.
        for (int i = 0; i < 40; i++) {
            text.append("\u795e\u517d\u4f20\u8bf4#r");
        }
        Emu.call(pager, "setText", text.toString(), 0, 0, 100, 60, false, 0);
        int pages = number(Emu.call(pager, "getPageCount"));
        assertTrue(pages > 2);
        // finishText comes before any paging here, as it does in the page helper.
        Emu.call(pager, "finishText");
        // Advancing pages minus one times walks from the first page to the last, and isLastPage
        // must be false on every page before the last.
        for (int i = 1; i < pages; i++) {
            assertFalse(((Boolean) Emu.call(pager, "isLastPage")).booleanValue());
            Emu.call(pager, "advance");
        }
        assertTrue(((Boolean) Emu.call(pager, "isLastPage")).booleanValue());
        // One more advance wraps to the first page, where there are no earlier rows, and retreat
        // from there wraps back to the last page.
        Emu.call(pager, "advance");
        assertFalse(((Boolean) Emu.call(pager, "hasPreviousRows")).booleanValue());
        Emu.call(pager, "retreat");
        assertTrue(((Boolean) Emu.call(pager, "isLastPage")).booleanValue());
    }

    @Test
    public void cycleIndexWrapsBothWaysAndIgnoresOtherKeys() throws Exception {
        Class utils = Emu.type("GameUtils");
        // With count 6 and the same trailing 1 and 6, key 1 steps 0 down to 5 by wrapping, key 6
        // steps 5 up to 0 and 2 up to 3, and key 5 leaves 2 unchanged.
        assertEquals(5, number(Emu.call(utils, "cycleIndex", 1, (byte) 0, (byte) 6, 1, 6)));
        assertEquals(0, number(Emu.call(utils, "cycleIndex", 6, (byte) 5, (byte) 6, 1, 6)));
        assertEquals(3, number(Emu.call(utils, "cycleIndex", 6, (byte) 2, (byte) 6, 1, 6)));
        assertEquals(2, number(Emu.call(utils, "cycleIndex", 5, (byte) 2, (byte) 6, 1, 6)));
    }

    @Test
    public void mathRules() throws Exception {
        // Two hundred draws check that the range includes the lower bound and excludes the upper
        // one, so values run from 3 to 12; the empty range 7 to 7 returns 7.
        for (int i = 0; i < 200; i++) {
            int value = number(Emu.call(math, "randomWithin", 3, 13));
            assertTrue(value >= 3 && value < 13);
        }
        assertEquals(7, number(Emu.call(math, "randomWithin", 7, 7)));
        assertEquals(0, number(Emu.call(math, "clamp", -4, 0, 9)));
        assertEquals(9, number(Emu.call(math, "clamp", 12, 0, 9)));
        // A 10 by 10 box at 0,0 overlaps a 5 by 5 box at 9,9 but not one starting at 11,0.
        assertTrue(((Boolean) Emu.call(math, "boxesOverlap", 0, 0, 10, 10, 9, 9, 5, 5)).booleanValue());
        assertFalse(((Boolean) Emu.call(math, "boxesOverlap", 0, 0, 10, 10, 11, 0, 5, 5)).booleanValue());
        // moveToward returns a step from the second argument toward the first, capped at the
        // third: from 7 to 10 the step is 3, which is under the cap of 5; from 20 to 0 it is -20,
        // capped to -5.
        assertEquals(3, number(Emu.call(math, "moveToward", 10, 7, 5)));
        assertEquals(-5, number(Emu.call(math, "moveToward", 0, 20, 5)));
        assertEquals(-2, number(Emu.call(math, "reflectAtBounds", -5, 2, 0, 100, 9)));
        assertEquals(9, number(Emu.call(math, "reflectAtBounds", 5, 50, 0, 100, 9)));
    }

    // Takes the strings a pager draws, each followed by '|', and the colour of the last one.
    static class Drawn extends javax.microedition.lcdui.Graphics {
        StringBuffer strings = new StringBuffer();
        int color;
        /**
         * Colour current at the most recent drawString, not at the most recent setColor.
         */
        int lastColor;

        public void setColor(int color) {
            this.color = color;
        }

        public void drawString(String str, int x, int y, int anchor) {
            strings.append(str).append('|');
            lastColor = color;
        }
    }

    // Lays the text out in a region the given width (0: wide) and rows lines high, draws page n in the colour.
    static Drawn page(String text, int width, int rows, int n, int color) throws Exception {
        Object pager = Emu.type("TextPager").getConstructors()[0].newInstance(null, 0, 0);
        // The height is rows times the pager's lineHeight, so the region fits exactly that many
        // lines; a width of 0 becomes 200.
        Emu.call(pager, "setText", text, 0, 0, width == 0 ? 200 : width, rows * number(Emu.get(pager, "lineHeight")), false, 0);
        Emu.call(pager, "finishText");
        // Pages are counted from 1, so n minus one advances reach page n.
        for (int i = 1; i < n; i++) {
            Emu.call(pager, "advance");
        }
        Drawn drawn = new Drawn();
        Emu.call(pager, "drawPage", drawn, color);
        return drawn;
    }

    @Test
    public void pagerBreaksLinesAndPagesWhereTheTextSays() throws Exception {
        // a newline and a markup code right after ASCII letters still break the line
        assertEquals("ab|cd|ef|", page("ab#rcd\nef", 0, 5, 1, 0).strings.toString());
        // a page that starts after a newline starts with its first character
        assertEquals("\u4e09|", page("\u4e00\n\u4e8c\n\u4e09", 0, 2, 2, 0).strings.toString());
        // an ASCII word wrapped onto a new page starts that page whole
        Object font = Emu.get(Emu.type("TextPager").getConstructors()[0].newInstance(null, 0, 0), "font");
        // The region is two words wide, which fits one word and its space but not two words with a
        // space between them. Each line therefore holds one word, and page 2 starts with the third
        // word.
        int word = number(Emu.call(font, "stringWidth", "abab"));
        assertEquals("abba|baab|", page("abab baba abba baab", word * 2, 2, 2, 0).strings.toString());
        // a region one line high shows one line a page
        assertEquals("\u4e8c|", page("\u4e00#r\u4e8c", 0, 1, 2, 0).strings.toString());
    }

    @Test
    public void pagerMarkupKeepsPageStartsAndTheBaseColour() throws Exception {
        // a reset code on page two leaves the recorded page starts alone
        assertEquals("\u4e09|\u56db|", page("\u4e00#r\u4e8c#r\u4e09#n#r\u56db", 0, 2, 2, 0).strings.toString());
        // bold turned off goes back to the colour the page is drawn in
        Drawn drawn = page("#b\u4e00#b\u4e8c", 0, 2, 1, 0x123456);
        // The bold codes are not drawn as text; only the two characters appear.
        assertEquals("\u4e00|\u4e8c|", drawn.strings.toString());
        // lastColor is the colour of the second character, which is drawn after bold has ended.
        assertEquals(0x123456, drawn.lastColor);
    }
}
