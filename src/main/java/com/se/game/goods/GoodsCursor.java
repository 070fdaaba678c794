package com.se.game.goods;

public abstract class GoodsCursor {

	public final int getBack() {
		return this.back;
	}
	public final int getFront() {
		return this.front;
	}
	public final int getPosition() {
		return this.front + this.back;
	}
	public final void setLimitFactor(int limit, int index) {
		this.limit = (byte) (index * limit);
	}
	public final void clearIndices() {
	    if (this.indices != null) {
	        this.indices = null;
	    }
	}
	abstract int getKind(int index);
	abstract int slotCount();
	public final void disableFilter() {
	    this.filterKey = -2;
	}
	public final void setFilter(int filterKey) {
	    if (this.filterKey != filterKey) {
	        this.front = 0;
	        this.back = 0;
	        this.filterKey = filterKey;
	        if (this.indices != null) {
	            this.indices = null;
	        }
	        if (this.filterKey >= 0) {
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
	public final void skip(int n) {
	    if (this.front >= n) {
	        this.front -= n;
	    } else if (this.back >= n) {
	        this.back -= n;
	    } else if(n > 1) {
	        this.front += this.back;
	        this.back = 0;
	    }
	}
	public final void skipOne() {
	    this.skip(1);
	}
	public final void advance(int n) {
	    int t;
	    if (this.filterKey == -1) {
	        t = this.slotCount();
	    } else {
	        t = this.filteredCount;
	    }
	    if (this.front < (this.limit - n)) {
	        if (this.back + this.front < (t - n)) {
	            this.front += n;
	        }
	    } else if (this.back + this.front < (t - n)) {
	        this.back += n;
	    } else if(n > 1) {
	        if(t < this.limit) {
	        	return;
	        }
	        this.back = (short) (t - this.limit);
	    }
	}
	public final void advanceOne() {
	    this.advance(1);
	}
	public final int getCurrent() {
	    int temp = this.getPosition();
	    if (this.filterKey != -1 && this.indices != null) {
	        return this.indices[temp];
	    }
	    return temp;
	}
	public final int indexAhead(int offset) {
	    int temp = this.back + offset;
	    if (this.filterKey != -1 && this.indices != null) {
	        return temp < this.filteredCount ? this.indices[temp] : -1;
	    } else if (temp >= this.slotCount()) {
	        return -1;
	    }
	    return temp;
	}
	public final int getTotal() {
	    if (this.filterKey == -1) {
	        return this.slotCount();
	    }
	    return this.filteredCount;
	}
	short front;
	short back;
	short[] indices;
	short filteredCount;
	byte limit;
	int filterKey = -1;
	byte mode = GoodsCursor.MODE_CYCLE;
	static final byte MODE_CYCLE = 1;
	
}
