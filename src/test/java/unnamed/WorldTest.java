/*
 * Plays level 0 of one new game in name order, mixing emulated keys with direct writes into the
 * hero's stats array. newGame pages the opening dialogue and calls GoodsTest.settle before caching
 * the enemy table. Most waits refill stats[0] from stats[1] on every poll. Helpers find and strike
 * enemies in enemySprites, move the hero and camera together, and walk over loot. job5 ends the
 * game, so its name keeps it last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A new game played in level 0, in order, as a user plays it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    static Object hero;
    static Object enemies;

    @BeforeClass
    public static void newGame() throws Exception {
        hero = Emu.startNewGame();
        ScriptTest.hero = hero;
        ScriptTest.readDialog();
        GoodsTest.settle();
        enemies = Emu.get("GameWorld.enemySprites");
    }

    // each job starts with the hero at full life, so the enemies of one job can't end the next
    @Before
    public void heal() throws Exception {
        // Healing happens only in mode 1, so it does nothing once the game has left play.
        if (((Byte) Emu.get("GameWorld.mode")).intValue() == 1) {
            stats()[0] = stats()[1];
        }
    }

    static short[] stats() throws Exception {
        return (short[]) Emu.get(hero, "stats");
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * Every table here answers isInactive by index, which lets one helper serve enemies, effects
     * and icons.
     */
    static boolean inactive(Object table, int index) throws Exception {
        return ((Boolean) Emu.call(table, "isInactive", index)).booleanValue();
    }

    // the first enemy of the type standing in the enemy table (0: any of 156-162), or -1
    static int activeEnemy(int wanted) throws Exception {
        for (int i = 0; i < number(Emu.call(enemies, "size")); i++) {
            int type = number(Emu.call(enemies, "getSpriteType", i));
            if (!inactive(enemies, i) && type >= 156 && type <= 162 && (wanted == 0 || type == wanted)) {
                return i;
            }
        }
        return -1;
    }

    // puts the hero at (x, y) and the view around it
    static void teleport(int x, int y) throws Exception {
        Emu.call(hero, "moveTo", x, y);
        // The camera is placed 120 left of and 160 above the hero, centring it in a 240x320 view.
        // Ten frames then let the move take effect.
        Emu.call(Emu.get("GameWorld.camera"), "moveTo", x - 120, y - 160);
        Emu.frames(10, null);
    }

    // walks the hero over the loot on the ground until a "得到" message says it went into the bag
    static boolean pickUpLoot() throws Exception {
        return Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                // Each poll heals, then moves the hero onto every drop whose timer is running, so
                // with several drops it ends on the last one. String.valueOf keeps a null message
                // from throwing.
                stats()[0] = stats()[1];
                int[] drops = (int[]) Emu.get("GameWorld.dropTimer");
                for (int i = 0; i < drops.length; i++) {
                    if (drops[i] > 0) {
                        Emu.call(hero, "moveTo", ((int[]) Emu.get("GameWorld.dropX"))[i], ((int[]) Emu.get("GameWorld.dropY"))[i]);
                    }
                }
                return String.valueOf(Emu.get("GameWorld.message")).startsWith("\u5f97\u5230");
            }
        }, 30000);
    }

    static int enemyHp(int slot) throws Exception {
        // hitPoints is indexed by the enemy's layer order, not by its table slot.
        return ((int[]) Emu.get(enemies, "hitPoints"))[number(Emu.call(enemies, "getLayerOrder", slot))];
    }

    // heals the hero, then (unless the enemy is gone: true) puts the enemy beside it and strikes
    static boolean strike(int slot) throws Exception {
        // The enemy is placed 26 to the right of the hero before fire is pressed. A true return
        // stops the caller's wait.
        stats()[0] = stats()[1];
        if (inactive(enemies, slot)) {
            return true;
        }
        Emu.call(enemies, "setPosition", slot, Emu.x(hero, 0) + 26, Emu.y(hero, 0));
        Emu.key(Emu.FIRE);
        return false;
    }

    static boolean floatShown() throws Exception {
        for (String text : (String[]) Emu.get("GameWorld.floatText")) {
            if (text != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job1NewGameStartsAtTheStartPointWithTheHud() throws Exception {
        Object triggers = Emu.get("GameWorld.triggers");
        int start = -1;
        // Finds the index of the trigger labelled "start0", whose position the hero must share.
        // New-game life is 300.
        for (int i = 0; i < number(Emu.call(triggers, "size")); i++) {
            if ("start0".equals(Emu.call(triggers, "getLabel", i))) {
                start = i;
            }
        }
        assertEquals(Emu.x(triggers, start), Emu.x(hero, 0));
        assertEquals(Emu.y(triggers, start), Emu.y(hero, 0));
        assertTrue(Emu.get("GameWorld.statusBar") != null);
        assertEquals(300, stats()[0]);
    }

    @Test
    public void job2WalkWallsCameraAttackAndStamina() throws Exception {
        // walks left until a step no longer moves the hero: the wall
        Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                int x = Emu.x(hero, 0);
                Emu.hold(Emu.LEFT, 400);
                return Emu.x(hero, 0) <= 40 && Emu.x(hero, 0) == x;
            }
        }, 30000);
        final int wallX = Emu.x(hero, 0);
        assertTrue("x " + wallX, wallX > 16 && wallX < 40);
        Emu.hold(Emu.LEFT, 300);
        assertEquals(wallX, Emu.x(hero, 0));
        final int viewX = number(Emu.call(Emu.type("com.action.TileMap"), "getViewX"));
        // Walks right until the hero is more than 100 past the wall and the view has scrolled from
        // its value at the wall.
        Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                Emu.hold(Emu.RIGHT, 250);
                return Emu.x(hero, 0) > wallX + 100 && number(Emu.call(Emu.type("com.action.TileMap"), "getViewX")) > viewX;
            }
        }, 30000);
        assertTrue(Emu.x(hero, 0) > wallX + 100);
        assertTrue(number(Emu.call(Emu.type("com.action.TileMap"), "getViewX")) > viewX);
        final int stamina = stats()[2];
        // A one-element array so the anonymous check can record the lowest stamina seen. Recovery
        // is then judged against that value, not the starting one.
        final int[] low = {stamina};
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                Emu.key(Emu.FIRE);
                Emu.key(Emu.FIRE);
                return (low[0] = stats()[2]) < stamina;
            }
        }, 30000));
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                return stats()[2] > low[0];
            }
        }, 30000));
    }

    @Test
    public void job3HitsDamageKillAndLootIsPickedUp() throws Exception {
        teleport(300, 380);
        final int slot = activeEnemy(0);
        assertTrue(slot >= 0);
        // beside the hero at once: an enemy that wanders a screen away from the view is taken off
        Emu.call(enemies, "setPosition", slot, Emu.x(hero, 0) + 26, Emu.y(hero, 0));
        final int hp = enemyHp(slot);
        // Clearing the texts first means floatShown reports only text from this test's hits.
        java.util.Arrays.fill((String[]) Emu.get("GameWorld.floatText"), null);
        Emu.hold(Emu.RIGHT, 20);
        // the enemy stays beside the hero and fights back: the hero is healed, this job is not about its death
        Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                // Short-circuit: strike runs only while the enemy's points have not dropped, so
                // the wait ends on the first damage or when the enemy is gone.
                return enemyHp(slot) < hp || strike(slot);
            }
        }, 30000);
        assertTrue(enemyHp(slot) < hp || inactive(enemies, slot));
        assertTrue(floatShown());
        // Strikes until the enemy is inactive, then the loot it left must be picked up.
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return strike(slot);
            }
        }, 60000));
        assertTrue(pickUpLoot());
    }

    @Test
    public void job3bEnemiesMoveAndHitTheHero() throws Exception {
        teleport(300, 380);
        final int slot = activeEnemy(161);
        final int x = Emu.x(enemies, slot);
        final int y = Emu.y(enemies, slot);
        final short life = stats()[0];
        // The enemy of type 161 must first move on its own from where it stood.
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                return Emu.x(enemies, slot) != x || Emu.y(enemies, slot) != y;
            }
        }, 30000));
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                ((short[]) Emu.call(enemies, "getPoints", slot))[2] = 1;
                Emu.call(enemies, "setPosition", slot, Emu.x(hero, 0) + 20, Emu.y(hero, 0));
                return stats()[0] < life;
            }
        }, 30000));
    }

    static int countActive(Object table, int type) throws Exception {
        return countActive(table, type, -1, -1);
    }

    // active sprites of the type (and, unless -1, of the kind and action)
    static int countActive(Object table, int type, int kind, int action) throws Exception {
        int count = 0;
        for (int i = 0; i < number(Emu.call(table, "size")); i++) {
            if (!inactive(table, i) && number(Emu.call(table, "getSpriteType", i)) == type
                    && (kind < 0 || number(Emu.call(table, "getSpriteKind", i)) == kind && number(Emu.call(table, "getAnimMode", i)) == action)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void job4SpellsCastAndAilmentsShowAndWearOff() throws Exception {
        final Object effects = Emu.get("GameWorld.effects");
        // One item 119 is added and used, then the wait looks for an active effect of type 10.
        Emu.call(Emu.type("com.se.game.goods.GoodsManager"), "addItem", 119, 1);
        Emu.call(hero, "useItem", 119, true);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                return countActive(effects, 10) > 0;
            }
        }, 30000));
        final Object icons = Emu.get("GameWorld.hitEffects");
        // the spell's own animation must end before the hero can be poisoned
        Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                Emu.call(hero, "castPoison");
                return stats()[6] == 200;
            }
        }, 30000);
        assertEquals(200, stats()[6]);
        assertEquals(1, countActive(icons, 21, 2, 0));
        // Setting the counter to 3 makes the ailment run out soon, and then both the counter and
        // its icon must reach 0.
        stats()[6] = 3;
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                return countActive(icons, 21, 2, 0) == 0 && stats()[6] == 0;
            }
        }, 30000));
    }

    @Test
    public void job5PauseResumeThenDeathEndsTheGame() throws Exception {
        // While paused, holding right does not move the hero, and the left soft key resumes.
        Emu.call(Emu.midlet, "pauseApp");
        assertTrue(((Boolean) Emu.get(Emu.screen(), "paused")).booleanValue());
        int x = Emu.x(hero, 0);
        Emu.hold(Emu.RIGHT, 300);
        assertEquals(x, Emu.x(hero, 0));
        Emu.key(Emu.LEFT_SOFT);
        assertTrue(!((Boolean) Emu.get(Emu.screen(), "paused")).booleanValue());
        // With life at 1, a 50-point hit puts mode at 8. The game then returns to stage 2, and the
        // main menu shows state 3.
        stats()[0] = 1;
        Emu.call(hero, "takeDamage", 50);
        assertEquals(8, number(Emu.get("GameWorld.mode")));
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameCanvas.stage")) == 2 && number(Emu.get("GameCanvas.transition")) == 0;
            }
        }, 60000));
        assertEquals(3, number(Emu.get(Emu.get(Emu.screen(), "mainMenu"), "state")));
    }
}
