/*
 * Reads little-endian numbers and length-prefixed strings from a resource stream opened by path.
 * The multi-byte reads and the strings are all built on readUnsignedByte. readString takes its
 * byte length from readVarInt and decodes it with readFixedString. After close() the stream field
 * is null, so any later call on the reader throws a NullPointerException.
 */
package com.se.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.GameWorld;

public final class BinaryReader {

    private InputStream stream;

    public BinaryReader(
            final String path) {
        this.stream = GameWorld.openStream(path.getClass(), path);
    }

    public final void close() throws IOException {
        this.stream.close();
        this.stream = null;
    }

    public final void skip(final int count) throws IOException {
        this.stream.skip(count);
    }

    public final int readUnsignedByte() throws IOException {
        int value = this.stream.read();
        // InputStream.read() is below zero only at end of stream, where -1 comes back as 255
        // instead of being reported.
        return value < 0 ? value + 256 : value;
    }

    public final short readShort() throws IOException {
        // Low byte first: bytes 0x34 then 0x12 give 0x1234.
        return (short) (readUnsignedByte() & 0xFF | (readUnsignedByte() & 0xFF) << 8);
    }

    public final int readInt() throws IOException {
        return (readUnsignedByte() & 0xFF) |
                ((readUnsignedByte() & 0xFF) << 8) |
                ((readUnsignedByte() & 0xFF) << 16) |
                ((readUnsignedByte() & 0xFF) << 24);
    }

    public final InputStream getStream() {
        return this.stream;
    }

    // Reads the entry at the given index from an offset table that follows a leading short.
    public final String readIndexedString(
            final int index) throws IOException {
        // The jump below lands on an absolute position, so the reader must still be at the start
        // of the stream.
        readShort();
        skip(index * 4);
        int offset = readInt();
        // The offset counts from the stream start: for index 1 and offset 20, the reader is at
        // 2+4+4=10 after readInt, so it skips 20-2-8=10 bytes and lands on 20.
        skip((offset - 2) - ((index * 4) + 4));
        return readString();
    }

    // Reads the given number of bytes as UTF-8, dropping spaces.
    public final String readFixedString(
            final int length) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            int value = readUnsignedByte();
            // Byte 32 is a space; it still counts toward length but is not kept.
            if (value != 32) {
                buffer.write(value);
            }
        }
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        buffer.close();
        return new String(bytes, "UTF-8");
    }

    // One byte below 128, otherwise a second byte carries the high bits.
    public final int readVarInt() throws IOException {
        int first = readUnsignedByte();
        if (first < 128) {
            return first;
        }
        int second = readUnsignedByte();
        if (second == 0) {
            return (byte) first;
        }
        if (second == 1) {
            return first;
        }
        // Example: bytes 200 and 3 give (3<<7)|72 = 456, while a second byte of 0 gives (byte)200
        // = -56.
        return ((second << 7) | (first & 127));
    }

    public final String readString() throws IOException {
        return readFixedString(readVarInt());
    }

}
