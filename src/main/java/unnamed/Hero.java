/*
 * Drives the player character in battle. Input handlers and damage or status callbacks only record
 * a state in pendingAction, and update applies it once per tick through setState, which picks the
 * animation frame from the state, the form and the facing. After that, update runs stamina, status
 * timers, the staged skill cast, the two timed casts and movement, and render shows either the
 * body sprite in slot 0 or the attack sprites in slots 1 and 2, above a shadow. The 16-entry stats
 * array holds health and its cap (0, 1), stamina and its cap (2, 3), status timers (4 to 7),
 * element values (8 to 11), move speed (12), a weapon value that scales outgoing damage (13),
 * attack (14) and defense (15). Equipment adds to these stats, and the weapon's category selects
 * form 0, 3 or 6; initBattle must run before update, render or collides, since it inserts the
 * sprites and allocates hitBox.
 */
package unnamed;

import com.action.SpriteTable;
import com.action.SpriteTypeData;
import com.action.TileMap;
import com.se.base.MathUtil;
import com.se.game.goods.GoodsLookup;
import com.se.game.goods.GoodsManager;
import javax.microedition.lcdui.Graphics;

/**
 * Player character (hero) controller.
 *
 * <p>Extends {@link SpriteTable} and manages the hero's state, stamina,
 * status effects, item use, equipment and its three forms (0, 3 and 6).
 * The hero's stats and equipment are saved under the "HeroInfo" record.
 */
public final class Hero extends SpriteTable {
    /**
     * Counts down by one each update while above zero.
     */
    byte cooldown = 0;
    /**
     * Current form, 0, 3 or 6. setState adds it to the base frame of the movement-like states, so
     * each form's frames for those states sit at an offset of 0, 3 or 6.
     */
    byte form;
    /**
     * Facing 0 to 3: update moves 0 toward smaller y, 1 toward larger y, 2 toward smaller x and 3
     * toward larger x.
     */
    byte facing;
    /**
     * State code set by setState. 1 regains stamina, 2 is the attack combo, 10 walks, 19 is the
     * hit reaction, 28 is entered on defeat or the scripted rescue, 37 is a skill cast and 40
     * regains stamina until 50.
     */
    byte state;
    /**
     * Sixteen shorts filled by GameUtils.fillCorners from sprite 0 or sprite 1. collides reads
     * entries 2, 3, 6 and 7. Allocated only in initBattle.
     */
    short[] hitBox;
    /**
     * Set by equipFromBag when the new weapon's form differs from the current one. update swaps
     * the form sprites on its next tick and clears the flag.
     */
    boolean formChanged = false;
    /**
     * Skill cast stage. 0 is idle, 1 waits for ArrowSpawner.stage to pass 4, and 2 fires the
     * effect chosen by attackType and drops back to 0 in the same tick.
     */
    byte attackPhase = 0;
    /**
     * State waiting for the next update, or -1 for none. A later queue in the same tick overwrites
     * an earlier one, and onKeyPress ignores keys while one is set.
     */
    byte pendingAction = -1;
    /**
     * Sprite slot that gets the frames and sizes the shadow: 1 during state 2, 0 otherwise.
     */
    byte activeSprite = 0;
    /**
     * Skill type of the last cast. The state-37 exit in update checks it to decide whether the
     * cast ends on attackCooldown.
     */
    public byte lastAction;
    /**
     * Base speed copied into stats[12]. loadFormSprites replaces it per form (7, 5 or 9), and
     * poison sets stats[12] to half of it.
     */
    byte moveSpeed = 6;
    /**
     * Written as the last byte of the save record and restored by loadData.
     */
    static byte saveFlag = 0;
    /**
     * Form the equipped weapon asks for, category times 3. changeForm copies it into form.
     */
    byte nextForm;
    /**
     * Ticks left in the cast started by startSpellCast. It starts at 77 and update counts it down.
     */
    int spellTimer = 0;
    /**
     * Ticks left in the cast started by startUltimate. It starts at 77 and update counts it down.
     */
    int ultimateTimer = 0;
    /**
     * True while key 8 is down. Together with comboQueued, it decides in onAnimationEnd whether
     * the combo goes on.
     */
    public boolean attackHeld = false;
    /**
     * Set when key 8 is pressed during an attack, so a tap during one swing buys exactly one more
     * swing.
     */
    public boolean comboQueued = false;
    /**
     * Combo swing index, 0 to 2. setState uses comboStep*3 as the base attack frame. Static, so
     * every Hero instance shares it.
     */
    public static byte comboStep;
    /**
     * Shot variants for form 6, indexed by equipment[0] minus 127. The weapon id must lie in
     * 127..133 for the index to fall inside these seven entries.
     */
    byte[] arrowVariants = { 0, 2, 3, 1, 3, 2, 1 };
    /**
     * Ticks that state 37 lingers after a short skill before update returns to state 1.
     */
    int attackCooldown;
    /**
     * Raised by setState on each form 6 swing. updateDrain consumes it, so each such swing lowers
     * stats[13] by one.
     */
    public static boolean drainPending = false;
    /**
     * Skill picked by the item used, itemId minus 119, so 0 to 7.
     */
    byte attackType;
    /**
     * Multiplier on sprite 0's own delta during the hit reaction. knockback sets it from its
     * argument, and castPoison sets it to 2.
     */
    int speedScale = 1;
    /**
     * Pairs (0,1) and (2,3) are value and cap, kept by restoreStat, restoreStamina and useItem.
     * Compound writes narrow to short, so sums beyond the short range wrap.
     */
    public short[] stats;
    /**
     * Slot 0 holds the weapon, and slots 1 to 4 hold other gear by category minus 9. -1 marks an
     * empty slot.
     */
    short[] equipment = new short[5];

    /**
     * No check is made, so it replaces any action already pending this tick.
     */
    public final void queueAction(int action) {
        pendingAction = (byte) action;
    }

    /**
     * Scripted walk along one axis. Facing and stats[12] take the arguments on every call. Once
     * the position reaches limit in direction dir, base speed is restored, state 1 is queued and
     * it returns true; otherwise walking is queued unless the hero already walks. Example: dir 0,
     * limit 200, posY 210 keeps walking, and posY 200 returns true. A dir outside 0..3 keeps the
     * new speed and returns false.
     */
    public final boolean tryStep(int dir, int limit, int speed) {
        this.stats[12] = (short) speed;
        this.facing = (byte) dir;
        if (dir == 0) {
            if (this.getPosY(0) <= limit) {
                this.stats[12] = this.moveSpeed;
                this.queueAction(1);
                return true;
            }

            if (this.state != 10) {
                this.queueAction(10);
            }
        } else if (dir == 1) {
            if (this.getPosY(0) >= limit) {
                this.stats[12] = this.moveSpeed;
                this.queueAction(1);
                return true;
            }

            if (this.state != 10) {
                this.queueAction(10);
            }
        } else if (dir == 2) {
            if (this.getPosX(0) <= limit) {
                this.stats[12] = this.moveSpeed;
                this.queueAction(1);
                return true;
            }

            if (this.state != 10) {
                this.queueAction(10);
            }
        } else if (dir == 3) {
            if (this.getPosX(0) >= limit) {
                this.stats[12] = this.moveSpeed;
                this.queueAction(1);
                return true;
            }

            if (this.state != 10) {
                this.queueAction(10);
            }
        }

        return false;
    }

    /**
     * Does nothing while GameWorld.checkKeyDd15() is true.
     */
    public final void setAction(int action, int dir) {
        if (GameWorld.checkKeyDd15()) {
            return;
        }

        this.facing = (byte) dir;
        this.queueAction(action);
    }

    /**
     * Starts with full health of 300, full stamina of 500, attack 20, stats[13] at 80 and item 75
     * in the weapon slot. Constructing a Hero also sets GoodsManager.money to 1000.
     */
    public Hero() {
        super(true);
        this.allocate(3, (byte) 3);
        this.stats = new short[16];
        this.stats[1] = 300;
        this.stats[3] = 500;
        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
        this.stats[14] = 20;
        this.stats[12] = this.moveSpeed;
        this.stats[13] = 80;
        this.equipment[0] = 75;
        this.equipment[1] = -1;
        this.equipment[2] = -1;
        this.equipment[3] = -1;
        this.equipment[4] = -1;
        saveFlag = 0;
        this.nextForm = 0;
        this.form = 0;
        GoodsManager.money = 1000;
    }

    /**
     * Moves both the body and the attack sprite, so the next swing starts where the hero stands.
     */
    public final void moveTo(int x, int y) {
        this.setPosition(0, x, y);
        this.setPosition(1, x, y);
    }

    /**
     * Repaints the splash between loads to show progress. The form sprites load right after the
     * base hero data, and loadFormSprites writes stats[12], so stats must already exist, which the
     * constructor ensures.
     */
    public final void loadAssets(SplashScene splash) {
        SpriteTypeData.loadCharacterData((short) 1, "hero", 0);
        splash.repaintNow();
        this.loadFormSprites();
        SpriteTypeData.loadCharacterData((short) 10, "magic1", 3);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 11, "magic2", 4);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 12, "magic3", 5);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 13, "magic4", 6);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 14, "magic5", 7);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 15, "magic6", 8);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 16, "aida2", 9);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 17, "aida3", 10);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 18, "aida4", 11);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 19, "aida1", 12);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 27, "zidan1", 13);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 20, "siwang", 14);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 21, "head", 15);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 31, "zidan2", 16);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 33, "zidan3", 17);
        splash.repaintNow();
        SpriteTypeData.loadCharacterData((short) 22, "blood", 18);
        SpriteTypeData.loadCharacterData((short) 23, "huifu", 19);
        SpriteTypeData.loadCharacterData((short) 24, "bisha", 20);
        SpriteTypeData.loadCharacterData((short) 25, "jian", 21);
        SpriteTypeData.loadCharacterData((short) 30, "heroUI", 22);
        splash.repaintNow();
    }

    /**
     * Adds max*numerator/divisor, rounded down, and caps at max. Example: max 300 at 2/3 adds 200,
     * so 150 becomes 350 and is capped to 300.
     */
    public final void restoreStat(int index, int max, int numerator, int divisor) {
        this.stats[index] += max * numerator / divisor;
        if (this.stats[index] > max) {
            this.stats[index] = (short) max;
        }
    }

    /**
     * Subtracts amount*numerator/divisor, rounded down, and floors the stat at 0.
     */
    public final void drainStat(int index, int amount, int numerator, int divisor) {
        this.stats[index] -= amount * numerator / divisor;
        if (this.stats[index] < 0) {
            this.stats[index] = 0;
        }
    }

    /**
     * Paths that return early because the stat is already full keep the item. Every path that
     * reaches the end consumes one, including ids this switch does not list.
     */
    public final void useItem(int itemId, boolean showText) {
        switch (itemId) {
            // Items 60, 61 and 62 restore a third of the health cap, two thirds, or all of it.
            case 60:
                if (this.stats[0] == this.stats[1]) {
                    GameWorld.showMessage("生命值已满");
                    return;
                }

                this.restoreStat(0, this.stats[1], 1, 3);
                break;
            case 61:
                if (this.stats[0] == this.stats[1]) {
                    GameWorld.showMessage("生命值已满");
                    return;
                }

                this.restoreStat(0, this.stats[1], 2, 3);
                break;
            case 62:
                if (this.stats[0] == this.stats[1]) {
                    GameWorld.showMessage("生命值已满");
                    return;
                }

                this.stats[0] = this.stats[1];
                break;
            case 63:
            case 64:
            case 65:
            case 66:
                // Items 63 to 66 clear timer itemId-59: 63 clears stats[4] (freeze), 64 burning,
                // 65 poison and 66 stats[7] (confusion).
                if (this.stats[itemId - 59] == 0) {
                    GameWorld.showMessage("不需要");
                    return;
                }

                this.stats[itemId - 59] = 0;
                break;
            case 67:
                // Item 67 lowers stamina by a fifth of its cap, with no fullness check.
                this.drainStat(2, this.stats[3], 1, 5);
                break;
            case 68:
                if (this.stats[2] == this.stats[3]) {
                    GameWorld.showMessage("体力充足");
                    return;
                }

                this.restoreStat(2, this.stats[3], 1, 5);
                break;
            case 69:
            case 70:
                if (this.stats[2] == this.stats[3]) {
                    GameWorld.showMessage("体力充足");
                    return;
                }

                // Item 69 restores a third of the stamina cap, and item 70 two thirds.
                this.restoreStat(2, this.stats[3], itemId - 68, 3);
                break;
            case 71:
                if (this.stats[2] == this.stats[3]) {
                    GameWorld.showMessage("体力充足");
                    return;
                }

                this.stats[2] = this.stats[3];
                break;
            case 72:
            case 73:
                // The cap for stats[13] is field 13 of the equipped weapon, read through
                // GoodsLookup.getRaw.
                if (this.stats[13] == GoodsLookup.getRaw(this.equipment[0], 13)) {
                    GameWorld.showMessage("不需要");
                    return;
                }

                // Item 72 restores a third of that cap, and item 73 two thirds.
                this.restoreStat(13, GoodsLookup.getRaw(this.equipment[0], 13), itemId - 71, 3);
                break;
            case 74:
                if (this.stats[13] == GoodsLookup.getRaw(this.equipment[0], 13)) {
                    GameWorld.showMessage("不需要");
                    return;
                }

                this.stats[13] = (short) GoodsLookup.getRaw(this.equipment[0], 13);
                break;
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
                // Items 119 to 126 map to skills 0 to 7 and queue state 37. resetStage starts the
                // staging that update follows through attackPhase.
                this.attackType = (byte) (itemId - 119);
                this.pendingAction = 37;
                ArrowSpawner.resetStage();
                break;
        }

        GameWorld.showMessage("使用" + GoodsLookup.getName(itemId));
        GoodsManager.removeItem(itemId, 1);
        if (showText) {
            // The popup appears 16 units above the hero.
            GameWorld.showPopup(0, this.getPosX(0), this.getPosY(0) - 16);
        }
    }

    public final void takeDamage(int damage) {
        // The hero takes no damage while defeated, while defeat is pending, or during a cutscene.
        if (this.state == 28 || this.pendingAction == 28 || ScriptRunner.isCutscene()) {
            return;
        }
        // Adds a random bonus of up to about 100 percent, then, on half of the rolls, a further 50
        // percent. Example: damage 20 with a roll of 50 gives 30, and the second roll can raise it
        // to 45.
        int total = damage + damage * MathUtil.randomWithin(0, 100) / 100;
        if (MathUtil.randomWithin(0, 100) < 50) {
            total = total * 3 / 2;
        }
        // Zero or negative input still costs one point.
        if (total <= 0) {
            total = 1;
        }

        this.stats[0] -= total;
        GameWorld.spawnFloatText(total, TileMap.toScreenX(this.getPosX(0)), TileMap.toScreenY(this.getPosY(0)) - 64, 2);
        // Scripted rescue. With three of inventory item 7 and GameWorld.movieFlag set, falling
        // below 50 health plays the "Task7_movie" event and refills health instead of losing.
        // Clearing movieFlag lets this happen only once.
        if (Inventory.countOf(7) == 3 && GameWorld.movieFlag
                && this.stats[0] < 50
                && this.state != 28) {
            GameWorld.movieFlag = false;
            this.queueAction(28);
            this.state = 28;
            GameWorld.scriptRunner.script.triggerEvent("Task7_movie");
            this.stats[0] = this.stats[1];
            GameWorld.inputLocked = false;
            GameWorld.statusBar.setFlag(0, true);
        } else if (this.state != 28 && this.stats[0] <= 0) {
            this.stats[0] = 0;
            this.queueAction(28);
            GameWorld.onDefeat();
        }
    }

    /**
     * Each of timers 4 to 7 drops by one per update while positive.
     */
    public final void tickStatusEffects() {
        for (int index = 4; index < 8; ++index) {
            if (this.stats[index] > 0) {
                if (index == 6) {
                    // Poison runs at half speed while more than one tick is left and restores base
                    // speed on its last tick. Example: moveSpeed 7 gives 3.
                    if (this.stats[index] > 1) {
                        this.stats[12] = (short) (this.moveSpeed / 2);
                    } else {
                        this.stats[12] = this.moveSpeed;
                    }
                } else if (index == 5 && this.stats[index]
                        % 10 == 0) {
                    this.takeDamage(20);
                }

                --this.stats[index];
            }
        }
    }

    /**
     * Clears hitBox and stats, so update, render, useItem and saveData must not run afterward.
     */
    public final void dispose() {
        this.hitBox = null;
        this.release();
        this.stats = null;
    }

    /**
     * Form 6 loads no effect sprite and hides slot 2. A form other than 0, 3 or 6 loads nothing
     * and keeps the current speed.
     */
    final void loadFormSprites() {
        if (this.form == 0) {
            SpriteTypeData.loadCharacterData((short) 2, "hero1", 1);
            SpriteTypeData.loadCharacterData((short) 4, "texiao1", 2);
            this.moveSpeed = 7;
            this.stats[12] = this.moveSpeed;
        } else if (this.form == 3) {
            SpriteTypeData.loadCharacterData((short) 2, "hero2", 1);
            SpriteTypeData.loadCharacterData((short) 4, "texiao2", 2);
            this.moveSpeed = 5;
            this.stats[12] = this.moveSpeed;
        } else if (this.form == 6) {
            SpriteTypeData.loadCharacterData((short) 2, "hero3", 1);
            this.moveSpeed = 9;
            this.stats[12] = this.moveSpeed;
            this.setInactive(2, true);
        }
    }

    /**
     * Removes the form data loaded by loadFormSprites before loading the next form. Form 6 loaded
     * a single set, so only one removal is made for it.
     */
    final void changeForm() {
        if (this.form == 6) {
            SpriteTypeData.removeCharacterData(1);
        } else {
            SpriteTypeData.removeCharacterData(1);
            SpriteTypeData.removeCharacterData(2);
        }

        this.form = this.nextForm;
        this.loadFormSprites();
    }

    /**
     * Spawns effect 10 at the point, offset 32 units toward the facing. Facing 2 passes the flip
     * flag.
     */
    public final void drawAura(int x, int y) {
        switch (this.facing) {
            case 0:
                GameWorld.effects.acquireSlot(x, y, (short) 10, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) -32, (byte) 0);
                return;
            case 1:
                GameWorld.effects.acquireSlot(x, y, (short) 10, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 32, (byte) 0);
                return;
            case 2:
                GameWorld.effects.acquireSlot(x, y, (short) 10, (byte) 1, (byte) 0, true, "", (byte) -32, (byte) 0, (byte) 0);
                return;
            case 3:
                GameWorld.effects.acquireSlot(x, y, (short) 10, (byte) 1, (byte) 0, false, "", (byte) 32, (byte) 0, (byte) 0);
                return;
            default:
        }
    }

    /**
     * Six copies of effect 11: two at 64 units left and right on the same row, and four on the
     * 32-unit diagonals.
     */
    public final void drawBurst(int x, int y) {
        GameWorld.effects.acquireSlot(x - 64, y, (short) 11, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        GameWorld.effects.acquireSlot(x + 64, y, (short) 11, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        GameWorld.effects.acquireSlot(x - 32, y - 32, (short) 11, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        GameWorld.effects.acquireSlot(x + 32, y - 32, (short) 11, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        GameWorld.effects.acquireSlot(x - 32, y + 32, (short) 11, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        GameWorld.effects.acquireSlot(x + 32, y + 32, (short) 11, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * Four copies of effect 12 that differ only in a -4 or 4 in one of two trailing arguments.
     */
    public final void drawSparks(int x, int y) {
        GameWorld.effects.acquireSlot(x, y, (short) 12, (byte) 1, (byte) 0, false, "", (byte) -4, (byte) 0, (byte) 0);
        GameWorld.effects.acquireSlot(x, y, (short) 12, (byte) 1, (byte) 0, false, "", (byte) 4, (byte) 0, (byte) 0);
        GameWorld.effects.acquireSlot(x, y, (short) 12, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) -4, (byte) 0);
        GameWorld.effects.acquireSlot(x, y, (short) 12, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 4, (byte) 0);
    }

    public final void drawRing(int x, int y) {
        GameWorld.effects.emitRadialBurst(x, y, 1);
    }

    /**
     * Starts a 77-tick cast. Enemies are paused and the current fade is saved before tinting, and
     * update spawns the effects and undoes both when the timer reaches zero. The coordinates are
     * not used.
     */
    public final void startSpellCast(int x, int y) {
        this.spellTimer = 77;
        EnemyManager.disabled = true;
        Weather.saveFade();
        Weather.setFade(13385756, (short) 128);
    }

    /**
     * Places effect 15 horizontally centred and below the visible area, pauses enemies and saves
     * the fade before tinting. No timer is started here.
     */
    public final void drawShockwave(int x, int y) {
        GameWorld.effects.acquireSlot(TileMap.getViewX() + GameCanvas.screenWidth / 2, TileMap.getViewY() + GameCanvas.screenHeight + 85 + 192, (short) 15, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        EnemyManager.disabled = true;
        Weather.saveFade();
        Weather.setFade(1460911, (short) 128);
    }

    /**
     * Does nothing while GameWorld.checkKeyDd15() is true; otherwise emits the poison effect at
     * the point.
     */
    public final void drawFlash(int x, int y) {
        if (GameWorld.checkKeyDd15()) {
            return;
        }

        GameWorld.effects.emitPoison(x, y, 1);
    }

    /**
     * Same pattern as startSpellCast, with ultimateTimer and another tint.
     */
    public final void startUltimate(int x, int y) {
        this.ultimateTimer = 77;
        EnemyManager.disabled = true;
        Weather.saveFade();
        Weather.setFade(52224, (short) 128);
    }

    public final void refreshForm() {
        this.changeForm();
    }

    /**
     * Slot 0 gets sprite type 1, slot 1 type 2 and slot 2 type 4, all at (100, 500). The hero then
     * faces 1 and waits in state 1.
     */
    public final void initBattle() {
        this.insertSprite(0, 100, 500, (short) 1, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        this.insertSprite(1, 100, 500, (short) 2, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        this.insertSprite(2, 100, 500, (short) 4, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        this.state = 1;
        this.facing = 1;
        this.queueAction(1);
        this.hitBox = new short[16];
    }

    /**
     * When the attack sprite's swing ends, it returns to state 1 and resets the combo unless key 8
     * is held or a tap was queued. In that case the next swing is queued and one queued tap is
     * spent.
     */
    public final void onAnimationEnd(int index) {
        if (this.state == 2 && index == 1 && this.getSpriteType(index) == 2) {
            if (!this.attackHeld && !this.comboQueued) {
                comboStep = 0;
                this.pendingAction = 1;
            } else {
                // Example: with key 8 held at comboStep 2, the step wraps to 0, so swings cycle 0,
                // 1, 2, 0.
                ++comboStep;
                if (comboStep > 2) {
                    comboStep = 0;
                }

                this.pendingAction = 2;
                if (this.comboQueued) {
                    this.comboQueued = false;
                }
            }
        }

        // The hit reaction ends when sprite 0's animation ends with an animation mode below 4.
        if (this.state == 19 && index == 0 && this.getAnimMode(0) < 4) {
            this.state = 1;
        }
    }

    /**
     * Tests the given box against the hero box from the latest fillCorners call in update or
     * onTick.
     */
    public final boolean collides(int x1, int y1, int x2, int y2) {
        return MathUtil.boxesOverlap(x1, y1, x2, y2, this.hitBox[2], this.hitBox[3], this.hitBox[6], this.hitBox[7]);
    }

    /**
     * Per-frame hook for the attack sprite. It refreshes hitBox from sprite 1 and moves the body
     * and effect sprites onto it. In form 6, a directed shot fires on the frame where offset and
     * pivot both equal 50.
     */
    public final void onTick(int index) {
        if (index == 1 && this.state == 2) {
            GameUtils.fillCorners(this.hitBox, this, 1);
            this.setPosition(2, this.getPosX(1), this.getPosY(1));
            this.setPosition(0, this.getPosX(1), this.getPosY(1));
            if (this.form == 6 && this.getOffsetX(index) == 50 && this.getPivotX(index) == 50) {
                GameWorld.effects.shootDirected(this.getPosX(index), this.getPosY(index), this.arrowVariants[this.equipment[0] - 127], 8, this.facing);
            }
        }
    }

    /**
     * Stamina changes once per update by state, and not at all during cutscenes.
     */
    public final void updateStamina() {
        if (ScriptRunner.isCutscene()) {
            return;
        }

        // State 49 costs 2 per tick.
        if (this.state == 49) {
            this.consumeStamina(2);
            return;
        }

        if (this.state == 40) {
            this.restoreStamina(5);
            // State 40 regains 5 per tick and queues state 1 at 50 or more. Example: from 0 that
            // takes 10 ticks.
            if (this.stats[2] >= 50) {
                this.queueAction(1);
            }
        } else if (this.state == 10) {
            // Walking costs 1 per tick in forms 0 and 3, and 2 in form 6.
            if (this.form == 0 || this.form == 3) {
                this.consumeStamina(1);
                return;
            }

            // Every other state listed below recovers or spends stamina without a state change.
            this.consumeStamina(2);
        } else if (this.state == 1) {
            this.restoreStamina(3);
        } else if (this.state == 2) {
            this.consumeStamina(4);
        }
    }

    /**
     * Going below zero clamps to 0 and queues state 40; landing exactly on 0 does not. Example: 3
     * stamina during an attack tick costing 4 gives 0 and state 40.
     */
    public final void consumeStamina(int amount) {
        this.stats[2] -= amount;
        if (this.stats[2] < 0) {
            this.stats[2] = 0;
            this.queueAction(40);
        }
    }

    /**
     * Caps stamina at stats[3].
     */
    public final void restoreStamina(int amount) {
        this.stats[2] += amount;
        if (this.stats[2] > this.stats[3]) {
            this.stats[2] = this.stats[3];
        }
    }

    /**
     * Lowers stats[13] by one per raised flag, never below 0.
     */
    public final void updateDrain() {
        if (drainPending) {
            if (this.stats[13] > 0) {
                --this.stats[13];
            }

            drainPending = false;
        }
    }

    /**
     * Does nothing while GameWorld.busy is set. The order matters: stamina, timers and the form
     * swap run before the pending state, so setState already sees the new form.
     */
    public final void update() {
        if (GameWorld.busy) {
            return;
        }

        this.updateStamina();
        this.updateDrain();
        this.tickStatusEffects();
        if (this.cooldown > 0) {
            --this.cooldown;
        }

        if (this.formChanged) {
            this.refreshForm();
            this.setState((byte) 1);
            this.formChanged = false;
        }

        // The first time state 37 is applied while idle, staging starts: phase 1, a fresh stage
        // and a stage colour.
        if (this.pendingAction >= 0) {
            this.setState(this.pendingAction);
            if (this.pendingAction == 37
                    && this.attackPhase == 0) {
                this.attackPhase = 1;
                ArrowSpawner.resetStage();
                ArrowSpawner.stageColor = 16777215;
            }

            this.pendingAction = -1;
        }

        // Phase 1 waits until ArrowSpawner.stage passes 4, then starts a second stage with another
        // colour and moves to phase 2.
        if (this.attackPhase >= 1
                && this.attackPhase < 2) {
            if (ArrowSpawner.stage > 4) {
                ArrowSpawner.resetStage();
                ArrowSpawner.stageColor = 5950973;
                ++this.attackPhase;
            }
        } else if (this.attackPhase >= 2) {
            switch (this.attackType) {
                case 0:
                    this.drawAura(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 0;
                    this.attackCooldown = 10;
                    break;
                case 1:
                    this.drawBurst(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 1;
                    this.attackCooldown = 10;
                    break;
                case 2:
                    this.drawRing(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 2;
                    this.attackCooldown = 10;
                    break;
                case 3:
                    this.drawSparks(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 3;
                    this.attackCooldown = 10;
                    break;
                case 4:
                    this.startSpellCast(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 4;
                    break;
                case 5:
                    this.drawShockwave(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 5;
                    break;
                case 6:
                    this.drawFlash(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 6;
                    this.attackCooldown = 10;
                    break;
                case 7:
                    this.startUltimate(this.getPosX(0), this.getPosY(0));
                    this.lastAction = 7;
                    this.attackCooldown = 10;
            }

            this.attackPhase = 0;
        }

        // Every seventh tick, two effect 14 instances spawn, one along the top edge and one along
        // the right edge. From 77 this happens at 70, 63 and so on down to 0, eleven times.
        if (this.spellTimer > 0) {
            --this.spellTimer;
            if (this.spellTimer % 7 == 0) {
                GameWorld.effects.acquireSlot(TileMap.getViewX() + MathUtil.randomWithin(GameCanvas.screenWidth / 2, GameCanvas.screenWidth), TileMap.getViewY(), (short) 14, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
                GameWorld.effects.acquireSlot(TileMap.getViewX() + GameCanvas.screenWidth - 1, TileMap.getViewY() + MathUtil.randomWithin(0, GameCanvas.screenHeight / 2), (short) 14, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
            }

            // At zero, the skill is ended, the status bar's countdown restarts at 5000, enemies
            // resume, the hero returns to state 1 and the saved fade is restored.
            if (this.spellTimer == 0) {
                GameWorld.skills.endSpell();
                if (GameWorld.statusBar != null) {
                    GameWorld.statusBar.setSpellActive(false);
                    GameWorld.statusBar.startCountdown(0, 5000);
                }

                EnemyManager.disabled = false;
                this.setState((byte) 1);
                Weather.restoreFade();
            }
        }

        if (this.ultimateTimer > 0) {
            --this.ultimateTimer;
            // Every fourth tick, effect 27 spawns at a random x along the top edge. From 77 this
            // happens 20 times, at 76 down to 0.
            if (this.ultimateTimer % 4 == 0) {
                GameWorld.effects.acquireSlot(TileMap.getViewX() + MathUtil.randomWithin(20, GameCanvas.screenWidth - 20), TileMap.getViewY(), (short) 27, (byte) 1, (byte) MathUtil.randomWithin(2, 40), false, "", (byte) 0, (byte) 0, (byte) 5);
            }

            if (this.ultimateTimer == 0) {
                GameWorld.skills.endUltimate();
                if (GameWorld.statusBar != null) {
                    GameWorld.statusBar.setUltimateActive(false);
                    GameWorld.statusBar.startCountdown(0, 2000);
                }

                EnemyManager.disabled = false;
                this.setState((byte) 1);
                Weather.restoreFade();
            }
        }

        // Skills 0 to 3 and 6 leave state 37 once their 10-tick cooldown runs out. Types 4 and 7
        // leave through their timer ends.
        if (this.state == 37) {
            if (this.attackPhase == 0) {
                if ((this.lastAction >= 0
                        && this.lastAction < 4
                        || this.lastAction == 6) && this.attackCooldown <= 0) {
                    this.setState((byte) 1);
                } else if (this.attackCooldown > 0) {
                    --this.attackCooldown;
                }
            }
        }

        // The box comes from the attack sprite while attacking, and from the body otherwise.
        if (this.state == 2) {
            GameUtils.fillCorners(this.hitBox, this, 1);
        } else {
            GameUtils.fillCorners(this.hitBox, this, 0);
        }

        byte dx = 0;
        byte dy = 0;
        // Walking steps stats[12] units along the facing, narrowed to a byte. Sprite 1 is then
        // aligned with sprite 0 so the next swing starts in place.
        if (this.state == 10) {
            switch (this.facing) {
                case 0:
                    dy = (byte) (-this.stats[12]);
                    break;
                case 1:
                    dy = (byte) this.stats[12];
                    break;
                case 2:
                    dx = (byte) (-this.stats[12]);
                    break;
                case 3:
                    dx = (byte) this.stats[12];
            }

            GameUtils.slideWithBounce(this, 0, dx, dy, (byte) 0);
            this.advance(0);
            this.setPosition(1, this.getPosX(0), this.getPosY(0));
        } else if (this.state == 19
                && this.stats[4] == 0) {
            GameUtils.slideWithBounce(this, 0, (byte) (this.getDeltaX(0) * this.speedScale), (byte) (this.getDeltaY(0) * this.speedScale), (byte) 1);
            this.advance(0);
            this.setPosition(1, this.getPosX(0), this.getPosY(0));
        }
    }

    public final void render(Graphics g, SpriteEffect effect) {
        short[] bounds;
        // In state 2 only the attack sprites show, and form 6 keeps its unused effect slot hidden;
        // otherwise only the body shows.
        if (this.state == 2) {
            this.setInactive(0, true);
            this.setInactive(1, false);
            if (this.form == 6) {
                this.setInactive(2, true);
            } else {
                this.setInactive(2, false);
            }
        } else {
            this.setInactive(0, false);
            this.setInactive(1, true);
            this.setInactive(2, true);
        }

        // shadow ellipse under the hero
        g.setColor(3091240);
        // The ellipse is as wide as the active sprite and a third of its height tall. It starts
        // height/6 above posY, so it is centred on the feet. Example: height 60 gives an ellipse
        // 20 tall starting 10 above.
        int height = (bounds = this.getBounds(this.activeSprite))[3] - bounds[1];
        int width = bounds[2] - bounds[0];
        g.fillArc(TileMap.toScreenX(this.getPosX(this.activeSprite) + bounds[0]), TileMap.toScreenY(this.getPosY(0) - height / 6), width, height / 3, 0, 360);
        this.queueVisible(g, effect, true);
    }

    /**
     * Each action has three consecutive frames: the base frame for facing 1, base+1 for facing 0,
     * and base+2 for both sides, flipped for facing 2. Example: base 10 facing left uses frame 12
     * flipped.
     */
    public final void initFacingFrame(int index, int action) {
        switch (this.facing) {
            case 0:
                this.initFrame(index, action + 1, 0);
                this.setFlipped(index, false);
                return;
            case 1:
                this.initFrame(index, action, 0);
                this.setFlipped(index, false);
                return;
            case 2:
                this.initFrame(index, action + 2, 0);
                this.setFlipped(index, true);
                return;
            case 3:
                this.initFrame(index, action + 2, 0);
                this.setFlipped(index, false);
                return;
            default:
        }
    }

    /**
     * Does nothing while GameWorld.checkKeyDd15() is true. Otherwise each form plays its own cast
     * frame, 37, 38 or 39, on the active sprite, unflipped.
     */
    public final void performAttack() {
        if (GameWorld.checkKeyDd15()) {
            return;
        }

        this.setFlipped(0, false);
        if (this.form == 0) {
            this.initFrame(this.activeSprite, 37, 0);
        } else if (this.form == 3) {
            this.initFrame(this.activeSprite, 38, 0);
        } else if (this.form == 6) {
            this.initFrame(this.activeSprite, 39, 0);
        }
    }

    /**
     * The state code doubles as the base frame. States 1, 10, 19, 28 and 40 add the form, state 2
     * uses the combo base on sprite 1, and all others use the code itself on sprite 0.
     */
    public final void setState(byte value) {
        this.state = value;
        if (this.state != 10
                && this.state != 1
                && this.state != 19 && this.state != 28 && this.state != 40) {
            if (this.state == 2) {
                this.activeSprite = 1;
                // Example: comboStep 1 gives base 3, and facing 2 plays frame 5, flipped.
                value = (byte) (comboStep * 3);
                if (this.form != 6) {
                    this.initFacingFrame(2, value);
                } else {
                    // Form 6 has no effect sprite, so each swing raises drainPending instead.
                    drainPending = true;
                }
            } else {
                this.activeSprite = 0;
            }
        } else {
            // Example: state 10 in form 3 facing right gives base 13 and frame 15.
            value += this.form;
            this.activeSprite = 0;
        }

        if (this.state == 37) {
            this.performAttack();
        } else {
            // States 49 and 50 ignore facing and play one unflipped frame.
            if (this.state != 49 && this.state != 50) {
                this.initFacingFrame(this.activeSprite, value);
            } else {
                this.setFlipped(0, false);
                this.initFrame(this.activeSprite, value, 0);
            }
        }
    }

    /**
     * Like the cast methods below, it is ignored while defeated, already in the hit reaction, or
     * while sprite 0 is in a cast animation (37 to 39). It cancels the current action effect and
     * charge, then queues the hit reaction.
     */
    public final void knockback(int speed) {
        if (this.state != 28
                && this.state != 19 && this.getAnimMode(0) != 37
                && this.getAnimMode(0) != 38 && this.getAnimMode(0) != 39) {
            GameWorld.stopActionEffect();
            GameWorld.cancelCharge();
            this.speedScale = speed;
            this.pendingAction = 19;
            this.spawnEffect();
        }
    }

    /**
     * Confusion lasts 200 ticks. The effect and text appear only when it is not already active,
     * and reapplying it only refreshes the timer.
     */
    public final void castConfusion() {
        if (this.state != 28
                && this.state != 19 && this.getAnimMode(0) != 37
                && this.getAnimMode(0) != 38 && this.getAnimMode(0) != 39) {
            GameWorld.stopActionEffect();
            GameWorld.cancelCharge();
            this.pendingAction = 19;
            GameWorld.hitEffects.acquireSlot(this.getPosX(0), this.getPosY(0), (short) 19, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            if (this.stats[7] == 0) {
                GameWorld.hitEffects.spawn(1, this.getPosX(0), this.getPosY(0), 2, 0);
                GameWorld.queueScrollText("混乱中");
            }

            this.stats[7] = 200;
        }
    }

    /**
     * Burning lasts 200 ticks and deals damage through tickStatusEffects. The text appears only on
     * a fresh start.
     */
    public final void castIgnite() {
        if (this.state != 28
                && this.state != 19 && this.getAnimMode(0) != 37
                && this.getAnimMode(0) != 38 && this.getAnimMode(0) != 39) {
            GameWorld.stopActionEffect();
            GameWorld.cancelCharge();
            this.pendingAction = 19;
            GameWorld.hitEffects.acquireSlot(this.getPosX(0), this.getPosY(0), (short) 17, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            if (this.stats[5] == 0) {
                GameWorld.hitEffects.spawn(3, this.getPosX(0), this.getPosY(0), 2, 0);
                GameWorld.queueScrollText("被点燃");
            }

            this.stats[5] = 200;
        }
    }

    /**
     * Freeze lasts 60 ticks. It leaves speedScale unchanged, and while it runs the hit reaction
     * does not move the hero and the movement and attack keys are ignored.
     */
    public final void castFreeze() {
        if (this.state != 28
                && this.state != 19 && this.getAnimMode(0) != 37
                && this.getAnimMode(0) != 38 && this.getAnimMode(0) != 39) {
            GameWorld.stopActionEffect();
            GameWorld.cancelCharge();
            this.pendingAction = 19;
            GameWorld.hitEffects.acquireSlot(this.getPosX(0), this.getPosY(0), (short) 11, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2);
            GameWorld.hitEffects.acquireSlot(this.getPosX(0), this.getPosY(0), (short) 16, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            if (this.stats[4] == 0) {
                GameWorld.hitEffects.spawn(2, this.getPosX(0), this.getPosY(0), 2, 0);
                GameWorld.queueScrollText("被冻住了.无法移动");
            }

            this.stats[4] = 60;
        }
    }

    /**
     * Poison lasts 200 ticks and doubles the hit-reaction slide through speedScale 2.
     */
    public final void castPoison() {
        if (this.state != 28
                && this.state != 19 && this.getAnimMode(0) != 37
                && this.getAnimMode(0) != 38 && this.getAnimMode(0) != 39) {
            GameWorld.stopActionEffect();
            GameWorld.cancelCharge();
            this.speedScale = 2;
            this.pendingAction = 19;
            GameWorld.hitEffects.acquireSlot(this.getPosX(0), this.getPosY(0), (short) 18, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            if (this.stats[6] == 0) {
                GameWorld.hitEffects.spawn(0, this.getPosX(0), this.getPosY(0), 2, 0);
                GameWorld.queueScrollText("中毒了");
            }

            this.stats[6] = 200;
        }
    }

    public final void spawnEffect() {
        GameWorld.hitEffects.acquireSlot(this.getPosX(0), this.getPosY(0), (short) 22, (byte) 0, (byte) 0, this.isFlipped(0), "", (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * All keys are ignored while a state is pending. Keys 1, 6, 2 and 5 turn the hero and queue
     * walking, and key 8 attacks; both are blocked while frozen.
     */
    public final void onKeyPress(int key) {
        if (this.pendingAction != -1) {
            return;
        }

        if (key == 1
                || key == 6 || key == 2
                || key == 5) {
            if (this.stats[4] > 0) {
                return;
            }

            // Confusion reverses every direction: key 1 faces 1 instead of 0, key 2 faces 3
            // instead of 2, and so on.
            if (this.stats[7] > 0) {
                if (key == 1) {
                    this.facing = 1;
                } else if (key == 6) {
                    this.facing = 0;
                } else if (key == 2) {
                    this.facing = 3;
                } else if (key == 5) {
                    this.facing = 2;
                }
            } else if (key == 1) {
                this.facing = 0;
            } else if (key == 6) {
                this.facing = 1;
            } else if (key == 2) {
                this.facing = 2;
            } else if (key == 5) {
                this.facing = 3;
            }

            // During a swing, a direction key only turns the hero.
            if (this.state != 2) {
                this.pendingAction = 10;
            }
        } else if (key == 8) {
            if (this.stats[4] > 0) {
                return;
            }

            this.attackHeld = true;
            // A press during a swing is stored for onAnimationEnd instead of restarting the
            // attack.
            if (this.state == 2) {
                this.comboQueued = true;
            } else {
                this.queueAction(2);
            }
        }
    }

    public final void onKeyRelease(int key) {
        // Releasing a direction key while walking, with nothing pending, returns to state 1.
        if (this.pendingAction == -1 && (key == 1 || key == 6 || key == 2 || key == 5) && this.state == 10) {
            this.pendingAction = 1;
        }

        if (key == 8) {
            this.attackHeld = false;
        }
    }

    /**
     * Incoming hit: base minus defense stats[15], at least 1, then doubled or halved by the
     * element check before takeDamage adds its random bonus. Example: base 50 and defense 10 give
     * 40, and element 1 with stats[9] below value gives 80.
     */
    public final void strikeDamage(int baseDamage, int element, int value) {
        int damage;
        if ((damage = baseDamage - this.stats[15]) <= 0) {
            damage = 1;
        }

        int advantage = 0;
        switch (element) {
            case 1:
                advantage = this.compareLow(9, 11, value);
                break;
            case 2:
                advantage = this.compareLow(10, 8, value);
                break;
            case 3:
                advantage = this.compareLow(11, 9, value);
                break;
            case 4:
                advantage = this.compareLow(8, 10, value);
                break;
        }

        if (advantage == 1) {
            damage *= 2;
        } else if (advantage == 2) {
            damage /= 2;
        }

        this.takeDamage(damage);
    }

    /**
     * Returns 1 if stats[stat1] is below value, else 2 if stats[stat2] is below value, else 0. The
     * first test wins.
     */
    public final int compareLow(int stat1, int stat2, int value) {
        if (this.stats[stat1] < value) {
            return 1;
        } else {
            return this.stats[stat2] < value ? 2 : 0;
        }
    }

    /**
     * Returns 1 if stats[stat1] is above value, else 2 if stats[stat2] is above value, else 0.
     */
    public final int compareHigh(int stat1, int stat2, int value) {
        if (this.stats[stat1] > value) {
            return 1;
        } else {
            return this.stats[stat2] > value ? 2 : 0;
        }
    }

    /**
     * Outgoing damage: attack minus defense, at least 1, doubled or halved by element, then scaled
     * by 30 times stats[13] over the weapon's field 13. Example: 30 with stats[13] at 40 of 80
     * gives 450. The weapon's field 13 must not be zero.
     */
    public final int computeDamage(int defense, int element, int value) {
        int damage;
        if ((damage = this.stats[14] - defense) <= 0) {
            damage = 1;
        }

        int advantage = 0;
        switch (element) {
            case 1:
                advantage = this.compareHigh(11, 9, value);
                break;
            case 2:
                advantage = this.compareHigh(8, 10, value);
                break;
            case 3:
                advantage = this.compareHigh(9, 11, value);
                break;
            case 4:
                advantage = this.compareHigh(10, 8, value);
                break;
        }

        if (advantage == 1) {
            damage *= 2;
        } else if (advantage == 2) {
            damage /= 2;
        }

        return damage * 30 * this.stats[13] / GoodsLookup.getRaw(this.equipment[0], 13);
    }

    /**
     * Does nothing while GameWorld.checkKeyDd2() is true. Swaps the bag's current item into slot
     * and moves each of its stat bonuses from the old item to the new one.
     */
    final void equipItem(int slot) {
        if (GameWorld.checkKeyDd2()) {
            return;
        }

        int hpPercent = 100;
        int staminaPercent = 100;
        // Gear outside the weapon slot changes the health and stamina caps, so their fill ratios
        // are taken first and reapplied after the swap.
        if (slot > 0) {
            hpPercent = this.stats[0] * 100 / this.stats[1];
            staminaPercent = this.stats[2] * 100 / this.stats[3];
        }

        // Removes the old item's bonuses before the slot is overwritten: attack for the weapon,
        // and defense and both caps for other gear.
        if (this.equipment[slot]
                >= 0) {
            if (slot == 0) {
                this.stats[14] -= GoodsLookup.getRaw(this.equipment[slot], 7);
            } else {
                this.stats[15] -= GoodsLookup.getRaw(this.equipment[slot], 7);
                this.stats[1] -= GoodsLookup.getRaw(this.equipment[slot], 13);
                this.stats[3] -= GoodsLookup.getRaw(this.equipment[slot], 14);
            }

            this.stats[8] -= GoodsLookup.getRaw(this.equipment[slot], 8);
            this.stats[9] -= GoodsLookup.getRaw(this.equipment[slot], 9);
            this.stats[10] -= GoodsLookup.getRaw(this.equipment[slot], 10);
            this.stats[11] -= GoodsLookup.getRaw(this.equipment[slot], 11);
        }

        short previous = this.equipment[slot];
        this.equipment[slot] = (short) GoodsManager.bag.currentItemId();
        if (previous >= 0) {
            int refund = 0;
            // The weapon's used amount moves with it. The old weapon's shortfall goes into the
            // bag's extra field, and the new weapon starts at its cap minus its own stored extra.
            // Example: old cap 80 at 50 stores 30, and a new cap of 100 with 20 stored gives 80.
            if (slot == 0) {
                refund = GoodsLookup.getRaw(previous, 13) - this.stats[13];
                this.stats[13] = (short) (GoodsLookup.getRaw(this.equipment[0], 13) - GoodsManager.getCurrentExtra(0));
            }

            GoodsManager.bag.setCurrentSlot(previous, (short) 1);
            if (slot == 0) {
                GoodsManager.bag.setCurrentExtra(0, (short) refund);
            }
        } else {
            GoodsManager.takeItem(1);
        }

        if (slot == 0) {
            this.stats[14] += GoodsLookup.getRaw(this.equipment[slot], 7);
            GameWorld.showMessage("装备" + GoodsLookup.getName(this.equipment[0]));
        } else {
            GameWorld.showMessage("装备" + GoodsLookup.getName(this.equipment[slot]));
            this.stats[15] += GoodsLookup.getRaw(this.equipment[slot], 7);
            this.stats[1] += GoodsLookup.getRaw(this.equipment[slot], 13);
            this.stats[3] += GoodsLookup.getRaw(this.equipment[slot], 14);
            // Example: 150 of 300 health is 50 percent, and a new cap of 400 refills to 200.
            this.stats[0] = (short) (this.stats[1] * hpPercent / 100);
            this.stats[2] = (short) (this.stats[3] * staminaPercent / 100);
        }

        this.stats[8] += GoodsLookup.getRaw(this.equipment[slot], 8);
        this.stats[9] += GoodsLookup.getRaw(this.equipment[slot], 9);
        this.stats[10] += GoodsLookup.getRaw(this.equipment[slot], 10);
        this.stats[11] += GoodsLookup.getRaw(this.equipment[slot], 11);
    }

    /**
     * Returns 1 when the current bag item is not equipment, 2 when the same gear already fills its
     * slot, and 0 after equipping.
     */
    public final byte equipFromBag() {
        if (GoodsLookup.getType(GoodsManager.bag.currentItemId()) != 0) {
            System.out.println(GoodsLookup.getType(GoodsManager.bag.currentItemId()) + " 这件物品不是装备");
            return 1;
        } else {
            int category;
            // Categories below 10 are weapons and pick form category*3. Others map to slot
            // category-9, so category 11 goes to slot 2.
            if ((category = GoodsLookup.getRaw(GoodsManager.bag.currentItemId(), 12)) < 10) {
                this.nextForm = (byte) (category * 3);
                if (this.nextForm != this.form) {
                    this.formChanged = true;
                }

                this.equipItem(0);
            } else {
                if (this.equipment[category - 10 + 1] == GoodsManager.bag.currentItemId()) {
                    return 2;
                }

                this.equipItem(category - 10 + 1);
            }

            return 0;
        }
    }

    /**
     * The record is 2 header bytes, each stat and equipment entry as two bytes low then high, then
     * saveFlag: 45 bytes for 16 stats and 5 slots.
     */
    public final boolean saveData(int slot) {
        // two header bytes, stats and equipment as little-endian shorts, then the save flag
        byte[] data = new byte[(this.stats.length + this.equipment.length) * 2
                + 2 + 1];
        int pos = 0;
        ++pos;
        data[0] = GameWorld.saveTag;
        ++pos;
        data[1] = GameWorld.saveVersion;

        int index;
        for (index = 0; index < this.stats.length; ++index) {
            data[pos++] = (byte) (this.stats[index] & 255);
            data[pos++] = (byte) (this.stats[index] >> 8 & 255);
        }

        for (index = 0; index < this.equipment.length; ++index) {
            data[pos++] = (byte) (this.equipment[index] & 255);
            data[pos++] = (byte) (this.equipment[index] >> 8 & 255);
        }

        data[pos] = saveFlag;
        return GameCanvas.writeRecord("HeroInfo" + slot, data, data.length);
    }

    /**
     * Reads fields in the same order as saveData, passing each low byte before its high byte, then
     * swaps the form sprites if the loaded weapon asks for another form.
     */
    public final void loadData(int slot) {
        try {
            byte[] data = GameCanvas.readRecord("HeroInfo" + slot);
            int pos = 0;
            ++pos;
            GameWorld.saveTag = data[0];
            ++pos;
            GameWorld.saveVersion = data[1];

            int index;
            for (index = 0; index < this.stats.length; ++index) {
                this.stats[index] = MathUtil.bytesToShort(
                        data[pos++], data[pos++]);
            }

            for (index = 0; index < this.equipment.length; ++index) {
                this.equipment[index] = MathUtil.bytesToShort(
                        data[pos++], data[pos++]);
            }

            saveFlag = data[pos];
            this.nextForm = (byte) (GoodsLookup.getRaw(this.equipment[0], 12) * 3);
            if (this.form != this.nextForm) {
                this.changeForm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
