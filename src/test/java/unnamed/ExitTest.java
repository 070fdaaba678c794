package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Menu jobs that end the MIDlet: each starts its own emulator (one JVM a test class).
public class ExitTest {
    static Object menu;

    static void toMainMenu() throws Exception {
        menu = Emu.startAtMenu();
        Emu.key(Emu.LEFT_SOFT);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return ((Byte) Emu.get(menu, "state")).intValue() == 8;
            }
        }, 8000));
        Emu.key(Emu.RIGHT_SOFT);
        Emu.key(Emu.FIRE);
        assertEquals(3, ((Byte) Emu.get(menu, "state")).intValue());
    }

    static boolean midletEnds() throws Exception {
        // The MIDlet counts as ended only when the canvas loop has stopped and its instance field
        // is cleared, both within five seconds.
        return Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return !((Boolean) Emu.get("GameCanvas.running")).booleanValue() && Emu.get(Emu.midlet, "instance") == null;
            }
        }, 5000);
    }

    @Test
    public void job7ExitEndsTheMidlet() throws Exception {
        toMainMenu();
        Emu.key(Emu.UP);
        Emu.key(Emu.UP);
        Emu.key(Emu.LEFT_SOFT);
        assertTrue(midletEnds());
    }
}
