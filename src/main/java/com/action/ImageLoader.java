package com.action;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    private static byte[] PNG_SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    private static byte[] PNG_IEND = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    private static byte[] PNG_IHDR = new byte[]{0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 8, 0, 0, 0, 8, 4, 3, 0, 0, 0, 54, 33, -93, -72};

    /**
     * 加载图片分块文件，逐块拼接成 PNG 数据后创建图片
     *
     * @param spritesheetFileName  图片数据文件名
     * @param palettedFileName  调色板文件名，为 null 时从图片数据文件中读取调色板
     * @return 返回Image 数组，出错时可能为 null
     */
    public static final Image[] loadImagePieces(String spritesheetFileName, String palettedFileName) {
        Image[] spritesheetImages = null;
        InputStream spritesheetStream = null;
        Object obj = null;
        byte[] PLTE = null;

        try {
            obj = new Object();
            if (palettedFileName != null) {
                spritesheetStream = obj.getClass().getResourceAsStream(palettedFileName);
                PLTE = new byte[readLeShort(spritesheetStream)];
                new DataInputStream(spritesheetStream).readFully(PLTE, 0, PLTE.length);

                // 调色板颜色数超过 16 时使用 8 位色深，否则 4 位
                int paletteSize = (PLTE[0] << 24 | PLTE[1] << 16 | PLTE[2] << 8 | PLTE[3] & 255) / 3;
                PNG_IHDR[16] = paletteSize > 16 ? (byte) 8 : (byte) 4;
                spritesheetStream.close();

                System.gc();
            }
            spritesheetStream = obj.getClass().getResourceAsStream(spritesheetFileName);
            spritesheetImages = new Image[readLeShort(spritesheetStream)];

            if (palettedFileName == null) {
                PLTE = new byte[readLeShort(spritesheetStream)];
                new DataInputStream(spritesheetStream).readFully(PLTE, 0, PLTE.length);

                int paletteSize = (PLTE[0] << 24 | PLTE[1] << 16 | PLTE[2] << 8 | PLTE[3] & 255) / 3;
                PNG_IHDR[16] = paletteSize > 16 ? (byte) 8 : (byte) 4;
            } else {
                int skip = readLeShort(spritesheetStream);
                spritesheetStream.skip(skip);
            }

            byte[] IDAT = new byte[readLeShort(spritesheetStream)];
            new DataInputStream(spritesheetStream).readFully(IDAT, 0, IDAT.length);

            for (int i = 0; i < spritesheetImages.length; ++i) {
                short width = (short) spritesheetStream.read();
                short height = (short) spritesheetStream.read();

                byte[] positions = new byte[4];
                new DataInputStream(spritesheetStream).readFully(positions, 0, positions.length);

                if (width < 0) {
                    width = (short) (width + 256);
                }

                if (height < 0) {
                    height = (short) (height + 256);
                }

                byte[] payloadName = toLeBytes(width);
                byte[] payloadFps = toLeBytes(height);
                PNG_IHDR[8] = payloadName[3];
                PNG_IHDR[9] = payloadName[2];
                PNG_IHDR[10] = payloadName[1];
                PNG_IHDR[11] = payloadName[0];
                PNG_IHDR[12] = payloadFps[3];
                PNG_IHDR[13] = payloadFps[2];
                PNG_IHDR[14] = payloadFps[1];
                PNG_IHDR[15] = payloadFps[0];
                PNG_IHDR[21] = positions[0];
                PNG_IHDR[22] = positions[1];
                PNG_IHDR[23] = positions[2];
                PNG_IHDR[24] = positions[3];

                byte[] IMAGE = new byte[readLeShort(spritesheetStream)];
                new DataInputStream(spritesheetStream).readFully(IMAGE, 0, IMAGE.length);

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

                spritesheetImages[i] = Image.createImage(data, 0, data.length);
            }

            spritesheetStream.close();

            System.gc();
        } catch (Exception e) {
            System.out.println("LoadImagePiecesFile Err: " + e.toString() + ", File Name=" + spritesheetFileName);
        }

        return spritesheetImages;
    }

    private static byte[] toLeBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 255);
        bytes[1] = (byte) (value >> 8 & 255);
        bytes[2] = (byte) (value >> 16 & 255);
        bytes[3] = (byte) (value >> 24 & 255);
        return bytes;
    }

    private static short readLeShort(InputStream stream) throws IOException {
        byte[] bytes = new byte[2];
        new DataInputStream(stream).readFully(bytes);
        return (short) (bytes[1] << 8 | bytes[0] & 255);
    }

}
