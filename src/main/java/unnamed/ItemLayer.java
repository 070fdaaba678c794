/*
 * Adds game rules for a few sprite types to a sprite table: choosing and marking a target sprite,
 * plus scripted movement and animation during cutscenes. Scripts call moveStep each frame to set a
 * sprite's stored point pair as an x/y speed. onTick applies that pair through setDelta and
 * advances the sprite, but only during a cutscene with no dialog and actors not frozen.
 * setMoveMode, setState and onAnimationEnd choose animation modes and restart a mode only when it
 * changes. selectedIndex is shared with drawSelection, which marks the chosen sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.action.SpriteTable;
import com.action.TileMap;

public final class ItemLayer extends SpriteTable {
    /**
     * Index in this table of the marked sprite, or -1 when selectNextTarget found none.
     */
    public static short selectedIndex;

    public ItemLayer() {
        super(true);
    }

    /**
     * Fills an ellipse under the selected sprite, using bounds that hold left, top, right and
     * bottom offsets. For bounds {-10, -40, 10, 0} the ellipse is 20 wide and 20 high, starting 10
     * left of the sprite's x and 6 above its y (40 / 6). Any exception skips the drawing.
     */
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

    /**
     * Scans from index 0 and takes the first active sprite of type 163, 164 or 165, so it picks
     * the same sprite for as long as that one stays active. When a scene is given, it is repainted
     * before each check.
     */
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

    /**
     * Moves the sprite only during a cutscene with no open or finished dialog and actors not
     * frozen; otherwise the sprite is left as it is. Exceptions are swallowed.
     */
    public final void onTick(int index) {
        try {
            if (GameWorld.actorsFrozen) {
                return;
            }
            if (Dialog.isShowing()) {
                return;
            }
            if (!ScriptRunner.isCutscene()) {
                return;
            }
            // Type 163 in any mode, or type 164 only in mode 2, gets the stored point pair as its
            // delta. The pair is cast to byte, so speeds must fit in -128..127.
            if (getSpriteType(index) == 163 || getSpriteType(index) == 164 && getAnimMode(index) == 2) {
                setDelta(index, (byte) getPoints(index)[0], (byte) getPoints(index)[1]);
            }
            advance(index);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public final boolean hasState(int key, int state) {
        if (getAnimMode(findSpriteIndex((short) key)) == state) {
            return true;
        }
        return false;
    }

    /**
     * Restarts the animation only when the mode differs, so calling this every frame lets the
     * current animation keep running. The sprite is flipped exactly when side is
     * EnemyManager.SIDE_LEFT.
     */
    public final void setState(int key, int state, int side) {
        int spriteIndex = findSpriteIndex((short) key);
        if (getAnimMode(spriteIndex) != state) {
            initFrame(spriteIndex, state, 0);
        }

        setFlipped(spriteIndex, side == EnemyManager.SIDE_LEFT ? true : false);
    }

    public final void setMoveMode(int index, int event, int direction) {
        boolean flipState = false;

        // For type 153, direction 0 gives mode 1, direction 1 gives mode 0, left and right give
        // mode 2 (left flipped), and any other direction gives mode 0. Event 1 adds 3, so moving
        // left is mode 5, flipped.
        if (getSpriteType(index) == 153) {
            int animState;
            if (direction == 0) {
                animState = 1;
            } else if (direction == 1) {
                animState = 0;
            } else if (direction == EnemyManager.DIR_LEFT) {
                animState = 2;
                flipState = true;
            } else if (direction == EnemyManager.DIR_RIGHT) {
                animState = 2;
            } else {
                animState = 0;
            }

            if (event == 1) {
                animState += 3;
            }

            if (getAnimMode(index) != animState) {
                initFrame(index, animState, 0);
            }

            setFlipped(index, flipState);
            return;
        }
        // Types 163 to 165 use mode 2 for both events and are never flipped here.
        if ((getSpriteType(index) == 163 || getSpriteType(index) == 164 || getSpriteType(index) == 165) && (event == 1 || event == 0) && getAnimMode(index) != 2) {
            initFrame(index, 2, 0);
        }
    }

    /**
     * Direction 0 moves toward smaller y, 1 toward larger y, DIR_LEFT toward smaller x and
     * DIR_RIGHT toward larger x. With y 100, target 60 and speed 4 in direction 0, the pair
     * becomes (0, -4) and each call returns false until y is 60 or less. At that point the pair is
     * zeroed, the idle mode is set and true is returned. An unknown direction changes nothing and
     * returns false.
     */
    public final boolean moveStep(int key, int direction, int targetPos, int speed) {
        int spriteIndex = findSpriteIndex((short) key);

        if (direction == 0) {
            if (getPosY(spriteIndex) <= targetPos) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[0] = 0;
            getPoints(spriteIndex)[1] = (short) -speed;
        } else if (direction == 1) {
            if (getPosY(spriteIndex) >= targetPos) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[0] = 0;
            getPoints(spriteIndex)[1] = (short) speed;
        } else if (direction == EnemyManager.DIR_LEFT) {
            if (getPosX(spriteIndex) <= targetPos) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[1] = 0;
            getPoints(spriteIndex)[0] = (short) -speed;
        } else if (direction == EnemyManager.DIR_RIGHT) {
            if (getPosX(spriteIndex) >= targetPos) {
                setMoveMode(spriteIndex, 0, direction);
                getPoints(spriteIndex)[0] = 0;
                getPoints(spriteIndex)[1] = 0;
                return true;
            }
            setMoveMode(spriteIndex, 1, direction);
            getPoints(spriteIndex)[1] = 0;
            getPoints(spriteIndex)[0] = (short) speed;
        }
        return false;
    }

    /**
     * During cutscenes, the one-shot mode 3 of types 163 and 164 and mode 5 of type 165 fall back
     * to mode 0 when they end.
     */
    public final void onAnimationEnd(int index) {
        if (ScriptRunner.isCutscene()) {
            if (getSpriteType(index) == 163) {
                if (getAnimMode(index) == 3) {
                    initFrame(index, 0, 0);
                    return;
                }
            } else if (getSpriteType(index) == 165) {
                if (getAnimMode(index) == 5) {
                    initFrame(index, 0, 0);
                    return;
                }
            } else if (getSpriteType(index) == 164 && getAnimMode(index) == 3) {
                initFrame(index, 0, 0);
                return;
            }
        }
    }
}
