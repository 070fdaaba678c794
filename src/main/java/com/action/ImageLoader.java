/*
 * Builds an array of lcdui images from one packed resource, one image per stored piece. For each
 * piece it assembles a byte stream from fixed byte templates and stored sections, then passes it
 * to Image.createImage. loadImagePieces reads, in order, a piece count, a palette section (or
 * takes the palette from a separate resource and skips the packed file's own), a section shared by
 * all pieces, and then each piece's width, height, four header bytes and own section. The static
 * header template is patched in place for each piece, so its bytes carry over between pieces and
 * between calls. Length and count prefixes are read with readLeShort.
 */
package com.action;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    /**
     * Copied unchanged to the start of every assembled image.
     */
    private static byte[] PNG_SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    /**
     * Copied unchanged to the end of every assembled image.
     */
    private static byte[] PNG_IEND = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * Header template shared by every call. Bytes 8-11 and 12-15 receive width and height, byte 16
     * receives 8 or 4 from the palette count, and bytes 21-24 receive the four bytes stored with
     * each piece. No other byte is written.
     */
    private static byte[] PNG_IHDR = new byte[]{0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 8, 0, 0, 0, 8, 4, 3, 0, 0, 0, 54, 33, -93, -72};

    /**
     * 加载图片分块文件，逐块拼接成 PNG 数据后创建图片
     *
     * @param spritesheetFileName  图片数据文件名
     * @param paletteFileName  调色板文件名，为 null 时从图片数据文件中读取调色板
     * @return 返回Image 数组，出错时可能为 null
     */
    public static final Image[] loadImagePieces(String spritesheetFileName, String paletteFileName) {
        // Stays null if anything fails before the piece count is read, so callers must check the
        // result.
        Image[] spritesheetImages = null;
        InputStream spritesheetStream = null;
        Object obj = null;
        byte[] PLTE = null;

        try {
            // The object serves only to obtain a Class for getResourceAsStream.
            obj = new Object();
            if (paletteFileName != null) {
                spritesheetStream = obj.getClass().getResourceAsStream(paletteFileName);
                // The palette resource starts with a little-endian byte count, followed by that
                // many palette bytes; for example, bytes 0x30,0x00 give 48.
                PLTE = new byte[readLeShort(spritesheetStream)];
                new DataInputStream(spritesheetStream).readFully(PLTE, 0, PLTE.length);

                // 调色板颜色数超过 16 时使用 8 位色深，否则 4 位
                int paletteSize = (PLTE[0] << 24 | PLTE[1] << 16 | PLTE[2] << 8 | PLTE[3] & 255) / 3;
                // The first four palette bytes form a big-endian count that is divided by 3. For
                // example, 0,0,0,48 gives 16 and writes 4, while 0,0,0,51 gives 17 and writes 8.
                PNG_IHDR[16] = paletteSize > 16 ? (byte) 8 : (byte) 4;
                spritesheetStream.close();

                System.gc();
            }
            spritesheetStream = obj.getClass().getResourceAsStream(spritesheetFileName);
            // A count of 0x8000 or more reads as negative, so the array allocation throws; the
            // catch then leaves the result null.
            spritesheetImages = new Image[readLeShort(spritesheetStream)];

            if (paletteFileName == null) {
                // Without a separate palette resource, the packed file's own palette section is
                // used and sets byte 16 the same way.
                PLTE = new byte[readLeShort(spritesheetStream)];
                new DataInputStream(spritesheetStream).readFully(PLTE, 0, PLTE.length);

                int paletteSize = (PLTE[0] << 24 | PLTE[1] << 16 | PLTE[2] << 8 | PLTE[3] & 255) / 3;
                PNG_IHDR[16] = paletteSize > 16 ? (byte) 8 : (byte) 4;
            } else {
                // The packed file still holds a palette section; it is passed over using its
                // length prefix, so the next read lands on the shared section.
                int skip = readLeShort(spritesheetStream);
                spritesheetStream.skip(skip);
            }

            // Read once and inserted into every piece's assembled bytes, ahead of that piece's own
            // section.
            byte[] IDAT = new byte[readLeShort(spritesheetStream)];
            new DataInputStream(spritesheetStream).readFully(IDAT, 0, IDAT.length);

            for (int i = 0; i < spritesheetImages.length; ++i) {
                // Width and height are one unsigned byte each, so a piece is at most 255 pixels on
                // a side.
                short width = (short) spritesheetStream.read();
                short height = (short) spritesheetStream.read();

                byte[] crc = new byte[4];
                new DataInputStream(spritesheetStream).readFully(crc, 0, crc.length);

                if (width < 0) {
                    width = (short) (width + 256);
                }

                if (height < 0) {
                    height = (short) (height + 256);
                }

                // toLeBytes puts the low byte first, so copying indices 3 down to 0 writes the
                // value big-endian; for example, width 40 gives 0,0,0,40 at bytes 8-11.
                byte[] widthBytes = toLeBytes(width);
                byte[] heightBytes = toLeBytes(height);
                PNG_IHDR[8] = widthBytes[3];
                PNG_IHDR[9] = widthBytes[2];
                PNG_IHDR[10] = widthBytes[1];
                PNG_IHDR[11] = widthBytes[0];
                PNG_IHDR[12] = heightBytes[3];
                PNG_IHDR[13] = heightBytes[2];
                PNG_IHDR[14] = heightBytes[1];
                PNG_IHDR[15] = heightBytes[0];
                PNG_IHDR[21] = crc[0];
                PNG_IHDR[22] = crc[1];
                PNG_IHDR[23] = crc[2];
                PNG_IHDR[24] = crc[3];

                byte[] IMAGE = new byte[readLeShort(spritesheetStream)];
                new DataInputStream(spritesheetStream).readFully(IMAGE, 0, IMAGE.length);

                // The total is the sum of all six parts, so the copies below fill the buffer
                // exactly.
                byte[] data = new byte[PNG_SIGNATURE.length + PNG_IHDR.length + PLTE.length + IDAT.length + IMAGE.length + PNG_IEND.length];
                int byteOffset = 0;

                System.arraycopy(PNG_SIGNATURE, 0, data, byteOffset, PNG_SIGNATURE.length);
                byteOffset = byteOffset + PNG_SIGNATURE.length;
                System.arraycopy(PNG_IHDR, 0, data, byteOffset, PNG_IHDR.length);
                byteOffset = byteOffset + PNG_IHDR.length;
                System.arraycopy(PLTE, 0, data, byteOffset, PLTE.length);
                byteOffset = byteOffset + PLTE.length;
                System.arraycopy(IDAT, 0, data, byteOffset, IDAT.length);
                byteOffset = byteOffset + IDAT.length;
                System.arraycopy(IMAGE, 0, data, byteOffset, IMAGE.length);
                byteOffset = byteOffset + IMAGE.length;
                System.arraycopy(PNG_IEND, 0, data, byteOffset, PNG_IEND.length);

                // A failure here stops the remaining pieces: earlier entries stay filled and later
                // ones stay null.
                spritesheetImages[i] = Image.createImage(data, 0, data.length);
            }

            spritesheetStream.close();

            System.gc();
        } catch (Exception e) {
            // Errors are only logged, and the partly filled or null array is still returned.
            System.out.println("LoadImagePiecesFile Err: " + e.toString() + ", File Name=" + spritesheetFileName);
        }

        return spritesheetImages;
    }

    /**
     * Splits an int into four bytes, least significant first; for example, 0x0102 gives {2, 1, 0,
     * 0}.
     */
    private static byte[] toLeBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 255);
        bytes[1] = (byte) (value >> 8 & 255);
        bytes[2] = (byte) (value >> 16 & 255);
        bytes[3] = (byte) (value >> 24 & 255);
        return bytes;
    }

    /**
     * Reads two bytes as a signed little-endian short. For example, 0x34,0x12 gives 0x1234 (4660),
     * while a high byte of 0x80 or more gives a negative value.
     */
    private static short readLeShort(InputStream stream) throws IOException {
        byte[] bytes = new byte[2];
        new DataInputStream(stream).readFully(bytes);
        return (short) (bytes[1] << 8 | bytes[0] & 255);
    }

}
