package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The start and main-menu jobs, run in order in one emulator as a user would.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static Object menu;

    @BeforeClass
    public static void startGame() throws Exception {
        menu = Emu.startAtMenu();
    }

    /**
     * The menu's state is a byte; it is widened so it compares with int literals.
     */
    static int state() throws Exception {
        return ((Byte) Emu.get(menu, "state")).intValue();
    }

    /**
     * Polls state() until it equals the target or millis run out; the anonymous Check can read the
     * parameter only because it is final.
     */
    static boolean reaches(final int state, long millis) throws Exception {
        return Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return state() == state;
            }
        }, millis);
    }

    @Test
    public void job1CopyrightIsAgreedWithLeftSoftKey() throws Exception {
        assertTrue(reaches(0, 3000));
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(0, state());
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void job2SplashTitleSoundQuestionThenMenu() throws Exception {
        // Config entry 5 must be "0"; if strings is not an array, null is compared and the assert
        // fails.
        assertEquals("0", Emu.get("GameConfig2.strings").getClass().isArray() ? ((String[]) Emu.get("GameConfig2.strings"))[5] : null);
        assertNotNull(Emu.get("SplashScene.splashImage"));
        // Up to 8 s is allowed to reach state 8. The left soft key then gives state 2 with music
        // enabled, and key 7 opens the menu in state 3.
        assertTrue(reaches(8, 8000));
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(2, state());
        assertTrue(((Boolean) Emu.get("com.se.base.MidiPlayer.enabled")).booleanValue());
        Emu.key('7');
        assertEquals(3, state());
    }

    @Test
    public void job3MenuFrameMovesAndWraps() throws Exception {
        // With six items, DOWN and then key 8 move from 0 to 2. Key 2 and two UPs move to 1, to 0,
        // then wrap to 5, and DOWN wraps 5 back to 0.
        assertEquals(6, ((Integer) Emu.get(menu, "itemCount")).intValue());
        assertNotNull(Emu.get(menu, "moreImage"));
        Emu.key(Emu.DOWN);
        Emu.key('8');
        assertEquals(2, ((Byte) Emu.get(menu, "selected")).intValue());
        Emu.key('2');
        Emu.key(Emu.UP);
        Emu.key(Emu.UP);
        assertEquals(5, ((Byte) Emu.get(menu, "selected")).intValue());
        Emu.key(Emu.DOWN);
        assertEquals(0, ((Byte) Emu.get(menu, "selected")).intValue());
    }

    @Test
    public void job4SoundTogglesTheMusic() throws Exception {
        // From item 0, DOWN selects item 1, which opens state 4, and each FIRE flips
        // MidiPlayer.enabled.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(4, state());
        Emu.key(Emu.FIRE);
        assertFalse(((Boolean) Emu.get("com.se.base.MidiPlayer.enabled")).booleanValue());
        Emu.key(Emu.FIRE);
        assertTrue(((Boolean) Emu.get("com.se.base.MidiPlayer.enabled")).booleanValue());
        assertEquals("/begin.mid", Emu.get("com.se.base.MidiPlayer.trackName"));
        // After the music is turned back on, a player with state 0 must appear within 3 s.
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return ((Byte) Emu.get("com.se.base.MidiPlayer.state")).intValue() == 0 && Emu.get("com.se.base.MidiPlayer.player") != null;
            }
        }, 3000));
        // The right soft key returns to the menu with item 1 still selected, and the next job
        // counts from there.
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job5HelpPagesAndReturns() throws Exception {
        // DOWN from item 1 selects item 2, which opens help in state 5.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(5, state());
        Thread.sleep(200);
        Object pager = Emu.get(menu, "textPanel");
        assertTrue(new String((char[]) Emu.get(pager, "text")).indexOf("\u64cd\u4f5c") >= 0);
        assertFalse(((Boolean) Emu.call(pager, "hasPreviousRows")).booleanValue());
        // RIGHT pages forward so earlier rows exist, and LEFT returns to the first page.
        Emu.key(Emu.RIGHT);
        assertTrue(((Boolean) Emu.call(pager, "hasPreviousRows")).booleanValue());
        Emu.key(Emu.LEFT);
        assertFalse(((Boolean) Emu.call(pager, "hasPreviousRows")).booleanValue());
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job6AboutShowsPublisherAndPhone() throws Exception {
        // Item 3 opens the about screen, whose text must include config entries 2 and 3.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(6, state());
        Thread.sleep(200);
        String text = new String((char[]) Emu.get(Emu.get(menu, "textPanel"), "text"));
        String[] strings = (String[]) Emu.get("GameConfig2.strings");
        assertTrue(text.indexOf(strings[2]) >= 0);
        assertTrue(text.indexOf(strings[3]) >= 0);
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job8MoreGamesCancelReturns() throws Exception {
        // Two DOWNs from item 3 select item 5, which opens state 9; the right soft key cancels
        // back to the menu.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(9, state());
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job9SaveSlotsShowChapterAndModes() throws Exception {
        // A two-byte HeroInfo1 record is written before the slots open, so slot 1 shows level 3
        // while slot 0 shows -1.
        Emu.call(Emu.type("GameCanvas"), "writeRecord", "HeroInfo1", new byte[] {3, 1}, 2);
        // DOWN from item 5 wraps to item 0, which opens the save slots in state 7.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(7, state());
        assertEquals(-1, ((Integer) Emu.get(menu, "hero0Level")).intValue());
        assertEquals(3, ((Integer) Emu.get(menu, "hero1Level")).intValue());
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals(1, ((Byte) Emu.get(menu, "mode")).intValue());
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals(2, ((Byte) Emu.get(menu, "mode")).intValue());
        // The first right soft key steps back from mode 2 to 1. After the second, DOWN and FIRE
        // pick save slot 0 as a new game.
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(1, ((Byte) Emu.get(menu, "mode")).intValue());
        Emu.key(Emu.RIGHT_SOFT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals(0, ((Byte) Emu.get("GameWorld.saveSlot")).intValue());
        assertTrue(((Boolean) Emu.get("GameUtils.isNewGame")).booleanValue());
    }

    @Test
    public void job9zLoadingScreenLeadsToTheWorld() throws Exception {
        // Waits up to 20 s for the canvas stage to reach 3 with no transition running. The screen
        // must then hold a world and no main menu.
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return ((Byte) Emu.get("GameCanvas.stage")).intValue() == 3 && ((Byte) Emu.get("GameCanvas.transition")).intValue() == 0;
            }
        }, 20000));
        assertNotNull(Emu.get(Emu.screen(), "gameWorld"));
        assertEquals(null, Emu.get(Emu.screen(), "mainMenu"));
    }
}
