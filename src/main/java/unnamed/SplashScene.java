/*
 * Acts as the game's canvas and routes update, draw and key callbacks by stage number: stage 2
 * goes to a MenuScreen and stage 3 to a GameWorld. A stage switch runs through stepTransition,
 * which releases the old stage object and builds the new one while drawTransition shows a random
 * tip and a progress bar. The constructor loads the splash image, may start a StartupLoader, and
 * requests the first transition: stage 3 when skipIntro is set, otherwise stage 2. onStart sets up
 * the goods tables, inventory and bag, and adds a starting set of items when skipIntro is set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.se.base.MathUtil;
import com.se.base.MidiPlayer;
import com.se.base.BinaryReader;
import com.se.game.goods.GoodsLookup;
import com.se.game.goods.GoodsManager;

public final class SplashScene extends GameCanvas {
    /**
     * Runs from 0 to 100. Only drawTransition raises it, by one per call, and stepTransition waits
     * for it to reach 100.
     */
    int progress = 0;
    /**
     * The first menu built keeps its own initial state; later builds set the menu's state to 3.
     */
    boolean firstEntry = true;
    public static boolean skipIntro = false;
    public static int tipDelay = 20;
    public static boolean showLoader = true;
    public static StartupLoader loader;
    public static Image splashImage;
    MainMid midlet;
    GameWorld gameWorld;
    MenuScreen mainMenu;
    TextPager tipText;

    /**
     * If the loader is already ready, stop() is called and the loader is not started.
     */
    public final void loadSplash(MainMid mainMidlet) {
        try {
            splashImage = GameConfig2.loadResources("/323.dat");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (showLoader) {
            loader = new StartupLoader();
            loader.setBackground(16777215);
            if (loader.isReady()) {
                stop();
                return;
            }
            loader.start(mainMidlet, "77", "N7370", "123.smc2", "223.smt2", GameConfig2.configKey, GameConfig2.isEnabled, GameConfig2.levelLimit, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public SplashScene(MainMid mainMidlet) {
        super((byte) -6, (byte) -7, (short) 240, (short) 320, (byte) 55);
        this.midlet = mainMidlet;
        loadSplash(mainMidlet);
        GameUtils.isNewGame = false;
        // With skipIntro, the menu is skipped and the game stage is entered at start point 0.
        if (skipIntro) {
            setTransition((byte) 3, true);
            GameWorld.startPoint = 0;
            return;
        }
        setTransition((byte) 2, true);
    }

    // Builds the target stage while a loading tip is shown; only acts on step 1.
    public final boolean stepTransition(byte from, byte to, int step) {
        // Any step below 1 resets the bar, and every step other than 1 does nothing else.
        if (step < 1) {
            this.progress = 0;
        }
        if (step != 1) {
            return false;
        }
        this.progress = 0;
        MidiPlayer.stop(true);
        // Picks a random tip entry from /Text.bin to show during loading.
        int index = MathUtil.randomWithin(3, 13);
        try {
            BinaryReader bundle = new BinaryReader("/Text.bin");
            this.tipText = new TextPager(null, 0, 0);
            this.tipText.setText(bundle.readIndexedString(index), 5, 30, this.screenWidth - 10, this.screenHeight - 50, false, 0);
            bundle.close();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        // Going from stage 3 back to stage 3 reinitialises and reloads the existing world in
        // place, without releasing it.
        if (from == 3 && to == 3) {
            this.gameWorld.initWorld(this);
            this.gameWorld.loadWorld(this);
            // Since progress only rises in drawTransition, this loop runs until a hundred
            // transition frames have been drawn, so the tip stays on screen at least that long.
            while (this.progress < 100) {
                repaintNow();
            }
            this.tipText.release();
            this.tipText = null;
            return true;
        }
        // The old stage object is released before the new one is built, with repaints between the
        // steps so the loading screen keeps updating.
        if (from == 3 && this.gameWorld != null) {
            this.gameWorld.exitWorld(this);
            repaintNow();
            this.gameWorld = null;
            repaintNow();
        }
        if (from == 2 && this.mainMenu != null) {
            this.mainMenu.release(this);
            repaintNow();
            this.mainMenu = null;
            repaintNow();
        }
        switch (to) {
            case 2:
                this.mainMenu = new MenuScreen(this.midlet);
                repaintNow();
                this.mainMenu.loadMoreImage();
                repaintNow();
                this.mainMenu.loadImages(this);
                repaintNow();
                if (this.firstEntry) {
                    this.firstEntry = false;
                    break;
                }
                this.mainMenu.state = 3;
                break;
            case 3:
                this.gameWorld = new GameWorld(this);
                repaintNow();
                this.gameWorld.enterWorld(this);
                repaintNow();
                this.gameWorld.loadWorld(this);
                repaintNow();
                break;
        }
        while (this.progress < 100) {
            repaintNow();
        }
        this.tipText.release();
        this.tipText = null;
        return true;
    }

    /**
     * Each call advances progress by one, up to 100, so the bar fills as frames are drawn; arrows
     * appear only when the tip can scroll in that direction.
     */
    public final void drawTransition(Graphics g, byte from, byte to, int step) {
        g.setFont(GameUtils.font);
        fillBackground(g, 0);
        g.setColor(16777215);
        g.drawString("小提示", GameCanvas.screenWidth / 2, 10, 17);
        if (this.progress < 100) {
            this.progress++;
        }
        if (this.tipText != null) {
            this.tipText.drawPage(g, 16777215);
            if (this.tipText.hasMoreRows()) {
                this.tipText.drawDownArrow(g, 0, this.screenHeight - 20, 16777215, 0, 6);
            }
            if (this.tipText.hasPreviousRows()) {
                this.tipText.drawUpArrow(g, this.screenWidth - 20, this.screenHeight - 20, 16777215, 0, 6);
            }
        }
        GameWorld.drawProgressBar(g, 3, 32, this.screenHeight - 20, this.progress, 100, 100, this.screenWidth - 70);
    }

    /**
     * Clears the shared text buffer and applies any pending music change every update; of the two
     * stages, only stage 3 has per-frame logic here.
     */
    public final void updateStage(byte stage) {
        GameUtils.buffer.setLength(0);
        MidiPlayer.applyPending();
        switch (stage) {
            case 2:
                if (this.mainMenu != null) {
                    return;
                }
                break;

            case 3:
                if (this.gameWorld != null) {
                    this.gameWorld.updateWorld();
                    return;
                }
                break;
        }
    }

    public final void enterStage(byte stage) {
        this.progress = 0;
    }

    public final void drawStage(Graphics g, byte stage) {
        g.setFont(GameUtils.font);
        switch (stage) {
            case 2:
                if (this.mainMenu != null) {
                    this.mainMenu.paint(g);
                    return;
                } else {
                    System.out.print("gameFlash Error: mMenu 不存在");
                    return;
                }
            case 3:
                if (this.gameWorld != null) {
                    this.gameWorld.paintWorld(g);
                    return;
                } else {
                    System.out.print("gameFlash Error: mGame 不存在");
                    return;
                }
        }
    }

    /**
     * Key presses go to the active stage object; a missing object is only reported on the console.
     */
    public final void onKeyDown(byte stage, int key) {
        switch (stage) {
            case 2:
                if (this.mainMenu != null) {
                    this.mainMenu.handleKey(key);
                    return;
                } else {
                    System.out.print("keyDown Error: mMenu 不存在");
                    return;
                }
            case 3:
                if (this.gameWorld != null) {
                    this.gameWorld.keyDown(key);
                    return;
                } else {
                    System.out.print("keyDown Error: mGame 不存在");
                    return;
                }
        }
    }

    public final void onKeyUp(byte stage, int key) {
        switch (stage) {
            case 2:
                if (this.mainMenu != null) {
                    return;
                } else {
                    System.out.print("keyUp Error: mMenu 不存在");
                    return;
                }
            case 3:
                if (this.gameWorld != null) {
                    this.gameWorld.keyUp(key);
                    return;
                } else {
                    System.out.print("keyUp Error: mGame 不存在");
                    return;
                }
        }
    }

    /**
     * The text color table is white, black and green. Any exception is printed and the rest of the
     * setup is skipped.
     */
    public final void onStart() {
        try {
            GoodsLookup.loadFrom("/goods.bin");
            Inventory.setupInventory(35, 1, 1);
            TextPager.setColorTable(new int[]{16777215, 0, 65280});
            GoodsManager.initBag(100, 4);
            if (skipIntro) {
                GoodsManager.addItem(115, 1);
                GoodsManager.addItem(116, 1);
                GoodsManager.addItem(117, 1);
                GoodsManager.addItem(118, 1);
                GoodsManager.addItem(123, 5);
                GoodsManager.addItem(124, 5);
                GoodsManager.addItem(125, 5);
                GoodsManager.addItem(126, 5);
                GoodsManager.addItem(82, 1);
                GoodsManager.addItem(62, 99);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void onStop() {
        this.midlet.exit();
    }

    /**
     * Scrolls the loading tip one row at a time, up or left to go back and down or right to go
     * forward.
     */
    public final void onTransitionKey(int key, int step) {
        if (this.tipText != null) {
            if (key == UP || key == LEFT) {
                if (this.tipText.hasPreviousRows()) {
                    this.tipText.retreat();
                    return;
                }
                return;
            }
            if ((key == DOWN || key == RIGHT) && this.tipText.hasMoreRows()) {
                this.tipText.advance();
            }
        }
    }

    /**
     * After a switch to stage 3, the camera is updated once so the first game frame starts from
     * the right view.
     */
    public final void endTransition(byte stage) {
        if (stage == 3) {
            this.gameWorld.updateCamera();
        }
    }
}
