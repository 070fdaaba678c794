/*
 * Keeps a 70-slot sprite table of short-lived markers pinned to their owners. onTick places each
 * type-21 marker over the boss, an enemy slot or the hero while that owner's timer stays above 1,
 * and deactivates it once the timer drops. Type-30 sprites are deactivated in anim mode 3, or
 * reinitialised when their packed target no longer matches EnemyManager.targetIndex. spawn creates
 * type-21 entries and stores the owner index as the layer-order byte, which onTick reads back to
 * find the owner. onAnimationEnd decides which sprites outlive their animation.
 */
package unnamed;

import com.action.SpriteTable;

public final class ActionHandler extends SpriteTable {

    public ActionHandler() {
        super(true);
        allocate(70, (byte)5);
    }

    /**
     * Types 30 and 24 always survive the end of their animation, and type 21 survives unless its
     * anim mode is 4; every other type is deactivated here.
     */
    public final void onAnimationEnd(int index) {
        if (getSpriteType(index) == 30) return;
        if (getSpriteType(index) == 21 && getAnimMode(index) != 4) return;
        if (getSpriteType(index) == 24) return;
        setInactive(index, true);
    }

    public final void onTick(int index) {
        // While actors are frozen nothing is repositioned or expired, and advance is skipped as
        // well, so frozen sprites also stop animating.
        if (GameWorld.actorsFrozen) return;
        if (getSpriteType(index) == 30) {
            if (getAnimMode(index) == 3) {
                setInactive(index, true);
            } else if (getAnimMode(index) != 2) {
                // The target index is rebuilt from two byte fields, low byte from layer order and
                // high byte from priority; for example layer order 5 and priority 1 give 5 | 256 =
                // 261.
                int target = getLayerOrder(index) & 255 | getPriority(index) << 8 & 65280;
                if (target != EnemyManager.targetIndex) {
                    initFrame(index, 2, 0);
                }
            }
        } else if (getSpriteType(index) == 21) {
            // Kind 3 follows the boss, kind 1 an enemy slot and kind 2 the hero; for boss and
            // enemy the layer order picks the enemy sprite slot whose position is used.
            if (getSpriteKind(index) == 3) {
                if (getAnimMode(index) == 0) {
                    // The boss has one timer per effect, while enemies use per-slot arrays indexed
                    // by the same layer order, as in the branches below.
                    follow(index, GameWorld.boss.actionTimer, GameWorld.boss.getPosX(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]), GameWorld.boss.getPosY(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]) - 100);
                } else if (getAnimMode(index) == 3) {
                    follow(index, GameWorld.boss.burnTimer, GameWorld.boss.getPosX(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]), GameWorld.boss.getPosY(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]) - 100);
                }
            } else if (getSpriteKind(index) == 1) {
                if (getAnimMode(index) == 0) {
                    follow(index, GameWorld.enemySprites.poisonTimer[getLayerOrder(index)], GameWorld.enemySprites.getPosX(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]), GameWorld.enemySprites.getPosY(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]) + GameWorld.enemySprites.getOffsetY(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]));
                } else if (getAnimMode(index) == 3) {
                    follow(index, GameWorld.enemySprites.burnTimer[getLayerOrder(index)], GameWorld.enemySprites.getPosX(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]), GameWorld.enemySprites.getPosY(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]) + GameWorld.enemySprites.getOffsetY(GameWorld.enemySprites.spriteSlots[getLayerOrder(index)]));
                }
            } else if (getSpriteKind(index) == 2) {
                if (getAnimMode(index) == 0) {
                    // Each anim mode reads its own hero stats entry as the timer, and the marker
                    // sits 40 px above the hero's position.
                    follow(index, GameWorld.hero.stats[6], GameWorld.hero.getPosX(0), GameWorld.hero.getPosY(0) - 40);
                } else if (getAnimMode(index) == 1) {
                    follow(index, GameWorld.hero.stats[7], GameWorld.hero.getPosX(0), GameWorld.hero.getPosY(0) - 40);
                } else if (getAnimMode(index) == 3) {
                    follow(index, GameWorld.hero.stats[5], GameWorld.hero.getPosX(0), GameWorld.hero.getPosY(0) - 40);
                } else if (getAnimMode(index) == 2) {
                    follow(index, GameWorld.hero.stats[4], GameWorld.hero.getPosX(0), GameWorld.hero.getPosY(0) - 40);
                }
            }
        }
        // Runs for every sprite after its per-type update, including one that was just deactivated
        // in this call.
        advance(index);
    }

    /**
     * A timer of 1 or less ends the marker, so an effect counting down to 0 removes it one tick
     * early; while running the marker is moved to (px, py) every tick.
     */
    public final void follow(int index, int timer, int px, int py) {
        if (timer > 1) {
            setPosition(index, px, py);
        } else {
            setInactive(index, true);
        }
    }

    /**
     * Sprite type is fixed at 21; target and anim are cast to byte, so values outside -128..127
     * wrap before being stored.
     */
    public final void spawn(int anim, int px, int py, int kind, int target) {
        acquireSlot(px, py, (short)21, (byte)kind, (byte)0, false, "", (byte)target, (byte)0, (byte)anim);
    }
}
