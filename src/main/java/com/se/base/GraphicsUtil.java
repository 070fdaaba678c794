/*
 * Static drawing helpers over the MIDP Graphics API: rings made of stacked arcs, image regions
 * placed by alignment flags, whole or partial images with a transform, and text with a one-pixel
 * outline. Each helper draws straight onto the given Graphics and keeps no state.
 * drawOutlinedString leaves the Graphics color set to the text color.
 */
package com.se.base;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    /**
     * Draws one ring per pixel from radius out to outerRadius - 1, keeping the centre fixed by
     * moving the corner out by one and growing the diameter by two on each pass; for radius 10 and
     * outerRadius 13 the diameters are 20, 22 and 24. Nothing is drawn when outerRadius is not
     * above radius.
     */
    public static final void drawThickCircle(
            final Graphics graphics,
            final int x,
            final int y,
            final int radius,
            final int outerRadius) {
        int startX = x - radius;
        int startY = y - radius;
        int diameter = radius + radius;
        for (int i = 0; i < outerRadius - radius; i++) {
            graphics.drawArc(startX, startY, diameter, diameter, 0, 360);
            // Each ring is also drawn one pixel wider and one pixel taller, which thickens it.
            graphics.drawArc(startX, startY, diameter + 1, diameter, 0, 360);
            graphics.drawArc(startX, startY, diameter, diameter + 1, 0, 360);
            startX--;
            startY--;
            diameter += 2;
        }
    }

    // Flags 8/1 align right/centre horizontally, 32/2 bottom/centre vertically.
    public static final void drawAnchored(
            final Graphics graphics,
            final Image image,
            final int x,
            final int y,
            final int regionX,
            final int regionY,
            final int regionWidth,
            final int regionHeight,
            final int flags) {
        int drawX = x;
        int drawY = y;
        // Right alignment is tested first, so when both 8 and 1 are set the image is
        // right-aligned; with neither, x is the left edge. Example: x 100, width 30 and HCENTER
        // give drawX 85.
        if ((flags & Graphics.RIGHT) == Graphics.RIGHT) {
            drawX = x - regionWidth;
        } else if ((flags & Graphics.HCENTER) == Graphics.HCENTER) {
            drawX = x - (regionWidth / 2);
        }
        if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM) {
            drawY = y - regionHeight;
        } else if ((flags & Graphics.VCENTER) == Graphics.VCENTER) {
            drawY = y - (regionHeight / 2);
        }
        // Anchor 0 means top-left, so drawX and drawY are the region's final corner, and transform
        // 0 draws it unrotated.
        graphics.drawRegion(
                image,
                regionX,
                regionY,
                regionWidth,
                regionHeight,
                0,
                drawX,
                drawY,
                0);
    }

    public static final void drawImageTransform(
            final Graphics graphics,
            final Image image,
            final int x,
            final int y,
            final int transform,
            final int anchor) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public static final void drawRegionAt(
            final Graphics graphics,
            final Image image,
            final int x,
            final int y,
            final int regionX,
            final int regionY,
            final int regionWidth,
            final int regionHeight,
            final int transform,
            final int anchor) {
        graphics.drawRegion(
                image,
                regionX,
                regionY,
                regionWidth,
                regionHeight,
                transform,
                x,
                y,
                anchor);
    }

    public static final void drawOutlinedString(
            final Graphics graphics,
            final String text,
            final int x,
            final int y,
            final int anchor,
            final int outlineColor,
            final int color) {
        // When the colors are equal the four offset passes are skipped, since the final text would
        // cover them in the same color.
        if (outlineColor != color) {
            graphics.setColor(outlineColor);
            drawStringAt(graphics, text, x + 1, y, anchor);
            drawStringAt(graphics, text, x - 1, y, anchor);
            drawStringAt(graphics, text, x, y + 1, anchor);
            drawStringAt(graphics, text, x, y - 1, anchor);
        }
        graphics.setColor(color);
        drawStringAt(graphics, text, x, y, anchor);
    }

    public static final void drawStringAt(
            final Graphics graphics,
            final String text,
            final int x,
            final int y,
            final int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

}
