/*
 * Runs the list screens the world shows in mode 3. open picks a screen and loads its data, onKey
 * moves cursors and acts, paint draws, and close releases the data and sets screen to -1, which
 * GameWorld polls through isOpen. screen, tab, page and row are static state shared by all these
 * methods; open, onKey and paint are synchronized on the class, so a key is never handled in the
 * middle of a paint. The bag's visible entries come from its filter, which refresh rebuilds after
 * every change to the bag.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.se.game.goods.GoodsCatalog;
import com.se.game.goods.GoodsCursor;
import com.se.game.goods.GoodsData;
import com.se.game.goods.GoodsLookup;
import com.se.game.goods.GoodsManager;
import com.se.game.goods.GoodsStock;

// The world's goods screens: 0 the bag, 1 a shop, 2 crafting (1 and 2 are opened by scripts).
// Up/down move, left/right change the tab, fire or the left soft key chooses, the right soft key goes back.
public final class GoodsScreen {
    /**
     * Entries per page; it sets the lists' page size and the height of the list area in paint.
     */
    static final int ROWS = 8;
    // bag tabs: item types 0-4, then the system entries
    static final String[] TABS = { "\u88c5\u5907", "\u836f\u54c1", "\u6cd5\u672f", "\u6750\u6599", "\u4efb\u52a1", "\u7cfb\u7edf" };
    static final String[] SHOP_TABS = { "\u4e70\u5165", "\u5356\u51fa" };
    static final String[] CRAFT_TABS = { "\u914d\u65b9" };
    /**
     * Row 0 uses the item, row 1 equips it, and rows 2 to 5 put it on quick slot row - 2.
     */
    static final String[] ACTIONS = { "\u4f7f\u7528", "\u88c5\u5907", "\u5feb\u6377\u952e1", "\u5feb\u6377\u952e3", "\u5feb\u6377\u952e7", "\u5feb\u6377\u952e9" };
    /**
     * Slot k is labelled with the key that uses it in GameWorld.keyDown.
     */
    static final String[] SLOT_KEYS = { "1", "3", "7", "9" };
    /**
     * Row 0 opens the pack list (page 2); row 1 closes the screen and starts transition 2.
     */
    static final String[] SYSTEM = { "\u9053\u5177\u793c\u5305", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
    // what each pack of the purchase menu grants (GameConfig2.drawMenu)
    static final String[] PACKS = { "\u4e5d\u8f6c\u8fd8\u9b42\u4e39\u00d799", "\u7cbe\u529b\u4e39\u00d799", "\u7cbe\u78e8\u77f3\u00d799",
            "\u89e3\u9664\u836f\u54c1\u5404\u00d720", "\u795e\u517d\u5957\u88c5", "\u6cd5\u672f\u7b26\u5404\u00d720", "\u6cd5\u672f\u5377\u5404\u00d75",
            "\u795e\u517d\u5251", "\u795e\u517d\u6218\u65a7", "\u795e\u517d\u4e4b\u7259" };
    /**
     * -1 while no screen is open.
     */
    static int screen = -1;
    static int tab;
    // 0 the list, 1 the bag's action menu, 2 the pack list
    static int page;
    // cursor of the action menu and of the system entries
    static int row;
    /**
     * Loaded only while screen 2 is open; close releases it.
     */
    static GoodsCatalog recipes;
    static TextPager desc = new TextPager(null, 0, 0);
    /**
     * The text desc was last given; paint re-lays out desc only when the description changes.
     */
    static String descText;

    public static final synchronized void open(int id) {
        // no such screen: the script goes on
        screen = id >= 0 && id <= 2 ? id : -1;
        if (screen < 0) {
            return;
        }
        tab = 0;
        page = 0;
        row = 0;
        descText = null;
        GameWorld.messageTimer = 0;
        try {
            // Only the shop and crafting screens load data; a read failure prints and leaves the
            // screen closed.
            if (id == 1) {
                GoodsData.loadGoods("/shop.bin");
                GoodsData.stock.setPageSize(ROWS, 1);
            } else if (id == 2) {
                recipes = new GoodsCatalog("/craft.bin");
                recipes.setPageSize(ROWS, 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            screen = -1;
            return;
        }
        // The bag is paged on every screen, because the shop's sell tab lists it too.
        GoodsManager.bag.setPageSize(ROWS, 1);
        refresh(false);
    }

    public static final boolean isOpen() {
        return screen >= 0;
    }

    /**
     * Frees only the current screen's data, and a filter of -1 leaves the bag unfiltered for the
     * rest of the game.
     */
    static final void close() {
        if (screen == 1) {
            GoodsData.releaseGoods();
        } else if (screen == 2) {
            recipes.release();
            recipes = null;
        }
        GoodsManager.bag.setFilter(-1);
        screen = -1;
    }

    // Rebuilds the bag's filter for the tab (the bag changes under it), keeping the cursor if asked.
    static final void refresh(boolean keep) {
        // The filter is set to -2 first, then to the real one: the bag's tab on screen 0,
        // otherwise -1. To keep the cursor, the old position is replayed with single steps, so a
        // cursor at 5 takes five advance calls.
        GoodsStock bag = GoodsManager.bag;
        int position = keep ? bag.getPosition() : 0;
        bag.setFilter(-2);
        bag.setFilter(screen == 0 ? tab : -1);
        for (int i = 0; i < position; i++) {
            bag.advance(1);
        }
    }

    // The list the cursor keys move: the bag, the shop's stock or the recipes.
    static final GoodsCursor list() {
        // Only the shop's buy tab walks the stock; its sell tab walks the bag.
        if (screen == 1 && tab == 0) {
            return GoodsData.stock;
        }
        if (screen == 2) {
            return recipes;
        }
        return GoodsManager.bag;
    }

    static final boolean usable(int item) {
        int type = GoodsLookup.getType(item);
        // Only types 1 and 2 can be used; doAction closes the screen after using a type 2 item.
        return type == 1 || type == 2;
    }

    public static final synchronized void onKey(int key) {
        if (screen < 0) {
            return;
        }
        // The left soft key and key 8 both confirm.
        boolean confirm = GameUtils.isLeftKey(key) || key == 8;
        if (GameUtils.isRightKey(key)) {
            // The right soft key first backs out of the action menu or pack list, and only closes
            // the screen from the list.
            if (page > 0) {
                page = 0;
            } else {
                close();
            }
            return;
        }
        if (key == 1 || key == 6 || key == 2 || key == 5) {
            // Any cursor or tab key clears the message line.
            GameWorld.messageTimer = 0;
        }
        if (page == 1) {
            if (key == 1 || key == 6) {
                row = GameUtils.cycleIndex(key, (byte) row, (byte) ACTIONS.length, 1, 6);
            } else if (confirm) {
                doAction();
            }
        } else if (page == 2) {
            if (key == 1) {
                GameConfig2.moveBack();
            } else if (key == 6) {
                GameConfig2.moveForward();
            } else if (confirm) {
                // the purchase menu (world mode 6) takes over from the bag
                close();
                GameWorld.setSceneIndex((byte) 0);
            }
        } else if (key == 2 || key == 5) {
            int tabs = screen == 0 ? TABS.length : screen == 1 ? SHOP_TABS.length : CRAFT_TABS.length;
            // Adding tabs - 1 is the same as stepping back one, modulo tabs. On the bag's 6 tabs,
            // key 2 on tab 0 gives (0 + 5) % 6 = 5, the system tab; key 5 moves forward.
            tab = (tab + (key == 5 ? 1 : tabs - 1)) % tabs;
            row = 0;
            refresh(false);
        } else if (screen == 0 && tab == TABS.length - 1) {
            if (key == 1 || key == 6) {
                row = GameUtils.cycleIndex(key, (byte) row, (byte) SYSTEM.length, 1, 6);
            } else if (confirm && row == 0) {
                page = 2;
            } else if (confirm) {
                close();
                GameCanvas.setTransition((byte) 2, true);
            }
        } else if (key == 1) {
            list().moveBack(1);
        } else if (key == 6) {
            list().advance(1);
        } else if (confirm && list().getTotal() > 0) {
            choose();
        }
    }

    // Fire on the current entry of a list.
    static final void choose() {
        // The bag opens its action menu on the chosen entry. The shop and crafting act at once and
        // report the result code as a message.
        if (screen == 0) {
            page = 1;
            row = 0;
        } else if (screen == 1 && tab == 0) {
            String name = GoodsLookup.getName(GoodsData.getCurrentItemId());
            byte result = GoodsManager.buyItem(1);
            GameWorld.showMessage(result == 0 ? "\u8d2d\u4e70" + name : result == 1 ? "\u80cc\u5305\u5df2\u6ee1" : "\u91d1\u94b1\u4e0d\u8db3");
        } else if (screen == 1) {
            // The item id is read before selling, because selling changes the bag under the
            // cursor.
            int item = GoodsManager.bag.currentItemId();
            GoodsManager.sellItem(1);
            GameWorld.showMessage("\u5356\u51fa" + GoodsLookup.getName(item));
            refresh(true);
        } else {
            // The name is read before crafting for the same reason.
            String name = recipes.currentName();
            byte result = recipes.craft();
            GameWorld.showMessage(result == 0 ? "\u6253\u9020\u6210\u529f\uff1a" + name : result == 1 ? "\u91d1\u94b1\u4e0d\u8db3"
                    : result == 2 ? "\u6750\u6599\u4e0d\u8db3" : "\u80cc\u5305\u5df2\u6ee1");
        }
    }

    // The bag's action menu: use, equip, or put on quick slot 1/3/7/9.
    static final void doAction() {
        // The menu closes (page 0) whatever the action does.
        int item = GoodsManager.bag.currentItemId();
        page = 0;
        if (row == 1) {
            // Equip needs no usable check; result 1 and result 2 each have their own message.
            byte result = GameWorld.hero.equipFromBag();
            if (result == 1) {
                GameWorld.showMessage("\u8fd9\u4ef6\u7269\u54c1\u4e0d\u662f\u88c5\u5907");
            } else if (result == 2) {
                GameWorld.showMessage("\u5df2\u7ecf\u88c5\u5907\u4e86");
            }
        } else if (!usable(item)) {
            GameWorld.showMessage("\u4e0d\u80fd\u4f7f\u7528");
        } else if (row == 0) {
            GameWorld.hero.useItem(item, true);
            if (GoodsLookup.getType(item) == 2) {
                // a spell is cast in the level
                close();
                return;
            }
        } else {
            // Rows 2 to 5 map to quick slots 0 to 3.
            GoodsManager.assignSlot(row - 2);
            GameWorld.showMessage(GoodsLookup.getName(item) + "\u8bbe\u4e3a\u5feb\u6377\u952e" + SLOT_KEYS[row - 2]);
        }
        refresh(true);
    }

    // A quick slot used from the level (keys 1, 3, 7, 9): the bag's "use" on the item it holds.
    public static final void useSlot(int slot) {
        int item = GoodsManager.getSlotItem(slot);
        // A slot acts only if it holds an item, a positive amount of it and a usable type.
        if (item >= 0 && GoodsManager.getSlotAmount(slot) > 0 && usable(item)) {
            GameWorld.hero.useItem(item, true);
        }
    }

    public static final synchronized void paint(Graphics g) {
        if (screen < 0) {
            return;
        }
        // The screen stacks a title row, a tab row, ROWS list rows and three rows for the
        // description and message. With h = 16, listTop is 58, descTop is 190 and bottom is 242.
        int h = GameUtils.GLYPH_HEIGHT + 4;
        int top = 24;
        int listTop = top + h * 2 + 2;
        int descTop = listTop + ROWS * h + 4;
        int bottom = descTop + h * 3 + 4;
        g.setFont(GameUtils.font);
        GameWorld.drawPanel(g, 4, 20, 232, bottom - 20, 1579080, null);
        g.setColor(16777215);
        g.drawString(screen == 0 ? "\u80cc\u5305" : screen == 1 ? "\u5546\u5e97" : "\u6253\u9020", 10, top, 20);
        g.drawString("\u91d1\u94b1 " + GoodsManager.money, 230, top, 24);
        String[] tabs = screen == 0 ? TABS : screen == 1 ? SHOP_TABS : CRAFT_TABS;
        for (int i = 0; i < tabs.length; i++) {
            g.setColor(i == tab ? 16776960 : 8421504);
            // Tabs sit 38 pixels apart starting at x 10.
            g.drawString(tabs[i], 10 + i * 38, top + h, 20);
        }
        g.setColor(8421504);
        g.drawLine(8, listTop - 2, 231, listTop - 2);
        g.drawLine(8, descTop - 2, 231, descTop - 2);
        String text = null;
        if (screen == 0 && tab == TABS.length - 1) {
            for (int i = 0; i < SYSTEM.length; i++) {
                drawRow(g, SYSTEM[i], "", listTop + i * h, h, i == row);
            }
        } else {
            text = drawList(g, listTop, h);
        }
        if (text != null) {
            if (!text.equals(descText)) {
                descText = text;
                desc.setText(text, 10, descTop, 220, h * 2, false, 0);
            }
            desc.drawPage(g, 12632256);
        }
        if (GameWorld.messageTimer > 0 && GameWorld.message != null) {
            g.setColor(16776960);
            g.drawString(GameWorld.message, 10, descTop + h * 2, 20);
        }
        if (page == 1) {
            GameWorld.drawPanel(g, 130, listTop, 96, ACTIONS.length * h + 6, 3165264, null);
            for (int i = 0; i < ACTIONS.length; i++) {
                drawRow(g, ACTIONS[i], "", listTop + 3 + i * h, h, i == row, 134, 222);
            }
        } else if (page == 2) {
            GameWorld.drawPanel(g, 30, listTop, 180, (GameWorld.levelCap + 1) * h + 6, 3165264, null);
            g.setColor(16777215);
            g.drawString("\u9009\u62e9\u793c\u5305", 120, listTop + 3, 17);
            for (int i = 0; i < GameWorld.levelCap; i++) {
                // The pack list shows levelCap packs starting at PACKS[GameConfig2.reserveCount],
                // and highlights GameConfig2.currentCount.
                drawRow(g, PACKS[GameConfig2.reserveCount + i], "", listTop + 3 + (i + 1) * h, h, i == GameConfig2.currentCount, 34, 206);
            }
        }
        // Anchors 36 and 40 are Graphics.BOTTOM with LEFT and with RIGHT. With keysMirrored set,
        // the two soft-key labels trade corners.
        TextPager.drawOutlinedString(g, "\u786e\u5b9a", GameUtils.keysMirrored ? 1 : GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, 16777215, 0, GameUtils.keysMirrored ? 36 : 40);
        TextPager.drawOutlinedString(g, "\u8fd4\u56de", GameUtils.keysMirrored ? GameCanvas.screenWidth - 1 : 1, GameCanvas.screenHeight - 1, 16777215, 0, GameUtils.keysMirrored ? 40 : 36);
    }

    // Draws the page of the current list; returns the description of its current entry.
    static final String drawList(Graphics g, int y, int h) {
        GoodsCursor list = list();
        int total = list.getTotal();
        // An empty list draws one placeholder row and returns no description, so paint skips the
        // description pager.
        if (total == 0) {
            drawRow(g, "\uff08\u7a7a\uff09", "", y, h, false);
            return null;
        }
        // Draws up to ROWS entries from the first visible one; indexAhead(i) gives the list index
        // i rows below it.
        for (int i = 0; i < ROWS && list.getFirstVisible() + i < total; i++) {
            int index = list.indexAhead(i);
            String name;
            String right;
            if (screen == 2) {
                name = recipes.nameAt(index);
                right = recipes.getPriceAt(index) + "\u91d1";
            } else {
                int item = ((GoodsStock) list).itemAt(index);
                name = GoodsLookup.getName(item);
                if (screen == 1) {
                    right = GoodsLookup.getShopPrice(item) + "\u91d1";
                    // The sell tab walks the bag, so it adds the owned count to the name.
                    if (tab == 1) {
                        name = name + " \u00d7" + ((GoodsStock) list).countAt(index);
                    }
                } else {
                    right = "\u00d7" + ((GoodsStock) list).countAt(index);
                    // Marks each quick slot holding this item with its key, so an item on two
                    // slots gets two tags.
                    for (int k = 0; k < SLOT_KEYS.length; k++) {
                        if (GoodsManager.getSlotItem(k) == item) {
                            right = "[" + SLOT_KEYS[k] + "] " + right;
                        }
                    }
                }
            }
            drawRow(g, name, right, y + i * h, h, i == list.getCursorRow());
        }
        // Arrows show when entries are hidden above or below the page.
        if (list.getFirstVisible() > 0) {
            desc.drawUpArrow(g, 222, y - 8, 16777215, 0, 4);
        }
        if (list.getFirstVisible() + ROWS < total) {
            desc.drawDownArrow(g, 222, y + ROWS * h - 4, 16777215, 0, 4);
        }
        if (screen == 2) {
            // Crafting describes the current recipe's materials, each as name, then owned /
            // needed.
            StringBuffer text = new StringBuffer("\u6750\u6599\uff1a");
            for (int i = 0; i < recipes.currentMaterialCount(); i++) {
                int item = recipes.currentMaterialAt(i);
                text.append(i > 0 ? "\uff0c" : "").append(GoodsLookup.getName(item)).append(' ')
                        .append(GoodsManager.countOf(item)).append('/').append(recipes.currentMaterialAmount(i));
            }
            return text.toString();
        }
        return GoodsLookup.getDesc(((GoodsStock) list).currentItemId());
    }

    static final void drawRow(Graphics g, String name, String right, int y, int h, boolean current) {
        drawRow(g, name, right, y, h, current, 10, 228);
    }

    /**
     * Highlights the current row from left - 2 to end + 2. The name is anchored left (20) at left
     * and the right-hand text right (24) at end.
     */
    static final void drawRow(Graphics g, String name, String right, int y, int h, boolean current, int left, int end) {
        if (current) {
            g.setColor(4227200);
            g.fillRect(left - 2, y - 1, end - left + 4, h - 1);
        }
        g.setColor(current ? 16776960 : 16777215);
        g.drawString(name, left, y + 1, 20);
        g.drawString(right, end, y + 1, 24);
    }
}
