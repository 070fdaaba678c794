/*
 * Plays the story of a fresh game through the emulator. Three tests run in name order, each
 * continuing from the state the previous one left. The readDialog and stepOn helpers are shared
 * with PaidTest, WorldRulesTest and WorldTest, which must first assign hero, because stepOn moves
 * that object. Dialog state is read through Dialog.isShowing, GameCanvas.transition and
 * GameWorld.mapName.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The story: level 0's opening, a trigger's script, the level change and the ending.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    /**
     * Set by newGame here, or overwritten by other test classes before they call stepOn.
     */
    static Object hero;

    @BeforeClass
    public static void newGame() throws Exception {
        hero = Emu.startNewGame();
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    static boolean dialog() throws Exception {
        return ((Boolean) Emu.call(Emu.type("Dialog"), "isShowing")).booleanValue();
    }

    /**
     * Every wait in this class shares the 30000 limit and fails the test when the condition is not
     * met in time.
     */
    static void waitFor(Emu.Check check) throws Exception {
        assertTrue(Emu.waitFor(check, 30000));
    }

    /**
     * Shared check that is true whenever a dialogue box is showing.
     */
    static final Emu.Check DIALOG = new Emu.Check() {
        public boolean done() throws Exception {
            return dialog();
        }
    };

    // pages the dialogues that come now with the fire key until none is left (a level change ends them)
    static void readDialog() throws Exception {
        waitFor(DIALOG);
        // The map name is captured once, so a map change makes more false and stops the paging.
        final Object map = Emu.get("GameWorld.mapName");
        final Emu.Check more = new Emu.Check() {
            public boolean done() throws Exception {
                return dialog() && number(Emu.get("GameCanvas.transition")) == 0 && map.equals(Emu.get("GameWorld.mapName"));
            }
        };
        // Fire is pressed only while Emu.frames(20, more) reports true, and at most 30 times, so a
        // dialogue that never ends cannot loop forever.
        for (int i = 0; i < 30 && Emu.frames(20, more); i++) {
            Emu.key(Emu.FIRE);
        }
        // On return no dialogue is pending on the same map outside a transition, which lets the
        // caller act on the world.
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return !more.done();
            }
        });
    }

    // walks the hero onto the trigger with the label
    static void stepOn(String label) throws Exception {
        Object triggers = Emu.get("GameWorld.triggers");
        // Every trigger with a matching label moves the hero, so with duplicates the last one
        // wins. With none, the hero stays put.
        for (int i = 0; i < number(Emu.call(triggers, "size")); i++) {
            if (label.equals(Emu.call(triggers, "getLabel", i))) {
                Emu.call(hero, "moveTo", Emu.x(triggers, i), Emu.y(triggers, i));
            }
        }
    }

    @Test
    public void job1OpeningDialogueWithPortraitsThenMessageBox() throws Exception {
        waitFor(DIALOG);
        // The opening speaker has a portrait drawn on the right.
        assertTrue(Emu.get("Dialog.portraitImage") != null);
        assertFalse(((Boolean) Emu.get("Dialog.portraitOnLeft")).booleanValue());
        // the left soft key pages on until the next speaker, portrait on the left (how many presses
        // depends on how far the text has typed itself out)
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                if (dialog() && ((Boolean) Emu.get("Dialog.portraitOnLeft")).booleanValue()) {
                    return true;
                }
                Emu.key(Emu.LEFT_SOFT);
                return false;
            }
        });
        readDialog();
        // The script runner reaches phase 1 after the dialogue, and a single right soft key takes
        // it to 2.
        final Object runner = Emu.get("GameWorld.scriptRunner");
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get(runner, "phase")) == 1;
            }
        });
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(2, number(Emu.get(runner, "phase")));
    }

    @Test
    public void job2TriggerPansWalksNpcShakesAndRewards() throws Exception {
        final Object npcs = Emu.get("GameWorld.npcSprites");
        // The table index of the sprite with id 1, used for the NPC's positions below.
        final int npc = number(Emu.call(npcs, "findSpriteIndex", (short) 1));
        int npcX = Emu.x(npcs, npc);
        int money = number(Emu.get("com.se.game.goods.GoodsManager.money"));
        stepOn("event1");
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return ((Boolean) Emu.call(Emu.type("ScriptRunner"), "isCutscene")).booleanValue();
            }
        });
        waitFor(DIALOG);
        // The cutscene has walked the NPC from its smaller starting x to exactly 220, and the
        // view's x is expected at 80 (200 - 120).
        assertEquals(220, Emu.x(npcs, npc));
        assertTrue(npcX < 220);
        assertEquals(200 - 120, number(Emu.call(Emu.type("com.action.TileMap"), "getViewX")));
        readDialog();
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return !((Boolean) Emu.call(Emu.type("ScriptRunner"), "isCutscene")).booleanValue();
            }
        });
        // The script's reward: money grows by 100, and countOf(60) is 2.
        assertEquals(money + 100, number(Emu.get("com.se.game.goods.GoodsManager.money")));
        assertEquals(2, number(Emu.call(Emu.type("com.se.game.goods.GoodsManager"), "countOf", 60)));
        final int x = Emu.x(hero, 0);
        // The result is not asserted here. Each poll holds right for 200 until the hero has moved,
        // and the next line does the assert.
        Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                Emu.hold(Emu.RIGHT, 200);
                return Emu.x(hero, 0) > x;
            }
        }, 30000);
        assertTrue(Emu.x(hero, 0) > x);
    }

    @Test
    public void job3LevelChangeThenTheEnding() throws Exception {
        stepOn("exit");
        readDialog();
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return "1.mob".equals(Emu.get("GameWorld.mapName")) && number(Emu.get("GameWorld.mode")) == 1
                        && number(Emu.get("GameCanvas.transition")) == 0;
            }
        });
        // After the level change the hero stands at x 400 (25 * 16).
        assertEquals(25 * 16, Emu.x(hero, 0));
        readDialog();
        stepOn("ending");
        readDialog();
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameWorld.mode")) == 9;
            }
        });
        // While mode is 9 each poll presses fire, until the canvas is at stage 2 with no
        // transition running.
        waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                if (number(Emu.get("GameWorld.mode")) == 9) {
                    Emu.key(Emu.FIRE);
                }
                return number(Emu.get("GameCanvas.stage")) == 2 && number(Emu.get("GameCanvas.transition")) == 0;
            }
        });
    }
}
