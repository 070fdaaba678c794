/*
 * Holds one image with a table of frame rectangles read from a data file, and draws a chosen frame
 * aligned through GraphicsUtil.drawAnchored. load reads one unsigned frame-count byte and then
 * four bytes per frame.
 */
package com.se.base;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    Image image;
    // Four bytes per frame: x, y, width, height within the image.
    byte[] frameData;

    public static final Sprite load(
            final String imagePath,
            final String dataPath) throws IOException {
        Sprite sprite = new Sprite();
        sprite.image = Image.createImage(imagePath);
        BinaryReader reader = new BinaryReader(dataPath);
        int frameCount = reader.readUnsignedByte();
        // A count of 0 leaves frameData null, so every drawFrame call then draws the whole image.
        if (frameCount > 0) {
            sprite.frameData = new byte[frameCount * 4];
            reader.getStream().read(sprite.frameData, 0, frameCount * 4);
        }
        reader.close();
        return sprite;
    }

    public final void release() {
        image = null;
        frameData = null;
    }

    public final int toUnsigned(final byte value) {
        return value < 0 ? value + 256 : value;
    }

    public final void drawFrame(
            final Graphics g,
            final int frameIndex,
            final int x,
            final int y,
            final int anchor) {
        if (image == null) {
            return;
        }
        int index = frameIndex * 4;
        // An unknown frame index also falls back to the full image at x, y with anchor 0, ignoring
        // the anchor passed in.
        if (frameData == null || index < 0 || index >= frameData.length) {
            g.drawImage(image, x, y, 0);
            return;
        }
        // Frame 2 uses bytes 8 to 11; each is read unsigned, so coordinates and sizes range from 0
        // to 255.
        GraphicsUtil.drawAnchored(
                g,
                image,
                x,
                y,
                toUnsigned(frameData[index]),
                toUnsigned(frameData[index + 1]),
                toUnsigned(frameData[index + 2]),
                toUnsigned(frameData[index + 3]),
                anchor
        );
    }

    public final void drawFrame(
            final Graphics g,
            final int frameIndex,
            final int x,
            final int y) {
        drawFrame(g, frameIndex, x, y, 0);
    }

}
