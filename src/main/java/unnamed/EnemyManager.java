/*
 * Turns enemy sprites placed in the inherited sprite table into spawn records and brings them back
 * as live sprites when the camera comes near. It also runs their per-tick movement, attacks,
 * status effects, damage, loot drops and the phase logic of three boss types. buildEnemyList
 * copies each placed enemy's position and kind into parallel per-enemy arrays and deactivates its
 * sprite. updateEnemies counts the respawn timers down and calls activateIdle, which reinserts the
 * enemy into a free slot. Each tick, updateByType gates on global flags, applies the freeze, burn
 * and poison timers, and then hands off to updateBehavior or the boss updaters, while onTick
 * drives the boss phase changes. Per-enemy arrays are indexed by enemy index, which a sprite
 * reports through getLayerOrder, and each sprite's points array holds its decision countdown,
 * current order, behaviour state and direction weights.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.action.SpriteTable;
import com.action.TileMap;

/**
 * A defeated or out-of-range enemy gives up its sprite slot, but its record in the per-enemy
 * arrays stays, so it can be reinserted later with fresh hit points.
 */
public final class EnemyManager extends SpriteTable {

    /**
     * Multiplier from the max-HP table field to hit points; a field value of 40 gives 40 * 30 =
     * 1200 hit points, and the HP bar and the 90% threshold in takeDamage use the same product.
     */
    public static final int NORMAL_HP_SCALE = 30;

    /**
     * Sprite types 163, 164 and 165 are the three boss types that updateBoss and updateBossPhase
     * dispatch on.
     */
    public static final int TYPE_BOSS_A = 163;

    public static final int TYPE_BOSS_B = 164;

    public static final int TYPE_BOSS_C = 165;

    /**
     * Effect type ids passed to hitEffects.acquireSlot for burn, poison, strike, spawn and
     * explosion bursts.
     */
    public static final int TYPE_BURN_EFFECT = 17;

    public static final int TYPE_POISON_EFFECT = 18;

    public static final int TYPE_STRIKE_EFFECT = 19;

    public static final int TYPE_SPAWN_EFFECT = 22;

    public static final int TYPE_EXPLOSION_EFFECT = 20;

    /**
     * Column indices into enemyData rows, one row per enemy kind; fields 2 to 5 are also read
     * directly as damage inputs in the hero and enemy damage calls.
     */
    public static final int GOODS_FIELD_MAX_HP = 1;

    public static final int GOODS_FIELD_DROP_COUNT = 6;

    /**
     * Drop entry i sits at field 7 + 2i, with its weight at 8 + 2i; for example, entry 1 uses item
     * field 9 and weight field 10.
     */
    public static final int GOODS_FIELD_DROP_BASE = 7;

    public static final int GOODS_FIELD_DROP_STEP = 2;

    /**
     * setMode flips the sprite only when side equals this value.
     */
    public static final int SIDE_LEFT = 2;

    /**
     * Timer value of a live enemy; because it is negative, updateEnemies neither counts it down
     * nor tries to reactivate it, and the area attacks and shadows act only on enemies holding it.
     */
    public static final int TIMER_ACTIVE = -10;

    /**
     * State given to every entry of the rare list; paintRareShadows draws only entries holding it.
     */
    public static final int RARE_STATE_ACTIVE = -11;

    /**
     * Base damage of freezeAll and poisonAll before takeDamage adds its random bonus.
     */
    public static final int AREA_DAMAGE = 12000;

    /**
     * Direction codes used by setMoveMode and tryMove, where 0 is up and 1 is down.
     */
    public static final int DIR_LEFT = 2;

    public static final int DIR_RIGHT = 3;

    /**
     * Threshold on a 0 to 100 roll used for the loot mode, the critical hit and the freeze and
     * poison side effects.
     */
    public static final int SOFT_ROLL_CHANCE = 50;

    /**
     * Timer value that updateEnemies skips entirely, so the record stays dormant until the list is
     * rebuilt.
     */
    public static final int TIMER_GONE = 200;

    /**
     * Burn deals its tick damage when the remaining burn timer is a multiple of this; a timer of
     * 75 hits at 72, 60, 48, 36, 24 and 12, which is six times.
     */
    public static final int BURN_PERIOD = 12;

    /**
     * Per-kind stat table read from the resource in loadData; it must be loaded before any enemy
     * is activated or damaged.
     */
    public com.se.game.goods.GoodsTable enemyData;

    /**
     * Number of enemy records; all the per-enemy arrays below have exactly this length after
     * buildEnemyList.
     */
    public int enemyCount;

    /**
     * Spawn coordinates in map space, taken from the placed sprite and reused for every
     * reactivation.
     */
    short[] spawnX;

    short[] spawnY;

    /**
     * Enemy kind 0 to 10, mapped from sprite type in buildEnemyList and back to sprite type in
     * activateEnemy.
     */
    byte[] kinds;

    /**
     * Per-enemy timer: 0 means waiting for the camera, a positive value is a respawn countdown,
     * TIMER_ACTIVE means live and TIMER_GONE means dormant.
     */
    public short[] timers;

    /**
     * Current hit points; they are reset to max on each activation and can go below zero before
     * the death check.
     */
    int[] hitPoints;

    /**
     * Status counters decremented once per tick in updateByType; a value above zero means the
     * effect is running.
     */
    byte[] burnTimer;

    byte[] freezeTimer;

    byte[] poisonTimer;

    /**
     * Sprite slot each live enemy occupies, which lets the area attacks and shadow painting go
     * from enemy index to sprite.
     */
    public short[] spriteSlots;

    /**
     * Index of the boss record most recently found by buildEnemyList.
     */
    public static int bossEnemy;

    int rareCount;

    /**
     * Sprite slots of the non-enemy sprite types collected by buildRareList, parallel to
     * rareStates.
     */
    short[] rareIndices;

    byte[] rareStates;

    /**
     * Single scratch array of corner coordinates shared by all sprites; it is refilled by
     * updateHitBox, applyMove and updateBoss before it is read, so any read must follow a refill
     * for the same sprite.
     */
    short[] hitBox = new short[16];

    /**
     * Slot of the sprite the hero currently overlaps for interaction, or -1 for none; it is
     * static, so it is shared across instances.
     */
    public static int targetIndex = -1;

    /**
     * When true, updateByType stops after the type-167 wander step for every sprite.
     */
    static boolean disabled = false;

    /**
     * Frame counter shared by every crawler update; it paces the dash and quake effects.
     */
    int animTick;

    public EnemyManager() {
        super(true);
    }

    /**
     * Spawns effect type 22 at the sprite's position, facing the same way as the sprite.
     */
    public final void spawnEffect(int spriteIndex) {
        GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex), (short) TYPE_SPAWN_EFFECT, (byte) 0, (byte) 0, isFlipped(spriteIndex), "", (byte) 0, (byte) 0, (byte) 1);
    }

    /**
     * Reads the per-kind table from a bundled resource; on IOException the trace is printed, and
     * enemyData may be left partly loaded or unloaded.
     */
    public final void loadData() {
        try {
            com.se.base.BinaryReader reader = new com.se.base.BinaryReader("/enemydata.bin");
            enemyData = new com.se.game.goods.GoodsTable();
            enemyData.load(reader);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears the static interaction target, so no stale slot survives into the next map.
     */
    public final void unloadData() {
        if (enemyData != null) {
            enemyData.clear();
            enemyData = null;
        }
        targetIndex = -1;
    }

    /**
     * Inserts enemy record enemyIndex into sprite slot slot at its spawn point, with full hit
     * points, and marks it live.
     */
    public final void activateEnemy(int slot, int enemyIndex, boolean withEffect) {
        int spriteType = 0, spriteKind = 0;
        // Kind to sprite type: kinds 0 to 4 give types 156 to 160; kind 5 reuses type 160 with
        // sprite kind 9, the variant buildEnemyList told apart by a nonzero sprite kind; kinds 6,
        // 7 and 10 give 161, 162 and 165.
        switch (kinds[enemyIndex]) {
            case 0:
                spriteType = 156;
                break;
            case 1:
                spriteType = 157;
                break;
            case 2:
                spriteType = 158;
                break;
            case 3:
                spriteType = 159;
                break;
            case 4:
                spriteType = 160;
                break;
            case 5:
                spriteType = 160;
                spriteKind = 9;
                break;
            case 6:
                spriteType = 161;
                break;
            case 7:
                spriteType = 162;
                break;
            // Kinds 8 and 9 become a separate Creature boss instead of a table sprite, so their
            // record goes dormant and no slot, effect or hit points are assigned.
            case 8:
                GameWorld.bossActive = true;
                GameWorld.boss = new Creature();
                GameWorld.boss.spawn(163, spawnX[enemyIndex], spawnY[enemyIndex]);
                timers[enemyIndex] = TIMER_GONE;
                return;
            case 9:
                GameWorld.boss = new Creature();
                GameWorld.boss.spawn(164, spawnX[enemyIndex], spawnY[enemyIndex]);
                GameWorld.bossActive = true;
                timers[enemyIndex] = TIMER_GONE;
                return;
            case 10:
                spriteType = 165;
                break;
            default:
                break;
        }
        // The slot must be recorded before insertSprite so the area attacks and shadow painting
        // can find this enemy.
        spriteSlots[enemyIndex] = (short) slot;
        if (withEffect) {
            GameWorld.hitEffects.acquireSlot(spawnX[enemyIndex], spawnY[enemyIndex], (short) TYPE_EXPLOSION_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        }
        // The enemy index is passed into the inserted sprite; getLayerOrder later returns it as
        // the key into the per-enemy arrays.
        insertSprite(slot, spawnX[enemyIndex], spawnY[enemyIndex], (short) spriteType, (byte) spriteKind, (byte) 0, false, "", (byte) enemyIndex, (byte) 0, (byte) spriteKind);
        timers[enemyIndex] = TIMER_ACTIVE;
        // For example, a max-HP field of 25 gives 25 * 30 = 750 hit points.
        hitPoints[enemyIndex] = enemyData.getField(kinds[enemyIndex], GOODS_FIELD_MAX_HP) * NORMAL_HP_SCALE;
    }

    /**
     * Uses the first inactive slot in the table; when every slot is busy nothing happens, and the
     * record keeps timer 0, so updateEnemies tries again on its next pass.
     */
    public final void activateIdle(int enemyIndex, boolean withEffect) {
        for (int i = 0; i < size(); i++) {
            if (isInactive(i)) {
                activateEnemy(i, enemyIndex, withEffect);
                return;
            }
        }
    }

    /**
     * Drops all per-enemy arrays and calls repaintNow on the scene between each step; after this,
     * enemyCount is 0, so the update and paint loops do nothing.
     */
    public final void reset(SplashScene scene) {
        enemyCount = 0;
        scene.repaintNow();
        spawnX = null;
        scene.repaintNow();
        spawnY = null;
        scene.repaintNow();
        kinds = null;
        scene.repaintNow();
        timers = null;
        scene.repaintNow();
        hitPoints = null;
        scene.repaintNow();
        spriteSlots = null;
        scene.repaintNow();
        burnTimer = null;
        scene.repaintNow();
        poisonTimer = null;
        scene.repaintNow();
        freezeTimer = null;
        scene.repaintNow();
    }

    /**
     * Called each frame; it advances the respawn countdowns and reactivates waiting records near
     * the camera.
     */
    public final void updateEnemies() {
        try {
            for (int i = 0; i < enemyCount; i++) {
                if (timers[i] == TIMER_GONE) {
                    continue;
                }
                // A countdown set by killEnemy (100) reaches 0 after 100 passes, and the record is
                // then treated like a fresh spawn.
                if (timers[i] > 0) {
                    timers[i]--;
                } else if (timers[i] == 0) {
                    // Activation needs the camera centre to be less than one full screen width and
                    // one full screen height from the spawn point; with a width of 240, a centre
                    // at x 500 and a spawn at x 700 differ by 200, so that axis passes.
                    if (Math.abs((TileMap.getViewX() + GameCanvas.screenWidth / 2) - spawnX[i]) < GameCanvas.screenWidth) {
                        if (Math.abs((TileMap.getViewY() + GameCanvas.screenHeight / 2) - spawnY[i]) < GameCanvas.screenHeight) {
                            activateIdle(i, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the enemy's slot and starts a 100-tick respawn countdown on its record; when withLoot
     * is true it also shows an explosion and rolls drops.
     */
    public final void killEnemy(int spriteIndex, boolean withLoot) {
        if (withLoot) {
            GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex), (short) TYPE_EXPLOSION_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        }
        // The record is found through getLayerOrder, so it must be read before setInactive
        // releases the slot.
        timers[getLayerOrder(spriteIndex)] = 100;
        poisonTimer[getLayerOrder(spriteIndex)] = 0;
        burnTimer[getLayerOrder(spriteIndex)] = 0;
        freezeTimer[getLayerOrder(spriteIndex)] = 0;
        // Boss types instead stay dormant for good, clear the global boss flag and, with loot,
        // scatter ten extra explosions.
        if (getSpriteType(spriteIndex) == 163 || getSpriteType(spriteIndex) == 164 || getSpriteType(spriteIndex) == 165) {
            GameWorld.bossActive = false;
            timers[getLayerOrder(spriteIndex)] = TIMER_GONE;
            if (withLoot) {
                // Each explosion offset is a running sum of random values taken modulo 65, which
                // keeps it between 0 and 64 pixels right of and below the sprite.
                int randDeltaX = com.se.base.MathUtil.randomBelow(65);
                int randDeltaY = com.se.base.MathUtil.randomBelow(65);
                for (int i = 0; i < 10; i++) {
                    randDeltaX += com.se.base.MathUtil.randomBelow(65);
                    randDeltaY += com.se.base.MathUtil.randomBelow(65);
                    GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex) + (randDeltaX % 65), getPosY(spriteIndex) + (randDeltaY % 65), (short) TYPE_EXPLOSION_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                }
            }
        }
        setInactive(spriteIndex, true);
        // Loot uses the sprite position, which is still readable after deactivation.
        if (withLoot) {
            dropLootFor(spriteIndex);
        }
    }

    /**
     * Rolls drops for one enemy kind; with a roll above 50 every drop entry spawns, otherwise at
     * most one weighted entry spawns.
     */
    public final void dropLoot(int kind, int spriteX, int spriteY) {
        int dropCount = enemyData.getField(kind, GOODS_FIELD_DROP_COUNT);
        int cumulativeWeight = 0;
        int randomRoll = com.se.base.MathUtil.randomWithin(0, 100);
        if (randomRoll > SOFT_ROLL_CHANCE) {
            // Speed is randomWithin(1, 6) minus 3, and a result of 0 is bumped to 1 so that every
            // item moves sideways.
            int randomSpeed = com.se.base.MathUtil.randomWithin(1, 6) - 3;
            for (int i = 0; i < dropCount; i++) {
                if (randomSpeed == 0) {
                    randomSpeed = 1;
                }
                GameWorld.spawnDrop(enemyData.getField(kind, GOODS_FIELD_DROP_BASE + i * GOODS_FIELD_DROP_STEP), spriteX, spriteY, randomSpeed);
                randomSpeed = com.se.base.MathUtil.randomWithin(1, 6) - 3;
            }
        } else {
            // In weighted mode the speed is +2 when the enemy is right of the hero and -2
            // otherwise.
            int speed;
            if (spriteX > GameWorld.hero.getPosX(0)) {
                speed = 2;
            } else {
                speed = -2;
            }
            // Running weight sum compared with GameCanvas.seed; with weights 30 and 50 and a seed
            // of 40, the first total of 30 fails and the second of 80 passes, so entry 1 drops; a
            // seed at or above the full total drops nothing.
            for (int i = 0; i < dropCount; i++) {
                cumulativeWeight += enemyData.getField(kind, GOODS_FIELD_DROP_BASE + 1 + i * GOODS_FIELD_DROP_STEP);
                if (GameCanvas.seed < cumulativeWeight) {
                    GameWorld.spawnDrop(enemyData.getField(kind, GOODS_FIELD_DROP_BASE + i * GOODS_FIELD_DROP_STEP), spriteX, spriteY, speed);
                    return;
                }
            }
        }
    }

    /**
     * Looks up the sprite's kind through its enemy index and drops loot at its position.
     */
    public final void dropLootFor(int spriteIndex) {
        byte enemyIndex = getLayerOrder(spriteIndex);
        dropLoot(kinds[enemyIndex], getPosX(spriteIndex), getPosY(spriteIndex));
    }

    /**
     * Leaves rareCount at 0 so paintRareShadows draws nothing.
     */
    public final void clearRareList() {
        rareIndices = null;
        rareStates = null;
        rareCount = 0;
    }

    /**
     * Lists the live sprites of types 151 to 155, 166 and 167 in two passes, first counting and
     * then filling; scene may be null here.
     */
    public final void buildRareList(SplashScene scene) {
        rareCount = 0;
        for (int i = 0; i < size(); i++) {
            if (scene != null) {
                scene.repaintNow();
            }
            if (isInactive(i)) {
                continue;
            }
            if (getSpriteType(i) == 151 || getSpriteType(i) == 152 || getSpriteType(i) == 153 || getSpriteType(i) == 154 || getSpriteType(i) == 155 || getSpriteType(i) == 166 || getSpriteType(i) == 167) {
                rareCount++;
            }
        }
        // With no matches the method returns before the second pass and leaves the arrays as they
        // were.
        if (rareCount > 0) {
            rareStates = new byte[rareCount];
            if (scene != null) {
                scene.repaintNow();
            }
            rareIndices = new short[rareCount];
            if (scene != null) {
                scene.repaintNow();
            }
        } else {
            return;
        }
        int nextRareSlot = 0;
        for (int i = 0; i < size(); i++) {
            if (scene != null) {
                scene.repaintNow();
            }
            // Stops once every counted slot is filled, which also stops the second pass at the
            // count from the first.
            if (nextRareSlot == rareCount) {
                return;
            }
            if (isInactive(i)) {
                continue;
            }
            boolean match = false;
            if ((getSpriteType(i) == 151 || getSpriteType(i) == 152 || getSpriteType(i) == 153 || getSpriteType(i) == 154 || getSpriteType(i) == 155 || getSpriteType(i) == 166 || getSpriteType(i) == 167)) {
                match = true;
            }
            if (match) {
                rareIndices[nextRareSlot] = (short) i;
                rareStates[nextRareSlot] = RARE_STATE_ACTIVE;
                nextRareSlot++;
            }
        }
    }

    /**
     * Turns every live enemy sprite of types 156 to 165 into a spawn record and deactivates it, so
     * enemies appear only through updateEnemies; scene must not be null, since repaintNow is
     * called on it unconditionally.
     */
    public final void buildEnemyList(SplashScene scene) {
        enemyCount = 0;
        for (int i = 0; i < size(); i++) {
            scene.repaintNow();
            if (isInactive(i)) {
                continue;
            }
            if (getSpriteType(i) == 165 || getSpriteType(i) == 164 || getSpriteType(i) == 163 || getSpriteType(i) == 162 || getSpriteType(i) == 161 || getSpriteType(i) == 160 || getSpriteType(i) == 159 || getSpriteType(i) == 158 || getSpriteType(i) == 157 || getSpriteType(i) == 156) {
                enemyCount++;
            }
        }
        // With no enemies no arrays are allocated, and the second loop returns on its first
        // iteration because 0 slots equals enemyCount.
        if (enemyCount > 0) {
            spawnX = new short[enemyCount];
            scene.repaintNow();
            spawnY = new short[enemyCount];
            scene.repaintNow();
            kinds = new byte[enemyCount];
            scene.repaintNow();
            timers = new short[enemyCount];
            scene.repaintNow();
            hitPoints = new int[enemyCount];
            scene.repaintNow();
            spriteSlots = new short[enemyCount];
            scene.repaintNow();
            burnTimer = new byte[enemyCount];
            scene.repaintNow();
            freezeTimer = new byte[enemyCount];
            scene.repaintNow();
            poisonTimer = new byte[enemyCount];
            scene.repaintNow();
        }
        int nextEnemySlot = 0;
        for (int i = 0; i < size(); i++) {
            scene.repaintNow();
            if (nextEnemySlot == enemyCount) {
                return;
            }
            if (isInactive(i)) {
                continue;
            }
            boolean match = false;
            if (getSpriteType(i) == 165) {
                kinds[nextEnemySlot] = 10;
                match = true;
            } else if (getSpriteType(i) == 164) {
                kinds[nextEnemySlot] = 9;
                match = true;
            } else if (getSpriteType(i) == 163) {
                kinds[nextEnemySlot] = 8;
                match = true;
            } else if (getSpriteType(i) == 162) {
                kinds[nextEnemySlot] = 7;
                match = true;
            } else if (getSpriteType(i) == 161) {
                kinds[nextEnemySlot] = 6;
                match = true;
            } else if (getSpriteType(i) == 160) {
                // Type 160 splits by sprite kind: kind 0 becomes kind 4, and any other sprite kind
                // becomes kind 5.
                if (getSpriteKind(i) == 0) {
                    kinds[nextEnemySlot] = 4;
                } else {
                    kinds[nextEnemySlot] = 5;
                }
                match = true;
            } else if (getSpriteType(i) == 159) {
                kinds[nextEnemySlot] = 3;
                match = true;
            } else if (getSpriteType(i) == 158) {
                kinds[nextEnemySlot] = 2;
                match = true;
            } else if (getSpriteType(i) == 157) {
                kinds[nextEnemySlot] = 1;
                match = true;
            } else if (getSpriteType(i) == 156) {
                kinds[nextEnemySlot] = 0;
                match = true;
            }
            if (match) {
                // Timer 0 makes the record wait for the camera; the boss checks below can override
                // it with TIMER_GONE.
                timers[nextEnemySlot] = 0;
                spawnX[nextEnemySlot] = (short) getPosX(i);
                spawnY[nextEnemySlot] = (short) getPosY(i);
                if (getSpriteType(i) == 163) {
                    // The type-163 boss record goes dormant when the inventory count of item 7 is
                    // exactly 2, and type 164 does the same with item 21; type 165 always goes
                    // dormant here.
                    if (Inventory.countOf(7) == 2) {
                        bossEnemy = nextEnemySlot;
                        timers[nextEnemySlot] = TIMER_GONE;
                    }
                }
                if (getSpriteType(i) == 164) {
                    if (Inventory.countOf(21) == 2) {
                        bossEnemy = nextEnemySlot;
                        timers[nextEnemySlot] = TIMER_GONE;
                    }
                }
                if (getSpriteType(i) == 165) {
                    bossEnemy = nextEnemySlot;
                    timers[nextEnemySlot] = TIMER_GONE;
                }
                // The placed sprite is removed so the record alone controls when this enemy
                // appears.
                setInactive(i, true);
                nextEnemySlot++;
            }
        }
    }

    /**
     * Freezes and damages every live enemy by AREA_DAMAGE; waiting, counting-down and dormant
     * records are skipped.
     */
    public final void freezeAll() {
        for (int i = 0; i < enemyCount; i++) {
            if (timers[i] == TIMER_ACTIVE) {
                freeze(spriteSlots[i], false);
                takeDamage(spriteSlots[i], AREA_DAMAGE);
            }
        }
    }

    public final void poisonAll() {
        for (int i = 0; i < enemyCount; i++) {
            if (timers[i] == TIMER_ACTIVE) {
                // Passing deltaY 4 with deltaX 0 makes chooseDirection push the enemy sideways;
                // the poison timer is then raised from the 75 that poison sets to 127.
                poison(spriteSlots[i], 0, 4, false);
                poisonTimer[i] = 127;
                takeDamage(spriteSlots[i], AREA_DAMAGE);
            }
        }
    }

    /**
     * The burn status effect is spawned only for enemies not already burning, so a repeated call
     * refreshes the timer without stacking effects.
     */
    public final void burnAll() {
        for (int i = 0; i < enemyCount; i++) {
            if (timers[i] == TIMER_ACTIVE) {
                if (burnTimer[i] <= 0) {
                    GameWorld.hitEffects.spawn(3, getPosX(spriteSlots[i]), getPosY(spriteSlots[i]), 1, spriteSlots[i]);
                }
                // A timer of 127 gives ten burn ticks, at 120, 108 and every 12 below that down to
                // 12.
                burnTimer[i] = 127;
                takeDamage(spriteSlots[i], 24000);
                GameWorld.hitEffects.acquireSlot(getPosX(spriteSlots[i]), getPosY(spriteSlots[i]), (short) TYPE_BURN_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            }
        }
    }

    /**
     * Draws a filled ellipse under each listed sprite whose rare state is active and whose slot is
     * live.
     */
    public final void paintRareShadows(Graphics g) {
        g.setColor(3091240);
        for (int i = 0; i < rareCount; i++) {
            if (rareStates[i] != RARE_STATE_ACTIVE || isInactive(rareIndices[i])) {
                continue;
            }
            // With bounds of -20, -60, 20 and 0, h is 60, so the ellipse is 40 wide and 20 high,
            // and its top sits 10 pixels above the sprite's y.
            short[] bounds = getBounds(rareIndices[i]);
            int h = bounds[3] - bounds[1];
            int y = h / 6;
            int shadowHeight = h / 3;
            g.fillArc(TileMap.toScreenX(getPosX(rareIndices[i]) + bounds[0]), TileMap.toScreenY(getPosY(rareIndices[i]) - y), bounds[2] - bounds[0], shadowHeight, 0, 360);
        }
    }

    /**
     * Same ellipse as the rare version, but half the sprite height instead of a third, for live
     * enemy records only.
     */
    public final void paintEnemyShadows(Graphics g) {
        g.setColor(3091240);
        for (int i = 0; i < enemyCount; i++) {
            if (timers[i] != TIMER_ACTIVE || isInactive(spriteSlots[i])) {
                continue;
            }
            short[] bounds = getBounds(spriteSlots[i]);
            int h = bounds[3] - bounds[1];
            int y = h / 6;
            int shadowHeight = h / 2;
            g.fillArc(TileMap.toScreenX(getPosX(spriteSlots[i]) + bounds[0]), TileMap.toScreenY(getPosY(spriteSlots[i]) - y), bounds[2] - bounds[0], shadowHeight, 0, 360);
        }
    }

    /**
     * Looks up the sprite by its id key rather than by slot.
     */
    public final boolean hasMode(int key, int mode) {
        if (getAnimMode(findSpriteIndex((short) key)) == mode) {
            return true;
        }
        return false;
    }

    /**
     * Restarts the animation only when the mode actually changes, so repeated calls do not reset
     * the frame; facing is always reapplied.
     */
    public final void setMode(int key, int mode, int side) {
        int spriteIndex = findSpriteIndex((short) key);
        if (getAnimMode(spriteIndex) != mode) {
            initFrame(spriteIndex, mode, 0);
        }
        setFlipped(spriteIndex, side == SIDE_LEFT);
    }

    /**
     * Only types 153, 154 and 155 and type 166 with sprite kind 2 get directional modes; for any
     * other sprite it only puts type 164 into mode 2 and returns.
     */
    public final void setMoveMode(int spriteIndex, int moving, int direction) {
        int animMode = 0;
        boolean flipped = false;
        if (getSpriteType(spriteIndex) != 153 && getSpriteType(spriteIndex) != 154 && !(getSpriteType(spriteIndex) == 166 && getSpriteKind(spriteIndex) == 2) && getSpriteType(spriteIndex) != 155) {
            if (getSpriteType(spriteIndex) == 164) {
                if ((moving == 1 || moving == 0) && getAnimMode(spriteIndex) != 2) {
                    initFrame(spriteIndex, 2, 0);
                }
            }
            return;
        }
        // Mode is the facing (1 for up, 0 for down, 2 for either side, flipped when moving left),
        // plus 3 while moving, plus 2 for type 166; a type-166 sprite moving left gets 2 + 3 + 2 =
        // 7, flipped.
        if (direction == 0) {
            animMode = 1;
        } else if (direction == 1) {
            animMode = 0;
        } else if (direction == DIR_LEFT) {
            animMode = 2;
            flipped = true;
        } else if (direction == DIR_RIGHT) {
            animMode = 2;
        }
        if (moving == 1) {
            animMode += 3;
        }
        if (getSpriteType(spriteIndex) == 166) {
            animMode += 2;
        }
        if (getAnimMode(spriteIndex) != animMode) {
            initFrame(spriteIndex, animMode, 0);
        }
        setFlipped(spriteIndex, flipped);
    }

    /**
     * Steps the sprite toward targetPosition on one axis, storing the step in points[0] and
     * points[1], which updateByType turns into movement for these sprite types during cutscenes;
     * it returns true, with a zero step and idle mode, once the position is reached or passed.
     */
    public final boolean tryMove(int key, int direction, int targetPosition, int stepSize) {
        int spriteIndex = findSpriteIndex((short) key);
        if (direction == 0) {
            if (getPosY(spriteIndex) <= targetPosition) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[0] = 0;
            getPoints(spriteIndex)[1] = (short) -stepSize;
        } else if (direction == 1) {
            if (getPosY(spriteIndex) >= targetPosition) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[0] = 0;
            getPoints(spriteIndex)[1] = (short) stepSize;
        } else if (direction == DIR_LEFT) {
            if (getPosX(spriteIndex) <= targetPosition) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[1] = 0;
            getPoints(spriteIndex)[0] = (short) -stepSize;
        } else if (direction == DIR_RIGHT) {
            if (getPosX(spriteIndex) >= targetPosition) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[1] = 0;
            getPoints(spriteIndex)[0] = (short) stepSize;
        }
        return false;
    }

    /**
     * Applies the boss phase changes while a boss is active; during a cutscene, a type-164 sprite
     * in mode 3 is first put back to mode 0.
     */
    public final void onTick(int spriteIndex) {
        if (ScriptRunner.isCutscene()) {
            if (getSpriteType(spriteIndex) == 164) {
                if (getAnimMode(spriteIndex) == 3) {
                    initFrame(spriteIndex, 0, 0);
                }
            }
        }
        if (GameWorld.bossActive) {
            updateBossPhase(spriteIndex);
        }
    }

    /**
     * Width of the HP bar per enemy type, with 150 for all three bosses; other types get 0.
     */
    public final int getSpriteWidth(int spriteIndex) {
        int width = 0;
        switch (getSpriteType(spriteIndex)) {
            case 156:
                width = 52;
                break;
            case 157:
                width = 36;
                break;
            case 158:
                width = 36;
                break;
            case 159:
                width = 52;
                break;
            case 160:
                width = 56;
                break;
            case 161:
                width = 76;
                break;
            case 162:
                width = 92;
                break;
            case 163:
                width = 150;
                break;
            case 164:
                width = 150;
                break;
            case 165:
                width = 150;
                break;
            default:
                break;
        }
        return width;
    }

    /**
     * Vertical offset of the HP bar above the sprite's screen y; the values are negative, so the
     * bar is drawn above the sprite.
     */
    public final int getSpriteYOffset(int spriteIndex) {
        int offsetY = 0;
        switch (getSpriteType(spriteIndex)) {
            case 156:
                offsetY -= 46;
                break;
            case 157:
                offsetY -= 26;
                break;
            case 158:
                offsetY -= 42;
                break;
            case 159:
                offsetY -= 36;
                break;
            case 160:
                offsetY -= 36;
                break;
            case 161:
                offsetY -= 40;
                break;
            case 162:
                offsetY -= 56;
                break;
            case 163:
                offsetY -= 90;
                break;
            case 164:
                offsetY -= 90;
                break;
            case 165:
                offsetY -= 90;
                break;
            default:
                break;
        }
        return offsetY;
    }

    /**
     * Draws an HP bar for enemy types, centred on the sprite's x and filled in proportion to
     * current hit points over max.
     */
    public final void onPaintSprite(Graphics g, int spriteIndex) {
        if (getSpriteType(spriteIndex) == 156 || getSpriteType(spriteIndex) == 157 || getSpriteType(spriteIndex) == 158 || getSpriteType(spriteIndex) == 159 || getSpriteType(spriteIndex) == 160 || getSpriteType(spriteIndex) == 161 || getSpriteType(spriteIndex) == 162 || getSpriteType(spriteIndex) == 163 || getSpriteType(spriteIndex) == 164 || getSpriteType(spriteIndex) == 165) {
            short screenY = TileMap.toScreenY(getPosY(spriteIndex));
            int hpBarY = screenY + getSpriteYOffset(spriteIndex);
            int hpBarWidth = getSpriteWidth(spriteIndex);
            int hpBarHeight = 6;
            GameWorld.drawBar(g, TileMap.toScreenX(getPosX(spriteIndex)) - hpBarWidth / 2, hpBarY, hpBarWidth, hpBarHeight, hitPoints[getLayerOrder(spriteIndex)], enemyData.getField(kinds[getLayerOrder(spriteIndex)], GOODS_FIELD_MAX_HP) * NORMAL_HP_SCALE, 10173745, 14492680);
        }
    }

    /**
     * Tears everything down in order: records, rare list and table, hitBox, then the inherited
     * table.
     */
    public final void release(SplashScene scene) {
        reset(scene);
        clearRareList();
        unloadData();
        hitBox = null;
        release();
    }

    /**
     * Must run before any read of hitBox for this sprite, since hitBox is shared by all sprites.
     */
    public final void updateHitBox(int spriteIndex) {
        GameUtils.fillCorners(hitBox, this, spriteIndex);
    }

    /**
     * Adds one to a random direction weight from points[3] upward, then counts points[0] down;
     * when it reaches 0 or below, it reloads it with randomWithin(min, max) and returns true, so a
     * caller re-decides about every min to max ticks.
     */
    public final boolean rollChance(int spriteIndex, int weightCount, int min, int max) {
        getPoints(spriteIndex)[com.se.base.MathUtil.randomWithin(3, 3 + weightCount)]++;
        if (getPoints(spriteIndex)[0] <= 0) {
            getPoints(spriteIndex)[0] = (short) com.se.base.MathUtil.randomWithin(min, max);
            return true;
        }
        getPoints(spriteIndex)[0]--;
        return false;
    }

    // points[3..] hold direction weights; the heaviest becomes the new order in points[1]
    public final void pickHeaviestOrder(int spriteIndex, int weightCount) {
        // The stored order is the array index of the heaviest weight, 3 and up, which is what
        // updateMoveState and the boss frame selectors switch on.
        getPoints(spriteIndex)[1] = (short) GameUtils.indexOfMax(getPoints(spriteIndex), 3, weightCount);
        for (int i = 0; i < weightCount; i++) {
            getPoints(spriteIndex)[3 + i] = 0;
        }
    }

    /**
     * Maps the order in points[1] to a movement mode; type 160 with sprite kind 9 keeps its modes
     * 9 higher, so the comparison and initFrame both add that offset.
     */
    public final void updateMoveState(int spriteIndex) {
        int typeOffset = 0;
        if (getSpriteType(spriteIndex) == 160 && getSpriteKind(spriteIndex) == 9) {
            typeOffset = 9;
        }
        int targetMode = 0;
        switch (getPoints(spriteIndex)[1]) {
            case 3:
                // Order 3 keeps the current facing but stops (mode % 3), and order 8 uses the same
                // facing plus 6.
                targetMode = getAnimMode(spriteIndex) % 3;
                break;
            case 4:
                targetMode = 4;
                break;
            case 5:
                targetMode = 3;
                break;
            case 6:
                targetMode = 5;
                setFlipped(spriteIndex, true);
                break;
            case 7:
                targetMode = 5;
                setFlipped(spriteIndex, false);
                break;
            case 8:
                targetMode = getAnimMode(spriteIndex) % 3 + 6;
                break;
            default:
                break;
        }
        if (getAnimMode(spriteIndex) - typeOffset != targetMode) {
            initFrame(spriteIndex, targetMode + typeOffset, 0);
        }
    }

    /**
     * Every 45 to 60 ticks, while the hero is within 100 pixels (squared distance below 10000),
     * adds 10 to the weight on the hero's dominant axis and zeroes weight 3, then clears blocked
     * directions; when the hero is farther away, it drops the behaviour state to 0.
     */
    public final void chasePlayer(int spriteIndex) {
        if (GameWorld.checkKeyDd2()) {
            return;
        }
        if (rollChance(spriteIndex, 5, 45, 60)) {
            int deltaX = hitBox[0] - GameWorld.hero.hitBox[0];
            int deltaY = hitBox[1] - GameWorld.hero.hitBox[1];
            int distanceSquared = deltaX * deltaX + deltaY * deltaY;
            if (distanceSquared < 10000) {
                // For example, with deltaX -30 and deltaY 10, the hero is mainly to the right
                // along x, so weight 6 gains 10.
                if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                    if (deltaX < 0) {
                        getPoints(spriteIndex)[6] += 10;
                    } else {
                        getPoints(spriteIndex)[7] += 10;
                    }
                } else if (deltaY < 0) {
                    getPoints(spriteIndex)[4] += 10;
                } else {
                    getPoints(spriteIndex)[5] += 10;
                }
                getPoints(spriteIndex)[3] = 0;
                clearBlockedDirs(spriteIndex);
            } else {
                getPoints(spriteIndex)[2] = 0;
            }
            pickHeaviestOrder(spriteIndex, 5);
            updateMoveState(spriteIndex);
        }
    }

    /**
     * Every 30 to 60 ticks, takes 10 off the weight of the current order so a different direction
     * tends to win the next pick.
     */
    public final void retreat(int spriteIndex) {
        if (rollChance(spriteIndex, 5, 30, 60)) {
            getPoints(spriteIndex)[getPoints(spriteIndex)[1]] -= 10;
            pickHeaviestOrder(spriteIndex, 5);
            updateMoveState(spriteIndex);
        }
    }

    /**
     * Attack logic for melee enemies: if the hero lines up on one axis within minDistance and is
     * between minDistance and maxDistance away, it starts an attack animation; otherwise it steers
     * by weight. It is skipped while an attack mode above 5 is still playing.
     */
    public final void approachPlayer(int spriteIndex, int minDistance, int maxDistance) {
        int typeOffset = 0;
        if (getSpriteType(spriteIndex) == 160 && getSpriteKind(spriteIndex) == 9) {
            typeOffset = 9;
        }
        if (getAnimMode(spriteIndex) - typeOffset > 5) {
            return;
        }
        if (rollChance(spriteIndex, 5, 5, 15)) {
            int deltaX = hitBox[0] - GameWorld.hero.hitBox[0];
            int deltaY = hitBox[1] - GameWorld.hero.hitBox[1];
            int distanceSquared = deltaX * deltaX + deltaY * deltaY;
            int minDistanceSquared = minDistance * minDistance;
            int maxDistanceSquared = maxDistance * maxDistance;
            // With minDistance 10 and maxDistance 100, deltaX 5 and deltaY -60 give a squared
            // distance of 3625, which is inside 100 to 10000, and the x gap is under 10, so the
            // upward attack is chosen.
            if ((Math.abs(deltaY) < minDistance || Math.abs(deltaX) < minDistance) && distanceSquared < maxDistanceSquared && distanceSquared > minDistanceSquared) {
                if (Math.abs(deltaX) < minDistance) {
                    if (deltaY < 0) {
                        // Type 162 adds a random multiple of 3 to choose among its attack groups,
                        // which updateBehavior handles at modes 6 to 8, 9 to 11 and 12 to 14.
                        if (getSpriteType(spriteIndex) == 162) {
                            initFrame(spriteIndex, 6 + 3 * com.se.base.MathUtil.randomWithin(0, 3), 0);
                        } else {
                            initFrame(spriteIndex, 6 + typeOffset, 0);
                        }
                        if (getSpriteType(spriteIndex) == 157) {
                            spawnSlash(0, getPosX(spriteIndex), getPosY(spriteIndex), (byte) 0, false);
                        }
                    } else if (deltaY > 0) {
                        if (getSpriteType(spriteIndex) == 162) {
                            initFrame(spriteIndex, 7 + 3 * com.se.base.MathUtil.randomWithin(0, 3), 0);
                        } else {
                            initFrame(spriteIndex, 7 + typeOffset, 0);
                        }
                        if (getSpriteType(spriteIndex) == 157) {
                            spawnSlash(0, getPosX(spriteIndex), getPosY(spriteIndex), (byte) 1, false);
                        }
                    }
                } else if (Math.abs(deltaY) < minDistance) {
                    if (getSpriteType(spriteIndex) == 162) {
                        initFrame(spriteIndex, 8 + 3 * com.se.base.MathUtil.randomWithin(0, 3), 0);
                    } else {
                        initFrame(spriteIndex, 8 + typeOffset, 0);
                    }
                    setFlipped(spriteIndex, deltaX > 0);
                    if (getSpriteType(spriteIndex) == 157) {
                        spawnSlash(0, getPosX(spriteIndex), getPosY(spriteIndex), (byte) 2, deltaX > 0);
                    }
                }
                pickHeaviestOrder(spriteIndex, 5);
            } else {
                getPoints(spriteIndex)[3] = 0;
                if (distanceSquared > maxDistanceSquared || distanceSquared < minDistanceSquared) {
                    if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                        if (deltaX > 0) {
                            getPoints(spriteIndex)[6] += 20;
                        } else {
                            getPoints(spriteIndex)[7] += 20;
                        }
                    } else if (deltaY > 0) {
                        getPoints(spriteIndex)[4] += 20;
                    } else {
                        getPoints(spriteIndex)[5] += 20;
                    }
                }
                clearBlockedDirs(spriteIndex);
                pickHeaviestOrder(spriteIndex, 5);
                updateMoveState(spriteIndex);
            }
        }
    }

    /**
     * Zeroes the weight of any direction whose next step by the current delta lands on collision
     * value 1, tested at three corner points of hitBox for each side.
     */
    public final void clearBlockedDirs(int spriteIndex) {
        if (TileMap.getCollision(hitBox[2] + getDeltaX(spriteIndex), hitBox[1]) == 1 || TileMap.getCollision(hitBox[2] + getDeltaX(spriteIndex), hitBox[3]) == 1 || TileMap.getCollision(hitBox[2] + getDeltaX(spriteIndex), hitBox[5]) == 1) {
            getPoints(spriteIndex)[6] = 0;
        }
        if (TileMap.getCollision(hitBox[4] + getDeltaX(spriteIndex), hitBox[1]) == 1 || TileMap.getCollision(hitBox[4] + getDeltaX(spriteIndex), hitBox[3]) == 1 || TileMap.getCollision(hitBox[4] + getDeltaX(spriteIndex), hitBox[5]) == 1) {
            getPoints(spriteIndex)[7] = 0;
        }
        if (TileMap.getCollision(hitBox[0], hitBox[3] + getDeltaY(spriteIndex)) == 1 || TileMap.getCollision(hitBox[2], hitBox[3] + getDeltaY(spriteIndex)) == 1 || TileMap.getCollision(hitBox[4], hitBox[3] + getDeltaY(spriteIndex)) == 1) {
            getPoints(spriteIndex)[4] = 0;
        }
        if (TileMap.getCollision(hitBox[0], hitBox[5] + getDeltaY(spriteIndex)) == 1 || TileMap.getCollision(hitBox[2], hitBox[5] + getDeltaY(spriteIndex)) == 1 || TileMap.getCollision(hitBox[4], hitBox[5] + getDeltaY(spriteIndex)) == 1) {
            getPoints(spriteIndex)[5] = 0;
        }
    }

    /**
     * Type 0 places one effect of type 27 offset toward the attack direction; type 1 fans five
     * effects of type 31, whose two byte arguments are mirrored in pairs around the main
     * direction.
     */
    public final void spawnSlash(int slashType, int posX, int posY, byte direction, boolean flipped) {
        if (slashType == 0) {
            if (direction == 0) {
                posY += 5;
            } else if (direction == 1) {
                posY -= 20;
            } else if (direction == 2) {
                if (flipped) {
                    posX -= 12;
                } else {
                    posX += 12;
                }
            }
            GameWorld.effects.acquireSlot(posX, posY, (short) 27, (byte) 2, (byte) 20, flipped, "", (byte) 0, (byte) 0, direction);
        } else if (slashType == 1) {
            if (direction == 0) {
                posY += 30;
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 0, (byte) 8, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -2, (byte) 6, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 2, (byte) 6, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -4, (byte) 4, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 4, (byte) 4, (byte) 0);
            } else if (direction == 1) {
                posY -= 50;
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 0, (byte) -8, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -2, (byte) -6, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 2, (byte) -6, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -4, (byte) -4, (byte) 0);
                GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 4, (byte) -4, (byte) 0);
            } else if (direction == 2) {
                posY -= 50;
                if (flipped) {
                    posX -= 30;
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -8, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -6, (byte) -2, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -6, (byte) 2, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -4, (byte) -4, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) -4, (byte) 4, (byte) 0);
                } else {
                    posX += 30;
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 8, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 6, (byte) -2, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 6, (byte) 2, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 4, (byte) -4, (byte) 0);
                    GameWorld.effects.acquireSlot(posX, posY, (short) 31, (byte) 2, (byte) 0, flipped, "", (byte) 4, (byte) 4, (byte) 0);
                }
            }
        }
    }

    /**
     * Per-tick AI for ordinary enemies, driven by the behaviour state in points[2]: 0 retreats, 1
     * approaches and attacks, 2 chases; bosses only switch on the global boss flag when within
     * half a screen of the view centre.
     */
    public final void updateBehavior(int spriteIndex) {
        if (GameWorld.checkKeyDd15()) {
            return;
        }
        updateHitBox(spriteIndex);
        if (getSpriteType(spriteIndex) == 163 || getSpriteType(spriteIndex) == 164 || getSpriteType(spriteIndex) == 165) {
            if (Math.abs((TileMap.getViewX() + GameCanvas.screenWidth / 2) - getPosX(spriteIndex)) < GameCanvas.screenWidth / 2) {
                if (Math.abs((TileMap.getViewY() + GameCanvas.screenHeight / 2) - getPosY(spriteIndex)) < GameCanvas.screenHeight / 2) {
                    GameWorld.bossActive = true;
                }
            }
        } else {
            if (getSpriteType(spriteIndex) != 156 && getSpriteType(spriteIndex) != 157 && getSpriteType(spriteIndex) != 158 && getSpriteType(spriteIndex) != 159 && getSpriteType(spriteIndex) != 160 && getSpriteType(spriteIndex) != 161 && getSpriteType(spriteIndex) != 162) {
                return;
            }
            // An enemy more than a full screen away is despawned without loot, which starts its
            // respawn countdown; the isInactive check below then stops this tick.
            if (Math.abs((TileMap.getViewX() + GameCanvas.screenWidth / 2) - getPosX(spriteIndex)) > GameCanvas.screenWidth || Math.abs((TileMap.getViewY() + GameCanvas.screenHeight / 2) - getPosY(spriteIndex)) > GameCanvas.screenHeight) {
                killEnemy(spriteIndex, false);
            }
            if (getPoints(spriteIndex)[2] == 0) {
                retreat(spriteIndex);
                // Types 160 and 162 switch to approach mode once the hero is within 80 pixels
                // (squared distance below 6400).
                if (getSpriteType(spriteIndex) == 160 || getSpriteType(spriteIndex) == 162) {
                    int deltaX = hitBox[0] - GameWorld.hero.hitBox[0];
                    int deltaY = hitBox[1] - GameWorld.hero.hitBox[1];
                    int distanceToPlayerSq = deltaX * deltaX + deltaY * deltaY;
                    if (distanceToPlayerSq < 6400) {
                        getPoints(spriteIndex)[2] = 1;
                    }
                }
            } else if (getPoints(spriteIndex)[2] == 1) {
                if (getSpriteType(spriteIndex) == 161) {
                    approachPlayer(spriteIndex, 10, 100);
                } else if (getSpriteType(spriteIndex) == 159) {
                    approachPlayer(spriteIndex, 60, 80);
                } else if (getSpriteType(spriteIndex) == 157) {
                    approachPlayer(spriteIndex, 10, 100);
                } else if (getSpriteType(spriteIndex) == 160) {
                    approachPlayer(spriteIndex, 10, 50);
                } else if (getSpriteType(spriteIndex) == 162) {
                    approachPlayer(spriteIndex, 10, 100);
                }
                // Approach-mode enemies fall back to state 0 when they leave the view.
                if (getSpriteType(spriteIndex) == 157 || getSpriteType(spriteIndex) == 159 || getSpriteType(spriteIndex) == 160 || getSpriteType(spriteIndex) == 161 || getSpriteType(spriteIndex) == 162) {
                    if (!GameUtils.isInView(getPosX(spriteIndex), getPosY(spriteIndex))) {
                        getPoints(spriteIndex)[2] = 0;
                    }
                }
            } else if (getPoints(spriteIndex)[2] == 2) {
                chasePlayer(spriteIndex);
            }
            // The hero's attack is checked before movement; it may kill the enemy, which is why
            // the slot is checked right after.
            checkHeroHit(spriteIndex, true);
            try {
                if (isInactive(spriteIndex)) {
                    return;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            GameUtils.slideWithBounce(this, spriteIndex, (byte) getDeltaX(spriteIndex), (byte) getDeltaY(spriteIndex), (byte) 1);
            // An enemy stuck in a moving mode (3 to 5) with zero velocity takes 7 off its decision
            // countdown, so it re-decides sooner.
            if (getDeltaX(spriteIndex) == 0 && getDeltaY(spriteIndex) == 0 && getAnimMode(spriteIndex) > 2 && getAnimMode(spriteIndex) < 6) {
                getPoints(spriteIndex)[0] -= 7;
            }
            // For types 159, 160 and 161, attack modes above 5 hurt the hero on contact, unless
            // the hero is in state 19; 161 may also freeze the hero and a nonzero-kind 160 may
            // poison it, each on a roll under 50.
            if (getSpriteType(spriteIndex) == 159 || getSpriteType(spriteIndex) == 160 || getSpriteType(spriteIndex) == 161) {
                if (getAnimMode(spriteIndex) > 5) {
                    if (GameWorld.hero.state != 19 && GameWorld.hero.collides(hitBox[8], hitBox[9], hitBox[12], hitBox[13])) {
                        if (getSpriteType(spriteIndex) == 161 && com.se.base.MathUtil.randomWithin(0, 100) < SOFT_ROLL_CHANCE) {
                            GameWorld.hero.castFreeze();
                        }
                        if (getSpriteType(spriteIndex) == 160 && getSpriteKind(spriteIndex) != 0 && com.se.base.MathUtil.randomWithin(0, 100) < SOFT_ROLL_CHANCE) {
                            GameWorld.hero.castPoison();
                        }
                        GameWorld.hero.knockback(3);
                        GameWorld.hero.strikeDamage(enemyData.getField(kinds[getLayerOrder(spriteIndex)], 3), enemyData.getField(kinds[getLayerOrder(spriteIndex)], 4), enemyData.getField(kinds[getLayerOrder(spriteIndex)], 5));
                    }
                }
            } else if (getSpriteType(spriteIndex) == 162 && getOffsetX(spriteIndex) > 0) {
                if (getAnimMode(spriteIndex) >= 6 && getAnimMode(spriteIndex) < 9) {
                    GameWorld.effects.acquireSlot(getPosX(spriteIndex) - 30 + com.se.base.MathUtil.randomWithin(0, 10), getPosY(spriteIndex) - 40 + com.se.base.MathUtil.randomWithin(0, 10), (short) 11, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(spriteIndex) + 30 + com.se.base.MathUtil.randomWithin(0, 10), getPosY(spriteIndex) - 40 + com.se.base.MathUtil.randomWithin(0, 10), (short) 11, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(spriteIndex) - 60 + com.se.base.MathUtil.randomWithin(0, 10), getPosY(spriteIndex) + com.se.base.MathUtil.randomWithin(0, 10), (short) 11, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(spriteIndex) + 60 + com.se.base.MathUtil.randomWithin(0, 10), getPosY(spriteIndex) + com.se.base.MathUtil.randomWithin(0, 10), (short) 11, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(spriteIndex) - 30 + com.se.base.MathUtil.randomWithin(0, 10), getPosY(spriteIndex) + 40 + com.se.base.MathUtil.randomWithin(0, 10), (short) 11, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    GameWorld.effects.acquireSlot(getPosX(spriteIndex) + 30 + com.se.base.MathUtil.randomWithin(0, 10), getPosY(spriteIndex) + 40 + com.se.base.MathUtil.randomWithin(0, 10), (short) 11, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                } else if (getAnimMode(spriteIndex) >= 9 && getAnimMode(spriteIndex) < 12) {
                    if (GameWorld.hero.state != 19 && GameWorld.hero.collides(hitBox[8], hitBox[9], hitBox[12], hitBox[13])) {
                        GameWorld.hero.knockback(3);
                        GameWorld.hero.strikeDamage(enemyData.getField(kinds[getLayerOrder(spriteIndex)], 3), enemyData.getField(kinds[getLayerOrder(spriteIndex)], 4), enemyData.getField(kinds[getLayerOrder(spriteIndex)], 5));
                    }
                } else if (getAnimMode(spriteIndex) >= 12 && getAnimMode(spriteIndex) < 15) {
                    spawnSlash(1, getPosX(spriteIndex), getPosY(spriteIndex), (byte) (getAnimMode(spriteIndex) - 12), isFlipped(spriteIndex));
                }
            }
            advance(spriteIndex);
        }
    }

    /**
     * Sets targetIndex while the hero overlaps one of the interactable types, showing a marker
     * effect only on the first frame of overlap, and clears it when the overlap ends.
     */
    public final void tryGrab(int spriteIndex) {
        if (getSpriteType(spriteIndex) == 151 || getSpriteType(spriteIndex) == 152 || getSpriteType(spriteIndex) == 153 || getSpriteType(spriteIndex) == 154 || getSpriteType(spriteIndex) == 155 || getSpriteType(spriteIndex) == 166 || getSpriteType(spriteIndex) == 167) {
            if (GameUtils.collides(this, spriteIndex, true, GameWorld.hero, 0, true)) {
                if (targetIndex != spriteIndex) {
                    // The slot is split into low and high bytes for the effect; slot 300 becomes
                    // 44 and 1.
                    GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex) - 30, (short) 30, (byte) 0, (byte) 0, false, "", (byte) (spriteIndex & 255), (byte) (spriteIndex >> 8 & 255), (byte) 1);
                }
                targetIndex = spriteIndex;
            } else if (targetIndex == spriteIndex) {
                targetIndex = -1;
            }
        }
    }

    /**
     * Per-sprite, per-tick entry point; its gates run in a fixed order, so a global freeze, dialog
     * or cutscene stops the later steps, and exceptions at each stage are swallowed so one bad
     * sprite cannot stop the others.
     */
    public final void updateByType(int spriteIndex) {
        try {
            if (getSpriteType(spriteIndex) == 167) {
                // Type 167 wanders on its own before any gate: when the averaged seed and roll
                // fall under 20, it picks a random facing 0 to 5, shifted by 6 for a nonzero
                // sprite kind.
                if ((GameCanvas.seed + com.se.base.MathUtil.randomWithin(0, 100)) / 2 < 20) {
                    int randomFacing = com.se.base.MathUtil.randomWithin(0, 100) % 6;
                    if (getSpriteKind(spriteIndex) == 0) {
                        initFrame(spriteIndex, randomFacing, 0);
                    } else {
                        initFrame(spriteIndex, randomFacing + 6, 0);
                    }
                }
                GameUtils.slideWithBounce(this, spriteIndex, (byte) getDeltaX(spriteIndex), (byte) getDeltaY(spriteIndex), (byte) 1);
                advance(spriteIndex);
            }
            if (disabled) {
                return;
            }
            if (GameWorld.actorsFrozen) {
                return;
            }
            if (Dialog.isShowing()) {
                return;
            }
            try {
                if (getSpriteType(spriteIndex) == 156 || getSpriteType(spriteIndex) == 157 || getSpriteType(spriteIndex) == 158 || getSpriteType(spriteIndex) == 159 || getSpriteType(spriteIndex) == 160 || getSpriteType(spriteIndex) == 161 || getSpriteType(spriteIndex) == 162 || getSpriteType(spriteIndex) == 163 || getSpriteType(spriteIndex) == 164 || getSpriteType(spriteIndex) == 165) {
                    // Freeze pins the velocity to zero, burn deals 5 damage on each multiple of
                    // BURN_PERIOD, and poison halves the velocity each tick, with integer division
                    // so 3 becomes 1.
                    if (freezeTimer[getLayerOrder(spriteIndex)] > 0) {
                        freezeTimer[getLayerOrder(spriteIndex)]--;
                        setDelta(spriteIndex, (byte) 0, (byte) 0);
                    }
                    if (burnTimer[getLayerOrder(spriteIndex)] > 0) {
                        if (burnTimer[getLayerOrder(spriteIndex)] % BURN_PERIOD == 0) {
                            takeDamage(spriteIndex, 5);
                        }
                        burnTimer[getLayerOrder(spriteIndex)]--;
                    }
                    if (poisonTimer[getLayerOrder(spriteIndex)] > 0) {
                        poisonTimer[getLayerOrder(spriteIndex)]--;
                        setDelta(spriteIndex, (byte) (getDeltaX(spriteIndex) / 2), (byte) (getDeltaY(spriteIndex) / 2));
                    }
                }
            } catch (Exception localException) {
            }
            try {
                // During a cutscene, scripted types move by the step tryMove stored in points[0]
                // and points[1], and the interaction target is released.
                if (ScriptRunner.isCutscene()) {
                    if (getSpriteType(spriteIndex) == 164 || getSpriteType(spriteIndex) == 153 || getSpriteType(spriteIndex) == 163 || getSpriteType(spriteIndex) == 154 || (getSpriteType(spriteIndex) == 166 && getSpriteKind(spriteIndex) == 2 && getAnimMode(spriteIndex) >= 5 && getAnimMode(spriteIndex) < 8) || (getSpriteType(spriteIndex) == 155 && getAnimMode(spriteIndex) != 6)) {
                        setDelta(spriteIndex, (byte) getPoints(spriteIndex)[0], (byte) getPoints(spriteIndex)[1]);
                    }
                    advance(spriteIndex);
                    if (targetIndex == spriteIndex) {
                        targetIndex = -1;
                    }
                    return;
                }
            } catch (Exception localException1) {
            }
            try {
                if (GameWorld.bossActive) {
                    updateBoss(spriteIndex);
                    advance(spriteIndex);
                }
            } catch (Exception localException2) {
            }
            // In modes other than 2, 3 and 8, enemies run their AI; only mode 1 shows the
            // interaction marker for type 153. In modes 2, 3 and 8 only tryGrab runs.
            if (GameWorld.mode != 2 && GameWorld.mode != 3 && GameWorld.mode != 8) {
                try {
                    if (GameWorld.mode == 1 && getSpriteType(spriteIndex) == 153) {
                        if (GameUtils.collides(this, spriteIndex, true, GameWorld.hero, 0, true)) {
                            if (targetIndex != spriteIndex) {
                                GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex) - 30, (short) 30, (byte) 0, (byte) 0, false, "", (byte) (spriteIndex & 255), (byte) (spriteIndex >> 8 & 255), (byte) 1);
                            }
                            targetIndex = spriteIndex;
                        } else if (targetIndex == spriteIndex) {
                            targetIndex = -1;
                        }
                    }
                    updateBehavior(spriteIndex);
                    return;
                } catch (Exception localException3) {
                    return;
                }
            }
            try {
                tryGrab(spriteIndex);
            } catch (Exception localException4) {
            }
        } catch (Exception localException5) {
        }
    }

    /**
     * Freezes the enemy for 60 ticks; the damage of 3000 applies only when withDamage is true.
     */
    public final void freeze(int spriteIndex, boolean withDamage) {
        freezeTimer[getLayerOrder(spriteIndex)] = 60;
        if (withDamage) {
            takeDamage(spriteIndex, 3000);
        }
        GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex), (short) 11, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2);
    }

    /**
     * A nonzero deltaX picks code 1 or 6, and otherwise a nonzero deltaY picks 2 or 5, each on a
     * coin toss; with both zero it returns 2.
     */
    public final int chooseDirection(int deltaX, int deltaY) {
        int coin = com.se.base.MathUtil.randomWithin(0, 2);
        if (deltaX != 0) {
            if (coin == 0) {
                return 1;
            }
            return 6;
        }
        if (deltaY != 0) {
            if (coin == 0) {
                return 2;
            }
            return 5;
        }
        return 2;
    }

    /**
     * Restarts the burn at 75 ticks, pushes the enemy 10 pixels, and spawns the burn status effect
     * only when it was not already burning.
     */
    public final void burn(int spriteIndex, int deltaX, int deltaY, boolean withDamage) {
        if (burnTimer[getLayerOrder(spriteIndex)] <= 0) {
            GameWorld.hitEffects.spawn(3, getPosX(spriteIndex), getPosY(spriteIndex), 1, getLayerOrder(spriteIndex));
        }
        burnTimer[getLayerOrder(spriteIndex)] = 75;
        applyMove(spriteIndex, chooseDirection(deltaX, deltaY), 10);
        if (withDamage) {
            takeDamage(spriteIndex, 3600);
        }
        advance(spriteIndex);
        GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex), (short) TYPE_BURN_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * Like burn but with a 4-pixel push, a poison status effect and 2700 damage; note that here
     * the frame is advanced before the damage.
     */
    public final void poison(int spriteIndex, int deltaX, int deltaY, boolean withDamage) {
        if (poisonTimer[getLayerOrder(spriteIndex)] <= 0) {
            GameWorld.hitEffects.spawn(0, getPosX(spriteIndex), getPosY(spriteIndex), 1, getLayerOrder(spriteIndex));
        }
        poisonTimer[getLayerOrder(spriteIndex)] = 75;
        applyMove(spriteIndex, chooseDirection(deltaX, deltaY), 4);
        advance(spriteIndex);
        if (withDamage) {
            takeDamage(spriteIndex, 2700);
        }
        GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex), (short) TYPE_POISON_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * A regular hit: a 2-pixel push, then damage from the hero's computeDamage using this kind's
     * fields 2, 4 and 5; the attack type then adds freeze, burn or poison without extra damage, or
     * a plain strike effect.
     */
    public final void knockback(int spriteIndex, int deltaX, int deltaY, int attackType) {
        applyMove(spriteIndex, chooseDirection(deltaX, deltaY), 2);
        advance(spriteIndex);
        takeDamage(spriteIndex, GameWorld.hero.computeDamage(enemyData.getField(kinds[getLayerOrder(spriteIndex)], 2), enemyData.getField(kinds[getLayerOrder(spriteIndex)], 4), enemyData.getField(kinds[getLayerOrder(spriteIndex)], 5)));
        spawnEffect(spriteIndex);
        if (attackType == 1) {
            this.freeze(spriteIndex, false);
        } else if (attackType == 2) {
            this.burn(spriteIndex, 0, 0, false);
        } else if (attackType == 3) {
            this.poison(spriteIndex, 0, 0, false);
        } else {
            GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex), (short) TYPE_STRIKE_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) com.se.base.MathUtil.randomWithin(0, 2));
        }
    }

    /**
     * Pushes 20 pixels; level 1 deals 24000 instead of 3300.
     */
    public final void stun(int spriteIndex, int deltaX, int deltaY, int level, boolean withDamage) {
        applyMove(spriteIndex, chooseDirection(deltaX, deltaY), 20);
        advance(spriteIndex);
        int damage = 3300;
        if (level == 1) {
            damage = 24000;
        }
        if (withDamage) {
            takeDamage(spriteIndex, damage);
        }
        spawnEffect(spriteIndex);
        GameWorld.hitEffects.acquireSlot(getPosX(spriteIndex), getPosY(spriteIndex), (short) TYPE_STRIKE_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) com.se.base.MathUtil.randomWithin(0, 2));
    }

    /**
     * Adds up to a tenth of the base from a 0 to 100 roll (with a further +1 above 80), then has a
     * roll under 50 for a critical of x1.5 + 1 with screen shake; damage 3000 with roll 90 becomes
     * 3270, then 3271, and 4907 if critical.
     */
    public final void takeDamage(int slot, int damage) {
        int effectType = 4;
        int roll = com.se.base.MathUtil.randomWithin(0, 100);
        damage += (damage * roll) / 1000;
        if (roll > 80) {
            effectType = 1;
            damage++;
        }
        if (com.se.base.MathUtil.randomWithin(0, 100) < SOFT_ROLL_CHANCE) {
            effectType = 0;
            damage = (damage * 3) / 2;
            damage++;
            Weather.setShake(10, true);
        }
        if (damage <= 0) {
            damage = 1;
        }
        // Hit points take the full damage; only the floating number is capped at 9999.
        hitPoints[getLayerOrder(slot)] -= damage;
        if (damage > 9999) {
            damage = 9999;
        }
        GameWorld.spawnFloatText(damage, TileMap.toScreenX(getPosX(slot)), TileMap.toScreenY(getPosY(slot)) - 64, effectType);
        // Boss type 165 dies at zero HP, marks its kind, and triggers a scripted event.
        if (getSpriteType(slot) == 165) {
            if (hitPoints[getLayerOrder(slot)] <= 0) {
                Inventory.mark(kinds[getLayerOrder(slot)]);
                this.killEnemy(slot, true);
                GameWorld.scriptRunner.script.triggerEvent("movie4");
                GameWorld.movieFlag = false;
            }
        } else if (getSpriteType(slot) == 164 && Inventory.countOf(21) == 3) {
            if (hitPoints[getLayerOrder(slot)] <= enemyData.getField(kinds[getLayerOrder(slot)], GOODS_FIELD_MAX_HP) * NORMAL_HP_SCALE * 9 / 10) {
                int npcIndex = GameWorld.npcSprites.findSpriteIndex((short) 5);
                GameWorld.npcSprites.setPosition(npcIndex, this.getPosX(slot), this.getPosY(slot));
                this.killEnemy(slot, false);
                GameWorld.scriptRunner.script.triggerEvent("Task21_m0");
                GameWorld.movieFlag = false;
            }
        } else if (hitPoints[getLayerOrder(slot)] <= 0) {
            hitPoints[getLayerOrder(slot)] = 0;
            Inventory.mark(kinds[getLayerOrder(slot)]);
            this.killEnemy(slot, true);
        }
    }

    /**
     * Handles the hero's attack landing on this sprite: the hero must be in state 2 with a nonzero
     * frame offset and pivot, and the hit boxes must overlap; hero form 6 disables the check.
     */
    public final void checkHeroHit(int self, boolean withKnockback) {
        if (GameWorld.hero.form == 6) {
            return;
        }
        if (GameWorld.hero.state == 2 && GameWorld.hero.getOffsetX(1) != 0 && GameWorld.hero.getPivotX(1) != 0 && GameUtils.collides(GameWorld.hero, 2, false, this, self, true)) {
            byte shiftX = 0, shiftY = 0;
            if (withKnockback) {
                // The knockback follows the hero's facing at speed 8, or 0 if the enemy is frozen,
                // so a frozen enemy only changes pose.
                if (freezeTimer[getLayerOrder(self)] > 0) {
                    setDirection(self, GameWorld.hero.facing, 0);
                } else {
                    setDirection(self, GameWorld.hero.facing, 8);
                }
                shiftX = (byte) getDeltaX(self);
                shiftY = (byte) getDeltaY(self);
                // Being hit switches these types into approach or chase mode, and zeroing the
                // countdown makes their next rollChance decide immediately.
                if (getSpriteType(self) == 157 || getSpriteType(self) == 159 || getSpriteType(self) == 160 || getSpriteType(self) == 161) {
                    getPoints(self)[2] = 1;
                    getPoints(self)[0] = 0;
                } else if (getSpriteType(self) == 158) {
                    getPoints(self)[2] = 2;
                    getPoints(self)[0] = 0;
                }
            }
            spawnEffect(self);
            GameWorld.effects.acquireSlot(hitBox[0] + shiftX, hitBox[1] + shiftY - 7, (short) TYPE_STRIKE_EFFECT, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, Hero.comboStep);
            this.takeDamage(self, GameWorld.hero.computeDamage(enemyData.getField(kinds[getLayerOrder(self)], 2), enemyData.getField(kinds[getLayerOrder(self)], 4), enemyData.getField(kinds[getLayerOrder(self)], 5)));
            Hero.drainPending = true;
        }
    }

    /**
     * Sets pose and velocity, refreshes hitBox for this slot, and then slides it once, so the move
     * takes effect within the same tick.
     */
    public final void applyMove(int slot, int direction, int speed) {
        setDirection(slot, direction, speed);
        GameUtils.fillCorners(hitBox, this, slot);
        GameUtils.slideWithBounce(this, slot, (byte) getDeltaX(slot), (byte) getDeltaY(slot), (byte) 1);
    }

    /**
     * Codes: 1 moves up (negative y), 6 down, 2 left unflipped, 5 right flipped; any other code
     * leaves pose and velocity unchanged.
     */
    public final void setDirection(int slot, int direction, int magnitude) {
        if (direction == 1) {
            initFrame(slot, 0, 0);
            setDelta(slot, (byte) 0, (byte) -magnitude);
        } else if (direction == 6) {
            initFrame(slot, 1, 0);
            setDelta(slot, (byte) 0, (byte) magnitude);
        } else if (direction == 2) {
            initFrame(slot, 2, 0);
            setFlipped(slot, false);
            setDelta(slot, (byte) -magnitude, (byte) 0);
        } else if (direction == 5) {
            initFrame(slot, 2, 0);
            setFlipped(slot, true);
            setDelta(slot, (byte) magnitude, (byte) 0);
        }
    }

    /**
     * Refreshes hitBox before dispatching, since the boss updaters test contact against it.
     */
    public final void updateBoss(int self) {
        if (GameWorld.actorsFrozen) {
            return;
        }
        GameUtils.fillCorners(hitBox, this, self);
        if (getSpriteType(self) == TYPE_BOSS_A) {
            updateRunner(self);
        } else if (getSpriteType(self) == TYPE_BOSS_B) {
            updateCrawler(self);
        } else if (getSpriteType(self) == TYPE_BOSS_C) {
            updateStalker(self);
        }
    }

    /**
     * Advances boss phase transitions when called from onTick; type 165 uses updateDasher.
     */
    public final void updateBossPhase(int self) {
        switch (getSpriteType(self)) {
            case 163:
                updateRunnerPhase(self);
                break;
            case 164:
                updateCrawlerPhase(self);
                break;
            case 165:
                updateDasher(self);
            default:
                break;
        }
    }

    /**
     * Patrols horizontally at the speed stored in points[9], flipping to +4 or -4 within 70 pixels
     * of a screen edge, and steers vertically into the 80 to 100 screen band; points[9] is shared
     * with the boss burst counter, so a 0 left by that counter is replaced with 4.
     */
    public final void turnAround(int self) {
        int speedY = 0;
        if (TileMap.toScreenX(getPosX(self)) < 70) {
            getPoints(self)[9] = 4;
        }
        if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth - 70) {
            getPoints(self)[9] = -4;
        }
        if (getPoints(self)[9] == 0) {
            getPoints(self)[9] = 4;
        }
        if (TileMap.toScreenY(getPosY(self)) < 80) {
            speedY = 4;
        } else if (TileMap.toScreenY(getPosY(self)) > 100) {
            speedY = -4;
        }
        setDelta(self, (byte) getPoints(self)[9], (byte) speedY);
    }

    /**
     * Runner boss: with order 4, 0, or 3 while idle, it re-decides every 5 to 60 ticks, penalising
     * the current order by 10 and favouring order 4 by 2.
     */
    public final void updateRunner(int self) {
        if ((getPoints(self)[1] == 4 || (getPoints(self)[1] == 3 && getAnimMode(self) == 0) || getPoints(self)[1] == 0) && rollChance(self, 5, 5, 60)) {
            getPoints(self)[getPoints(self)[1]] -= 10;
            getPoints(self)[4] += 2;
            pickHeaviestOrder(self, 5);
            selectFrame(self);
        }
        checkHeroHit(self, false);
        // Mode 6 is a contact attack with knockback 4; mode 5 releases a five-effect fan at the
        // frame where both offset and pivot are 5.
        if (getAnimMode(self) == 6) {
            if (GameWorld.hero.collides(hitBox[2], hitBox[3], hitBox[6], hitBox[7])) {
                GameWorld.hero.strikeDamage(enemyData.getField(kinds[getLayerOrder(self)], 3), enemyData.getField(kinds[getLayerOrder(self)], 4), enemyData.getField(kinds[getLayerOrder(self)], 5));
                GameWorld.hero.knockback(4);
                return;
            }
        } else if (getAnimMode(self) == 5) {
            if (getOffsetX(self) == 5 && getPivotX(self) == 5) {
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 8, (byte) 0);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) -2, (byte) 6, (byte) 0);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) 2, (byte) 6, (byte) 0);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) -4, (byte) 4, (byte) 0);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self) + 40, (short) 31, (byte) 2, (byte) 0, false, "", (byte) 4, (byte) 4, (byte) 0);
                return;
            }
        } else if (getAnimMode(self) == 2 && getTile(self) <= 0) {
            if (getPoints(self)[1] == 4) {
                turnAround(self);
                return;
            }
            if (getPoints(self)[1] == 9) {
                setDelta(self, (byte) 0, (byte) -4);
                return;
            }
            if (getPoints(self)[1] == 5) {
                int speedX = 0, speedY = 0;
                if (TileMap.toScreenX(getPosX(self)) < GameCanvas.screenWidth / 2 - 5) {
                    speedX = 4;
                } else if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth / 2 + 5) {
                    speedX = -4;
                }
                if (TileMap.toScreenY(getPosY(self)) < GameCanvas.screenHeight / 2 - 5) {
                    speedY = 4;
                } else if (TileMap.toScreenY(getPosY(self)) > GameCanvas.screenHeight / 2 + 5) {
                    speedY = -4;
                }
                // Once within 5 pixels of centre on both axes, it enters mode 3 with order 8,
                // which updateRunnerPhase turns into the burst mode 4.
                if (speedX == 0 && speedY == 0) {
                    initFrame(self, 3, 0);
                    getPoints(self)[1] = 8;
                    return;
                }
                setDelta(self, (byte) speedX, (byte) speedY);
            }
        }
    }

    /**
     * Phase changes for the runner: mode 3 branches on the order, mode 6 ends below the screen,
     * mode 2 resumes patrol above y 90, and mode 4 counts down a burst.
     */
    public final void updateRunnerPhase(int self) {
        if (getAnimMode(self) == 0) {
            if (getPoints(self)[1] != 3) {
                getPoints(self)[1] = 3;
            }
        } else if (getAnimMode(self) == 3) {
            switch (getPoints(self)[1]) {
                case 5:
                case 8:
                    initFrame(self, 4, 0);
                    // A burst counter of 6 decrements before each parity check, so effects fire at
                    // 4, 2 and 0, three rings of eight; the next call then sends the boss up.
                    getPoints(self)[9] = 6;
                    break;
                case 6:
                    initFrame(self, 5, 0);
                    break;
                case 7:
                    initFrame(self, 6, 0);
                    break;
                default:
                    break;
            }
        } else if (getAnimMode(self) == 6) {
            if (TileMap.toScreenY(getPosY(self)) > GameCanvas.screenHeight) {
                initFrame(self, 2, 0);
                getPoints(self)[1] = 9;
            }
        } else if (getAnimMode(self) == 2) {
            if (TileMap.toScreenY(getPosY(self)) < 90) {
                getPoints(self)[1] = 4;
            }
        } else if (getAnimMode(self) == 4) {
            if (getPoints(self)[9] <= 0) {
                getPoints(self)[1] = 9;
                initFrame(self, 2, 0);
                return;
            }
            getPoints(self)[9]--;
            if (getPoints(self)[9] % 2 == 0) {
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 3);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 4);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 5);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 6);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 7);
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self), (short) 31, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 8);
            }
        } else if (getAnimMode(self) == 5) {
            initFrame(self, 0, 0);
        }
    }

    /**
     * Order-to-animation map for the runner; order 3 leaves it idle in mode 0 or plays mode 7 from
     * any other mode.
     */
    public final void selectFrame(int self) {
        int targetAnim = 0;
        switch (getPoints(self)[1]) {
            case 3:
                if (getAnimMode(self) != 0) {
                    targetAnim = 7;
                }
                break;
            case 4:
                if (getAnimMode(self) == 0) {
                    targetAnim = 1;
                } else {
                    targetAnim = 2;
                }
                break;
            case 5:
                targetAnim = 2;
                break;
            case 6:
                targetAnim = 3;
                break;
            case 7:
                targetAnim = 3;
                break;
            default:
                break;
        }
        if (getAnimMode(self) != targetAnim) {
            initFrame(self, targetAnim, 0);
        }
    }

    /**
     * Crawler boss: near either screen edge, unless dashing (order 7 or 8), it is forced into
     * patrol; otherwise it decides as the runner does, but over six weights.
     */
    public final void updateCrawler(int self) {
        if (TileMap.toScreenX(getPosX(self)) < 40
                && getPoints(self)[1] != 7 && getPoints(self)[1] != 8) {
            if (getAnimMode(self) != 2) {
                initFrame(self, 2, 0);
            }
            getPoints(self)[1] = 4;
        } else if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth - 40
                && getPoints(self)[1] != 7 && getPoints(self)[1] != 8) {
            if (getAnimMode(self) != 2) {
                initFrame(self, 2, 0);
            }
            getPoints(self)[1] = 4;
        } else {
            if (getPoints(self)[1] == 4 || getPoints(self)[1] == 3 || getPoints(self)[1] == 0) {
                if (rollChance(self, 6, 10, 60)) {
                    getPoints(self)[getPoints(self)[1]] -= 10;
                    getPoints(self)[4] += 2;
                    pickHeaviestOrder(self, 6);
                    selectAnim(self);
                }
            }
        }
        checkHeroHit(self, false);
        // Mode 7 is a horizontal dash at points[9] speed that ends once it passes the far screen
        // edge; a trail effect is shown every 7 shared ticks.
        if (getAnimMode(self) == 7) {
            setDelta(self, (byte) getPoints(self)[9], (byte) 0);
            if ((getPoints(self)[9] > 0
                    && TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth)
                    || (getPoints(self)[9] < 0
                    && TileMap.toScreenX(getPosX(self)) < 0)) {
                initFrame(self, 0, 0);
            }
            animTick++;
            if (animTick % 7 == 0) {
                GameWorld.effects.acquireSlot(getPosX(self), getPosY(self) + 40, (short) 33, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            }
        } else if (getAnimMode(self) == 6) {
            animTick++;
            if (animTick % 2 == 0) {
                GameWorld.effects.acquireSlot(TileMap.getViewX() + com.se.base.MathUtil.randomWithin(20, GameCanvas.screenWidth - 20), TileMap.getViewY() + com.se.base.MathUtil.randomWithin(40, GameCanvas.screenHeight - 10), (short) 10, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            }
        } else if (getAnimMode(self) == 5) {
            // Mode 5 hits the hero on contact with a strong knockback of 14.
            if (GameWorld.hero.collides(hitBox[2], hitBox[3], hitBox[6], hitBox[7])) {
                GameWorld.hero.strikeDamage(enemyData.getField(kinds[getLayerOrder(self)], 3), enemyData.getField(kinds[getLayerOrder(self)], 4), enemyData.getField(kinds[getLayerOrder(self)], 5));
                GameWorld.hero.knockback(14);
                return;
            }
        } else if (getAnimMode(self) == 2 && getTile(self) <= 0) {
            if (getPoints(self)[1] == 4) {
                turnAround(self);
                return;
            }
            if (getPoints(self)[1] == 9) {
                setDelta(self, (byte) 0, (byte) -4);
                return;
            }
            // Order 8 climbs to y 80 and slides 8 pixels per tick toward the nearer side; within
            // 20 pixels of an edge, or exactly at the middle, it starts a dash of speed 4 toward
            // the opposite side.
            if (getPoints(self)[1] == 8) {
                int speedY = 0;
                if (TileMap.toScreenY(getPosY(self)) > 80) {
                    speedY = -8;
                }
                if (TileMap.toScreenX(getPosX(self)) < GameCanvas.screenWidth / 2
                        && TileMap.toScreenX(getPosX(self)) > 20) {
                    setDelta(self, (byte) -8, (byte) speedY);
                } else if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth / 2
                        && TileMap.toScreenX(getPosX(self)) < GameCanvas.screenWidth - 20) {
                    setDelta(self, (byte) 8, (byte) speedY);
                } else {
                    initFrame(self, 7, 0);
                    if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth / 2) {
                        getPoints(self)[9] = -4;
                    } else {
                        getPoints(self)[9] = 4;
                    }
                }
            }
        }
    }

    /**
     * Phase changes for the crawler; mode 4 shows one ground effect and returns to idle, and order
     * 8 from mode 3 goes to mode 2, where updateCrawler's order-8 slide takes over.
     */
    public final void updateCrawlerPhase(int self) {
        if (getAnimMode(self) == 0) {
            if (getPoints(self)[1] != 3) {
                getPoints(self)[1] = 3;
            }
        } else if (getAnimMode(self) == 3) {
            switch (getPoints(self)[1]) {
                case 5:
                    initFrame(self, 4, 0);
                    break;
                case 6:
                    initFrame(self, 5, 0);
                    break;
                case 7:
                    initFrame(self, 6, 0);
                    break;
                case 8:
                    initFrame(self, 2, 0);
                default:
                    break;
            }
        } else if (getAnimMode(self) == 5) {
            if (TileMap.toScreenY(getPosY(self)) > GameCanvas.screenHeight) {
                initFrame(self, 2, 0);
                getPoints(self)[1] = 9;
            }
        } else if (getAnimMode(self) == 2) {
            if (TileMap.toScreenY(getPosY(self)) < 90) {
                getPoints(self)[1] = 4;
            }
        } else if (getAnimMode(self) == 4) {
            initFrame(self, 0, 0);
            GameWorld.effects.acquireSlot(getPosX(self), getPosY(self) + 30, (short) 33, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        } else if (getAnimMode(self) == 6) {
            initFrame(self, 0, 0);
        }
    }

    /**
     * Order-to-animation map for the crawler; orders 5 to 8 all use the wind-up mode 3, which
     * updateCrawlerPhase then branches from.
     */
    public final void selectAnim(int self) {
        int targetAnim = 0;
        switch (getPoints(self)[1]) {
            case 3:
                targetAnim = 0;
                break;
            case 4:
                if (getAnimMode(self) == 0) {
                    targetAnim = 1;
                } else {
                    targetAnim = 2;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                targetAnim = 3;
                break;
            default:
                break;
        }
        if (getAnimMode(self) != targetAnim) {
            initFrame(self, targetAnim, 0);
        }
    }

    /**
     * Stalker boss: near the left edge it is forced into mode 3, and near the right edge into mode
     * 4, both on patrol order; otherwise it re-decides as the runner does.
     */
    public final void updateStalker(int self) {
        if (GameWorld.checkKeyDd15()) {
            return;
        }
        if (TileMap.toScreenX(getPosX(self)) < 40
                && getPoints(self)[1] != 7) {
            if (getAnimMode(self) != 3) {
                initFrame(self, 3, 0);
            }
            getPoints(self)[1] = 4;
        } else {
            if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth - 40
                    & getPoints(self)[1] != 7) {
                if (getAnimMode(self) != 4) {
                    initFrame(self, 4, 0);
                }
                getPoints(self)[1] = 4;
            } else {
                if (getPoints(self)[1] == 4 || getPoints(self)[1] == 3 || getPoints(self)[1] == 0) {
                    if (rollChance(self, 5, 10, 60)) {
                        getPoints(self)[getPoints(self)[1]] -= 10;
                        getPoints(self)[4] += 2;
                        pickHeaviestOrder(self, 6);
                        selectStance(self);
                    }
                }
            }
        }
        checkHeroHit(self, false);
        // Modes 8 and 9 are off-screen dashes; each exit 80 pixels past an edge uses one pass from
        // points[8], re-aligns with the hero's y and reverses, and the last exit returns to mode 0
        // at view y plus 90.
        if (getAnimMode(self) == 9) {
            if (TileMap.toScreenX(getPosX(self)) < -80) {
                if (getPoints(self)[8] > 0) {
                    setPosition(self, getPosX(self), GameWorld.hero.getPosY(0));
                    getPoints(self)[8]--;
                    initFrame(self, 8, 0);
                } else {
                    setPosition(self, getPosX(self), TileMap.getViewY() + 90);
                    initFrame(self, 0, 0);
                }
            }
            if (GameWorld.hero.collides(hitBox[2], hitBox[3], hitBox[6], hitBox[7])) {
                GameWorld.hero.knockback(4);
                GameWorld.hero.strikeDamage(enemyData.getField(kinds[getLayerOrder(self)], 3), enemyData.getField(kinds[getLayerOrder(self)], 4), enemyData.getField(kinds[getLayerOrder(self)], 5));
                return;
            }
        } else if (getAnimMode(self) == 8) {
            if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth + 80) {
                if (getPoints(self)[8] > 0) {
                    setPosition(self, getPosX(self), GameWorld.hero.getPosY(0));
                    getPoints(self)[8]--;
                    initFrame(self, 9, 0);
                } else {
                    setPosition(self, getPosX(self), TileMap.getViewY() + 90);
                    initFrame(self, 0, 0);
                }
            }
            // The rightward dash deals a flat 1000 instead of the table damage that the leftward
            // dash uses.
            if (GameWorld.hero.collides(hitBox[2], hitBox[3], hitBox[6], hitBox[7])) {
                GameWorld.hero.knockback(4);
                GameWorld.hero.takeDamage(1000);
                return;
            }
        } else if (getAnimMode(self) == 7) {
            if (getOffsetX(self) == 5 && getPivotX(self) == 5) {
                GameWorld.effects.acquireSlot(getPosX(self) - 5, getPosY(self) - 10, (short) 27, (byte) 2, (byte) 20, false, "", (byte) 1, (byte) 0, (byte) 0);
                GameWorld.effects.acquireSlot(getPosX(self) - 45, getPosY(self) - 20, (short) 27, (byte) 2, (byte) 20, false, "", (byte) 1, (byte) 0, (byte) 0);
                GameWorld.effects.acquireSlot(getPosX(self) + 35, getPosY(self) - 30, (short) 27, (byte) 2, (byte) 20, false, "", (byte) 1, (byte) 0, (byte) 0);
            }
        } else if (getAnimMode(self) == 0) {
            getPoints(self)[1] = 3;
        } else if (getAnimMode(self) == 6) {
            if (getOffsetX(self) == 5 && getPivotX(self) == 5) {
                GameWorld.effects.emitPoison(getPosX(self) - 40, getPosY(self) + 70, 2);
            } else if (getOffsetX(self) == 6 && getPivotX(self) == 6) {
                GameWorld.effects.emitPoison(getPosX(self) + 40, getPosY(self) + 50, 2);
            } else if (getOffsetX(self) == 7 && getPivotX(self) == 7) {
                GameWorld.effects.emitPoison(getPosX(self), getPosY(self) + 100, 2);
            }
        } else if (getAnimMode(self) == 5) {
            if (GameWorld.hero.collides(hitBox[2], hitBox[3], hitBox[6], hitBox[7])) {
                GameWorld.hero.knockback(4);
                GameWorld.hero.strikeDamage(enemyData.getField(kinds[getLayerOrder(self)], 3), enemyData.getField(kinds[getLayerOrder(self)], 4), enemyData.getField(kinds[getLayerOrder(self)], 5));
                return;
            }
        } else if ((getAnimMode(self) == 1 || getAnimMode(self) == 2 || getAnimMode(self) == 3 || getAnimMode(self) == 4) && getTile(self) <= 0) {
            if (getPoints(self)[1] == 4) {
                if (TileMap.toScreenY(getPosY(self)) < 80) {
                    if (getAnimMode(self) != 1) {
                        initFrame(self, 1, 0);
                    }
                } else if (TileMap.toScreenY(getPosY(self)) > 100) {
                    if (getAnimMode(self) != 2) {
                        initFrame(self, 2, 0);
                    }
                } else {
                    if (TileMap.toScreenX(getPosX(self)) < 70
                            && getAnimMode(self) != 3) {
                        initFrame(self, 3, 0);
                    }
                    if (TileMap.toScreenX(getPosX(self)) > GameCanvas.screenWidth - 70
                            && getAnimMode(self) != 4) {
                        initFrame(self, 4, 0);
                    }
                }
            } else if (getPoints(self)[1] == 9) {
                if (getAnimMode(self) != 2) {
                    initFrame(self, 2, 0);
                }
            }
        }
    }

    /**
     * Phase changes for the type-165 boss, run from onTick: mode 5 branches on the order, and
     * modes 6 and 7 return to idle.
     */
    public final void updateDasher(int self) {
        if (getAnimMode(self) == 5) {
            switch (getPoints(self)[1]) {
                case 5:
                    initFrame(self, 6, 0);
                    break;
                case 6:
                    initFrame(self, 7, 0);
                    break;
                case 7:
                    initFrame(self, 8, 0);
                    // Setting 5 passes gives six dashes in all with updateStalker's dash handling:
                    // 5 to 4, 3, 2, 1 and 0 on each exit, then back to idle.
                    getPoints(self)[8] = 5;
                default:
                    break;
            }
        } else if (getAnimMode(self) == 6) {
            initFrame(self, 0, 0);
        } else if (getAnimMode(self) == 7) {
            initFrame(self, 0, 0);
        }
    }

    /**
     * Order-to-animation map for the stalker; orders 5 to 8 all use mode 5, which updateDasher
     * then branches from.
     */
    public final void selectStance(int self) {
        int targetAnim = 0;
        switch (getPoints(self)[1]) {
            case 3:
                targetAnim = 0;
                break;
            case 4:
                targetAnim = 3;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                targetAnim = 5;
                break;
            default:
                break;
        }
        if (getAnimMode(self) != targetAnim) {
            initFrame(self, targetAnim, 0);
        }
    }
}
