/*
 * Integer math helpers for game logic: a shared Random, overlap and range tests for boxes and
 * points, stepping and bound-reflecting movement, and degree-based sine and cosine scaled to 256.
 * sin and cos read sinTable, which loadSinTable fills from the /sin.dat resource and
 * releaseSinTable drops. While the table is null, both return 0.
 */
package com.se.base;

import java.io.IOException;
import java.util.Random;

public final class MathUtil {

    public static Random random = new Random();

    // Sine values for 0..89 degrees, scaled so that 90 degrees is 256.
    public static byte[] sinTable;

    public static final short bytesToShort(
            final byte low,
            final byte high) {
        return (short) (low & 0xFF | high << 8 & 0xFF00);
    }

    public static final void sleep(
            final int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static final int reflectAtBounds(
            final int delta,
            final int position,
            final int min,
            final int max,
            final int defaultValue) {
        // Returns the signed distance that stops exactly at the bound: position 5, delta -10 and
        // min 0 give -5, so position plus the result is 0. When no bound is reached, defaultValue
        // is returned, not delta.
        if (delta < 0 && (position + delta) <= min) {
            return -Math.abs(min - position);
        } else if (delta > 0 && (position + delta) >= max) {
            return Math.abs(max - position);
        }
        return defaultValue;
    }

    public static final int moveToward(
            final int from,
            final int to,
            final int step) {
        // The result points from to toward from and is capped at step: from 10, to 3, step 4 gives
        // 4, and from 10, to 8 gives 2.
        int delta = from - to;
        if (Math.abs(delta) <= step) {
            return delta;
        } else if (delta > 0) {
            return step;
        } else if (delta < 0) {
            return -step;
        } else {
            return 0;
        }
    }

    public static final boolean boxesOverlap(
            final int x1,
            final int y1,
            final int width1,
            final int height1,
            final int x2,
            final int y2,
            final int width2,
            final int height2) {
        return intervalsOverlap(x1, width1, x2, width2) && intervalsOverlap(y1, height1, y2, height2);
    }

    // Compares the doubled distance of the centres with the summed lengths.
    public static final boolean intervalsOverlap(
            final int lowerOrigin1,
            final int range1,
            final int lowerOrigin2,
            final int range2) {
        // Doubling avoids halving odd lengths. The test is inclusive, so touching edges overlap:
        // origins 0 and 10 with lengths 10 and 5 give |10-25| = 15 <= 15.
        return Math.abs((lowerOrigin1 << 1) + range1 - (lowerOrigin2 << 1) - range2) <= (range1 + range2);
    }

    public static final boolean inRange(
            final int value,
            final int min,
            final int max) {
        // Half-open range: max itself is outside.
        return value >= min && value < max;
    }

    public static final boolean pointInRect(
            final int x,
            final int y,
            final int left,
            final int right,
            final int top,
            final int bottom) {
        return inRange(x, left, right) && inRange(y, top, bottom);
    }

    public static final void loadSinTable() throws IOException {
        BinaryReader bin = new BinaryReader("/sin.dat");
        sinTable = new byte[90];
        bin.getStream().read(sinTable, 0, 90);
        bin.close();
    }

    public static final void releaseSinTable() {
        if (sinTable != null) {
            sinTable = null;
        }
    }

    public static final int sin(final int angle) {
        if (sinTable == null) {
            return 0;
        }
        // Negative angles are shifted into range: -30 becomes 330, and -360 becomes 360, which the
        // next line turns into 0.
        int normalized = angle < 0 ? angle % 360 + 360 : angle;
        normalized %= 360;
        if (normalized == 0 || normalized == 180) {
            return 0;
        } else if (normalized < 90) {
            return toUnsigned(sinTable[normalized]);
        } else if (normalized == 90) {
            return 256;
        } else if (normalized < 180) {
            // Quadrants two to four reuse the table by symmetry, so 120 reads sin(60) and 200
            // gives -sin(20).
            return sin(180 - normalized);
        } else if (normalized < 270) {
            return -sin(normalized - 180);
        } else if (normalized == 270) {
            return -256;
        } else {
            return -sin(360 - normalized);
        }
    }

    public static final int cos(final int angle) {
        return sin(90 - angle);
    }

    public static final int randomWithin(
            final int start,
            final int end) {
        if (start == end) {
            return start;
        }
        // randomBelow can return a negative value, so abs keeps the offset in 0..|end-start|-1,
        // and the result is never below start.
        return start + Math.abs(randomBelow(Math.abs(end - start)));
    }

    public static final int randomBelow(final int range) {
        if (range == 0) {
            return 0;
        }
        // The remainder keeps the sign of nextInt(), so the result lies strictly between -range
        // and range; the zero check avoids an ArithmeticException.
        return random.nextInt() % range;
    }

    public static final int toUnsigned(final byte value) {
        return value < 0 ? value + 256 : value;
    }

    public static final int clamp(
            final int value,
            final int min,
            final int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

}
