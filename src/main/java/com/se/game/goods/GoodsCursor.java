/*
 * Keeps a scrolling window over a list of slots, where the absolute position is the first visible
 * row plus the cursor row inside a page of pageSize rows. Subclasses supply the slot count and
 * each slot's kind. setFilter narrows the list to slots of one kind by building an index array,
 * and getCurrent maps the position back to a real slot. setPageSize must run before moving, since
 * advance compares against it.
 */
package com.se.game.goods;

public abstract class GoodsCursor {

	public final int getFirstVisible() {
		return this.firstVisible;
	}
	public final int getCursorRow() {
		return this.cursorRow;
	}
	public final int getPosition() {
		return this.cursorRow + this.firstVisible;
	}
	public final void setPageSize(int rows, int factor) {
		this.pageSize = (byte) (factor * rows);
	}
	public final void clearIndices() {
	    if (this.indices != null) {
	        this.indices = null;
	    }
	}
	abstract int getKind(int index);
	abstract int slotCount();
	public final void disableFilter() {
	    // -2 matches neither "show all" (-1) nor any kind, so the next setFilter call rebuilds
	    // even for the key used before.
	    this.filterKey = -2;
	}
	public final void setFilter(int filterKey) {
	    if (this.filterKey != filterKey) {
	        this.cursorRow = 0;
	        this.firstVisible = 0;
	        this.filterKey = filterKey;
	        if (this.indices != null) {
	            this.indices = null;
	        }
	        if (this.filterKey >= 0) {
	            // Matches are counted first to size the array exactly, then a second pass fills
	            // it; with no matches indices stays null and filteredCount is 0.
	            int sum = 0;
	            for (int i = 0; i < this.slotCount(); i++) {
	                if (this.getKind(i) == filterKey) {
	                    sum++;
	                }
	            }
	            this.filteredCount = (short) sum;
	            if (this.filteredCount > 0) {
	                this.indices = new short[sum];
	                int k = 0;
	                for (int i = 0; i < this.slotCount(); i++)
	                    if (this.getKind(i) == filterKey) {
	                        this.indices[k++] = (short) i;
	                    }
	            }
	        }
	    }
	}
	public final void moveBack(int n) {
	    if (this.cursorRow >= n) {
	        this.cursorRow -= n;
	    } else if (this.firstVisible >= n) {
	        this.firstVisible -= n;
	    } else if(n > 1) {
	        this.cursorRow += this.firstVisible;
	        this.firstVisible = 0;
	    }
	}
	public final void moveBackOne() {
	    this.moveBack(1);
	}
	public final void advance(int n) {
	    int total;
	    if (this.filterKey == -1) {
	        total = this.slotCount();
	    } else {
	        total = this.filteredCount;
	    }
	    if (this.cursorRow < (this.pageSize - n)) {
	        if (this.firstVisible + this.cursorRow < (total - n)) {
	            this.cursorRow += n;
	        }
	    } else if (this.firstVisible + this.cursorRow < (total - n)) {
	        this.firstVisible += n;
	    } else if(n > 1) {
	        if(total < this.pageSize) {
	        	return;
	        }
	        this.firstVisible = (short) (total - this.pageSize);
	    }
	}
	public final void advanceOne() {
	    this.advance(1);
	}
	public final int getCurrent() {
	    int position = this.getPosition();
	    if (this.filterKey != -1 && this.indices != null) {
	        return this.indices[position];
	    }
	    return position;
	}
	/**
	 * Returns the slot shown offset rows below the window's top, or -1 when that row lies past the
	 * end of the list.
	 */
	public final int indexAhead(int offset) {
	    int index = this.firstVisible + offset;
	    if (this.filterKey != -1 && this.indices != null) {
	        return index < this.filteredCount ? this.indices[index] : -1;
	    } else if (index >= this.slotCount()) {
	        return -1;
	    }
	    return index;
	}
	public final int getTotal() {
	    if (this.filterKey == -1) {
	        return this.slotCount();
	    }
	    return this.filteredCount;
	}
	short cursorRow;
	short firstVisible;
	short[] indices;
	short filteredCount;
	byte pageSize;
	int filterKey = -1;
	byte mode = GoodsCursor.MODE_CYCLE;
	static final byte MODE_CYCLE = 1;
	
}
