package com.se.game.goods;

import com.se.base.BinaryReader;
import java.io.IOException;

public final class GoodsCatalog extends GoodsCursor {
	public GoodsCatalog(String name) throws IOException{
		this.table = new GoodsTable();
		BinaryReader reader = new BinaryReader(name);
		this.table.load(reader);
		reader.close();
	}
	final int getKind(int index) {
		return this.table.getField(index, 0);
	}
	final int slotCount() {
		return this.table.records.length;
	}

	public final String nameAt(int index) {
		return GoodsLookup.getName(this.getNameIndex(index));
	}
	public final int getNameIndex(int index) {
		return this.table.getField(index, 1);
	}
	public final int getStatAt(int index) {
		return this.table.getField(index, 2);
	}
	public final int getLimitAt(int index) {
		return this.table.getField(index, 5);
	}
	public final int getSlotAt(int index, int material) {
		return this.table.getField(index, 6 + (material * 2));
	}
	public final String currentName() {
		return GoodsLookup.getName(this.currentNameIndex());
	}
	public final int currentNameIndex() {
		return this.table.getField(this.getCurrent(), 1);
	}
	public final int currentStat() {
		return this.table.getField(this.getCurrent(), 2);
	}
	public final int currentLimit() {
		return this.table.getField(this.getCurrent(), 5);
	}
	public final int currentSlotAt(int material) {
		return this.table.getField(this.getCurrent(), 6 + (material * 2));
	}
	public final String currentSlotName(int material) {
		return GoodsLookup.getName(this.getSlotAt(this.getCurrent(), material));
	}
	public final int currentSlotCount(int material) {
		return this.table.getField(this.getCurrent(), 6 + (material * 2) + 1);
	}
	/**
	    * @return byte 0 : ok
	    *              1 : no money
	    *              2 : not enough goods
	    *              3 : not enough room
	    */
	public final byte purchase() {
		if (this.currentStat() > GoodsManager.money) {
			return 1;
		}
		if (!this.hasRequired()) {
			return 2;
		}
		if(GoodsManager.canPlace(this.currentNameIndex(), 1) == 1)
		{
			return 3;
		}
		GoodsManager.money -= this.currentStat();
		this.consumeRequired();
		return 0;
	}
	/**
	 * @return boolean true - has all the goods
	 *                 false - not enough goods 
	 */
	public final boolean hasRequired() {
		for (int i = 0; i < this.currentLimit(); i++) {
			if (this.currentSlotCount(i) > GoodsManager.canUseSlot(this.currentSlotAt(i))) {
				return false;
			}
		}
		return true;
	}
	public final void consumeRequired() {
		for (int i = 0; i < this.currentLimit(); i++) {
			GoodsManager.addItem(this.currentSlotAt(i), this.currentSlotCount(i));
		}
	}
	public final void release() {
		this.table.clear();
		this.table = null;
		this.clearIndices();
	}
	static GoodsTable table;
}
