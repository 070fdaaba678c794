package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import com.action.SpriteTable;

// The world: holds the hero, enemies, boss, effects, camera, scripts and save games.
public final class GameCanvas2 {
    public static Hero heroSprites;
    public static EnemyManager enemySprites;
    public static Creature boss;
    public static ArrowSpawner effects;
    public static ActionHandler hitEffects;
    public static ItemLayer npcSprites;
    public static Camera itemLayer;
    public static ScriptRunner game;
    public static StatusBar statusBar;
    public static Skills inventory;
    public static SpriteEffect paintLayer;
    public static SpriteTable startPoints;
    public static SpriteTable savePoints;
    public static SpriteTable triggers;
    public static boolean actorsFrozen = false;
    public static boolean bossActive = false;
    public static boolean movieFlag = false;
    public static boolean busy = false;
    public static boolean inputLocked = false;
    public static boolean loadFinished = false;
    public static boolean transitionDone = false;
    public static byte mode = 0;
    public static byte lastSelected = 0;
    public static byte levelChoice = 0;
    public static int levelCap = 3;
    public static byte saveSlot = 0;
    public static int saveAmount = 0;
    public static byte saveCount = 0;
    public static byte saveTag = 0;
    public static byte saveVersion = 0;
    MainMid midlet;

    public GameCanvas2(MainMid mainMidlet, int unused) {
        this.midlet = mainMidlet;
    }

    public GameCanvas2(SplashScene scene) {
    }

    public final void launch() {
        this.midlet.onCreate();
        try {
            this.midlet.resumeScreen();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    public final void enterWorld(SplashScene scene) {
    }

    public final void initWorld(SplashScene scene) {
    }

    public final void loadWorld(SplashScene scene) {
    }

    public final void exitWorld(SplashScene scene) {
    }

    public final void stopWorld() {
    }

    public final void paintWorld(Graphics g) {
        GameCanvas.fillBackground(g, 0);
    }

    public final void keyDown(int key) {
    }

    public final void keyUp(int key) {
    }

    public final void updateCamera() {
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
        int filled = value * width / max;
        g.setColor(0x404040);
        g.fillRect(x, y, width, style * 2);
        g.setColor(0x00C000);
        g.fillRect(x, y, filled, style * 2);
        g.setColor(0xFFFFFF);
        g.drawRect(x - 1, y - 1, width + 1, style * 2 + 1);
        g.drawString(value * scale / max + "%", x + width + 4, y - 4, 20);
    }

    public static final void drawPanel(Graphics g, int x, int y, int w, int h, int fill, Image frame) {
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        if (frame != null) {
            g.drawImage(frame, x, y, 20);
        }
    }

    public static final void drawBar(Graphics g, int x, int y, int w, int h, int value, int max, int back, int front) {
        g.setColor(back);
        g.fillRect(x, y, w, h);
        g.setColor(front);
        g.fillRect(x, y, max > 0 ? Math.max(0, value) * w / max : 0, h);
    }

    public static final void showMessage(String text) {
    }

    public static final void queueScrollText(String text) {
    }

    public static final void showPopup(int type, int x, int y) {
    }

    public static final void spawnFloatText(int value, int x, int y, int style) {
    }

    public static final void stopActionEffect() {
    }

    public static final void cancelRoast() {
    }

    public static final void onDefeat() {
    }

    public static final void spawnDrop(int item, int x, int y, int speed) {
    }

    public static final boolean isBusy() {
        return busy;
    }

    public static final boolean isSaveBusy() {
        return false;
    }

    public static final void openMessage(int id) {
    }

    public static final void loadScene(int level) throws IOException {
    }

    public static final void loadEndingScene() throws IOException {
    }

    public static final void showScene(String name) {
    }

    public static final void setSceneIndex(byte type) {
        GameConfig2.open(type);
    }
}
