/*
 * Static helpers used by the game loop: hit boxes and overlap tests for SpriteTable entries, tile
 * collision lookups through TileMap, a move resolver that rewrites a sprite's delta, wrap-around
 * index stepping, and soft-key mapping. getHitBox, slideWithBounce and fillCorners all read the
 * body box the same way: posX + getOffsetY, posY + getPivotY, sized getAltOffsetY by
 * getBoundsHeight. The key helpers read keysMirrored and keysFlipped on every call, so changing a
 * flag remaps the keys at once.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import com.action.SpriteTable;
import com.action.TileMap;
import com.se.base.MathUtil;

public final class GameUtils {
    public static Font font;
    public static final byte GLYPH_HEIGHT;
    public static StringBuffer buffer;
    public static boolean isNewGame;
    public static boolean keysMirrored;
    public static boolean keysFlipped;
    static {
        // GLYPH_HEIGHT is read from this font, so it must be created first.
        font = Font.getFont(0, 0, Font.SIZE_SMALL);
        font.charWidth('\u56fd'); // result unused
        GLYPH_HEIGHT = (byte)font.getHeight();
        buffer = new StringBuffer();
        isNewGame = false;
        // Both flags start true: the left soft key means left and up, the right soft key means
        // right and down.
        GameUtils.keysMirrored = true;
        GameUtils.keysFlipped = true;
    }
    public static final int[] getHitBox(final SpriteTable table, final int index, final boolean body) {
        // Result is {x, y, width, height}. The other box is anchored at getAnchorX/getAnchorY and
        // sized getOffsetX by getPivotX. Sizes pass through MathUtil.toUnsigned; positions are
        // used as returned.
        final int[] box = new int[4];
        if (body) {
            box[0] = table.getPosX(index) + table.getOffsetY(index);
            box[1] = table.getPosY(index) + table.getPivotY(index);
            box[2] = MathUtil.toUnsigned(table.getAltOffsetY(index));
            box[3] = MathUtil.toUnsigned(table.getBoundsHeight(index));
        }
        else {
            box[0] = table.getPosX(index) + table.getAnchorX(index);
            box[1] = table.getPosY(index) + table.getAnchorY(index);
            box[2] = MathUtil.toUnsigned(table.getOffsetX(index));
            box[3] = MathUtil.toUnsigned(table.getPivotX(index));
        }
        return box;
    }
    public static final boolean collides(final SpriteTable table, final int index, final boolean body, final SpriteTable other, final int otherIndex, final boolean otherBody) {
        final int[] box = getHitBox(table, index, body);
        final int[] otherBox = getHitBox(other, otherIndex, otherBody);
        // Only the first box must have a positive width and height; if it doesn't, short-circuit
        // skips boxesOverlap and the result is false.
        return box[2] > 0 && box[3] > 0 && MathUtil.boxesOverlap(box[0], box[1], box[2], box[3], otherBox[0], otherBox[1], otherBox[2], otherBox[3]);
    }
    public static final byte cycleIndex(final int key, byte index, final byte count, final int prevKey, final int nextKey) {
        // Wraps at both ends; other keys leave index unchanged, and prevKey wins if both keys are
        // equal. Example with count 4: index 0 with prevKey gives 3, and index 3 with nextKey
        // gives 0.
        final byte last = (byte)(count - 1);
        if (key == prevKey) {
            if (index > 0) {
                --index;
            }
            else {
                index = last;
            }
        }
        else if (key == nextKey) {
            if (index < last) {
                ++index;
            }
            else {
                index = 0;
            }
        }
        return index;
    }
    public static final int indexOfMax(final short[] values, final int start, final int count) {
        // max starts at 0, so if all values are negative, or count is 0, start is returned. The >=
        // sends ties to the later index: {3, 5, 5} from 0 with count 3 gives 2.
        short max = 0;
        int maxIndex = start;
        for (int i = start; i < start + count; ++i) {
            if (values[i] >= max) {
                max = values[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }
    public static final boolean isInView(final int x, final int y) {
        return MathUtil.pointInRect(TileMap.toScreenX(x), TileMap.toScreenY(y), 0, GameCanvas.screenWidth, 0, GameCanvas.screenHeight);
    }
    public static final byte tileAt(final int x, final int y, final byte outside) {
        // Off-map points and any exception from getCollision both return the caller's outside
        // value, so the caller decides whether the map edge blocks.
        if (x >= 0 && x < TileMap.getMapPixelWidth() && y >= 0 && y < TileMap.getMapPixelHeight()) {
            try {
                return TileMap.getCollision(x, y);
            }
            catch (Exception ex) {
                return outside;
            }
        }
        return outside;
    }
    // moves the sprite by (dx, dy), sliding sideways around blocking tiles (value 1)
    public static final void slideWithBounce(final SpriteTable table, final int index, byte dx, byte dy, final byte outside) {
        // The leading edge (right for dx > 0, left for dx < 0) moved by dx is probed at posY,
        // bottom and top. A tile of 1 cancels dx and sets dy to 2 if 8 px below bottom is free at
        // both columns, else to -2 if 8 px above top is free. Example: dx 3, right 40, tile 1 at
        // (43, posY), free at (40, bottom+8) and (43, bottom+8) gives delta (0, 2) before the
        // vertical pass.
        int edgeX = 0;
        int edgeY = 0;
        final int posX = table.getPosX(index);
        final int posY = table.getPosY(index);
        final int left = posX + table.getOffsetY(index);
        final int top = posY + table.getPivotY(index);
        final int right = left + table.getAltOffsetY(index);
        final int bottom = top + table.getBoundsHeight(index);
        if (dx != 0) {
            if (dx > 0) {
                edgeX = right;
            }
            else if (dx < 0) {
                edgeX = left;
            }
            if (tileAt(edgeX + dx, posY, outside) == 1 || tileAt(edgeX + dx, bottom, outside) == 1 || tileAt(edgeX + dx, top, outside) == 1) {
                if (tileAt(edgeX, bottom + 8, outside) != 1 && tileAt(edgeX + dx, bottom + 8, outside) != 1) {
                    dy = 2;
                }
                else if (tileAt(edgeX, top - 8, outside) != 1 && tileAt(edgeX + dx, top - 8, outside) != 1) {
                    dy = -2;
                }
                dx = 0;
            }
        }
        // This pass runs on the possibly rewritten dy, so a slide chosen above is checked again
        // and may be cancelled or turned into a sideways ±2 step by the same 8 px rule.
        if (dy != 0) {
            if (dy > 0) {
                edgeY = bottom;
            }
            else if (dy < 0) {
                edgeY = top;
            }
            if (tileAt(posX, edgeY + dy, outside) == 1 || tileAt(right, edgeY + dy, outside) == 1 || tileAt(left, edgeY + dy, outside) == 1) {
                if (tileAt(right + 8, edgeY, outside) != 1 && tileAt(right + 8, edgeY + dy, outside) != 1) {
                    dx = 2;
                }
                else if (tileAt(left - 8, edgeY, outside) != 1 && tileAt(left - 8, edgeY + dy, outside) != 1) {
                    dx = -2;
                }
                dy = 0;
            }
        }
        table.setDelta(index, dx, dy);
    }
    public static final void fillCorners(final short[] box, final SpriteTable table, final int index) {
        // Layout: 0-1 position, 2-3 body top-left, 6-7 body size, 4-5 body bottom-right, 8-9
        // anchor box top-left, 12-13 its size, 10-11 its bottom-right, 14 type, 15 kind. Sizes are
        // written before the corners that add them. All values are truncated to short, and box
        // needs at least 16 entries.
        box[14] = table.getSpriteType(index);
        box[15] = (short)table.getSpriteKind(index);
        box[0] = (short)table.getPosX(index);
        box[1] = (short)table.getPosY(index);
        box[2] = (short)(box[0] + table.getOffsetY(index));
        box[3] = (short)(box[1] + table.getPivotY(index));
        box[6] = (short)table.getAltOffsetY(index);
        box[7] = (short)table.getBoundsHeight(index);
        box[4] = (short)(box[2] + box[6]);
        box[5] = (short)(box[3] + box[7]);
        box[8] = (short)(box[0] + table.getAnchorX(index));
        box[9] = (short)(box[1] + table.getAnchorY(index));
        box[12] = (short)table.getOffsetX(index);
        box[13] = (short)table.getPivotX(index);
        box[10] = (short)(box[8] + box[12]);
        box[11] = (short)(box[9] + box[13]);
    }
    public static final boolean isActionKey(final int key) {
        return key == 53 || key == 8 || isLeftKey(key);
    }
    public static final boolean isLeftKey(final int key) {
        // isRightKey tests the opposite soft key, so for distinct soft keys left and right always
        // land on different keys.
        return (GameUtils.keysMirrored && GameCanvas.leftSoftKey == key) || (!GameUtils.keysMirrored && GameCanvas.rightSoftKey == key);
    }
    public static final boolean isRightKey(final int key) {
        return (!GameUtils.keysMirrored && GameCanvas.leftSoftKey == key) || (GameUtils.keysMirrored && GameCanvas.rightSoftKey == key);
    }
    public static final boolean isUpKey(final int key) {
        return (GameUtils.keysFlipped && GameCanvas.leftSoftKey == key) || (!GameUtils.keysFlipped && GameCanvas.rightSoftKey == key);
    }
    public static final boolean isDownKey(final int key) {
        return (!GameUtils.keysFlipped && GameCanvas.leftSoftKey == key) || (GameUtils.keysFlipped && GameCanvas.rightSoftKey == key);
    }
}
