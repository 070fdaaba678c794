/*
 * Runs the game loop on its own thread and routes input, painting and lifecycle events to a
 * subclass by stage number. Each frame, run() calls the abstract hooks: enterStage once when a
 * stage begins, then updateStage. During a stage change it calls stepTransition until that returns
 * true, after which endTransition runs and the new stage is entered. Stage, transition and screen
 * settings are static, so other classes can start a change with setTransition. While paused the
 * loop only repaints a pause screen until a left key resumes it. It also holds helpers that read
 * and write single-record stores.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.se.base.MathUtil;
import com.se.base.MidiPlayer;

public abstract class GameCanvas extends Canvas implements Runnable {
    public static byte leftSoftKey = -6;
    public static byte rightSoftKey = -7;
    static byte stage;
    /**
     * Transition phase: 0 none, 1 stepping the effect, 2 effect finished, 3 swap to nextStage on
     * the next frame.
     */
    static byte transition;
    static byte nextStage;
    public static short screenWidth = 240;
    public static short screenHeight = 320;
    public static byte frameDelay = 55;
    static boolean running = true;
    long frameStart;
    long secondStart;
    int frameCount;
    public static int seed = MathUtil.randomWithin(0, 100);
    public boolean enterPending;
    public int step;
    public boolean paused;

    /**
     * The arguments overwrite the static soft-key, screen-size and frame-delay settings shared by
     * every user of this class.
     */
    public GameCanvas(byte leftKey, byte rightKey, short width, short height, byte delay) {
        enterPending = true;
        paused = false;
        leftSoftKey = leftKey;
        rightSoftKey = rightKey;
        screenWidth = width;
        screenHeight = height;
        frameDelay = delay;
        setFullScreenMode(true);
        running = true;
        stage = 0;
        nextStage = 0;
        transition = 0;
        paused = false;
    }

    /**
     * A stage change spans several frames. setTransition(s, true) sets phase 1, and each frame
     * then calls stepTransition with step 0, 1, 2 and so on until it returns true (phase 2). The
     * next frame moves to phase 3. The frame after that sets stage, calls endTransition and resets
     * step, and the following frame calls enterStage and then updateStage.
     */
    public final void run() {
        onStart();
        secondStart = GameWorld.currentTimeMillisIfRunning();
        while (running) {
            // Keeps repainting while paused. keyPressed, running on the event thread, clears the
            // flag and lets the loop go on.
            while (paused) {
                repaintNow();
            }
            frameStart = GameWorld.currentTimeMillisIfRunning();
            if (transition == 3) {
                stage = nextStage;
                endTransition(stage);
                enterPending = true;
                transition = 0;
                step = 0;
            } else if (transition == 2) {
                requestNextStage();
            } else if (transition == 1) {
                if (stepTransition(stage, nextStage, step)) {
                    transition = 2;
                    enterPending = true;
                }
                step++;
            } else {
                if (enterPending) {
                    enterStage(stage);
                    enterPending = false;
                }
                updateStage(stage);
            }
            repaintNow();
            // The seed is stirred every frame and kept as the remainder of division by 100.
            seed += MathUtil.randomWithin(0, 100);
            seed %= 100;
            // Only normal frames are held to frameDelay milliseconds, so transition frames run as
            // fast as painting allows.
            if (transition == 0) {
                // wait out the rest of the frame
                while (GameWorld.currentTimeMillisIfRunning() - frameStart < frameDelay) {
                    Thread.yield();
                }
                // frameCount counts the frames in the current one-second window and restarts at 0
                // when the window ends.
                if (GameWorld.currentTimeMillisIfRunning() - secondStart >= 1000L) {
                    frameCount = 0;
                    secondStart = GameWorld.currentTimeMillisIfRunning();
                } else {
                    frameCount++;
                }
            }
        }
        onStop();
    }

    public final static void stop() {
        running = false;
    }

    public static final void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * While paused, draws a black screen with one label centred (anchor 17, HCENTER|TOP). A second
     * label goes in the bottom-left corner (36) when GameUtils.keysMirrored is set, otherwise in
     * the bottom-right (40). Any transition phase above 0 draws the transition instead of the
     * stage.
     */
    public final void paint(Graphics g) {
        if (paused) {
            fillBackground(g, 0);
            g.setColor(16777215);
            g.drawString("\u6682\u505c", screenWidth / 2, screenHeight / 2, 17);
            if (GameUtils.keysMirrored) {
                g.drawString("\u7ee7\u7eed", 0, screenHeight, 36);
            } else {
                g.drawString("\u7ee7\u7eed", screenWidth, screenHeight, 40);
            }
        } else if (transition > 0) {
            drawTransition(g, stage, nextStage, step);
        } else {
            drawStage(g, stage);
        }
    }

    // Maps the number keys 2/4/5/6/8 to game actions; soft keys and other digits pass through
    private int mapKey(int key) {
        if (key == leftSoftKey || key == rightSoftKey) {
            return key;
        }
        switch (key) {
            case KEY_POUND: // '#'
            case KEY_STAR: // '*'
            case KEY_NUM0: // '0'
            case KEY_NUM1: // '1'
            case KEY_NUM3: // '3'
            case KEY_NUM7: // '7'
            case KEY_NUM9: // '9'
                return key;
            case KEY_NUM2: // '2'
                return UP;
            case KEY_NUM4: // '4'
                return LEFT;
            case KEY_NUM5: // '5'
                return FIRE;
            case KEY_NUM6: // '6'
                return RIGHT;
            case KEY_NUM8: // '8'
                return DOWN;
            default:
                // Arrow keys and any other codes go through getGameAction, so the subclass
                // receives Canvas game actions for them.
                return getGameAction(key);
        }
    }

    public abstract boolean stepTransition(byte stage, byte nextStage, int step);

    public abstract void enterStage(byte stage);

    public abstract void updateStage(byte stage);

    public abstract void drawStage(Graphics graphics, byte stage);

    public abstract void endTransition(byte stage);

    public abstract void drawTransition(Graphics graphics, byte stage, byte nextStage, int step);

    public abstract void onKeyDown(byte stage, int keyCode);

    public abstract void onKeyUp(byte stage, int keyCode);

    public abstract void onTransitionKey(int key, int step);

    public abstract void onStart();

    public abstract void onStop();

    /**
     * Only moves phase 2 to phase 3. run() calls it itself, so the swap follows one frame after
     * stepTransition finishes.
     */
    public final void requestNextStage() {
        if (transition == 2) {
            transition = 3;
        }
    }

    /**
     * With immediate false, only the target is stored, and no change starts until a later call
     * passes true.
     */
    public static final void setTransition(byte nextStage, boolean immediate) {
        GameCanvas.nextStage = nextStage;
        if (immediate) {
            transition = 1;
        }
    }

    /**
     * While paused, only a left key does anything: it resumes the loop and asks MidiPlayer to play
     * again.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            if (GameUtils.isLeftKey(keyCode)) {
                paused = false;
                MidiPlayer.requestPlay();
            }
        } else if (transition > 0) {
            onTransitionKey(mapKey(keyCode), step);
        } else {
            onKeyDown(stage, mapKey(keyCode));
        }
    }

    public final void keyReleased(int keyCode) {
        if (paused) {
            return;
        }
        if (transition > 0) {
            mapKey(keyCode);
        } else {
            onKeyUp(stage, mapKey(keyCode));
        }
    }

    public final void repaintNow() {
        repaint();
        serviceRepaints();
    }

    protected final void pointerPressed(int x, int y) {
        if (paused) {
            return;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (paused) {
            return;
        }
    }

    /**
     * Hiding the screen pauses the game and stops music unless GameConfig2.state is above 0.
     * showNotify does not resume, so play continues only after the left key in keyPressed.
     */
    protected final void hideNotify() {
        if (paused) {
            return;
        }
        if (GameConfig2.state > 0) {
            return;
        }
        paused = true;
        MidiPlayer.stop(true);
    }

    protected final void showNotify() {
    }

    /**
     * Opens the store without creating it, so a missing store throws RecordStoreException. Reads
     * record 1 and closes the store even if getRecord fails.
     */
    public static final byte[] readRecord(String name) throws RecordStoreException {
        byte[] data = null;
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            data = store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
        return data;
    }

    // Returns false when the record could not be written.
    public static final boolean writeRecord(String name, byte[] data, int length) {
        RecordStore store = null;
        try {
            // A new store gets its first record from addRecord, and that record has ID 1 in a
            // fresh store, so the setRecord(1, ...) below finds it. An existing store just has
            // record 1 overwritten with the first length bytes.
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                store.addRecord(data, 0, length);
            }

            store.setRecord(1, data, 0, length);
            store.closeRecordStore();
            return true;
        } catch (RecordStoreException ex) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException closing) {
            }
            return false;
        }
    }
}
