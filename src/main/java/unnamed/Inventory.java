package unnamed;

// Quest state: one counter a task (its stage, or what was marked for it).
public final class Inventory {
    static short[] counts = new short[0];

    public static final void setupInventory(int taskCount, int start, int step) {
        counts = new short[taskCount];
    }

    public static final int countOf(int id) {
        return counts[id];
    }

    public static final int findSlot(int id) {
        if (id >= 0 && id < counts.length && counts[id] > 0) {
            return id;
        }
        return -1;
    }

    public static final void removeSlot(int index) {
        counts[index]--;
    }

    public static final void mark(int id) {
        counts[id]++;
    }
}
