/*
 * Stores a fixed-capacity inventory as parallel arrays, where slots 0 to used-1 are filled and
 * stay contiguous because removing a slot shifts every later one down. Each slot holds an item id,
 * a count capped by the item's stack limit from GoodsLookup, and an optional array of extra values
 * sized by the item's extra count. Adding fills partial stacks before appending new slots, and
 * removing drains matching slots front to back. consume removes from the cursor's current slot and
 * repairs the inherited filter index so it still points at the right slots.
 */
package com.se.game.goods;

public final class GoodsStock extends GoodsCursor {

    public final int currentItemId() {
        return this.itemIds[getCurrent()];
    }
    public final int currentCount() {
        return this.counts[getCurrent()];
    }
    public GoodsStock(int capacity) {
        this.capacity = capacity;
        this.itemIds = new short[this.capacity];
        this.counts = new short[this.capacity];
        this.extras = new short[this.capacity][];
        this.used = 0;
        this.filterKey = -1;
    }
    public final void setCurrentSlot(short itemId, short count) {
        int i = getCurrent();
        this.itemIds[i] = itemId;
        this.counts[i] = count;
    }

    public final void setCurrentExtra(int field, short value) {
        int i = getCurrent();
        // Throws NullPointerException when the current item has no extras, since extras are only
        // allocated for items with a nonzero extra count.
        this.extras[i][field] = value;
    }
    public final void reset() {
        if (this.itemIds != null) {
            this.itemIds = null;
        }
        if (this.counts != null) {
            this.counts = null;
        }
        if(this.extras != null){
        	for(int i=0;i<this.extras.length;i++){
        		if(this.extras[i] != null)
        			this.extras[i] = null;
        	}
        	this.extras = null;
        }
        this.clearIndices();
        this.itemIds = new short[this.capacity];
        this.counts = new short[this.capacity];
        this.extras = new short[this.capacity][];
        this.used = 0;
        this.filterKey = -1;
    }

    final int getKind(int index) {
        return GoodsLookup.getType(this.itemIds[index]);
    }
    final int slotCount() {
        return this.used;
    }
    public final int itemAt(int index) {
        return this.itemIds[index];
    }
    protected final byte consume(int count) {
    	byte result;
        // reduceCount returns 1 only when the slot emptied and was removed, the one case where the
        // filtered index list must shrink.
        if((result = this.reduceCount(this.getCurrent(), count)) == 1 && this.filterKey >= 0)
        {
            --this.filteredCount;
            if(this.mode == 0)
            	this.indices[this.getPosition()] = this.indices[this.filteredCount];
            else if(this.mode == MODE_CYCLE)
                for(int i = this.getPosition(); i < this.filteredCount; ++i) 
                {
                	// removeSlot moved every later slot down one, so each following index shifts
                	// left and also drops by one; indices [1,4,6] with slot 4 emptied become
                	// [1,5].
                	this.indices[i] = (short)(this.indices[i + 1] - 1);
                }
        }
        // After a removal the list may be one shorter, so a cursor left on the old last row steps
        // back.
        if(this.getPosition() >= this.getTotal())
        {
        	this.moveBackOne();
        }
        return result;
    }
    public final int countAt(int index) {
        return this.counts[index];
    }
    public final int getUsed() {
        return this.used;
    }
    protected final void removeItem(int itemId, int count) {
        int remaining = count;
        int i = 0;
        // If matching slots hold fewer than count in total, all of them are removed and the
        // shortfall is dropped; removeChecked checks the total first.
        while (i < this.used) {
            if (this.itemIds[i] == itemId) {
                if (remaining > this.counts[i]) {
                    remaining -= this.counts[i];
                    // the next slot shifts into index i, so it is checked without advancing
                    this.removeSlot(i);
                    continue;
                } else {
                    // When remaining equals the slot's count, reduceCount removes the slot as
                    // well.
                    reduceCount(i, remaining);
                    return;
                }
            }
            i++;
        }
    }
    protected final void removeSlot(int index) {
        this.used--;
        this.counts[index] = 0;
        // Each step also zeroes the source slot's count and extras, so the vacated last slot ends
        // with count 0.
        for (int i = index; i < this.used; i++) {
            this.counts[i] = this.counts[i + 1];
            this.counts[i+1] = 0;
            this.itemIds[i] = this.itemIds[i + 1];
            if(this.extras[i] != null)
            	this.extras[i] = null;
            this.extras[i] = this.extras[i+1];
            if(extras[i + 1] != null)
            	this.extras[i+1] = null;
        }
    }
    protected final byte reduceCount(int index, int count) {
        this.counts[index] -= count;
        // On a shortfall the count is restored and 2 is returned, leaving the slot unchanged.
        if (this.counts[index] < 0) {
            System.out.println("\u6570\u91cf\u4e0d\u8db3");
            this.counts[index] += count;
            return 2;
        } else if (this.counts[index] == 0) {
            this.counts[index] = 0;
            this.removeSlot(index);
            return 1;
        }
        return 0;
    }
    protected final byte removeChecked(int itemId, int count) {
        // Unlike reduceCount, success here returns 1, and the check sums every slot of the item so
        // removeItem never runs short.
        if (this.countOf(itemId) < count) {
            System.out.println("\u6570\u91cf\u4e0d\u8db3");
            return 2;
        }
        this.removeItem(itemId, count);
        return 1;
    }

    public final byte addItems(int itemId, int count) {
        // Room is checked up front, so no stack is touched when the items cannot all fit.
        if (this.lacksRoom(itemId, count)) {
            return 2;
        }
        int remaining = count;
        // With stack limit 99, a slot holding 90 plus 120 added fills that slot to 99 and leaves
        // 111, which becomes one new slot of 99 and one of 12.
        for (int i = 0; i < this.used; i++)
            if ((this.itemIds[i] == itemId) && (GoodsLookup.getStackLimit(itemId) > this.counts[i])) {
                if (this.counts[i] + remaining <= GoodsLookup.getStackLimit(itemId)) {
                    this.counts[i] += remaining;
                    // A return of 0 means everything fit into existing stacks, while 1 below means
                    // new slots were appended.
                    return 0;
                } else {
                    remaining -= (GoodsLookup.getStackLimit(itemId) - this.counts[i]);
                    this.counts[i] = (short) GoodsLookup.getStackLimit(itemId);
                }
            }
        if (remaining > 0) {
            int temp = remaining / GoodsLookup.getStackLimit(itemId);
            for (int i = 0; i < temp; i++) {
                this.itemIds[this.used] = (short) itemId;
                this.counts[this.used] = (short) GoodsLookup.getStackLimit(itemId);
                if(GoodsLookup.getExtraCount(itemId) > 0)
                	this.extras[this.used] = new short[GoodsLookup.getExtraCount(itemId)];
                this.used++;
            }
            if ((temp = remaining % GoodsLookup.getStackLimit(itemId)) != 0) {
                this.itemIds[this.used] = (short) itemId;
                this.counts[this.used] = (short) temp;
                if(GoodsLookup.getExtraCount(itemId) > 0)
                	this.extras[this.used] = new short[GoodsLookup.getExtraCount(itemId)];
                this.used++;

            }
        }
        return 1;
    }

    public final int freeSlots() {
        return this.capacity - this.used;
    }
    public final boolean lacksRoom(int itemId, int count) {
        int need = count;
        for (int i = 0; i < this.used; i++)
            if (this.itemIds[i] == itemId && GoodsLookup.getStackLimit(itemId) > this.counts[i] && (need -= (GoodsLookup.getStackLimit(itemId) - this.counts[i])) <= 0) {
                return false;
            }
        if (this.used >= this.capacity) {
            return true;
        }
        // This is ceiling division: need 111 with limit 99 gives 1, plus 1 for the remainder, so 2
        // new slots.
        int newSlots = need / GoodsLookup.getStackLimit(itemId);
        if (need % GoodsLookup.getStackLimit(itemId) != 0) {
            newSlots++;
        }
        if (this.used + newSlots > this.capacity) {
            return true;
        }
        return false;
    }
    final boolean needsNewSlot(int itemId, int count) {
    	short held = this.countOf(itemId);
        int lastStack;
        // Stacks are counted as 99 each here. Holding 150 leaves 51 in the last stack, so adding
        // 60 gives 111 and needs a new slot, and holding 0 or a multiple of 99 always needs one.
        if ((lastStack = held % 99) == 0) {
            return true;
        } else if ((lastStack += count) > 99) {
            return true;
        }
        return false;
    }
    public final boolean lacksRoomForAll(int itemId1, int count1, int itemId2, int count2, int itemId3, int count3, int itemId4, int count4) {
        // Four free slots return false at once; otherwise each id that needsNewSlot is counted as
        // exactly one new slot.
        if (this.used + 4 <= this.capacity) {
            return false;
        }
        int newSlots = 0;
        if (needsNewSlot(itemId1, count1)) {
            newSlots++;
        }
        if (needsNewSlot(itemId2, count2)) {
            newSlots++;
        }
        if (needsNewSlot(itemId3, count3)) {
            newSlots++;
        }
        if (needsNewSlot(itemId4, count4)) {
            newSlots++;
        }
        if (this.used + newSlots <= this.capacity) {
            return false;
        }
        return true;
    }
    protected final void setSlot(int index, short itemId, short count) {
        this.itemIds[index] = itemId;
        this.counts[index] = count;
        // Extras are allocated only for single-count slots of an item that has extras.
        if(count == 1 && GoodsLookup.getExtraCount(itemId) > 0)
        {
        	this.extras[index] = new short[GoodsLookup.getExtraCount(itemId)];
        }
    }

    final int indexOf(int itemId) {
        for (int i = 0; i < this.used; i++) {
            if (this.itemIds[i] == itemId) {
                return i;
            }
        }
        return -1;
    }
    public final short countOf(int itemId) {
        int sum = 0;
        for (int i = 0; i < this.used; i++) {
            if (this.itemIds[i] == itemId) {
                sum += this.counts[i];
            }
        }
        return (short) sum;
    }
    public final void clear() {
        // Capacity is zeroed too, so a later reset() allocates zero-length arrays.
        this.used = this.capacity = 0;
        if (this.itemIds != null) {
            this.itemIds = null;
        }
        if (this.counts != null) {
            this.counts = null;
        }
        if(this.extras != null){
        	for(int i=0;i<this.extras.length;i++){
        		if(this.extras[i] != null)
        			this.extras[i] = null;
        	}
        	this.extras = null;
        }
        this.clearIndices();
    }
    protected final int getExtra(int index, int field) {
        return this.extras[index][field];
    }
    protected final void setExtraAt(int index, int field, int value) {
        this.extras[index][field] = (short)value;
    }
    /**
     * These are parallel arrays indexed by slot, and only entries below used are meaningful.
     */
    short[] itemIds, counts;
    short[][] extras;
    int capacity, used;
}
