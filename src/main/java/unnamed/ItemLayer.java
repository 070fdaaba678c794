package unnamed;

import javax.microedition.lcdui.Graphics;

import com.action.SpriteTable;
import com.action.TileMap;

public final class ItemLayer extends SpriteTable {
    public static short selectedIndex;

    public ItemLayer() {
        super(true);
    }

    public final void drawSelection(Graphics g) {
        try {
            if (selectedIndex >= 0 && !isInactive(selectedIndex)) {
                short[] bounds = getBounds(selectedIndex);
                int boundsHeight;
                int x = TileMap.toScreenX(getPosX(selectedIndex) + bounds[0]);
                int y = TileMap.toScreenY(getPosY(selectedIndex) - (boundsHeight = bounds[3] - bounds[1]) / 6);
                int ellipseWidth = bounds[2] - bounds[0];
                g.fillArc(x, y, ellipseWidth, boundsHeight / 2, 0, 360);
                return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    public final void selectNextTarget(SplashScene scene) {
        for (int i = 0; i < size(); i++) {
            if (scene != null) {
                scene.repaintNow();
            }
            if (!isInactive(i) && (getSpriteType(i) == 163 || getSpriteType(i) == 164 || getSpriteType(i) == 165)) {
                selectedIndex = (short) i;
                return;
            }
        }
        selectedIndex = -1;
    }

    public final void onTick(int layer) {
        try {
            if (GameCanvas2.actorsFrozen) {
                return;
            }
            if (Dialog.isShowing()) {
                return;
            }
            if (!ScriptRunner.isPaused()) {
                return;
            }
            if (getSpriteType(layer) == 163 || getSpriteType(layer) == 164 && getAnimMode(layer) == 2) {
                setDelta(layer, (byte) getPoints(layer)[0], (byte) getPoints(layer)[1]);
            }
            advance(layer);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public final boolean hasState(int spriteType, int state) {
        if (getAnimMode(findSpriteIndex((short) spriteType)) == state) {
            return true;
        }
        return false;
    }

    public final void setState(int spriteType, int state, int flags) {
        int spriteIndex = findSpriteIndex((short) spriteType);
        if (getAnimMode(spriteIndex) != state) {
            initFrame(spriteIndex, state, 0);
        }

        setFlipped(spriteIndex, flags == 2 ? true : false);
    }

    public final void onEvent(int spriteType, int event, int direction) {
        boolean flipState = false;

        if (getSpriteType(spriteType) == 153) {
            int animState;
            if (direction == 0) {
                animState = 1;
            } else if (direction == 1) {
                animState = 0;
            } else if (direction == 2) {
                animState = 2;
                flipState = true;
            } else if (direction == 3) {
                animState = 2;
            } else {
                animState = 0;
            }

            if (event == 1) {
                animState += 3;
            }

            if (getAnimMode(spriteType) != animState) {
                initFrame(spriteType, animState, 0);
            }

            setFlipped(spriteType, flipState);
            return;
        }
        if ((getSpriteType(spriteType) == 163 || getSpriteType(spriteType) == 164 || getSpriteType(spriteType) == 165) && (event == 1 || event == 0) && getAnimMode(spriteType) != 2) {
            initFrame(spriteType, 2, 0);
        }
    }

    public final boolean moveStep(int targetType, int direction, int targetPos, int speed) {
        int spriteIndex = findSpriteIndex((short) targetType);

        if (direction == 0) {
            if (getPosY(spriteIndex) <= targetPos) {
                onEvent(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            onEvent(spriteIndex, 1, direction);
            getPoints(spriteIndex)[0] = 0;
            getPoints(spriteIndex)[1] = (short) -speed;
        } else if (direction == 1) {
            if (getPosY(spriteIndex) >= targetPos) {
                onEvent(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            onEvent(spriteIndex, 1, direction);
            getPoints(spriteIndex)[0] = 0;
            getPoints(spriteIndex)[1] = (short) speed;
        } else if (direction == 2) {
            if (getPosX(spriteIndex) <= targetPos) {
                onEvent(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            onEvent(spriteIndex, 1, direction);
            getPoints(spriteIndex)[1] = 0;
            getPoints(spriteIndex)[0] = (short) -speed;
        } else if (direction == 3) {
            if (getPosX(spriteIndex) >= targetPos) {
                onEvent(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            onEvent(spriteIndex, 1, direction);
            getPoints(spriteIndex)[1] = 0;
            getPoints(spriteIndex)[0] = (short) speed;
        }
        return false;
    }

    public final void onFrameChanged(int layer) {
        if (ScriptRunner.isPaused()) {
            if (getSpriteType(layer) == 163) {
                if (getAnimMode(layer) == 3) {
                    initFrame(layer, 0, 0);
                    return;
                }
            } else if (getSpriteType(layer) == 165) {
                if (getAnimMode(layer) == 5) {
                    initFrame(layer, 0, 0);
                    return;
                }
            } else if (getSpriteType(layer) == 164 && getAnimMode(layer) == 3) {
                initFrame(layer, 0, 0);
                return;
            }
        }
    }
}
