/*
 * Takes one new game to the level loaded as scene 1 and checks its bosses: the first appears and
 * trades blows with the hero, the second dies, marks quest id 9 and leaves loot, and a hero at
 * stage 3 of task 7 starts a scene when nearly beaten. The hero object is shared with ScriptTest,
 * WorldTest and GoodsTest so that their helpers act on it. Name order runs job1 to job3 in
 * sequence on the same world, and most waits refill life on each poll so that the fight cannot end
 * the run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The bosses' lair (level 1): the dragon 163 appears, fights, and dies.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
    static Object hero;

    @BeforeClass
    public static void toTheLair() throws Exception {
        hero = Emu.startNewGame();
        ScriptTest.hero = hero;
        WorldTest.hero = hero;
        ScriptTest.readDialog();
        // a hero in the lair wears the best armour in goods.bin, the 神兽 set: boss projectiles take 100 to 1000 life a hit
        GoodsTest.hero = hero;
        // Items 115 to 118 are each given, selected in the bag and equipped with action row 1; the
        // max life must then equal the asserted sum, 27300.
        for (int item = 115; item <= 118; item++) {
            GoodsTest.give(item, 1);
            GoodsTest.openBag();
            GoodsTest.select(GoodsTest.bag(), item);
            GoodsTest.act(1);
            GoodsTest.closeScreen();
        }
        assertEquals(300 + 6000 + 12000 + 3000 + 6000, stats()[1]);
        // loadScene is called directly, then the wait needs map file 1.mob, play mode 1 and a
        // finished transition before the level's opening dialog is paged.
        Emu.call(Emu.type("GameWorld"), "loadScene", 1);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return "1.mob".equals(Emu.get("GameWorld.mapName")) && number(Emu.get("GameWorld.mode")) == 1
                        && number(Emu.get("GameCanvas.transition")) == 0;
            }
        }, 60000));
        ScriptTest.readDialog();
    }

    @Before
    public void heal() throws Exception {
        new WorldTest().heal();
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    static short[] stats() throws Exception {
        return (short[]) Emu.get(hero, "stats");
    }

    static Object boss() throws Exception {
        return Emu.get("GameWorld.boss");
    }

    static int bossLife() throws Exception {
        return number(Emu.get(boss(), "health"));
    }

    @Test
    public void job1TheBossAppearsHitsAndIsHit() throws Exception {
        WorldTest.hero = hero;
        WorldTest.teleport(150, 340);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                // Refilling life inside each poll keeps the hero alive however long the boss takes
                // to appear.
                stats()[0] = stats()[1];
                return boss() != null && ((Boolean) Emu.get("GameWorld.bossActive")).booleanValue();
            }
        }, 30000));
        assertEquals(163, number(Emu.call(boss(), "getSpriteType", 0)));
        final int life = bossLife();
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                // faces up (the tap walks a few frames), then stands below the boss and strikes
                Emu.key('2');
                // Repeated on every poll because the boss moves: the hero stands 30 below it after
                // the face-up press, so the fire key strikes it.
                Emu.call(hero, "moveTo", Emu.x(boss(), 0), Emu.y(boss(), 0) + 30);
                Emu.key(Emu.FIRE);
                return bossLife() < life;
            }
        }, 30000));
        stats()[0] = stats()[1];
        // Life is not refilled in this wait, so it passes as soon as the boss has hurt the hero.
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                Emu.call(hero, "moveTo", Emu.x(boss(), 0), Emu.y(boss(), 0) + 30);
                return stats()[0] < stats()[1];
            }
        }, 30000));
        stats()[0] = stats()[1];
        WorldTest.teleport(400, 420);
    }

    @Test
    public void job2TheOtherBossDiesWithLootAndMark() throws Exception {
        WorldTest.teleport(650, 340);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                return boss() != null && number(Emu.call(boss(), "getSpriteType", 0)) == 164;
            }
        }, 30000));
        Emu.set("GameWorld.message", null);
        // Health is forced to 1 by reflection on the boss's own class, so that one strike kills
        // it.
        Emu.field(boss().getClass(), "health").set(boss(), Integer.valueOf(1));
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                if (((Boolean) Emu.call(boss(), "isInactive", 0)).booleanValue()) {
                    return true;
                }
                Emu.key('2');
                Emu.call(hero, "moveTo", Emu.x(boss(), 0), Emu.y(boss(), 0) + 30);
                Emu.key(Emu.FIRE);
                return false;
            }
        }, 30000));
        assertFalse(((Boolean) Emu.get("GameWorld.bossActive")).booleanValue());
        // After the kill, Inventory holds quest id 9 with count 1.
        assertEquals(1, number(Emu.call(Emu.type("Inventory"), "countOf", 9)));
        assertTrue(WorldTest.pickUpLoot());
        // The wait that follows only tries walking left; the assert after it checks that the hero
        // really got left of where it stood beside the boss.
        final int x = Emu.x(hero, 0);
        Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                stats()[0] = stats()[1];
                Emu.hold(Emu.LEFT, 200);
                return Emu.x(hero, 0) < x;
            }
        }, 30000);
        assertTrue(Emu.x(hero, 0) < x);
    }

    @Test
    public void job3TaskSevenMovieWhenTheHeroIsNearlyBeaten() throws Exception {
        Class quest = Emu.type("Inventory");
        // Any earlier entry for task 7 is removed first, so the three marks leave its count at
        // exactly 3.
        int slot = number(Emu.call(quest, "findSlot", 7));
        if (slot >= 0) {
            Emu.call(quest, "removeSlot", slot);
        }
        Emu.call(quest, "mark", 7);
        Emu.call(quest, "mark", 7);
        Emu.call(quest, "mark", 7);
        stats()[0] = 60;
        // From 60 life a 30 hit would leave 30, yet the assert expects full life, so at this task
        // stage the hit starts the scene instead, and mode 9 follows.
        Emu.call(hero, "takeDamage", 30);
        assertEquals(stats()[1], stats()[0]);
        ScriptTest.readDialog();
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameWorld.mode")) == 9;
            }
        }, 30000));
    }
}
