/*
 * Drives the emulated game from its main menu into the more-games entry and checks what follows:
 * menu state 9, the midlet's instance field cleared, and a shown message containing the first
 * entry of GameConfig2.strings. The listener appends each message text to the static request
 * string, and the polling check searches that string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {
    /**
     * Static so the anonymous listener can append to it; it is never cleared, so texts from
     * earlier messages stay in it.
     */
    static String request = "";

    @Test
    public void job8MoreGamesOpensTheAddressAndEnds() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable error) {
                request += text;
            }
        });
        ExitTest.toMainMenu();
        Emu.key(Emu.UP);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(9, ((Byte) Emu.get(ExitTest.menu, "state")).intValue());
        Emu.key(Emu.LEFT_SOFT);
        assertTrue(Emu.get(Emu.midlet, "instance") == null);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() {
                return request.indexOf(((String[]) get("GameConfig2.strings"))[0]) >= 0;
            }
        }, 3000));
    }

    static Object get(String path) {
        try {
            return Emu.get(path);
        } catch (Exception e) {
            // A failed lookup still yields a one-element array, so indexing [0] in the check works
            // and the wait keeps polling until its limit instead of throwing.
            return new String[] {"?"};
        }
    }
}
