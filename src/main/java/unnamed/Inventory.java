package unnamed;

// Quest state: up to a fixed number of entries, each an id (a task, an enemy kind, a boss type)
// with its count (the task's stage, or how often it was marked).
public final class Inventory {
    static short[] ids = new short[0];
    static short[] counts = new short[0];
    static int used = 0;

    public static final void setupInventory(int capacity, int start, int step) {
        ids = new short[capacity];
        counts = new short[capacity];
        used = 0;
    }

    public static final int countOf(int id) {
        int slot = findSlot(id);
        return slot < 0 ? 0 : counts[slot];
    }

    public static final int findSlot(int id) {
        for (int i = 0; i < used; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static final void removeSlot(int index) {
        used--;
        System.arraycopy(ids, index + 1, ids, index, used - index);
        System.arraycopy(counts, index + 1, counts, index, used - index);
    }

    public static final void mark(int id) {
        int slot = findSlot(id);
        if (slot >= 0) {
            counts[slot]++;
        } else if (used < ids.length) {
            ids[used] = (short) id;
            counts[used++] = 1;
        }
    }
}
