/*
 * Executes the numbered commands of a ScriptEngine against the game world, moving the hero, enemy
 * and NPC sprites, the camera, weather, inventory and scene loading. runCommand returns false
 * while a command is still in progress, so it can be called again until it reports true; commands
 * that span several calls keep their progress in the static handshake fields and in the instance
 * counters, flags and phase. A map change is a two-sided handshake: changeMap moves its state to
 * 1, and finishMapChange moves it to 2 so that the next changeMap call completes. A scripted
 * message goes through phase 0, 1 and 2 via showMessage, paintSkip and closeMessage, and timed
 * effect drops run through startDrop followed by tickDrop once per tick.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.action.TileMap;
import com.se.base.MathUtil;
import com.se.game.goods.GoodsManager;
import com.se.script.ScriptEngine;

public final class ScriptRunner {
    /**
     * Set to 1 by command 80 after it fires its batch of events, and cleared by resetScript.
     */
    public static int batchMode = 0;
    /**
     * Handshake for command 17: 0 means idle, 1 means the goods screen has been opened, and once
     * it becomes 2 the command completes and sets it back to 0.
     */
    public static int waitState = 0;
    /**
     * Progress of command 21: 0 before the camera is told to focus, 1 while it waits for the
     * camera to reach mode 2.
     */
    public static byte pendingState = 0;
    public ScriptEngine script;
    /**
     * Written only by command 11; any positive value makes isCutscene report true.
     */
    private static byte pauseLevel;
    /**
     * Number of calls command 12 has already waited; it is reset to 0 when that wait ends.
     */
    public int waitCounter = 0;
    /**
     * Map change handshake: 0 idle, 1 transition requested, 2 finished and waiting for changeMap
     * to report it.
     */
    private static byte mapChangeState = 0;
    /**
     * Holds the ".mob" file name while a map change is pending, and null otherwise.
     */
    public static String loadingName = null;
    TextPager textBox;
    /**
     * Message box phase: 0 none shown, 1 text box on screen, 2 closed. Command 52 opens a box only
     * while this is 0.
     */
    byte phase = 0;
    /**
     * Frames counted after the last page has fully appeared; paintSkip closes the box when this
     * reaches 75.
     */
    byte frameCount = 0;
    /**
     * True when the next waitForMotion call must start a new camera move rather than poll the
     * current one.
     */
    boolean firstCall = true;

    public ScriptRunner() {
        // The engine receives this runner as its host so it can call back into runCommand and
        // evalValue.
        this.script = new ScriptEngine(this, false, 5, 10, 10);
    }

    /**
     * Clears the engine and the static handshakes for commands 17, 21 and 80; mapChangeState,
     * waitCounter and the message phase are left as they are.
     */
    public final void resetScript() {
        this.script.reset();
        batchMode = 0;
        waitState = 0;
        pendingState = 0;
    }

    /**
     * Computes a value for the script from the engine's byte arguments. Op 61 gives a random
     * number between 0 and byte 0, and op 64 gives the hero's x. Ops 66 and 67 give x or y of a
     * sprite chosen by byte 0 (0 hero, 1 enemy, 2 NPC) with id byte 1; for example, bytes (2, 7)
     * with op 66 return the x of the NPC whose id is 7. Any other op or selector returns 0.
     */
    public final int evalValue(int op) {
        if (op == 61) {
            return MathUtil.randomWithin(0, this.script.getByte(0));
        }
        if (op == 64) {
            return GameWorld.hero.getPosX(0);
        }
        if (op == 66) {
            if (this.script.getByte(0) == 2) {
                return GameWorld.npcSprites.getPosX(GameWorld.npcSprites.findSpriteIndex(this.script.getByte(1)));
            }
            if (this.script.getByte(0) == 1) {
                return GameWorld.enemySprites.getPosX(GameWorld.enemySprites.findSpriteIndex(this.script.getByte(1)));
            }
            if (this.script.getByte(0) == 0) {
                return GameWorld.hero.getPosX(0);
            }
        } else if (op == 67) {
            if (this.script.getByte(0) == 2) {
                return GameWorld.npcSprites.getPosY(GameWorld.npcSprites.findSpriteIndex(this.script.getByte(1)));
            }
            if (this.script.getByte(0) == 1) {
                return GameWorld.enemySprites.getPosY(GameWorld.enemySprites.findSpriteIndex(this.script.getByte(1)));
            }
            if (this.script.getByte(0) == 0) {
                return GameWorld.hero.getPosY(0);
            }
        }
        return 0;
    }

    /**
     * Reports whether command 11 last set a pause level above zero.
     */
    public static final boolean isCutscene() {
        if (pauseLevel > 0) {
            return true;
        }
        return false;
    }

    // Runs one script command; returns true once the command has finished.
    public final boolean runCommand(int command) {
        // While the world is busy no command runs; returning false makes the same command come
        // back on a later call.
        if (GameWorld.isBusy()) {
            return false;
        }
        int index;
        int slot;
        int row;
        // Most sprite commands take argument 0 as a selector (0 hero, 1 enemy sprites, 2 NPC
        // sprites) and argument 1 as the sprite id, which is turned into a slot with
        // findSpriteIndex. Any other selector completes without doing anything.
        switch (command) {
            case 0:
                // Script coordinates name the point to centre on, so half the screen is subtracted
                // to get the view's top-left corner; on a 240 by 320 screen, target (500, 400)
                // becomes view (380, 240).
                return waitForMotion(this.script.getInt(0) - (GameCanvas.screenWidth / 2), this.script.getInt(1) - (GameCanvas.screenHeight / 2), this.script.getInt(2), this.script.getInt(3));
            case 1:
                GameWorld.camera.moveTo(this.script.getInt(0) - (GameCanvas.screenWidth / 2), this.script.getInt(1) - (GameCanvas.screenHeight / 2));
                return true;
            case 2:
                if (this.script.getInt(0) == 0) {
                    GameWorld.camera.focusOn(GameWorld.hero, 0, 8, 8);
                    return true;
                } else if (this.script.getInt(0) == 1) {
                    GameWorld.camera.focusOn(GameWorld.enemySprites, GameWorld.enemySprites.findSpriteIndex((short) this.script.getInt(1)), 8, 8);
                    return true;
                } else if (this.script.getInt(0) != 2) {
                    return true;
                } else {
                    GameWorld.camera.focusOn(GameWorld.npcSprites, GameWorld.npcSprites.findSpriteIndex((short) this.script.getInt(1)), 8, 8);
                    return true;
                }
            case 3:
                return changeMap(this.script.getInt(0), this.script.getInt(1), null);
            case 4:
                return changeMap(this.script.getInt(0), this.script.getInt(1), this.script.getString(2));
            case 5:
                // The command parameter is reused to hold the flash direction: argument 1 gives
                // +1, anything else gives -1.
                if (this.script.getInt(0) == 1) {
                    command = 1;
                } else {
                    command = -1;
                }
                return Weather.updateFlash((byte) command);
            case 6:
                Weather.setShake(this.script.getInt(0), true);
                return true;
            case 7:
                if (this.script.getInt(0) == 0) {
                    // The result of the step is returned, so the command repeats until the sprite
                    // reports it has finished moving. The hero ignores argument 1.
                    return GameWorld.hero.tryStep(this.script.getInt(2), this.script.getInt(3), this.script.getInt(4));
                } else if (this.script.getInt(0) == 1) {
                    return GameWorld.enemySprites.tryMove(this.script.getInt(1), this.script.getInt(2), this.script.getInt(3), this.script.getInt(4));
                } else if (this.script.getInt(0) != 2) {
                    return true;
                } else {
                    return GameWorld.npcSprites.moveStep(this.script.getInt(1), this.script.getInt(2), this.script.getInt(3), this.script.getInt(4));
                }
            case 8:
                // Places a sprite directly at (argument 3, argument 4); argument 2 equal to 1
                // flips it.
                if (this.script.getInt(0) == 0) {
                    GameWorld.hero.moveTo(this.script.getInt(3), this.script.getInt(4));
                    GameWorld.hero.setFlipped(0, this.script.getInt(2) == 1);
                    return true;
                } else if (this.script.getInt(0) == 1) {
                    slot = GameWorld.enemySprites.findSpriteIndex((short) this.script.getInt(1));
                    GameWorld.enemySprites.setPosition(slot, this.script.getInt(3), this.script.getInt(4));
                    GameWorld.enemySprites.setFlipped(slot, this.script.getInt(2) == 1);
                    return true;
                } else if (this.script.getInt(0) != 2) {
                    return true;
                } else {
                    slot = GameWorld.npcSprites.findSpriteIndex((short) this.script.getInt(1));
                    GameWorld.npcSprites.setPosition(slot, this.script.getInt(3), this.script.getInt(4));
                    GameWorld.npcSprites.setFlipped(slot, this.script.getInt(2) == 1);
                    return true;
                }
            case 9:
                if (this.script.getInt(0) == 0) {
                    GameWorld.hero.setAction(this.script.getInt(2), this.script.getInt(3));
                    return true;
                } else if (this.script.getInt(0) == 1) {
                    GameWorld.enemySprites.setMode(this.script.getInt(1), this.script.getInt(2), this.script.getInt(3));
                    return true;
                } else if (this.script.getInt(0) != 2) {
                    return true;
                } else {
                    GameWorld.npcSprites.setState(this.script.getInt(1), this.script.getInt(2), this.script.getInt(3));
                    return true;
                }
            case 10:
                // Waits until the chosen enemy has the given mode or the chosen NPC has the given
                // state; the hero and unknown selectors complete at once.
                if (this.script.getInt(0) == 1) {
                    return GameWorld.enemySprites.hasMode(this.script.getInt(1), this.script.getInt(2));
                } else if (this.script.getInt(0) == 0 || this.script.getInt(0) != 2) {
                    return true;
                } else {
                    return GameWorld.npcSprites.hasState(this.script.getInt(1), this.script.getInt(2));
                }
            case 11:
                pauseLevel = (byte) this.script.getInt(0);
                Weather.resetFlash();
                return true;
            case 12:
                // Completes on call number argument 0 + 1. With 3, the counter goes 0→1→2→3 over
                // three false calls and the fourth call returns true; with 0 it completes on the
                // first call.
                if (this.waitCounter >= this.script.getInt(0)) {
                    this.waitCounter = 0;
                    return true;
                }
                this.waitCounter++;
                return false;
            case 13:
                // A failed script load is only printed, and the command still counts as finished.
                try {
                    this.script.loadScript(this.script.getString(0));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            case 14:
                this.script.triggerEvent(this.script.getString(0));
                return true;
            case 15:
                this.script.finishCurrent();
                return true;
            case 16:
                runLoad();
                return true;
            case 17:
                if (waitState == 0) {
                    GameWorld.openGoodsScreen(this.script.getInt(0));
                    waitState = 1;
                } else if (waitState == 2) {
                    waitState = 0;
                    return true;
                }
                return false;
            case 18:
                return useItem(this.script.getInt(0));
            case 19:
                // Commands 19 and 60 differ only in the last argument passed to
                // Dialog.showUntilDone, 0 here and 1 there.
                return Dialog.showUntilDone(this.script.getString(0), this.script.getInt(1), 0);
            case 20:
                if (this.script.getInt(0) == 1) {
                    GameWorld.enemySprites.setInactive(GameWorld.enemySprites.findSpriteIndex((short) this.script.getInt(1)), true);
                } else if (this.script.getInt(0) == 2) {
                    GameWorld.npcSprites.setInactive(GameWorld.npcSprites.findSpriteIndex((short) this.script.getInt(1)), true);
                }
                return true;
            case 21:
                // The focus request is issued once only, guarded by pendingState; after that the
                // command polls until the camera's mode field reads 2.
                if (pendingState == 0) {
                    if (this.script.getInt(0) == 0) {
                        GameWorld.camera.focusOn(GameWorld.hero, 0, 8, 8);
                    } else if (this.script.getInt(0) == 1) {
                        GameWorld.camera.focusOn(GameWorld.enemySprites, GameWorld.enemySprites.findSpriteIndex((short) this.script.getInt(1)), 8, 8);
                    } else if (this.script.getInt(0) == 2) {
                        GameWorld.camera.focusOn(GameWorld.npcSprites, GameWorld.npcSprites.findSpriteIndex((short) this.script.getInt(1)), 8, 8);
                    }
                    pendingState = 1;
                }
                if (pendingState != 1 || GameWorld.camera.mode != 2) {
                    return false;
                }
                pendingState = 0;
                return true;
            case 50:
                GoodsManager.addItem(this.script.getInt(0), this.script.getInt(1));
                return true;
            case 51:
                GoodsManager.money += this.script.getInt(0);
                GameWorld.showMessage("得倒" + this.script.getInt(0) + "金币");
                return true;
            case 52:
                // Opens the message on the first call and then waits until phase reaches 2, which
                // happens through the paintSkip timeout, closeMessage or command 53.
                if (this.phase == 0) {
                    showMessage(this.script.getString(0));
                }
                if (this.phase == 2) {
                    return true;
                }
                return false;
            case 53:
                // Forces phase 2 so that a waiting command 52 completes, whether or not a box is
                // open.
                this.phase = 2;
                if (this.textBox != null) {
                    this.textBox.release();
                    this.textBox = null;
                }
                return true;
            case 54:
                return true;
            case 55:
                if (this.script.getInt(0) == 0) {
                    // Effect 21 with animation 4 appears 40 pixels above the hero or the chosen
                    // enemy; NPCs and other selectors get no effect.
                    spawnEffect(21, GameWorld.hero.getPosX(0), GameWorld.hero.getPosY(0) - 40, 4);
                    return true;
                } else if (this.script.getInt(0) != 1) {
                    return true;
                } else {
                    slot = GameWorld.enemySprites.findSpriteIndex((short) this.script.getInt(1));
                    spawnEffect(21, GameWorld.enemySprites.getPosX(slot), GameWorld.enemySprites.getPosY(slot) - 40, 4);
                    return true;
                }
            case 56:
                return true;
            case 57:
                // Commands 57 and 58 start and stop the timed drop; 58 stops it by zeroing the
                // count and clearing the endless flag that tickDrop checks.
                startDrop(this.script.getInt(0), this.script.getInt(1), this.script.getInt(2), this.script.getInt(3));
                return true;
            case 58:
                this.tickCount = 0;
                this.dropping = false;
                return true;
            case 59:
                GameWorld.enemySprites.activateIdle(EnemyManager.bossEnemy, false);
                return true;
            case 60:
                return Dialog.showUntilDone(this.script.getString(0), this.script.getInt(1), 1);
            case 62:
                spawnEffect(this.script.getInt(0), this.script.getInt(1), this.script.getInt(2), this.script.getInt(3));
                return true;
            case 63:
                GameWorld.showScene(this.script.getString(0));
                GameWorld.enemySprites.buildRareList(null);
                GameWorld.npcSprites.selectNextTarget(null);
                return true;
            case 65:
                removeEffects(this.script.getInt(0), this.script.getInt(1));
                return true;
            case 70:
                // One effect over the hero, then one over each of the six enemies whose ids are
                // arguments 0 to 5.
                spawnEffect(21, GameWorld.hero.getPosX(0), GameWorld.hero.getPosY(0) - 40, 4);
                for (index = 0; index < 6; index++) {
                    slot = GameWorld.enemySprites.findSpriteIndex((short) this.script.getInt(index));
                    spawnEffect(21, GameWorld.enemySprites.getPosX(slot), GameWorld.enemySprites.getPosY(slot) - 40, 4);
                }
                return true;
            case 71: {
                // Eight enemies with ids in arguments 2 to 9 move to x = argument 0, stacked in
                // four rows 40 pixels apart starting at argument 1. Index 5, for example, gives
                // row 1 and y = argument 1 + 40. The non-short-circuit &= calls tryMove for every
                // sprite on every call, so all of them move together and the command ends only
                // when all report done.
                boolean done = true;
                for (index = 0; index < 8; index++) {
                    row = index;
                    if (index >= 4) {
                        row -= 4;
                    }
                    done &= GameWorld.enemySprites.tryMove(this.script.getInt(index + 2), this.script.getInt(0), this.script.getInt(1) + (row * 40), 4);
                }
                return done;
            }
            case 72:
                // Arguments are read in pairs: the first id of each pair gets mode 4 and the
                // second gets mode 11.
                for (index = 0; index < 8; index += 2) {
                    GameWorld.enemySprites.setMode(this.script.getInt(index), 4, 0);
                    GameWorld.enemySprites.setMode(this.script.getInt(index + 1), 11, 0);
                }
                return true;
            case 73:
                // Argument 0 selects a variant, and from argument 1 on the arguments come in eight
                // triples of id, x and y, so index 2 reads arguments 7, 8 and 9. Variant 1 sets
                // modes only for the fourth and fifth sprite (modes 3 and 2), variant 2 sets mode
                // 2 on all, and other values only reposition.
                for (index = 0; index < 8; index++) {
                    row = (index * 3) + 1;
                    slot = GameWorld.enemySprites.findSpriteIndex((short) this.script.getInt(row));
                    GameWorld.enemySprites.setPosition(slot, this.script.getInt(row + 1), this.script.getInt(row + 2));
                    if (this.script.getInt(0) == 1) {
                        if (index == 3) {
                            GameWorld.enemySprites.setMode(this.script.getInt(row), 3, 0);
                        } else if (index == 4) {
                            GameWorld.enemySprites.setMode(this.script.getInt(row), 2, 0);
                        }
                    } else if (this.script.getInt(0) == 2) {
                        GameWorld.enemySprites.setMode(this.script.getInt(row), 2, 0);
                    }
                }
                return true;
            case 74:
                if (this.script.getInt(0) != 2) {
                    return true;
                }
                slot = GameWorld.npcSprites.findSpriteIndex((short) this.script.getInt(1));
                GameWorld.effects.emitPoison(GameWorld.npcSprites.getPosX(slot), GameWorld.npcSprites.getPosY(slot), 0);
                return true;
            case 75:
                GameWorld.hero.setAction(0, 1);
                GameWorld.enemySprites.setMode(19, 0, 0);
                for (index = 0; index < 5; index++) {
                    GameWorld.enemySprites.setMode(this.script.getInt(index), 2, 0);
                }
                return true;
            case 76:
                try {
                    // loadFinished is set only when the ending scene loads without an exception.
                    GameWorld.loadEndingScene();
                    GameWorld.loadFinished = true;
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return true;
            case 77:
                GameWorld.camera.setBounds(this.script.getInt(0), this.script.getInt(1), this.script.getInt(2), this.script.getInt(3));
                return true;
            case 78:
                GameWorld.transitionDone = true;
                return true;
            case 80:
                // Argument 0 holds the number of event names, which follow in arguments 1 to
                // count.
                for (index = 0; index < this.script.getInt(0); index++) {
                    this.script.triggerEvent(this.script.getString(index + 1));
                }
                batchMode = 1;
                return true;
            case 81:
                System.out.println("tosms````````````````");
                GameWorld.setSceneIndex((byte) this.script.getInt(0));
                return true;
            // Unknown numbers, including the evalValue ops 61, 64, 66 and 67, report not finished.
            default:
                return false;
        }
    }

    /**
     * Adds a short effect to the hit-effect pool at (x, y); nothing is spawned while the world is
     * busy.
     */
    public final void spawnEffect(int effectId, int x, int y, int anim) {
        if (!GameWorld.isBusy()) {
            GameWorld.hitEffects.acquireSlot(x, y, (short) effectId, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) anim);
        }
    }

    /**
     * Returns false when the item is not held, which leaves command 18 unfinished so that it is
     * tried again on the next call.
     */
    public final boolean useItem(int itemId) {
        int slot = Inventory.findSlot(itemId);
        if (slot < 0) {
            return false;
        }
        Inventory.removeSlot(slot);
        return true;
    }

    /**
     * Deactivates every hit effect whose sprite type and animation mode both match.
     */
    public final void removeEffects(int type, int anim) {
        for (int index = 0; index < GameWorld.hitEffects.size(); index++) {
            if (GameWorld.hitEffects.getSpriteType(index) == type && GameWorld.hitEffects.getAnimMode(index) == anim) {
                GameWorld.hitEffects.setInactive(index, true);
            }
        }
    }

    /**
     * Ticks left in the current drop; while dropping is true it keeps going below zero.
     */
    short tickCount = 0;
    byte tickInterval;
    short dropType;
    byte dropKind;
    boolean dropping = false;

    // A count of 0 drops once right away; a negative count keeps dropping until stopped.
    public final void startDrop(int type, int kind, int count, int interval) {
        this.dropType = (short) type;
        this.dropKind = (byte) kind;
        this.tickInterval = (byte) interval;
        this.tickCount = (short) count;
        this.dropping = false;
        if (this.tickCount == 0) {
            // The drop lands at a random point inside the visible view, 20 pixels in from the
            // sides, between 40 pixels from the top and 10 from the bottom, and shakes the screen.
            GameWorld.effects.acquireSlot(TileMap.getViewX() + MathUtil.randomWithin(20, GameCanvas.screenWidth - 20), TileMap.getViewY() + MathUtil.randomWithin(40, GameCanvas.screenHeight - 10), this.dropType, this.dropKind, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            Weather.setShake(10, true);
        } else if (count < 0) {
            this.dropping = true;
        }
    }

    /**
     * Drops one effect on each tick where the count is a multiple of the interval. For count 6 and
     * interval 3, the ticks see 6, 5, 4, 3, 2, 1, so drops happen at 6 and 3 and then stop at 0.
     * In endless mode, starting at -1, drops happen at -3, -6 and so on.
     */
    public final void tickDrop() {
        if (this.tickCount > 0 || this.dropping) {
            if (this.tickCount % this.tickInterval == 0) {
                GameWorld.effects.acquireSlot(TileMap.getViewX() + MathUtil.randomWithin(20, GameCanvas.screenWidth - 20), TileMap.getViewY() + MathUtil.randomWithin(40, GameCanvas.screenHeight - 10), this.dropType, this.dropKind, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                Weather.setShake(10, true);
            }
            this.tickCount = (short) (this.tickCount - 1);
        }
    }

    /**
     * Loads the scene whose number is script argument 0; a load error is only printed.
     */
    public final void loadLevel() {
        int level = this.script.getInt(0);
        try {
            GameWorld.loadScene(level);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void runLoad() {
        loadLevel();
    }

    // Requests the stage switch on the first call and reports true once it has completed.
    public final boolean changeMap(int startPoint, int saveType, String fileName) {
        // No state changes while a save is in progress, so the command simply retries.
        if (GameWorld.isSaveBusy()) {
            return false;
        }
        // The first call records the destination file, start point and save values, then starts
        // canvas transition 3.
        if (mapChangeState == 0) {
            loadingName = new StringBuffer().append(fileName).append(".mob").toString();
            GameWorld.startPoint = (byte) startPoint;
            GameWorld.saveAmount = saveType;
            GameWorld.saveCount = (byte) saveType;
            GameCanvas.setTransition((byte) 3, true);
            mapChangeState = 1;
        }
        // Keeps reporting false until finishMapChange has set state 2, then resets the handshake
        // for the next change.
        if (mapChangeState != 2) {
            return false;
        }
        mapChangeState = 0;
        loadingName = null;
        return true;
    }

    /**
     * True between the transition request and finishMapChange.
     */
    public static final boolean isMapChangePending() {
        if (mapChangeState == 1) {
            return true;
        }
        return false;
    }

    /**
     * Marks the transition as done; the next changeMap call then returns true and resets the state
     * to 0.
     */
    public static final void finishMapChange() {
        mapChangeState = 2;
    }

    /**
     * The text fills the screen inside a 10 pixel margin. Phase 1 and a zeroed frame count start
     * the display and the auto-close timer.
     */
    final void showMessage(String message) {
        this.textBox = new TextPager(null, 0, 0);
        this.textBox.setText(message, 10, 10, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true, 0);
        this.phase = 1;
        this.frameCount = 0;
    }

    /**
     * Has no effect unless a message is showing.
     */
    public final void closeMessage() {
        if (this.phase == 1) {
            if (this.textBox != null) {
                this.textBox.release();
                this.textBox = null;
            }
            this.phase = 2;
        }
    }

    /**
     * Draws the open message each frame. Once the last page is fully shown it counts 75 frames and
     * then releases the box and moves to phase 2, which ends command 52.
     */
    public final void paintSkip(Graphics g) {
        if (this.phase == 1) {
            this.textBox.drawPage(g, 16777215);
            if (this.textBox.isTextFinished() && this.textBox.isLastPage()) {
                this.frameCount = (byte) (this.frameCount + 1);
                if (this.frameCount >= 75) {
                    this.frameCount = 0;
                    if (this.textBox != null) {
                        this.textBox.release();
                        this.textBox = null;
                        this.phase = 2;
                    }
                }
            }
            g.setColor(16777215);
            // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so the skip label sits in
            // the bottom-left corner when keys are mirrored and in the bottom-right otherwise.
            if (GameUtils.keysMirrored) {
                g.drawString("跳过", 0, GameCanvas.screenHeight, 36);
            } else {
                g.drawString("跳过", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            }
        }
    }

    // Starts the move on the first call, then returns true once the camera has stopped moving.
    public final boolean waitForMotion(int tx, int ty, int speedX, int speedY) {
        if (this.firstCall) {
            GameWorld.camera.setView(tx, ty, speedX, speedY);
            this.firstCall = false;
        } else if (GameWorld.camera.getMode() == 0) {
            this.firstCall = true;
            return true;
        }
        return false;
    }
}
