/*
 * Checks single game rules by calling the game's methods directly on one new game whose opening
 * dialogue is paged, with GameWorld.busy then set to true. No method order is fixed, so most tests
 * set back what they change: stats entries, drop timers, the boss fields, busy, the resource name,
 * the sine table. The hero and its live short[] stats array are shared by all tests, and writing
 * into that array changes the hero at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the level rests on: damage, stamina, loot, the camera's bounds, walls, animation, the boss.
public class WorldRulesTest {
    static Object hero;

    @BeforeClass
    public static void newGame() throws Exception {
        hero = Emu.startNewGame();
        ScriptTest.hero = hero;
        ScriptTest.readDialog();
        // The boss-combo test sets busy to false while it needs frames to run, and back to true in
        // its finally block.
        Emu.set("GameWorld.busy", Boolean.TRUE);
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * Returns the hero's own array, not a copy, so tests change stats by writing into it.
     */
    static short[] stats() throws Exception {
        return (short[]) Emu.get(hero, "stats");
    }

    @Test
    public void heroDamageScalesWithWeaponWearAndElement() throws Exception {
        // With new-game stats, computeDamage(2, 0, 0) is (20 - 2) * 30 = 540. After stats[13] = 40
        // it halves to 270. Adding stats[11] = 10 with arguments (2, 1, 5) brings it back to 540.
        // A first argument of 50 gives 1 * 30 / 2 = 15, so the first factor does not drop below 1.
        assertEquals((20 - 2) * 30, number(Emu.call(hero, "computeDamage", 2, 0, 0)));
        stats()[13] = 40;
        assertEquals((20 - 2) * 30 / 2, number(Emu.call(hero, "computeDamage", 2, 0, 0)));
        stats()[11] = 10;
        assertEquals((20 - 2) * 30, number(Emu.call(hero, "computeDamage", 2, 1, 5)));
        assertEquals(1 * 30 / 2, number(Emu.call(hero, "computeDamage", 50, 0, 0)));
        // Sets stats[13] to 80 and stats[11] to 0 so later tests see those values.
        stats()[13] = 80;
        stats()[11] = 0;
    }

    @Test
    public void staminaRunsOutIntoRestAndRecoversToItsMax() throws Exception {
        // Consuming 600 empties stats[2] and sets pendingAction to 40. Restoring 900 caps stamina
        // at stats[3].
        Emu.call(hero, "consumeStamina", 600);
        assertEquals(0, stats()[2]);
        assertEquals(40, number(Emu.get(hero, "pendingAction")));
        Emu.call(hero, "restoreStamina", 900);
        assertEquals(stats()[3], stats()[2]);
        // Clears the combo step and sets pendingAction to -1 so the rest state does not carry into
        // other tests. pendingAction is an instance field set through the Field object, while
        // comboStep is set by its static path.
        Emu.set("Hero.comboStep", Byte.valueOf((byte) 0));
        Emu.field(hero.getClass(), "pendingAction").set(hero, Byte.valueOf((byte) -1));
    }

    @Test
    public void enemyLootDropsFromItsTable() throws Exception {
        Object enemies = Emu.get("GameWorld.enemySprites");
        // Clearing the timers first means only drops from this dropLoot call are counted. The loop
        // reads 12 slots, and each drop must be item 60 or 38, one or two of them.
        java.util.Arrays.fill((int[]) Emu.get("GameWorld.dropTimer"), 0);
        Emu.call(enemies, "dropLoot", 0, 300, 300);
        int drops = 0;
        for (int i = 0; i < 12; i++) {
            if (((int[]) Emu.get("GameWorld.dropTimer"))[i] > 0) {
                int item = ((int[]) Emu.get("GameWorld.dropItem"))[i];
                assertTrue(item == 60 || item == 38);
                drops++;
            }
        }
        assertTrue(drops >= 1 && drops <= 2);
        java.util.Arrays.fill((int[]) Emu.get("GameWorld.dropTimer"), 0);
    }

    @Test
    public void cameraStaysInsideTheMapAndWallsBlock() throws Exception {
        Class map = Emu.type("com.action.TileMap");
        Object camera = Emu.get("GameWorld.camera");
        // The camera clamps to the map. Asking for (-50, 99999) gives view x 0 and view y 40 * 16
        // - 320 = 320. Asking for (99999, -5) gives view x 40 * 16 - 240 = 400 and view y 0.
        Emu.call(camera, "moveTo", -50, 99999);
        assertEquals(0, number(Emu.call(map, "getViewX")));
        assertEquals(40 * 16 - 320, number(Emu.call(map, "getViewY")));
        Emu.call(camera, "moveTo", 99999, -5);
        assertEquals(40 * 16 - 240, number(Emu.call(map, "getViewX")));
        assertEquals(0, number(Emu.call(map, "getViewY")));
        // getCollision at (5, 5) and (164, 240) is 1, and at (40, 40) it is 0.
        assertEquals(1, number(Emu.call(map, "getCollision", 5, 5)));
        assertEquals(0, number(Emu.call(map, "getCollision", 40, 40)));
        assertEquals(1, number(Emu.call(map, "getCollision", 10 * 16 + 4, 15 * 16)));
        // An index of -3 returns the supplied fallback 7.
        assertEquals(7, number(Emu.call(Emu.type("GameUtils"), "tileAt", -3, 40, (byte) 7)));
    }

    @Test
    public void animationHoldsEachFrameForItsTicks() throws Exception {
        Object effects = Emu.get("GameWorld.hitEffects");
        // A slot is taken for sprite 22, and frameCount[slot] gives the expected hold length.
        int slot = number(Emu.call(effects, "acquireSlot", 100, 100, (short) 22, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0));
        Emu.call(effects, "initFrame", slot, 0, 0);
        int frameTicks = ((byte[]) Emu.get(effects, "frameCount"))[slot];
        int held = 0;
        // advanceAnimation returns 1 while the frame is held, so held counts frameTicks - 1 calls
        // before frame 1 appears. The 1000 cap stops a frame that never advances.
        while (held < 1000 && number(Emu.call(effects, "advanceAnimation", slot)) == 1) {
            held++;
        }
        assertEquals(frameTicks - 1, held);
        assertEquals(1, ((short[]) Emu.get(effects, "currentFrame"))[slot]);
        // Frees the slot again so it does not stay active in the shared effects table.
        Emu.call(effects, "setInactive", slot, true);
    }

    @Test
    public void bossTakesDamageHoldsAtHalfInTaskSevenAndDiesWithLootAndMark() throws Exception {
        // A fresh Creature registered as GameWorld.boss and spawned as type 163. A 1000-point hit
        // must lower its health by at least 1000, and freeze(false) sets stunTimer to 60.
        Object boss = Emu.type("Creature").newInstance();
        Emu.set("GameWorld.boss", boss);
        Emu.call(boss, "spawn", 163, 300, 300);
        int max = number(Emu.get(boss, "maxHealth"));
        Emu.call(boss, "takeDamage", 0, 1000);
        assertTrue(number(Emu.get(boss, "health")) <= max - 1000);
        Emu.call(boss, "freeze", false);
        assertEquals(60, number(Emu.get(boss, "stunTimer")));
        Class quest = Emu.type("Inventory");
        // After three mark(7) calls a full-health hit leaves the boss at exactly max / 2. A fourth
        // mark lets the next hit kill it, leaving it inactive, bossActive false, and countOf(8)
        // and countOf(163) both at 1.
        for (int i = 0; i < 3; i++) {
            Emu.call(quest, "mark", 7);
        }
        Emu.call(boss, "takeDamage", 0, max);
        assertEquals(max / 2, number(Emu.get(boss, "health")));
        Emu.call(quest, "mark", 7);
        Emu.call(boss, "takeDamage", 0, max);
        assertTrue(((Boolean) Emu.call(boss, "isInactive", 0)).booleanValue());
        assertTrue(!((Boolean) Emu.get("GameWorld.bossActive")).booleanValue());
        assertEquals(1, number(Emu.call(quest, "countOf", 163 - 155)));
        assertEquals(1, number(Emu.call(quest, "countOf", 163)));
        // Unregisters the boss so other tests do not tick it.
        Emu.set("GameWorld.boss", null);
    }

    @Test
    public void thirdBossEndsItsAttackAndTakesComboHits() throws Exception {
        final Object boss = Emu.type("Creature").newInstance();
        // Type 165 with aiTimer 90 is ticked, up to 2000 times, until it has been seen in aiState
        // 2 and is back at 0.
        Emu.call(boss, "spawn", 165, 100, 300);
        Emu.field(boss.getClass(), "aiTimer").set(boss, Integer.valueOf(90));
        boolean attacked = false;
        for (int i = 0; i < 2000 && !(attacked && number(Emu.get(boss, "aiState")) == 0); i++) {
            Emu.call(boss, "onTick", 0);
            Emu.call(boss, "advanceAnimation", 0);
            attacked |= number(Emu.get(boss, "aiState")) == 2;
        }
        assertTrue(attacked);
        assertEquals(0, number(Emu.get(boss, "aiState")));
        // a boss on the stage ticks while the hero swings at it
        Emu.set("GameWorld.busy", Boolean.FALSE);
        final int life = number(Emu.get(boss, "health"));
        short wear = stats()[13];
        try {
            // Each poll heals the hero, presses '2', and places the hero 30 below the boss. Fire
            // is held through 20 frames, with the boss re-pinned and ticked each frame, then
            // released. The wait ends once the boss's health falls below life.
            assertTrue(Emu.waitFor(new Emu.Check() {
                public boolean done() throws Exception {
                    stats()[0] = stats()[1];
                    Emu.key('2');
                    Emu.call(hero, "moveTo", 100, 330);
                    Emu.send(Emu.FIRE, true);
                    for (int i = 0; i < 20; i++) {
                        Emu.call(boss, "setPosition", 0, 100, 300);
                        Emu.call(boss, "onTick", 0);
                        Emu.frames(1, null);
                    }
                    Emu.send(Emu.FIRE, false);
                    return number(Emu.get(boss, "health")) < life;
                }
            }, 30000));
        } finally {
            Emu.set("GameWorld.busy", Boolean.TRUE);
            Emu.set("GameWorld.bossActive", Boolean.FALSE);
            stats()[13] = wear;
        }
    }

    @Test
    public void snowFallsAndAFlashShadesTheScreen() throws Exception {
        Class weather = Emu.type("Weather");
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        Emu.call(weather, "initSnow", 8);
        // snowY is cloned because the live array is moved by drawSnow, and the copy must differ
        // afterwards.
        short[] y = (short[]) ((short[]) Emu.get("Weather.snowY")).clone();
        Emu.call(weather, "drawSnow", g, 0, 0);
        assertTrue(!java.util.Arrays.equals(y, (short[]) Emu.get("Weather.snowY")));
        Emu.call(weather, "clearSnow");
        // Fills the 240x320 image white so the flash's effect shows against it.
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        Emu.call(weather, "resetFlash");
        Emu.call(weather, "updateFlash", (byte) 1);
        Emu.call(weather, "drawFlash", g);
        int[] pixels = new int[2];
        // Reads one pixel at the top centre and one at the bottom centre. Masking with 16777215
        // drops the alpha byte, expecting black at the top and white left at the bottom.
        image.getRGB(pixels, 0, 1, 120, 0, 1, 1);
        image.getRGB(pixels, 1, 1, 120, 319, 1, 1);
        Emu.call(weather, "resetFlash");
        Emu.set("Weather.flashTimer", Short.valueOf((short) 0));
        assertEquals(0, pixels[0] & 16777215);
        assertEquals(16777215, pixels[1] & 16777215);
    }

    @Test
    public void levelSpriteValueKeepsItsHighByte() throws Exception {
        Object[] tables = new Object[3];
        for (int i = 0; i < 3; i++) {
            tables[i] = Emu.type("com.action.SpriteTable").getConstructor().newInstance();
            Emu.call(tables[i], "allocate", 2, (byte) 0);
        }
        // the test's own level file, in the test resources
        ((org.microemu.app.classloader.MIDletClassLoader) Emu.midlet.getClass().getClassLoader())
                .addURL(new java.net.URL(WorldRulesTest.class.getResource("/mp/value.lev"), "../"));
        // The load may change resourceName, so it is saved here and written back after.
        Object level = Emu.get("com.action.TileMap.resourceName");
        Emu.call(Emu.type("com.action.TileMap"), "loadLevelSprites", "value.lev", tables[0], tables[1], tables[2]);
        Emu.set("com.action.TileMap.resourceName", level);
        // The third table's first tileIndex must be 0x0105, with its high byte kept.
        assertEquals(0x0105, ((short[]) Emu.get(tables[2], "tileIndex"))[0]);
    }

    @Test
    public void sineAndCosineWrapAnglesBeyondOneTurn() throws Exception {
        Class math = Emu.type("com.se.base.MathUtil");
        Emu.call(math, "loadSinTable");
        // Angles wrap by 360: -400 + 720 = 320 and 451 - 360 = 91, so each pair must agree. The
        // table is loaded before use and released after.
        assertEquals(number(Emu.call(math, "sin", 320)), number(Emu.call(math, "sin", -400)));
        assertEquals(number(Emu.call(math, "cos", 91)), number(Emu.call(math, "cos", 451)));
        Emu.call(math, "releaseSinTable");
    }
}
