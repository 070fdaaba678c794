/*
 * Manages the hero's inventory: a static GoodsStock bag, the money balance, and quick slots that
 * point at bag entries, with saving and loading through the MIDP record store. Each slot keeps
 * both a bag index and an item id. When takeItem or removeItem report a change, refreshSlot looks
 * each id up again so the indices stay valid. Buying prices the shop's current item and selling
 * prices the bag's current item, both through GoodsLookup.getShopPrice. loadBag must run before
 * loadSlots, because restoring a slot searches the bag for its saved id.
 */
package com.se.game.goods;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GoodsManager {

    public static GoodsStock bag;

    static String recordPrefix = "HeroBag";
    // Pairs per slot: bag index, then item id.
    static short[] slots;
    /**
     * Starting balance until loadBag replaces it.
     */
    public static int money = 10000;

    public static final void initBag(
            final int capacity,
            final int slotCount) {
        bag = new GoodsStock(capacity);
        slots = new short[slotCount * 2];
        for (int i = 0; i < slotCount; i++) {
            // -1 in both halves marks an empty slot.
            slots[i * 2] = -1;
            slots[i * 2 + 1] = -1;
        }
    }

    public static final void clearBag() {
        bag.reset();
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
    }

    public static final int getSlotItem(final int slotIndex) {
        if (slots[(slotIndex * 2)] == -1) {
            return -1;
        }
        // The stored index is used, not the id, so it must be current; takeItem and removeItem
        // refresh it.
        return bag.itemAt(slots[(slotIndex * 2)]);
    }

    public static final int getSlotAmount(final int slotIndex) {
        if (slots[(slotIndex * 2)] == -1) {
            return -1;
        }
        return bag.countAt(slots[(slotIndex * 2)]);
    }

    public static final void assignSlot(final int slotIndex) {
        slots[(slotIndex * 2)] = (short) bag.getCurrent();
        slots[(slotIndex * 2 + 1)] = (short) bag.currentItemId();
    }

    static final void refreshSlot(final int slotIndex) {
        // A negative index from indexOf empties the slot, both index and id; otherwise only the
        // index is updated.
        int index = bag.indexOf(slots[(slotIndex * 2 + 1)]);
        if (index < 0) {
            index = -1;
        }
        slots[(slotIndex * 2)] = (short) index;
        if (index == -1) {
            slots[(slotIndex * 2 + 1)] = -1;
        }
    }

    public static final byte takeItem(final int amount) {
        byte result = bag.consume(amount);
        // A result of 1 from consume re-resolves every slot; the loop walks the pairs, and i / 2
        // is the slot number.
        if (result == 1) {
            for (int i = 0; i < slots.length; i += 2) {
                refreshSlot(i / 2);
            }
        }
        return result;
    }

    public static final byte takeStack() {
        return takeItem(bag.currentCount());
    }

    public static final byte removeItem(
            final int itemId,
            final int count) {
        byte result = bag.removeChecked(itemId, count);
        if (result == 1) {
            for (int i = 0; i < slots.length; i += 2) {
                refreshSlot(i / 2);
            }
        }
        return result;
    }

    public static final byte addItem(
            final int itemId,
            final int count) {
        byte result = bag.addItems((short) itemId, (short) count);
        // Passes on 1 only when addItems returns 2, and 0 otherwise.
        return result == 2 ? (byte) 1 : (byte) 0;
    }

    public static final int getCurrentExtra(final int field) {
        return bag.getExtra(bag.getCurrent(), field);
    }

    // Returns 0 when bought, 1 when the bag refused, 2 when money is short.
    public static final byte buyItem(final int count) {
        // Example: price 50 and count 3 cost 150; with 100 money the call returns 2 and the bag is
        // untouched. Money is taken only once addItems has not returned 2.
        int cost = GoodsData.getCurrentPrice() * count;
        if (money >= cost) {
            byte result = bag.addItems(
                    GoodsData.getCurrentItemId(),
                    (short) count
            );
            if (result == 2) {
                return 1;
            }
            money -= cost;
            return 0;
        }
        return 2;
    }

    public static final void sellItem(final int count) {
        if (bag.currentCount() >= count) {
            // Credits the same shop price used for buying, before the items are removed.
            money += GoodsLookup.getShopPrice(bag.currentItemId()) * count;
            takeItem(count);
        }
    }

    public static final int countOf(final int itemId) {
        return bag.countOf(itemId);
    }

    public static final boolean saveSlots(final int recordIndex) {
        int slotCount = slots.length;
        int size = 1 + slotCount;
        byte[] data = new byte[size];
        // Record layout: one byte with the slot count, then each slot's item id as two
        // little-endian bytes; bag indices are not saved. Four slots give 9 bytes.
        data[0] = (byte) ((slotCount / 2) & 0xFF);
        for (int i = 0; i < slotCount; i += 2) {
            data[1 + i] = (byte) (slots[i + 1] & 0xFF);
            data[1 + i + 1] = (byte) ((slots[i + 1] >> 8) & 0xFF);
        }
        StringBuffer nameBuffer = new StringBuffer();
        nameBuffer.append("fast").append(recordIndex);
        return writeRecord(nameBuffer.toString(), data, size);
    }

    public static final void loadSlots(final int recordIndex) {
        try {
            StringBuffer nameBuffer = new StringBuffer();
            nameBuffer.append("fast").append(recordIndex);
            // A missing record store throws before any slot changes, and the catch ignores it.
            byte[] data = readRecord(nameBuffer.toString());
            int pos = 1;
            int slotCount = data[0];
            for (int i = 0; i < slotCount; i++) {
                // Java evaluates the pos++ arguments left to right, so the low byte is read first;
                // refreshSlot then finds the id's current bag index.
                slots[1 + i * 2] = bytesToShort(data[pos++], data[pos++]);
                refreshSlot(i);
            }
        } catch (RecordStoreException e) {
        }
    }

    public static final boolean saveBag(final int recordIndex) {
        int count = bag.getUsed();
        // Record layout: 4 bytes of money, 2 bytes of entry count, then per entry 2 bytes of id, 2
        // bytes of count, 1 byte of extra count and 2 bytes per extra, all low byte first. Two
        // entries, one with three extras, need 6 + 10 + 6 = 22 bytes.
        int size = 6 + count * 5;
        for (int i = 0; i < count; i++) {
            if (bag.extras[i] != null) {
                size += bag.extras[i].length * 2;
            }
        }
        byte[] data = new byte[size];
        int pos = 0;
        data[pos++] = (byte) (money & 0xFF);
        data[pos++] = (byte) ((money >> 8) & 0xFF);
        data[pos++] = (byte) ((money >> 16) & 0xFF);
        data[pos++] = (byte) ((money >> 24) & 0xFF);
        data[pos++] = (byte) (count & 0xFF);
        data[pos++] = (byte) ((count >> 8) & 0xFF);
        for (int i = 0; i < count; i++) {
            data[pos++] = (byte) (bag.itemIds[i] & 0xFF);
            data[pos++] = (byte) ((bag.itemIds[i] >> 8) & 0xFF);
            data[pos++] = (byte) (bag.counts[i] & 0xFF);
            data[pos++] = (byte) ((bag.counts[i] >> 8) & 0xFF);
            if (bag.extras[i] != null) {
                // The extra count is kept in a single byte.
                data[pos++] = (byte) bag.extras[i].length;
                for (int j = 0; j < bag.extras[i].length; j++) {
                    data[pos++] = (byte) (bag.extras[i][j] & 0xFF);
                    data[pos++] = (byte) ((bag.extras[i][j] >> 8) & 0xFF);
                }
            } else {
                data[pos++] = 0;
            }
        }
        StringBuffer nameBuffer = new StringBuffer();
        nameBuffer.append(recordPrefix).append(recordIndex);
        return writeRecord(nameBuffer.toString(), data, size);
    }

    static final short bytesToShort(
            final byte low,
            final byte high) {
        return (short) (low & 0xFF | high << 8 & 0xFF00);
    }

    static final int bytesToInt(
            final byte b0,
            final byte b1,
            final byte b2,
            final byte b3) {
        // Masking each shifted byte undoes sign extension, so byte -1 adds 0xFF and not all ones.
        return (b0 & 0xFF) |
                ((b1 << 8) & 0xFF00) |
                ((b2 << 16) & 0xFF0000) |
                ((b3 << 24) & 0xFF000000);
    }

    public static final void loadBag(final int recordIndex) {
        try {
            StringBuffer nameBuffer = new StringBuffer();
            nameBuffer.append(recordPrefix).append(recordIndex);
            byte[] data = readRecord(nameBuffer.toString());
            int pos = 0;
            money = bytesToInt(
                    data[pos++],
                    data[pos++],
                    data[pos++],
                    data[pos++]
            );
            short count = bytesToShort(data[pos++], data[pos++]);
            bag.used = count;
            for (int i = 0; i < count; i++) {
                bag.setSlot(
                        i,
                        bytesToShort(data[pos++], data[pos++]),
                        bytesToShort(data[pos++], data[pos++])
                );
                // The extra count is read as a signed byte, and only a count above 0 creates a new
                // extras array for the entry.
                int extraCount = data[pos++];
                if (extraCount > 0) {
                    bag.extras[i] = new short[extraCount];
                    for (int j = 0; j < extraCount; j++) {
                        bag.setExtraAt(
                                i,
                                j,
                                bytesToShort(data[pos++], data[pos++])
                        );
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing record or data shorter than the layout, is printed
            // and swallowed; fields already assigned, such as money, keep their new values.
            e.printStackTrace();
        }
    }

    static final byte[] readRecord(final String name) throws RecordStoreException {
        RecordStore record = RecordStore.openRecordStore(name, false);
        // Record ids in a record store start at 1, and writeRecord keeps all data in that first
        // record.
        byte[] data = record.getRecord(1);
        record.closeRecordStore();
        return data;
    }

    // Returns false when the record could not be written.
    static final boolean writeRecord(
            final String name,
            final byte[] data,
            final int length) {
        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore(name, true);
            // A new store has no record 1 yet, so one is added first; the setRecord that follows
            // then writes the same data again.
            if (record.getNumRecords() == 0) {
                record.addRecord(data, 0, length);
            }
            record.setRecord(1, data, 0, length);
            record.closeRecordStore();
            return true;
        } catch (RecordStoreException e) {
            // Closes the store if it was opened before the failure, ignoring errors from closing.
            try {
                if (record != null) {
                    record.closeRecordStore();
                }
            } catch (RecordStoreException closing) {
            }
            return false;
        }
    }

}
