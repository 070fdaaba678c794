/*
 * Holds the whole world in static fields and moves it through a fixed life cycle. enterWorld
 * builds every table, and initWorld drops the old level's boss, effects and drops before a level
 * change. loadWorld loads a map, its actors and its scripts, then sets mode 1. exitWorld releases
 * everything and sets mode 0. Each frame in mode 1, updateWorld steps the hero, enemies, camera,
 * script engine, drops, triggers and text timers; the other modes only wait for a menu, screen,
 * timer or key and then hand control back. Floating texts and drops live in 12-entry parallel
 * arrays, where a timer of 0 marks a free entry.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import com.action.SpriteTable;
import com.action.SpriteTypeData;
import com.action.TileMap;
import com.se.base.BinaryReader;
import com.se.game.goods.GoodsLookup;
import com.se.game.goods.GoodsManager;

// The world: creates and drives the hero, enemies, boss, effects, camera, scripts and save games.
// Modes: 1 play, 2 entering, 3 a screen opened by a script, 6 purchase menu, 8 game over, 9 ending.
public final class GameWorld {
    public static Hero hero;
    public static EnemyManager enemySprites;
    public static Creature boss;
    public static ArrowSpawner effects;
    public static ActionHandler hitEffects;
    public static ItemLayer npcSprites;
    public static Camera camera;
    /**
     * Its script field gets the loadScript and triggerEvent calls from loadWorld, updateTriggers
     * and keyDown, and is stepped once a frame by updateWorld.
     */
    public static ScriptRunner scriptRunner;
    public static StatusBar statusBar;
    public static Skills skills;
    public static SpriteEffect paintLayer;
    public static SpriteTable triggers;
    public static boolean actorsFrozen = false;
    public static boolean bossActive = false;
    public static boolean movieFlag = false;
    /**
     * enterWorld and initWorld set this and leave it set; only loadWorld and exitWorld clear it.
     * While it is set, updateWorld does nothing and paintWorld only fills the background.
     */
    public static boolean busy = false;
    public static boolean inputLocked = false;
    public static boolean loadFinished = false;
    public static boolean transitionDone = false;
    public static byte mode = 0;
    public static byte saveSlot = 0;
    public static byte levelChoice = 0;
    public static int levelCap = 3;
    public static byte startPoint = 0;
    public static int saveAmount = 0;
    public static byte saveCount = 0;
    public static byte saveTag = 0;
    public static byte saveVersion = 0;
    /**
     * Always a number followed by a four-character extension. loadWorld swaps the extension for
     * ".txt" to find the level's scripts ("3.mob" -> "3.txt"), and saveGame parses the number.
     */
    public static String mapName = "0.mob";
    /**
     * Counts frames in mode 8; onDefeat sets it to 0, and the 61st increment ends the game-over
     * screen.
     */
    static int modeTimer;
    static int goodsScreenId;
    static String message;
    static int messageTimer;
    /**
     * A queue of up to four lines. Only the head is drawn, for 40 frames, and then the rest shift
     * up one place.
     */
    static String[] scrollTexts = new String[4];
    static int scrollTimer;
    /**
     * floatText through floatTimer are parallel arrays, one entry per floating text. An entry is
     * free while its timer is 0.
     */
    static String[] floatText = new String[12];
    static int[] floatX = new int[12];
    static int[] floatY = new int[12];
    static int[] floatColor = new int[12];
    static int[] floatTimer = new int[12];
    /**
     * dropItem through dropTimer are parallel arrays, one entry per loot drop lying on the map. An
     * entry is free while its timer is 0.
     */
    static int[] dropItem = new int[12];
    static int[] dropX = new int[12];
    static int[] dropY = new int[12];
    static int[] dropSpeed = new int[12];
    static int[] dropTimer = new int[12];
    static TextPager endingText;
    /**
     * The trigger the hero overlapped last frame, or -1 for none. updateTriggers compares against
     * it so that standing on a trigger fires it only once.
     */
    static int touchedTrigger = -1;
    MainMid midlet;
    SplashScene scene;

    /**
     * Keeps the midlet for launch; the int argument is not stored.
     */
    public GameWorld(MainMid mainMidlet, int unused) {
        this.midlet = mainMidlet;
    }

    public GameWorld(SplashScene scene) {
        this.scene = scene;
    }

    public final void launch() {
        this.midlet.onCreate();
        try {
            // A failure to resume is printed and otherwise ignored.
            this.midlet.resumeScreen();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    // Menu -> game: builds the tables; a saved slot brings its hero, bag and map back.
    public final void enterWorld(SplashScene scene) {
        busy = true;
        SpriteTypeData.initSpriteTypes(48, 23);
        TileMap.loadSpriteExtensionProperties("sprite.pro");
        camera = new Camera(GameCanvas.screenWidth, GameCanvas.screenHeight, 16, true);
        hero = new Hero();
        hero.loadAssets(scene);
        hero.initBattle();
        enemySprites = new EnemyManager();
        enemySprites.allocate(40, (byte) 1);
        enemySprites.loadData();
        npcSprites = new ItemLayer();
        npcSprites.allocate(12, (byte) 2);
        effects = new ArrowSpawner();
        hitEffects = new ActionHandler();
        triggers = new SpriteTable();
        triggers.allocate(16, (byte) 0);
        paintLayer = new SpriteEffect(8, 48, 0, GameCanvas.screenHeight);
        paintLayer.resetCounts();
        scriptRunner = new ScriptRunner();
        scriptRunner.resetScript();
        statusBar = new StatusBar();
        skills = new Skills();
        Weather.setScreenSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
        Weather.setFadeActive(false);
        Weather.setFlashColor(0, (short) 10);
        try {
            // The first byte of the "level" record is later compared with GameConfig2.choice in
            // mode 6; if the record store fails, it falls back to 0.
            levelChoice = GameCanvas.readRecord("level")[0];
        } catch (RecordStoreException e) {
            levelChoice = 0;
        }
        // A new game always starts on map "0.mob" at start point 0. A saved game keeps those only
        // if its "HeroMap" record cannot be read.
        mapName = "0.mob";
        startPoint = 0;
        if (GameUtils.isNewGame) {
            GoodsManager.clearBag();
            Inventory.setupInventory(35, 1, 1);
        } else {
            hero.loadData(saveSlot);
            GoodsManager.loadBag(saveSlot);
            GoodsManager.loadSlots(saveSlot);
            try {
                mapName = new String(GameCanvas.readRecord("HeroMap" + saveSlot));
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        scene.repaintNow();
    }

    // 3 -> 3 (a level change): drops what belongs to the old level.
    public final void initWorld(SplashScene scene) {
        busy = true;
        // Only level-bound state is dropped here: the hero, enemy table, camera and script runner
        // stay, and loadWorld refills them.
        releaseBoss();
        effects.reset();
        hitEffects.reset();
        clearDrops();
        SpriteTypeData.destroyCharacterData(false);
        // A map change requested by a script replaces the map name; without one, mapName keeps
        // whatever loadScene or enterWorld set.
        if (ScriptRunner.isMapChangePending()) {
            mapName = ScriptRunner.loadingName;
        }
        scene.repaintNow();
    }

    // Loads the map, its actors and its scripts, and places the hero at the start point numbered startPoint.
    public final void loadWorld(SplashScene scene) {
        enemySprites.reset(scene);
        camera.enter(mapName);
        scene.repaintNow();
        TileMap.loadLevelSprites(null, enemySprites, npcSprites, triggers);
        scene.repaintNow();
        enemySprites.buildEnemyList(scene);
        enemySprites.buildRareList(scene);
        npcSprites.selectNextTarget(scene);
        // The default spot is the centre of the current view. The loop keeps the last active
        // trigger labelled "start" + startPoint (for example "start2"), so with several matches
        // the highest index wins.
        int x = TileMap.getViewX() + GameCanvas.screenWidth / 2;
        int y = TileMap.getViewY() + GameCanvas.screenHeight / 2;
        for (int i = 0; i < triggers.size(); i++) {
            if (!triggers.isInactive(i) && ("start" + startPoint).equals(triggers.getLabel(i))) {
                x = triggers.getPosX(i);
                y = triggers.getPosY(i);
            }
        }
        hero.moveTo(x, y);
        hero.setPosition(2, x, y);
        // Centres the camera on the hero before it starts following.
        camera.moveTo(x - GameCanvas.screenWidth / 2, y - GameCanvas.screenHeight / 2);
        camera.setTarget(hero, 0);
        // Cleared so that any trigger the hero stands on counts as newly touched on the first
        // frame. updateTriggers ignores "start" labels, so the start point itself never fires.
        touchedTrigger = -1;
        movieFlag = true;
        try {
            // If the script file is missing, the error is printed, no "enter" event is queued, and
            // the level still starts in mode 1.
            scriptRunner.script.loadScript(mapName.substring(0, mapName.length() - 4) + ".txt");
            scriptRunner.script.triggerEvent("enter" + startPoint);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mode = 1;
        busy = false;
        // Closes the map change only after the new map is fully loaded and busy is cleared.
        if (ScriptRunner.isMapChangePending()) {
            ScriptRunner.finishMapChange();
        }
    }

    /**
     * Safe to call when there is no boss; it always clears bossActive.
     */
    static final void releaseBoss() {
        if (boss != null) {
            boss.dispose();
            boss = null;
        }
        bossActive = false;
    }

    // Game -> menu: releases every table.
    public final void exitWorld(SplashScene scene) {
        // Each table is released before its reference is nulled; after this, updateWorld and
        // paintWorld bail out on mode 0.
        busy = true;
        releaseBoss();
        hero.dispose();
        enemySprites.release(scene);
        npcSprites.release();
        effects.release();
        hitEffects.release();
        triggers.release();
        camera.release();
        SpriteTypeData.destroyCharacterData(true);
        Dialog.close();
        Weather.clearSnow();
        Weather.setFadeActive(false);
        clearDrops();
        hero = null;
        enemySprites = null;
        npcSprites = null;
        effects = null;
        hitEffects = null;
        triggers = null;
        camera = null;
        scriptRunner = null;
        statusBar = null;
        mode = 0;
        busy = false;
    }

    // The world's update, once a frame.
    public final void updateWorld() {
        if (busy || mode == 0) {
            return;
        }
        // In the purchase menu, the world waits for GameConfig2.state to return to 0. A choice
        // above levelChoice then leaves through transition 2, the same one the game-over and
        // ending screens use; any other choice returns to play.
        if (mode == 6) {
            if (GameConfig2.state == 0 && GameConfig2.choice > levelChoice) {
                GameCanvas.setTransition((byte) 2, true);
                mode = 0;
            } else if (GameConfig2.state == 0) {
                mode = 1;
            }
            return;
        }
        if (mode == 8 || mode == 9) {
            // Mode 8 leaves on its own after 61 frames; mode 9 only leaves through keyDown once
            // the ending text is paged through.
            if (mode == 8 && ++modeTimer > 60) {
                GameCanvas.setTransition((byte) 2, true);
                mode = 0;
            }
            return;
        }
        if (mode == 3) {
            // An id above 0 means a script opened the screen. Setting waitState to 2 lets that
            // script go on, while closing the bag (id 0, opened by a key) resumes nothing.
            if (!GoodsScreen.isOpen() && mode == 3) {
                mode = 1;
                if (goodsScreenId > 0) {
                    ScriptRunner.waitState = 2;
                }
            }
            return;
        }
        // Order matters: actors move first, then the camera follows them, then scripts run against
        // the new positions, and only then are drops and triggers checked against the hero.
        hero.update();
        for (int i = 0; i < enemySprites.size(); i++) {
            if (!enemySprites.isInactive(i)) {
                enemySprites.updateByType(i);
            }
        }
        enemySprites.updateEnemies();
        camera.update();
        scriptRunner.script.update();
        scriptRunner.tickDrop();
        updateDrops();
        updateTriggers();
        if (messageTimer > 0) {
            messageTimer--;
        }
        // When the head's 40 frames run out, the queue shifts up one place, and the next line gets
        // a fresh 40 frames if there is one.
        if (scrollTimer > 0 && --scrollTimer == 0) {
            System.arraycopy(scrollTexts, 1, scrollTexts, 0, scrollTexts.length - 1);
            scrollTexts[scrollTexts.length - 1] = null;
            scrollTimer = scrollTexts[0] != null ? 40 : 0;
        }
    }

    // A trigger fires its script once each time the hero steps onto it; "save" saves the game.
    static final void updateTriggers() {
        // The highest-index active trigger that overlaps the hero counts.
        int touching = -1;
        for (int i = 0; i < triggers.size(); i++) {
            if (!triggers.isInactive(i) && GameUtils.collides(triggers, i, true, hero, 0, true)) {
                touching = i;
            }
        }
        // Fires only on a change. Staying on a trigger does nothing, and stepping straight from
        // one trigger onto another fires the new one. A "save" trigger saves instead of running a
        // script, and "start" triggers never fire.
        if (touching >= 0 && touching != touchedTrigger) {
            String label = triggers.getLabel(touching);
            if (label.equals("save")) {
                saveGame();
            } else if (!label.startsWith("start")) {
                scriptRunner.script.triggerEvent(label);
            }
        }
        touchedTrigger = touching;
    }

    // Saves to the slot chosen on the save-slot screen: hero, bag, quick slots and the map.
    public static final void saveGame() {
        // saveTag is the map number plus one: "3.mob" gives 4.
        byte[] name = mapName.getBytes();
        saveTag = (byte) (Integer.parseInt(mapName.substring(0, mapName.length() - 4)) + 1);
        boolean saved = hero.saveData(saveSlot);
        // The non-short-circuit &= makes every one of the four writes run even after one fails;
        // any failure picks the second message.
        saved &= GameCanvas.writeRecord("HeroMap" + saveSlot, name, name.length);
        saved &= GoodsManager.saveBag(saveSlot);
        saved &= GoodsManager.saveSlots(saveSlot);
        showMessage(saved ? "\u5df2\u4fdd\u5b58" : "\u4fdd\u5b58\u5931\u8d25");
    }

    /**
     * Draws back to front: map, shadows, drops, then the sprites queued into paintLayer and
     * painted together, with the boss on top. Everything between the two Weather.shake calls
     * belongs to the world. After that, the clip is reset to the whole screen for screen effects,
     * the status bar, texts, dialogs and the overlay of modes 3, 6 and 8.
     */
    public final void paintWorld(Graphics g) {
        if (mode == 0 || busy) {
            GameCanvas.fillBackground(g, 0);
            return;
        }
        if (mode == 9) {
            GameCanvas.fillBackground(g, 0);
            endingText.drawPage(g, 16777215);
            return;
        }
        Weather.shake(g, true);
        camera.draw(g);
        enemySprites.paintEnemyShadows(g);
        enemySprites.paintRareShadows(g);
        paintDrops(g);
        enemySprites.queueVisible(g, paintLayer, true);
        npcSprites.queueVisible(g, paintLayer, true);
        hero.render(g, paintLayer);
        effects.queueVisible(g, paintLayer, true);
        hitEffects.queueVisible(g, paintLayer, true);
        paintLayer.paintVisible(g);
        if (boss != null) {
            boss.drawShadow(g);
            boss.paintAll(g);
        }
        // The charge stage effect is drawn 20 pixels above the hero's screen position.
        ArrowSpawner.paintStage(g, TileMap.toScreenX(hero.getPosX(0)), TileMap.toScreenY(hero.getPosY(0)) - 20);
        Weather.shake(g, false);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Weather.fillFade(g, 0, 0);
        Weather.drawFlash(g);
        Weather.drawBlink(g);
        Weather.drawSnow(g, TileMap.getViewX(), 0);
        statusBar.paint(g, hero.stats);
        paintTexts(g);
        Dialog.paint(g);
        scriptRunner.paintSkip(g);
        if (mode == 3) {
            GoodsScreen.paint(g);
        } else if (mode == 6) {
            GameConfig2.drawMenu(g);
        } else if (mode == 8) {
            g.setColor(16711680);
            g.drawString("\u6e38\u620f\u7ed3\u675f", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
        }
    }

    /**
     * The floating-text timers tick here in painting, not in updateWorld, so a text lives 20
     * painted frames and rises 2 pixels each: 40 pixels in all.
     */
    static final void paintTexts(Graphics g) {
        g.setFont(GameUtils.font);
        for (int i = 0; i < floatText.length; i++) {
            if (floatTimer[i] > 0) {
                floatTimer[i]--;
                floatY[i] -= 2;
                TextPager.drawOutlinedString(g, floatText[i], floatX[i], floatY[i], floatColor[i], 0, 17);
            }
        }
        if (messageTimer > 0) {
            TextPager.drawOutlinedString(g, message, GameCanvas.screenWidth / 2, 40, 16777215, 0, 17);
        }
        if (scrollTexts[0] != null) {
            TextPager.drawOutlinedString(g, scrollTexts[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 70, 16776960, 0, 17);
        }
    }

    /**
     * Keys go to the first owner that applies. The purchase menu, goods screen or ending page come
     * first; then, only in play and when not busy, an open dialog, then a script message (only the
     * right soft key closes it). Cutscenes and inputLocked swallow everything else, and after that
     * come the target's script, the bag, the quick slots and finally the hero.
     */
    public final void keyDown(int key) {
        if (mode == 6) {
            GameConfig2.onKey(key);
        } else if (mode == 3) {
            GoodsScreen.onKey(key);
        } else if (mode == 9) {
            if (endingText.advanceAndCheckEnd()) {
                GameCanvas.setTransition((byte) 2, true);
                mode = 0;
            }
        } else if (mode != 1 || busy) {
            return;
        } else if (Dialog.isShowing()) {
            Dialog.onKey(key);
        } else if (scriptRunner.phase == 1) {
            if (GameUtils.isRightKey(key)) {
                scriptRunner.closeMessage();
            }
        } else if (ScriptRunner.isCutscene() || inputLocked) {
            return;
        } else if (key == 8 && EnemyManager.targetIndex >= 0) {
            // Key 8 with an enemy targeted runs the script named by that enemy's label.
            scriptRunner.script.triggerEvent(enemySprites.getLabel(EnemyManager.targetIndex));
        } else if (GameUtils.isRightKey(key)) {
            openGoodsScreen(0);
        } else if (key == 49 || key == 51 || key == 55 || key == 57) {
            GoodsScreen.useSlot(key == 49 ? 0 : key == 51 ? 1 : key == 55 ? 2 : 3);
        } else {
            hero.onKeyPress(key);
        }
    }

    public final void keyUp(int key) {
        if (mode == 1 && !busy) {
            hero.onKeyRelease(key);
        }
    }

    // The stage is on screen: the camera follows the hero.
    public final void updateCamera() {
        camera.focusOn(hero, 0, 8, 8);
    }

    public static final InputStream openStream(Class owner, String path) {
        return owner.getResourceAsStream(path);
    }

    public static final boolean checkKeyDd15() {
        return false;
    }

    public static final boolean checkKeyDd2() {
        return false;
    }

    public static final long currentTimeMillisIfRunning() {
        return System.currentTimeMillis();
    }

    // style 3: framed bar; value of max, filled over width pixels
    public static final void drawProgressBar(Graphics g, int style, int x, int y, int value, int max, int scale, int width) {
        g.setColor(4210752);
        g.fillRect(x, y, width, style * 2);
        g.setColor(49152);
        g.fillRect(x, y, value * width / max, style * 2);
        g.setColor(16777215);
        g.drawRect(x - 1, y - 1, width + 1, style * 2 + 1);
        g.drawString(value * scale / max + "%", x + width + 4, y - 4, 20);
    }

    public static final void drawPanel(Graphics g, int x, int y, int w, int h, int fill, Image frame) {
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(16777215);
        g.drawRect(x, y, w - 1, h - 1);
        if (frame != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the frame image sits at the panel's
            // corner.
            g.drawImage(frame, x, y, 20);
        }
    }

    public static final void drawBar(Graphics g, int x, int y, int w, int h, int value, int max, int back, int front) {
        g.setColor(back);
        g.fillRect(x, y, w, h);
        g.setColor(front);
        // A negative value draws no fill, and a max of 0 or less draws none either. With value 15,
        // max 60 and w 40, the fill is 10 pixels wide.
        g.fillRect(x, y, max > 0 ? Math.max(0, value) * w / max : 0, h);
    }

    public static final void showMessage(String text) {
        // Replaces any message still showing and shows the new one for 40 frames.
        message = text;
        messageTimer = 40;
    }

    public static final void queueScrollText(String text) {
        // Takes the first free place; with all four taken, the text is dropped. The timer starts
        // only when the text becomes the head.
        for (int i = 0; i < scrollTexts.length; i++) {
            if (scrollTexts[i] == null) {
                scrollTexts[i] = text;
                if (i == 0) {
                    scrollTimer = 40;
                }
                return;
            }
        }
    }

    // A "+" over a map position (type 0: an item was used).
    public static final void showPopup(int type, int x, int y) {
        // Converts map coordinates to the screen, unlike spawnFloatText, which takes screen
        // coordinates as given.
        addFloat("+", TileMap.toScreenX(x), TileMap.toScreenY(y), 65280);
    }

    // style 1 critical, 2 damage to the hero, else damage to an enemy
    public static final void spawnFloatText(int value, int x, int y, int style) {
        addFloat(String.valueOf(value), x, y, style == 2 ? 16711680 : style == 1 ? 16776960 : 16777215);
    }

    static final void addFloat(String text, int x, int y, int color) {
        // Uses the first free entry for 20 painted frames; with all 12 in use, the text is
        // dropped.
        for (int i = 0; i < floatText.length; i++) {
            if (floatTimer[i] == 0) {
                floatText[i] = text;
                floatX[i] = x;
                floatY[i] = y;
                floatColor[i] = color;
                floatTimer[i] = 20;
                return;
            }
        }
    }

    // A hit interrupts the spell being charged.
    public static final void stopActionEffect() {
        ArrowSpawner.stage = 5;
    }

    public static final void cancelCharge() {
        hero.attackPhase = 0;
    }

    public static final void onDefeat() {
        // Resets the timer so the game-over screen lasts 61 frames from now.
        mode = 8;
        modeTimer = 0;
    }

    // Loot falls out sideways; the hero picks it up into the bag.
    public static final void spawnDrop(int item, int x, int y, int speed) {
        // Uses the first free entry for 400 frames; with all 12 in use, the loot is lost.
        for (int i = 0; i < dropItem.length; i++) {
            if (dropTimer[i] == 0) {
                dropItem[i] = item;
                dropX[i] = x;
                dropY[i] = y;
                dropSpeed[i] = speed;
                dropTimer[i] = 400;
                return;
            }
        }
    }

    static final void updateDrops() {
        for (int i = 0; i < dropItem.length; i++) {
            if (dropTimer[i] > 0) {
                dropTimer[i]--;
                if (dropSpeed[i] != 0) {
                    // Each frame the drop slides 2 * speed pixels and its speed falls by 1 toward
                    // 0. A speed of 3 moves it 6, then 4, then 2 pixels: 12 in all.
                    dropX[i] += dropSpeed[i] * 2;
                    dropSpeed[i] -= dropSpeed[i] > 0 ? 1 : -1;
                }
                // Picked up when the hero is within 16 pixels on both axes and the bag accepts it
                // (addItem returns 0). Otherwise the drop stays and is tried again each frame
                // until its timer runs out.
                if (Math.abs(hero.getPosX(0) - dropX[i]) < 16 && Math.abs(hero.getPosY(0) - dropY[i]) < 16 && GoodsManager.addItem(dropItem[i], 1) == 0) {
                    showMessage("\u5f97\u5230" + GoodsLookup.getName(dropItem[i]));
                    dropTimer[i] = 0;
                }
            }
        }
    }

    static final void paintDrops(Graphics g) {
        for (int i = 0; i < dropItem.length; i++) {
            // Drops are drawn steadily until their last 60 frames, then blink two frames on and
            // two frames off.
            if (dropTimer[i] > 0 && (dropTimer[i] > 60 || dropTimer[i] % 4 < 2)) {
                g.setColor(16766720);
                g.fillRect(TileMap.toScreenX(dropX[i]) - 4, TileMap.toScreenY(dropY[i]) - 8, 8, 8);
            }
        }
    }

    static final void clearDrops() {
        for (int i = 0; i < dropItem.length; i++) {
            dropTimer[i] = 0;
        }
    }

    // Scripts wait while the world loads or the purchase menu is open.
    public static final boolean isBusy() {
        // Unlike isSaveBusy, also true while the purchase menu (mode 6) is open.
        return busy || mode == 6;
    }

    public static final boolean isSaveBusy() {
        return busy;
    }

    // Opens goods screen id (GoodsScreen); a script waits until it closes (ScriptRunner.waitState = 2).
    public static final void openGoodsScreen(int id) {
        // Mode 3 is set even when GoodsScreen.open rejects the id. The next update then finds the
        // screen closed and, for ids above 0, lets the waiting script go on at once.
        goodsScreenId = id;
        GoodsScreen.open(id);
        mode = 3;
    }

    // Changes to level N (map "N.mob") through the loading screen.
    public static final void loadScene(int level) throws IOException {
        // Only records the target and starts transition 3; the map itself is not loaded here.
        mapName = level + ".mob";
        startPoint = 0;
        GameCanvas.setTransition((byte) 3, true);
    }

    // The ending text (Text.bin entry 14), paged with any key, then the main menu.
    public static final void loadEndingScene() throws IOException {
        BinaryReader reader = new BinaryReader("/Text.bin");
        endingText = new TextPager(null, 0, 0);
        // The text is laid out with a 10-pixel margin at the sides and 20 pixels top and bottom;
        // keyDown pages it while in mode 9.
        endingText.setText(reader.readIndexedString(14), 10, 20, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 40, false, 0);
        reader.close();
        mode = 9;
    }

    // Puts the actors of level-sprite file name on the stage (a scene for a movie).
    public static final void showScene(String name) {
        TileMap.loadLevelSprites(name, enemySprites, npcSprites, triggers);
    }

    /**
     * Opens GameConfig2's menu of this type; the world's mode is not changed here.
     */
    public static final void setSceneIndex(byte type) {
        GameConfig2.open(type);
    }
}
