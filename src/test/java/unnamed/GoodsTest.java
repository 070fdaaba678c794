/*
 * Plays one new game through the bag, equipment, quick slots, shop, crafting, and a save and
 * continue, pressing keys and reading the game's fields by reflection. NAME_ASCENDING runs the job
 * tests first, each on the bag, money and hero left by the one before. The rule tests follow and
 * mostly swap a fresh GoodsStock into GoodsManager.bag, putting the real bag and money back in
 * finally. The helpers settle, openBag, closeScreen, tab, select and act turn each step into keys
 * and assert where the game ended up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Items, equipment, quick slots, shop, crafting and saved games, run in order in one new game;
// then the goods engine's rules these rest on.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoodsTest {
    /**
     * Fully qualified because Emu.type adds the unnamed package only to names without a dot.
     */
    static final String MANAGER = "com.se.game.goods.GoodsManager";
    static Object hero;

    @BeforeClass
    public static void newGame() throws Exception {
        hero = Emu.startNewGame();
        // Pages away the level's opening before any job presses keys, so that no dialog swallows
        // them.
        settle();
        // the enemies stand still: these jobs are about goods, not fights
        Emu.set("GameWorld.actorsFrozen", Boolean.TRUE);
    }

    @Before
    public void heal() throws Exception {
        // Only in play (mode 1); refilling life at the start of each job keeps earlier damage out
        // of the numbers a job asserts.
        if (mode() == 1) {
            stats()[0] = stats()[1];
        }
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    static int mode() throws Exception {
        return number(Emu.get("GameWorld.mode"));
    }

    static short[] stats() throws Exception {
        return (short[]) Emu.get(hero, "stats");
    }

    static Object bag() throws Exception {
        return Emu.get(MANAGER + ".bag");
    }

    static int count(int item) throws Exception {
        return number(Emu.call(bag(), "countOf", item));
    }

    // as a pick-up does: GoodsManager.addItem adds to the bag
    static void give(int item, int amount) throws Exception {
        Emu.call(Emu.type(MANAGER), "addItem", item, amount);
    }

    static int money() throws Exception {
        return number(Emu.get(MANAGER + ".money"));
    }

    static String message() throws Exception {
        return (String) Emu.get("GameWorld.message");
    }

    static boolean dialog() throws Exception {
        return ((Boolean) Emu.call(Emu.type("Dialog"), "isShowing")).booleanValue();
    }

    // pages the level's opening (dialogues, message box) until play is quiet for a second (of frames)
    static void settle() throws Exception {
        // quiet holds the last time something needed paging or a cutscene ran; the loop returns
        // once the frame clock is more than 1000 past it, and gives up without failing after 60
        // seconds.
        long quiet = System.currentTimeMillis();
        long end = quiet + 60000;
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            if (dialog()) {
                Emu.key(Emu.FIRE);
                quiet = now;
            } else if (number(Emu.get(Emu.get("GameWorld.scriptRunner"), "phase")) == 1) {
                Emu.key(Emu.RIGHT_SOFT);
                quiet = now;
            } else if (((Boolean) Emu.call(Emu.type("ScriptRunner"), "isCutscene")).booleanValue()) {
                quiet = now;
            } else if (Emu.frame() - quiet > 1000) {
                return;
            }
            Thread.sleep(30);
        }
    }

    // the right soft key in play opens the bag
    static void openBag() throws Exception {
        settle();
        // Settling first keeps a dialog from taking this key; the asserts then require mode 3 and
        // goods screen 0.
        Emu.key(Emu.RIGHT_SOFT);
        assertEquals(3, mode());
        assertEquals(0, number(Emu.get("GoodsScreen.screen")));
    }

    // back until the screen closes and the world plays again
    static void closeScreen() throws Exception {
        // At most three presses, stopping as soon as the screen reports it is closed; the wait
        // then requires play mode 1 within 30 seconds.
        for (int i = 0; i < 3 && ((Boolean) Emu.call(Emu.type("GoodsScreen"), "isOpen")).booleanValue(); i++) {
            Emu.key(Emu.RIGHT_SOFT);
        }
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return mode() == 1;
            }
        }, 30000));
    }

    static void tab(int tab) throws Exception {
        // Steps right through at most six tabs and fails if the wanted tab was not reached.
        for (int i = 0; i < 6 && number(Emu.get("GoodsScreen.tab")) != tab; i++) {
            Emu.key(Emu.RIGHT);
        }
        assertEquals(tab, number(Emu.get("GoodsScreen.tab")));
    }

    // moves the cursor of a list (the bag, the shop's stock) down to the item
    static void select(Object list, int item) throws Exception {
        // Only moves down, at most 30 presses, and asserts the cursor's item, so an item that is
        // absent or above the cursor fails here.
        for (int i = 0; i < 30 && number(Emu.call(list, "currentItemId")) != item; i++) {
            Emu.key(Emu.DOWN);
        }
        assertEquals(item, number(Emu.call(list, "currentItemId")));
    }

    // fire opens the bag's action menu: 0 use, 1 equip, 2-5 quick slot 1/3/7/9
    static void act(int row) throws Exception {
        // The first fire opens the action menu, row presses of down pick the action, and the
        // second fire runs it.
        Emu.key(Emu.FIRE);
        for (int i = 0; i < row; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
    }

    @Test
    public void job1BagUsesAHealingItemWhenHurtNotAtFullLife() throws Exception {
        // Item 60 heals 100 here: from life 100 one use gives 200 and leaves 2 of 3; at full life
        // the use is refused with a message, and the count stays 2.
        give(60, 3);
        openBag();
        tab(1);
        select(bag(), 60);
        stats()[0] = 100;
        act(0);
        assertEquals(200, stats()[0]);
        assertEquals(2, count(60));
        stats()[0] = stats()[1];
        act(0);
        assertEquals("\u751f\u547d\u503c\u5df2\u6ee1", message());
        assertEquals(2, count(60));
        closeScreen();
    }

    @Test
    public void job2EquipAWeaponOfAnotherFormArmourAndNotEquipment() throws Exception {
        give(86, 1);
        give(105, 2);
        // The equipment array is read once and checked after each equip, so the test relies on
        // equipping writing into this same array.
        short[] equipment = (short[]) Emu.get(hero, "equipment");
        int attack = stats()[14];
        int defence = stats()[15];
        int maxLife = stats()[1];
        openBag();
        select(bag(), 86);
        act(1);
        assertEquals(86, equipment[0]);
        // Attack drops 10 and gains 55, and one item 75 appears in the bag, as the test expects
        // when the old weapon comes off.
        assertEquals(attack - 10 + 55, stats()[14]);
        assertEquals(1, count(75));
        select(bag(), 105);
        act(1);
        assertEquals(105, equipment[1]);
        assertEquals(defence + 2, stats()[15]);
        // Armour 105 adds 2 defence and 1000 max life; equipping a second 105 is refused with a
        // message, and that one stays in the bag.
        assertEquals(maxLife + 1000, stats()[1]);
        select(bag(), 105);
        act(1);
        assertEquals("\u5df2\u7ecf\u88c5\u5907\u4e86", message());
        assertEquals(1, count(105));
        tab(1);
        select(bag(), 60);
        act(1);
        assertEquals("\u8fd9\u4ef6\u7269\u54c1\u4e0d\u662f\u88c5\u5907", message());
        closeScreen();
        // Weapon 86 also puts the hero in form 3 with speed 5 and sprite name hero2; the test
        // polls for this after closing the screen.
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get(hero, "form")) == 3 && number(Emu.get(hero, "moveSpeed")) == 5
                        && "hero2".equals(((String[]) Emu.get("com.action.SpriteTypeData.names"))[1]);
            }
        }, 30000));
    }

    @Test
    public void job3QuickSlotIsUsedFromTheLevelWithKey1() throws Exception {
        openBag();
        tab(1);
        select(bag(), 60);
        // Row 2 puts the item in the first quick slot, the one key 1 uses in play.
        act(2);
        assertEquals(60, number(Emu.call(Emu.type(MANAGER), "getSlotItem", 0)));
        closeScreen();
        stats()[0] = 100;
        Emu.key('1');
        // This use heals a third of max life rather than job1's 100: from 100 it gives 100 + max/3
        // (integer division) and leaves 1 of item 60.
        assertEquals(100 + stats()[1] / 3, stats()[0]);
        assertEquals(1, count(60));
    }

    @Test
    public void job4aShopBuysRefusesWithoutMoneyAndSells() throws Exception {
        // Screen 1 is the shop; job4b opens screen 2 for crafting.
        Emu.call(Emu.type("GameWorld"), "openGoodsScreen", 1);
        assertEquals(3, mode());
        Object stock = Emu.get("com.se.game.goods.GoodsData.stock");
        int cash = money();
        select(stock, 60);
        Emu.key(Emu.FIRE);
        // Buying 60 costs 15, and selling it back later returns the same 15, restoring cash.
        assertEquals(cash - 15, money());
        assertEquals(2, count(60));
        // With money set to 5, item 86 cannot be bought: a message shows, and neither the money
        // nor the bag changes.
        Emu.set(MANAGER + ".money", Integer.valueOf(5));
        select(stock, 86);
        Emu.key(Emu.FIRE);
        assertEquals("\u91d1\u94b1\u4e0d\u8db3", message());
        assertEquals(5, money());
        assertEquals(0, count(86));
        Emu.set(MANAGER + ".money", Integer.valueOf(cash - 15));
        // Right moves from the shop's stock to the bag, where fire sells.
        Emu.key(Emu.RIGHT);
        select(bag(), 60);
        Emu.key(Emu.FIRE);
        assertEquals(cash, money());
        assertEquals(1, count(60));
        closeScreen();
        // a script's command 17 goes on once the screen closes
        assertEquals(2, number(Emu.get("ScriptRunner.waitState")));
        // Cleared so that the wait left by the shop does not carry into later jobs.
        Emu.set("ScriptRunner.waitState", Integer.valueOf(0));
    }

    @Test
    public void job4bCraftingMakesFromLootAndRefusesWithoutMaterials() throws Exception {
        // Two of item 8 and one of item 1, with 1000 money, make item 110 for 100 and use up both
        // materials.
        give(8, 2);
        give(1, 1);
        Emu.set(MANAGER + ".money", Integer.valueOf(1000));
        int cash = money();
        Emu.call(Emu.type("GameWorld"), "openGoodsScreen", 2);
        Emu.key(Emu.FIRE);
        assertEquals(1, count(110));
        assertEquals(0, count(8) + count(1));
        assertEquals(cash - 100, money());
        // The next recipe lacks its materials: a message shows, no item 82 appears, and no money
        // is taken.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals("\u6750\u6599\u4e0d\u8db3", message());
        assertEquals(0, count(82));
        assertEquals(cash - 100, money());
        closeScreen();
        Emu.set("ScriptRunner.waitState", Integer.valueOf(0));
    }

    @Test
    public void job5SaveAtTheSavePointQuitAndContinue() throws Exception {
        give(119, 2);
        openBag();
        tab(2);
        // Row 3 on tab 2 puts item 119 in the second quick slot (key 3), which slots[1] checks
        // later.
        act(3);
        closeScreen();
        stats()[0] = stats()[1];
        stats()[2] = stats()[3];
        Object triggers = Emu.get("GameWorld.triggers");
        // Moves the hero onto each trigger labelled save; the saved message the wait looks for
        // shows that the save ran.
        for (int i = 0; i < number(Emu.call(triggers, "size")); i++) {
            if ("save".equals(Emu.call(triggers, "getLabel", i))) {
                Emu.call(hero, "moveTo", Emu.x(triggers, i), Emu.y(triggers, i));
            }
        }
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return "\u5df2\u4fdd\u5b58".equals(message());
            }
        }, 30000));
        openBag();
        // Stats, equipment, money, bag and quick slots are snapshotted before quitting and
        // compared after continuing; the arrays are cloned so that later writes by the game cannot
        // change the snapshot.
        short[] saved = (short[]) stats().clone();
        short[] equipment = (short[]) ((short[]) Emu.get(hero, "equipment")).clone();
        int cash = money();
        String[] goods = goods();
        int[] slots = slots();
        assertEquals(119, slots[1]);
        // quit through the bag's system tab
        Emu.key(Emu.LEFT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameCanvas.stage")) == 2 && number(Emu.get("GameCanvas.transition")) == 0;
            }
        }, 60000));
        Object menu = Emu.get(Emu.screen(), "mainMenu");
        // The left soft key leads to menu state 7, where save slot 0 shows hero level 1; two fires
        // then load it.
        Emu.key(Emu.LEFT_SOFT);
        assertEquals(7, number(Emu.get(menu, "state")));
        assertEquals(1, number(Emu.get(menu, "hero0Level")));
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return number(Emu.get("GameCanvas.stage")) == 3 && number(Emu.get("GameCanvas.transition")) == 0 && mode() == 1;
            }
        }, 60000));
        // Re-read so that stats() and equipment come from the hero of the continued game, not the
        // one from before quitting.
        hero = Emu.get("GameWorld.hero");
        assertEquals(Arrays.toString(saved), Arrays.toString(stats()));
        assertEquals(Arrays.toString(equipment), Arrays.toString((short[]) Emu.get(hero, "equipment")));
        assertEquals(3, number(Emu.get(hero, "form")));
        assertEquals(cash, money());
        assertEquals(Arrays.toString(goods), Arrays.toString(goods()));
        assertEquals(Arrays.toString(slots), Arrays.toString(slots()));
    }

    @Test
    public void job6PackListFromTheBagOpensThePurchaseMenu() throws Exception {
        // The count of item 73 is kept to show that opening the purchase menu and backing out
        // spends none.
        int packs = count(73);
        openBag();
        // From the tab to the left, fire, two downs and fire reach the purchase menu: mode 6, two
        // entries, and the loader's text 2 in its panel.
        Emu.key(Emu.LEFT);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals(6, mode());
        assertEquals(2, number(Emu.call(Emu.type("GameConfig2"), "getTotal")));
        assertEquals(Emu.call(Emu.get("SplashScene.loader"), "getText", 2),
                new String((char[]) Emu.get(Emu.get("GameConfig2.textPanel"), "text")));
        Emu.key(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitFor(new Emu.Check() {
            public boolean done() throws Exception {
                return mode() == 1;
            }
        }, 30000));
        assertEquals(packs, count(73));
    }

    // the bag as "id x count" per slot
    static String[] goods() throws Exception {
        Object bag = bag();
        String[] goods = new String[number(Emu.call(bag, "getUsed"))];
        for (int i = 0; i < goods.length; i++) {
            goods[i] = Emu.call(bag, "itemAt", i) + "x" + Emu.call(bag, "countAt", i);
        }
        return goods;
    }

    static int[] slots() throws Exception {
        int[] slots = new int[4];
        for (int i = 0; i < 4; i++) {
            slots[i] = number(Emu.call(Emu.type(MANAGER), "getSlotItem", i));
        }
        return slots;
    }

    static Object stock(int capacity) throws Exception {
        // Built through the emulator's class loader, so each rule gets a stock of its own that
        // joins the game only when set as the bag.
        return Emu.type("com.se.game.goods.GoodsStock").getConstructor(int.class).newInstance(Integer.valueOf(capacity));
    }

    static int counts(Object stock, int index) throws Exception {
        return number(Emu.call(stock, "countAt", index));
    }

    @Test
    public void rule1AddItemsFillsStacksSplitsBy99AndRefusesWhenFull() throws Exception {
        // Stacks hold 99: 150 of item 60 fill slot 0 and put 51 in slot 1; 50 more top slot 1 up
        // by 48 and put 2 in slot 2.
        Object stock = stock(4);
        assertEquals(1, number(Emu.call(stock, "addItems", 60, 150)));
        assertEquals(99, counts(stock, 0));
        assertEquals(51, counts(stock, 1));
        assertEquals(1, number(Emu.call(stock, "addItems", 60, 50)));
        assertEquals(99, counts(stock, 1));
        assertEquals(2, counts(stock, 2));
        // Results as the test reads them: 1 when a new slot was opened, 0 when existing stacks
        // took everything, 2 when refused; 97 exactly fills the room left in slot 2.
        assertEquals(false, Emu.call(stock, "lacksRoom", 60, 97));
        assertEquals(0, number(Emu.call(stock, "addItems", 60, 97)));
        assertEquals(3, number(Emu.call(stock, "getUsed")));
        assertEquals(1, number(Emu.call(stock, "addItems", 60, 1)));
        // Once the fourth slot gets 1 and then 98 more, all four hold 99, so even one more lacks
        // room and is refused.
        assertEquals(0, number(Emu.call(stock, "addItems", 60, 98)));
        assertEquals(true, Emu.call(stock, "lacksRoom", 60, 1));
        assertEquals(2, number(Emu.call(stock, "addItems", 60, 1)));
        assertEquals(4 * 99, number(Emu.call(stock, "countOf", 60)));
    }

    @Test
    public void rule2RemoveCheckedTakesAcrossStacksOrNothing() throws Exception {
        Object stock = stock(4);
        Emu.call(stock, "addItems", 60, 150);
        // 151 is more than the 150 held, so 2 comes back and nothing is taken; taking 100 then
        // leaves a single slot of 50.
        assertEquals(2, number(Emu.call(stock, "removeChecked", 60, 151)));
        assertEquals(150, number(Emu.call(stock, "countOf", 60)));
        assertEquals(1, number(Emu.call(stock, "removeChecked", 60, 100)));
        assertEquals(1, number(Emu.call(stock, "getUsed")));
        assertEquals(50, counts(stock, 0));
    }

    @Test
    public void rule3CursorFiltersByTypeAndPages() throws Exception {
        Object stock = stock(8);
        int[] items = { 60, 86, 61, 119, 62 };
        for (int i = 0; i < items.length; i++) {
            Emu.call(stock, "addItems", items[i], 1);
        }
        // With page size 2 and filter 1, only bag indices 0, 2 and 4 (items 60, 61, 62) match, so
        // getCurrent steps over 86 and 119.
        Emu.call(stock, "setPageSize", 2, 1);
        Emu.call(stock, "setFilter", 1);
        assertEquals(3, number(Emu.call(stock, "getTotal")));
        assertEquals(0, number(Emu.call(stock, "getCurrent")));
        Emu.call(stock, "advance", 1);
        assertEquals(2, number(Emu.call(stock, "getCurrent")));
        // Two more advances end on index 4, the last match; getFirstVisible then gives 1, and row
        // 0 of the page maps to bag index 2.
        Emu.call(stock, "advance", 1);
        Emu.call(stock, "advance", 1);
        assertEquals(4, number(Emu.call(stock, "getCurrent")));
        assertEquals(1, number(Emu.call(stock, "getFirstVisible")));
        assertEquals(2, number(Emu.call(stock, "indexAhead", 0)));
        Emu.call(stock, "moveBack", 1);
        assertEquals(2, number(Emu.call(stock, "getCurrent")));
        // Under filter 0, only index 1 (item 86) matches, and the cursor moves onto it.
        Emu.call(stock, "setFilter", 0);
        assertEquals(1, number(Emu.call(stock, "getTotal")));
        assertEquals(1, number(Emu.call(stock, "getCurrent")));
    }

    @Test
    public void rule4BuyIntoAFullBagAndCraftWithoutMoneyOrRoom() throws Exception {
        // The real bag and money are kept so that finally can put them back for the later rules,
        // even if an assert fails.
        Object real = bag();
        int cash = money();
        // A two-slot stock already taken by two different items, so anything new lacks room.
        Object full = stock(2);
        Emu.call(full, "addItems", 8, 2);
        Emu.call(full, "addItems", 1, 1);
        Object recipes = Emu.type("com.se.game.goods.GoodsCatalog").getConstructor(String.class).newInstance("/craft.bin");
        try {
            Emu.set(MANAGER + ".bag", full);
            Emu.call(Emu.type("com.se.game.goods.GoodsData"), "loadGoods", "/shop.bin");
            // buyItem into the full bag returns 1 and takes no money.
            assertEquals(1, number(Emu.call(Emu.type(MANAGER), "buyItem", 1)));
            assertEquals(cash, money());
            // Crafting without room returns 3 and keeps both materials and money; with money set
            // to 99 it returns 1 instead.
            assertEquals(3, number(Emu.call(recipes, "craft")));
            assertEquals(cash, money());
            assertEquals(2, count(8));
            Emu.set(MANAGER + ".money", Integer.valueOf(99));
            assertEquals(1, number(Emu.call(recipes, "craft")));
        } finally {
            Emu.set(MANAGER + ".bag", real);
            Emu.set(MANAGER + ".money", Integer.valueOf(cash));
            // Pairs with the loadGoods call made for this rule.
            Emu.call(Emu.type("com.se.game.goods.GoodsData"), "releaseGoods");
        }
    }

    @Test
    public void rule5HeroInfoBytesRoundTrip() throws Exception {
        // the world stands still while the bag is open
        Emu.call(Emu.type("GameWorld"), "openGoodsScreen", 0);
        Class canvas = Emu.type("GameCanvas");
        try {
            Emu.call(hero, "saveData", 6);
            byte[] data = (byte[]) Emu.call(canvas, "readRecord", "HeroInfo6");
            // 45 bytes: 2 header bytes, 16 stats and 5 equipment values as two-byte values, and
            // one more byte.
            assertEquals(2 + 16 * 2 + 5 * 2 + 1, data.length);
            short[] equipment = (short[]) Emu.get(hero, "equipment");
            // Header bytes 4 and 7 load into saveTag and saveVersion; bytes 44 and 1 give stats[0]
            // = 1*256 + 44 = 300, low byte first; bytes 36 and 37, after the 32 stat bytes, give
            // equipment[1] = 107.
            data[0] = 4;
            data[1] = 7;
            data[2] = 44;
            data[3] = 1;
            data[2 + 32 + 2] = 107;
            data[2 + 32 + 3] = 0;
            Emu.call(canvas, "writeRecord", "HeroInfo7", data, data.length);
            Emu.call(hero, "loadData", 7);
            assertEquals(4, number(Emu.get("GameWorld.saveTag")));
            assertEquals(7, number(Emu.get("GameWorld.saveVersion")));
            assertEquals(256 + 44, stats()[0]);
            assertEquals(107, equipment[1]);
            // Saving the loaded hero to slot 8 must give back the very bytes written to slot 7.
            Emu.call(hero, "saveData", 8);
            assertEquals(Arrays.toString(data), Arrays.toString((byte[]) Emu.call(canvas, "readRecord", "HeroInfo8")));
        } finally {
            // Slot 6 holds the hero as it was, so loading it undoes the edited values before the
            // bag closes.
            Emu.call(hero, "loadData", 6);
            closeScreen();
        }
    }

    @Test
    public void rule6HeroBagBytesRoundTrip() throws Exception {
        Object real = bag();
        int cash = money();
        try {
            Object stock = stock(10);
            Emu.call(stock, "addItems", 60, 5);
            Emu.call(stock, "addItems", 86, 1);
            Emu.call(stock, "setExtraAt", 1, 0, 7);
            Emu.set(MANAGER + ".bag", stock);
            Emu.set(MANAGER + ".money", Integer.valueOf(1234));
            Emu.call(Emu.type(MANAGER), "saveBag", 7);
            byte[] data = (byte[]) Emu.call(Emu.type("GameCanvas"), "readRecord", "HeroBag7");
            // Money 1234 is 0x04D2, written low byte first as -46, 4, 0, 0; then come 2 slots, and
            // for each slot its id and count as two-byte values, then a byte 0 or 1, with the
            // second slot carrying the extra 7.
            assertEquals("[-46, 4, 0, 0, 2, 0, 60, 0, 5, 0, 0, 86, 0, 1, 0, 1, 7, 0]", Arrays.toString(data));
            // An empty bag and zero money before loading show that the values come back from the
            // record.
            Emu.set(MANAGER + ".bag", stock(10));
            Emu.set(MANAGER + ".money", Integer.valueOf(0));
            Emu.call(Emu.type(MANAGER), "loadBag", 7);
            assertEquals(1234, money());
            assertEquals("[60x5, 86x1]", Arrays.toString(goods()));
            assertEquals(7, number(Emu.call(bag(), "getExtra", 1, 0)));
        } finally {
            Emu.set(MANAGER + ".bag", real);
            Emu.set(MANAGER + ".money", Integer.valueOf(cash));
        }
    }

    @Test
    public void rule7TakingOrSellingMoreThanTheSlotHoldsChangesNothing() throws Exception {
        Object real = bag();
        int cash = money();
        try {
            Object stock = stock(4);
            Emu.call(stock, "addItems", 60, 3);
            Emu.set(MANAGER + ".bag", stock);
            // takeItem with 5 against the 3 held returns 2 and takes nothing; sellItem with 5
            // leaves both money and count alone.
            assertEquals(2, number(Emu.call(Emu.type(MANAGER), "takeItem", 5)));
            assertEquals(3, count(60));
            Emu.call(Emu.type(MANAGER), "sellItem", 5);
            assertEquals(cash, money());
            assertEquals(3, count(60));
        } finally {
            Emu.set(MANAGER + ".bag", real);
            Emu.set(MANAGER + ".money", Integer.valueOf(cash));
        }
    }

    @Test
    public void rule8FullStacksAndAWeaponFillTheLastFreeSlots() throws Exception {
        Object stock = stock(2);
        // 198 of item 60 exactly fill both free slots with 99 each, and a single weapon fits the
        // only slot of a one-slot stock.
        assertEquals(1, number(Emu.call(stock, "addItems", 60, 198)));
        assertEquals(99, counts(stock, 1));
        Object one = stock(1);
        assertEquals(1, number(Emu.call(one, "addItems", 86, 1)));
        assertEquals(1, number(Emu.call(one, "countOf", 86)));
    }

    @Test
    public void rule9RowsPastAShortFilteredListAreEmpty() throws Exception {
        Object stock = stock(4);
        Emu.call(stock, "addItems", 60, 1);
        Emu.call(stock, "addItems", 86, 1);
        Emu.call(stock, "setFilter", 1);
        // Filter 1 leaves only item 60, so row 0 maps to bag index 0, and row 1 has no item, shown
        // as -1.
        assertEquals(0, number(Emu.call(stock, "indexAhead", 0)));
        assertEquals(-1, number(Emu.call(stock, "indexAhead", 1)));
    }

    @Test
    public void rule10QuickSlotsOfANewBagStayEmptyWhenItHoldsItem0() throws Exception {
        Object real = bag();
        // initBag replaces the quick slots as well as the bag, so both are kept and put back.
        Object saved = Emu.get(MANAGER + ".slots");
        try {
            Emu.call(Emu.type(MANAGER), "initBag", 10, 4);
            give(60, 1);
            give(0, 1);
            // Even with item 0 in the bag, all four quick slots read -1, not 0.
            assertEquals(1, number(Emu.call(Emu.type(MANAGER), "takeItem", 1)));
            assertEquals("[-1, -1, -1, -1]", Arrays.toString(slots()));
        } finally {
            Emu.set(MANAGER + ".bag", real);
            Emu.set(MANAGER + ".slots", saved);
        }
    }

    @Test
    public void rule11SavingTellsWhenTheStoreFails() throws Exception {
        Object real = bag();
        // saveSlot is restored in finally because saveGame below runs with slot 9.
        Object slot = Emu.get("GameWorld.saveSlot");
        try {
            Emu.set(MANAGER + ".bag", stock(4));
            assertEquals(Boolean.TRUE, Emu.call(Emu.type(MANAGER), "saveBag", 9));
            assertEquals(Boolean.TRUE, Emu.call(Emu.type(MANAGER), "saveSlots", 9));
            // record 1 deleted: the stores can no longer take the save
            String[] names = { "HeroBag9", "fast9" };
            for (int i = 0; i < names.length; i++) {
                // openRecordStore with false opens only stores that already exist; the two saves
                // above created them.
                Object store = Emu.call(Emu.type("javax.microedition.rms.RecordStore"), "openRecordStore", names[i], Boolean.FALSE);
                Emu.call(store, "addRecord", new byte[1], 0, 1);
                Emu.call(store, "deleteRecord", 1);
                Emu.call(store, "closeRecordStore");
            }
            assertEquals(Boolean.FALSE, Emu.call(Emu.type(MANAGER), "saveBag", 9));
            assertEquals(Boolean.FALSE, Emu.call(Emu.type(MANAGER), "saveSlots", 9));
            // and the save point says so
            Emu.set("GameWorld.saveSlot", Byte.valueOf((byte) 9));
            // saveGame with slot 9 then shows the failure message instead of the saved one.
            Emu.call(Emu.type("GameWorld"), "saveGame");
            assertEquals("\u4fdd\u5b58\u5931\u8d25", message());
        } finally {
            Emu.set("GameWorld.saveSlot", slot);
            Emu.set(MANAGER + ".bag", real);
        }
    }
}
