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
        if (GameData.paused) return;
        if (getSpriteType(index) == 30) {
            if (getAnimMode(index) == 3) {
                setInactive(index, true);
            } else if (getAnimMode(index) != 2) {
                int key = getLayerOrder(index) & 255 | getPriority(index) << 8 & 65280;
                if (key != Stage.activeKey) {
                    initFrame(index, 2, 0);
                }
            }
        } else if (getSpriteType(index) == 21) {
            if (getSpriteKind(index) == 3) {
                if (getAnimMode(index) == 0) {
                    execute(index, GameData.monsterOverlay.mode0Anim, GameData.monsterOverlay.getPosX(GameData.monsters.spriteIds[getLayerOrder(index)]), GameData.monsterOverlay.getPosY(GameData.monsters.spriteIds[getLayerOrder(index)]) - 100);
                } else if (getAnimMode(index) == 3) {
                    execute(index, GameData.monsterOverlay.mode3Anim, GameData.monsterOverlay.getPosX(GameData.monsters.spriteIds[getLayerOrder(index)]), GameData.monsterOverlay.getPosY(GameData.monsters.spriteIds[getLayerOrder(index)]) - 100);
                }
            } else if (getSpriteKind(index) == 1) {
                if (getAnimMode(index) == 0) {
                    execute(index, GameData.monsters.mode0Anims[getLayerOrder(index)], GameData.monsters.getPosX(GameData.monsters.spriteIds[getLayerOrder(index)]), GameData.monsters.getPosY(GameData.monsters.spriteIds[getLayerOrder(index)]) + GameData.monsters.getOffsetY(GameData.monsters.spriteIds[getLayerOrder(index)]));
                } else if (getAnimMode(index) == 3) {
                    execute(index, GameData.monsters.mode3Anims[getLayerOrder(index)], GameData.monsters.getPosX(GameData.monsters.spriteIds[getLayerOrder(index)]), GameData.monsters.getPosY(GameData.monsters.spriteIds[getLayerOrder(index)]) + GameData.monsters.getOffsetY(GameData.monsters.spriteIds[getLayerOrder(index)]));
                }
            } else if (getSpriteKind(index) == 2) {
                if (getAnimMode(index) == 0) {
                    execute(index, GameData.player.anims[6], GameData.player.getPosX(0), GameData.player.getPosY(0) - 40);
                } else if (getAnimMode(index) == 1) {
                    execute(index, GameData.player.anims[7], GameData.player.getPosX(0), GameData.player.getPosY(0) - 40);
                } else if (getAnimMode(index) == 3) {
                    execute(index, GameData.player.anims[5], GameData.player.getPosX(0), GameData.player.getPosY(0) - 40);
                } else if (getAnimMode(index) == 2) {
                    execute(index, GameData.player.anims[4], GameData.player.getPosX(0), GameData.player.getPosY(0) - 40);
                }
            }
        }
        advance(index);
    }

    public final void execute(int sprite, int anim, int px, int py) {
        if (anim > 1) {
            setPosition(sprite, px, py);
        } else {
            setInactive(sprite, true);
        }
    }

    public final void spawn(int sprite, int px, int py, int kind, int mode) {
        acquireSlot(px, py, (short)21, (byte)kind, (byte)0, false, "", (byte)mode, (byte)0, (byte)sprite);
    }
}
