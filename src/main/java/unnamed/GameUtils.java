package unnamed;

import javax.microedition.lcdui.Font;

import com.action.SpriteTable;
import com.action.TileMap;
import com.se.base.MathUtil;

public final class GameUtils {
    public static Font font;
    public static final byte GLYPH_HEIGHT;
    public static StringBuffer buffer;
    public static boolean isPaused;
    public static boolean keysMirrored;
    public static boolean keysFlipped;
    static {
        font = Font.getFont(0, 0, Font.SIZE_SMALL);
        font.charWidth('\u56fd'); // result unused
        GLYPH_HEIGHT = (byte)font.getHeight();
        buffer = new StringBuffer();
        isPaused = false;
        GameUtils.keysMirrored = true;
        GameUtils.keysFlipped = true;
    }
    public static final int[] getHitBox(final SpriteTable spriteTable, final int n, final boolean b) {
        final int[] array = new int[4];
        if (b) {
            array[0] = spriteTable.getPosX(n) + spriteTable.getOffsetY(n);
            array[1] = spriteTable.getPosY(n) + spriteTable.getPivotY(n);
            array[2] = MathUtil.toUnsigned(spriteTable.getAltOffsetY(n));
            array[3] = MathUtil.toUnsigned(spriteTable.getBoundsHeight(n));
        }
        else {
            array[0] = spriteTable.getPosX(n) + spriteTable.getAnchorX(n);
            array[1] = spriteTable.getPosY(n) + spriteTable.getAnchorY(n);
            array[2] = MathUtil.toUnsigned(spriteTable.getOffsetX(n));
            array[3] = MathUtil.toUnsigned(spriteTable.getPivotX(n));
        }
        return array;
    }
    public static final boolean collides(final SpriteTable spriteTable, final int n, final boolean b, final SpriteTable spriteTable2, final int n2, final boolean b2) {
        final int[] hitBox = getHitBox(spriteTable, n, b);
        final int[] hitBox2 = getHitBox(spriteTable2, n2, b2);
        return hitBox[2] > 0 && hitBox[3] > 0 && MathUtil.boxesOverlap(hitBox[0], hitBox[1], hitBox[2], hitBox[3], hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3]);
    }
    public static final byte cycleIndex(final int n, byte b, final byte b2, final int n2, final int n3) {
        final byte b3 = (byte)(b2 - 1);
        if (n == n2) {
            if (b > 0) {
                --b;
            }
            else {
                b = b3;
            }
        }
        else if (n == n3) {
            if (b < b3) {
                ++b;
            }
            else {
                b = 0;
            }
        }
        return b;
    }
    public static final int indexOfMax(final short[] array, final int n, final int n2) {
        short s = 0;
        int n3 = n;
        for (int i = n; i < n + n2; ++i) {
            if (array[i] >= s) {
                s = array[i];
                n3 = i;
            }
        }
        return n3;
    }
    public static final boolean isInView(final int n, final int n2) {
        return MathUtil.pointInRect(TileMap.toScreenX(n), TileMap.toScreenY(n2), 0, GameCanvas.screenWidth, 0, GameCanvas.screenHeight);
    }
    public static final byte tileAt(final int n, final int n2, final byte b) {
        if (n >= 0 && n < TileMap.getMapPixelWidth() && n2 >= 0 && n2 < TileMap.getMapPixelHeight()) {
            try {
                return TileMap.getCollision(n, n2);
            }
            catch (Exception ex) {
                return b;
            }
        }
        return b;
    }
    // moves the sprite by (b, b2), sliding sideways around blocking tiles (value 1)
    public static final void slideWithBounce(final SpriteTable spriteTable, final int n, byte b, byte b2, final byte b3) {
        int n2 = 0;
        int n3 = 0;
        final int posX = spriteTable.getPosX(n);
        final int posY = spriteTable.getPosY(n);
        final int n4 = posX + spriteTable.getOffsetY(n);
        final int n5 = posY + spriteTable.getPivotY(n);
        final int n6 = n4 + spriteTable.getAltOffsetY(n);
        final int n7 = n5 + spriteTable.getBoundsHeight(n);
        if (b != 0) {
            if (b > 0) {
                n2 = n6;
            }
            else if (b < 0) {
                n2 = n4;
            }
            if (tileAt(n2 + b, posY, b3) == 1 || tileAt(n2 + b, n7, b3) == 1 || tileAt(n2 + b, n5, b3) == 1) {
                if (tileAt(n2, n7 + 8, b3) != 1 && tileAt(n2 + b, n7 + 8, b3) != 1) {
                    b2 = 2;
                }
                else if (tileAt(n2, n5 - 8, b3) != 1 && tileAt(n2 + b, n5 - 8, b3) != 1) {
                    b2 = -2;
                }
                b = 0;
            }
        }
        if (b2 != 0) {
            if (b2 > 0) {
                n3 = n7;
            }
            else if (b2 < 0) {
                n3 = n5;
            }
            if (tileAt(posX, n3 + b2, b3) == 1 || tileAt(n6, n3 + b2, b3) == 1 || tileAt(n4, n3 + b2, b3) == 1) {
                if (tileAt(n6 + 8, n3, b3) != 1 && tileAt(n6 + 8, n3 + b2, b3) != 1) {
                    b = 2;
                }
                else if (tileAt(n4 - 8, n3, b3) != 1 && tileAt(n4 - 8, n3 + b2, b3) != 1) {
                    b = -2;
                }
                b2 = 0;
            }
        }
        spriteTable.setDelta(n, b, b2);
    }
    public static final void fillCorners(final short[] array, final SpriteTable spriteTable, final int n) {
        array[14] = spriteTable.getSpriteType(n);
        array[15] = (short)spriteTable.getSpriteKind(n);
        array[0] = (short)spriteTable.getPosX(n);
        array[1] = (short)spriteTable.getPosY(n);
        array[2] = (short)(array[0] + spriteTable.getOffsetY(n));
        array[3] = (short)(array[1] + spriteTable.getPivotY(n));
        array[6] = (short)spriteTable.getAltOffsetY(n);
        array[7] = (short)spriteTable.getBoundsHeight(n);
        array[4] = (short)(array[2] + array[6]);
        array[5] = (short)(array[3] + array[7]);
        array[8] = (short)(array[0] + spriteTable.getAnchorX(n));
        array[9] = (short)(array[1] + spriteTable.getAnchorY(n));
        array[12] = (short)spriteTable.getOffsetX(n);
        array[13] = (short)spriteTable.getPivotX(n);
        array[10] = (short)(array[8] + array[12]);
        array[11] = (short)(array[9] + array[13]);
    }
    public static final boolean isActionKey(final int n) {
        return n == 53 || n == 8 || isLeftKey(n);
    }
    public static final boolean isLeftKey(final int n) {
        return (GameUtils.keysMirrored && GameCanvas.leftSoftKey == n) || (!GameUtils.keysMirrored && GameCanvas.rightSoftKey == n);
    }
    public static final boolean isRightKey(final int n) {
        return (!GameUtils.keysMirrored && GameCanvas.leftSoftKey == n) || (GameUtils.keysMirrored && GameCanvas.rightSoftKey == n);
    }
    public static final boolean isUpKey(final int n) {
        return (GameUtils.keysFlipped && GameCanvas.leftSoftKey == n) || (!GameUtils.keysFlipped && GameCanvas.rightSoftKey == n);
    }
    public static final boolean isDownKey(final int n) {
        return (!GameUtils.keysFlipped && GameCanvas.leftSoftKey == n) || (GameUtils.keysFlipped && GameCanvas.rightSoftKey == n);
    }
}
