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
        Emu.key(Emu.RIGHT_SOFT);
        enemies = Emu.get("GameCanvas2.enemySprites");
    }

    // each job starts with the hero at full life, so the enemies of one job can't end the next
    @Before
    public void heal() throws Exception {
        if (((Byte) Emu.get("GameCanvas2.mode")).intValue() == 1) {
            stats()[0] = stats()[1];
        }
    }

    static short[] stats() throws Exception {
        return (short[]) Emu.get(hero, "stats");
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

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
        Emu.call(hero, "drawAuras", x, y);
        Emu.call(Emu.get("GameCanvas2.itemLayer"), "moveTo", x - 120, y - 160);
        Thread.sleep(300);
    }

    // walks the hero over the loot on the ground until a "得到" message says it went into the bag
    static boolean pickUpLoot() throws Exception {
        return Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                int[] drops = (int[]) Emu.get("GameCanvas2.dropTimer");
                for (int i = 0; i < drops.length; i++) {
                    if (drops[i] > 0) {
                        Emu.call(hero, "drawAuras", ((int[]) Emu.get("GameCanvas2.dropX"))[i], ((int[]) Emu.get("GameCanvas2.dropY"))[i]);
                    }
                }
                return String.valueOf(Emu.get("GameCanvas2.message")).startsWith("\u5f97\u5230");
            }
        }, 5000);
    }

    static int enemyHp(int slot) throws Exception {
        return ((int[]) Emu.get(enemies, "hitPoints"))[number(Emu.call(enemies, "getLayerOrder", slot))];
    }

    static boolean floatShown() throws Exception {
        for (String text : (String[]) Emu.get("GameCanvas2.floatText")) {
            if (text != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job1NewGameStartsAtTheStartPointWithTheHud() throws Exception {
        Object triggers = Emu.get("GameCanvas2.triggers");
        int start = -1;
        for (int i = 0; i < number(Emu.call(triggers, "size")); i++) {
            if ("start0".equals(Emu.call(triggers, "getLabel", i))) {
                start = i;
            }
        }
        assertEquals(Emu.x(triggers, start), Emu.x(hero, 0));
        assertEquals(Emu.y(triggers, start), Emu.y(hero, 0));
        assertTrue(Emu.get("GameCanvas2.statusBar") != null);
        assertEquals(300, stats()[0]);
    }

    @Test
    public void job2WalkWallsCameraAttackAndStamina() throws Exception {
        for (int i = 0; i < 4 && Emu.x(hero, 0) > 40; i++) {
            Emu.hold(Emu.LEFT, 400);
        }
        int wallX = Emu.x(hero, 0);
        assertTrue("x " + wallX, wallX > 16 && wallX < 40);
        Emu.hold(Emu.LEFT, 300);
        assertEquals(wallX, Emu.x(hero, 0));
        int viewX = number(Emu.call(Emu.type("com.action.TileMap"), "getViewX"));
        for (int i = 0; i < 4 && Emu.x(hero, 0) < wallX + 100; i++) {
            Emu.hold(Emu.RIGHT, 250);
        }
        assertTrue(Emu.x(hero, 0) > wallX + 100);
        assertTrue(number(Emu.call(Emu.type("com.action.TileMap"), "getViewX")) > viewX);
        Thread.sleep(500);
        int stamina = stats()[2];
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        assertTrue(stats()[2] < stamina);
        stamina = stats()[2];
        Thread.sleep(500);
        assertTrue(stats()[2] > stamina);
    }

    @Test
    public void job3HitsDamageKillAndLootIsPickedUp() throws Exception {
        teleport(300, 380);
        int slot = activeEnemy(0);
        assertTrue(slot >= 0);
        final int hp = enemyHp(slot);
        java.util.Arrays.fill((String[]) Emu.get("GameCanvas2.floatText"), null);
        Emu.hold(Emu.RIGHT, 20);
        for (int i = 0; i < 10 && enemyHp(slot) == hp && !inactive(enemies, slot); i++) {
            Emu.call(enemies, "setPosition", slot, Emu.x(hero, 0) + 26, Emu.y(hero, 0));
            Emu.key(Emu.FIRE);
        }
        assertTrue(enemyHp(slot) < hp || inactive(enemies, slot));
        assertTrue(floatShown());
        while (!inactive(enemies, slot)) {
            Emu.call(enemies, "setPosition", slot, Emu.x(hero, 0) + 26, Emu.y(hero, 0));
            Emu.key(Emu.FIRE);
        }
        assertTrue(pickUpLoot());
    }

    @Test
    public void job3bEnemiesMoveAndHitTheHero() throws Exception {
        teleport(300, 380);
        final int slot = activeEnemy(161);
        final int x = Emu.x(enemies, slot);
        final int y = Emu.y(enemies, slot);
        final short life = stats()[0];
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return Emu.x(enemies, slot) != x || Emu.y(enemies, slot) != y;
            }
        }, 3000));
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                ((short[]) Emu.call(enemies, "getPoints", slot))[2] = 1;
                Emu.call(enemies, "setPosition", slot, Emu.x(hero, 0) + 20, Emu.y(hero, 0));
                return stats()[0] < life;
            }
        }, 8000));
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
        final Object effects = Emu.get("GameCanvas2.effects");
        Emu.call(Emu.type("com.se.game.goods.GoodsManager"), "canPlace", 119, 1);
        Emu.call(hero, "useItem", 119, true);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return countActive(effects, 10) > 0;
            }
        }, 3000));
        final Object icons = Emu.get("GameCanvas2.hitEffects");
        Thread.sleep(500);
        Emu.call(hero, "castPoison");
        assertEquals(200, stats()[6]);
        assertEquals(1, countActive(icons, 21, 2, 0));
        stats()[6] = 3;
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return countActive(icons, 21, 2, 0) == 0 && stats()[6] == 0;
            }
        }, 3000));
    }

    @Test
    public void job5PauseResumeThenDeathEndsTheGame() throws Exception {
        Emu.call(Emu.midlet, "pauseApp");
        assertTrue(((Boolean) Emu.get(Emu.screen(), "paused")).booleanValue());
        int x = Emu.x(hero, 0);
        Emu.hold(Emu.RIGHT, 300);
        assertEquals(x, Emu.x(hero, 0));
        Emu.key(Emu.LEFT_SOFT);
        assertTrue(!((Boolean) Emu.get(Emu.screen(), "paused")).booleanValue());
        stats()[0] = 1;
        Emu.call(hero, "takeDamage", 50);
        assertEquals(8, number(Emu.get("GameCanvas2.mode")));
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameCanvas.stage")) == 2 && number(Emu.get("GameCanvas.transition")) == 0;
            }
        }, 20000));
        assertEquals(3, number(Emu.get(Emu.get(Emu.screen(), "mainMenu"), "state")));
    }
}
