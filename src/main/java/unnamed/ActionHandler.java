package unnamed;

import com.action.SpriteTable;

public final class ActionHandler extends SpriteTable {

    public ActionHandler() {
        super(true);
        allocate(70, (byte)5);
    }

    public final void onFrameChanged(int index) {
        if (getSpriteType(index) == 30) return;
        if (getSpriteType(index) == 21 && getAnimMode(index) != 4) return;
        if (getSpriteType(index) == 24) return;
        setInactive(index, true);
    }

    public final void onTick(int index) {
        if (GameCanvas2.actorsFrozen) return;
        if (getSpriteType(index) == 30) {
            if (getAnimMode(index) == 3) {
                setInactive(index, true);
            } else if (getAnimMode(index) != 2) {
                int target = getLayerOrder(index) & 255 | getPriority(index) << 8 & 65280;
                if (target != EnemyManager.targetIndex) {
                    initFrame(index, 2, 0);
                }
            }
        } else if (getSpriteType(index) == 21) {
            if (getSpriteKind(index) == 3) {
                if (getAnimMode(index) == 0) {
                    execute(index, GameCanvas2.boss.actionTimer, GameCanvas2.boss.getPosX(GameCanvas2.enemySprites.targets[getLayerOrder(index)]), GameCanvas2.boss.getPosY(GameCanvas2.enemySprites.targets[getLayerOrder(index)]) - 100);
                } else if (getAnimMode(index) == 3) {
                    execute(index, GameCanvas2.boss.cooldown, GameCanvas2.boss.getPosX(GameCanvas2.enemySprites.targets[getLayerOrder(index)]), GameCanvas2.boss.getPosY(GameCanvas2.enemySprites.targets[getLayerOrder(index)]) - 100);
                }
            } else if (getSpriteKind(index) == 1) {
                if (getAnimMode(index) == 0) {
                    execute(index, GameCanvas2.enemySprites.poisonTimer[getLayerOrder(index)], GameCanvas2.enemySprites.getPosX(GameCanvas2.enemySprites.targets[getLayerOrder(index)]), GameCanvas2.enemySprites.getPosY(GameCanvas2.enemySprites.targets[getLayerOrder(index)]) + GameCanvas2.enemySprites.getOffsetY(GameCanvas2.enemySprites.targets[getLayerOrder(index)]));
                } else if (getAnimMode(index) == 3) {
                    execute(index, GameCanvas2.enemySprites.hitFlash[getLayerOrder(index)], GameCanvas2.enemySprites.getPosX(GameCanvas2.enemySprites.targets[getLayerOrder(index)]), GameCanvas2.enemySprites.getPosY(GameCanvas2.enemySprites.targets[getLayerOrder(index)]) + GameCanvas2.enemySprites.getOffsetY(GameCanvas2.enemySprites.targets[getLayerOrder(index)]));
                }
            } else if (getSpriteKind(index) == 2) {
                if (getAnimMode(index) == 0) {
                    execute(index, GameCanvas2.heroSprites.stats[6], GameCanvas2.heroSprites.getPosX(0), GameCanvas2.heroSprites.getPosY(0) - 40);
                } else if (getAnimMode(index) == 1) {
                    execute(index, GameCanvas2.heroSprites.stats[7], GameCanvas2.heroSprites.getPosX(0), GameCanvas2.heroSprites.getPosY(0) - 40);
                } else if (getAnimMode(index) == 3) {
                    execute(index, GameCanvas2.heroSprites.stats[5], GameCanvas2.heroSprites.getPosX(0), GameCanvas2.heroSprites.getPosY(0) - 40);
                } else if (getAnimMode(index) == 2) {
                    execute(index, GameCanvas2.heroSprites.stats[4], GameCanvas2.heroSprites.getPosX(0), GameCanvas2.heroSprites.getPosY(0) - 40);
                }
            }
        }
        advance(index);
    }

    public final void execute(int index, int timer, int px, int py) {
        if (timer > 1) {
            setPosition(index, px, py);
        } else {
            setInactive(index, true);
        }
    }

    public final void spawn(int anim, int px, int py, int kind, int target) {
        acquireSlot(px, py, (short)21, (byte)kind, (byte)0, false, "", (byte)target, (byte)0, (byte)anim);
    }
}
