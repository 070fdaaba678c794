/*
 * Exercises the GameConfig2 paid-content menu in the lair reached by BossTest.toTheLair, using the
 * SplashScene.loader object as the dialog whose text and phase fields are compared. The tests
 * share one game, so their name order (a, b, c) matters. Test a declines the offer opened by scene
 * index 0 and sees countOf(71) unchanged. Test b reaches the offer through the "next" trigger, and
 * its cancel leaves levelChoice at 0 with no "level" record. Test c alone switches the loader to
 * answer paid and checks the grant and the written record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The paid-content menu: the stand-in loader answers unpaid, so the lock holds.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidTest {
    static Object hero;
    static Object dialog;

    @BeforeClass
    public static void toTheLair() throws Exception {
        BossTest.toTheLair();
        hero = BossTest.hero;
        // This is the object whose getText(n) should match the panel text and whose phaseRetry and
        // phaseWait fields give the expected phases.
        dialog = Emu.get("SplashScene.loader");
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    static int menuState() throws Exception {
        return number(Emu.get("GameConfig2.state"));
    }

    static int phase() throws Exception {
        return number(Emu.get(dialog, "phase"));
    }

    static String offer() throws Exception {
        // The panel keeps its text as a char[], so it is copied into a String; assertEquals then
        // compares it with getText by content.
        return new String((char[]) Emu.get(Emu.get("GameConfig2.textPanel"), "text"));
    }

    @Test
    public void aPackUnpaidAddsNothing() throws Exception {
        Object bag = Emu.get("com.se.game.goods.GoodsManager.bag");
        int before = number(Emu.call(bag, "countOf", 71));
        // These two static calls are expected to put GameWorld.mode at 6 with getText(1) shown on
        // the panel.
        Emu.call(Emu.type("GameConfig2"), "moveForward");
        Emu.call(Emu.type("GameWorld"), "setSceneIndex", (byte) 0);
        assertEquals(6, number(Emu.get("GameWorld.mode")));
        assertEquals(Emu.call(dialog, "getText", 1), offer());
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(2, menuState());
        Emu.key(Emu.LEFT_SOFT);
        // The expected phase is read from the loader's own field rather than written as a number.
        assertEquals(number(Emu.get(dialog, "phaseRetry")), phase());
        // The 300 ms pause gives any grant time to land before the count is compared with before.
        Thread.sleep(300);
        assertEquals(before, number(Emu.call(bag, "countOf", 71)));
        Emu.key(Emu.LEFT_SOFT);
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(0, menuState());
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameWorld.mode")) == 1;
            }
        }, 30000));
    }

    @Test
    public void bUnlockPointUnpaidRetryCancelKeepsTheLock() throws Exception {
        // stepOn moves ScriptTest.hero, so it has to point at this class's hero first.
        ScriptTest.hero = hero;
        ScriptTest.stepOn("next");
        ScriptTest.readDialog();
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameWorld.mode")) == 6;
            }
        }, 30000));
        assertEquals(Emu.call(dialog, "getText", 10), offer());
        Emu.key(Emu.LEFT_SOFT);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(number(Emu.get(dialog, "phaseRetry")), phase());
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(number(Emu.get(dialog, "phaseWait")), phase());
        Emu.key(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameCanvas.stage")) == 2 && number(Emu.get("GameCanvas.transition")) == 0;
            }
        }, 60000));
        assertEquals(0, number(Emu.get("GameWorld.levelChoice")));
        // readRecord must throw; if it returns, assertTrue(false) fails the test. The reflective
        // call wraps the game's exception, so the cause's class name is checked.
        try {
            Emu.call(Emu.type("GameCanvas"), "readRecord", "level");
            assertTrue(false);
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause().getClass().getName().endsWith("RecordStoreNotFoundException"));
        }
    }

    // Only this test's own call makes the stand-in answer paid.
    @Test
    public void cPaidByTheTestGrantsThePackAndWritesTheUnlock() throws Exception {
        // Never set back, so this test relies on running last in name order.
        Emu.call(Emu.type("StartupLoader"), "setAnswerPaid", true);
        Class menu = Emu.type("GameConfig2");
        Object bag = Emu.get("com.se.game.goods.GoodsManager.bag");
        int before = number(Emu.call(bag, "countOf", 71));
        // The menu methods are called directly rather than through Emu.key, so each step runs in
        // this thread before the next line.
        Emu.call(menu, "open", (byte) 0);
        Emu.call(menu, "onKey", Emu.LEFT_SOFT);
        Emu.call(menu, "onKey", Emu.LEFT_SOFT);
        Emu.call(menu, "drawMenu", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        // Here the paid answer adds 99 to countOf(71), where test a's unpaid answer added nothing.
        assertEquals(before + 99, number(Emu.call(bag, "countOf", 71)));
        Emu.call(menu, "open", (byte) 1);
        Emu.call(menu, "onKey", Emu.LEFT_SOFT);
        Emu.call(menu, "onKey", Emu.LEFT_SOFT);
        Emu.call(menu, "drawMenu", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        assertEquals(1, number(Emu.get("GameWorld.levelChoice")));
        // The first byte of the stored "level" record matches the levelChoice of 1.
        assertEquals(1, ((byte[]) Emu.call(Emu.type("GameCanvas"), "readRecord", "level"))[0]);
    }
}
