/*
 * Crafting recipes are loaded from a binary table and browsed through the inherited cursor, so the
 * current recipe can be inspected and crafted. Each record keeps its kind in field 0, the product
 * item in field 1 and the price in field 2. Field 5 holds the material count, followed by pairs of
 * material item and amount from field 6. craft checks money and materials against GoodsManager,
 * adds the product, and only then spends money and consumes the materials.
 */
package com.se.game.goods;

import com.se.base.BinaryReader;
import java.io.IOException;

public final class GoodsCatalog extends GoodsCursor {
	/**
	 * The table field is static, so constructing another catalog replaces the recipes seen by
	 * every instance.
	 */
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
		return GoodsLookup.getName(this.getProductAt(index));
	}
	public final int getProductAt(int index) {
		return this.table.getField(index, 1);
	}
	public final int getPriceAt(int index) {
		return this.table.getField(index, 2);
	}
	public final int getMaterialCountAt(int index) {
		return this.table.getField(index, 5);
	}
	public final int getMaterialAt(int index, int material) {
		// Material m's item id sits at field 6 + 2m and its amount right after it; material 1 uses
		// fields 8 and 9.
		return this.table.getField(index, 6 + (material * 2));
	}
	public final String currentName() {
		return GoodsLookup.getName(this.currentProduct());
	}
	public final int currentProduct() {
		return this.table.getField(this.getCurrent(), 1);
	}
	public final int currentPrice() {
		return this.table.getField(this.getCurrent(), 2);
	}
	public final int currentMaterialCount() {
		return this.table.getField(this.getCurrent(), 5);
	}
	public final int currentMaterialAt(int material) {
		return this.table.getField(this.getCurrent(), 6 + (material * 2));
	}
	public final String currentMaterialName(int material) {
		return GoodsLookup.getName(this.getMaterialAt(this.getCurrent(), material));
	}
	public final int currentMaterialAmount(int material) {
		return this.table.getField(this.getCurrent(), 6 + (material * 2) + 1);
	}
	/**
	    * @return byte 0 : ok
	    *              1 : no money
	    *              2 : not enough goods
	    *              3 : not enough room
	    */
	public final byte craft() {
		if (this.currentPrice() > GoodsManager.money) {
			return 1;
		}
		if (!this.hasRequired()) {
			return 2;
		}
		// The product is added before anything is spent, so a full inventory returns 3 with money
		// and materials untouched.
		if(GoodsManager.addItem(this.currentProduct(), 1) == 1)
		{
			return 3;
		}
		GoodsManager.money -= this.currentPrice();
		this.consumeRequired();
		return 0;
	}
	/**
	 * @return boolean true - has all the goods
	 *                 false - not enough goods 
	 */
	public final boolean hasRequired() {
		for (int i = 0; i < this.currentMaterialCount(); i++) {
			if (this.currentMaterialAmount(i) > GoodsManager.countOf(this.currentMaterialAt(i))) {
				return false;
			}
		}
		return true;
	}
	public final void consumeRequired() {
		for (int i = 0; i < this.currentMaterialCount(); i++) {
			GoodsManager.removeItem(this.currentMaterialAt(i), this.currentMaterialAmount(i));
		}
	}
	/**
	 * This nulls the shared static table, after which any catalog access throws
	 * NullPointerException until another catalog is constructed.
	 */
	public final void release() {
		this.table.clear();
		this.table = null;
		this.clearIndices();
	}
	static GoodsTable table;
}
