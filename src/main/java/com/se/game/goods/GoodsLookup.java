/*
 * Gives static access to one shared item definition table. Field 0 is the type, fields 1 and 2
 * index the name and description strings, and fields 3 to 5 hold shop price, price and stack
 * limit. Field 6 is the count of extra values a slot of that item carries. loadFrom must run
 * before any getter.
 */
package com.se.game.goods;

import com.se.base.BinaryReader;
import java.io.IOException;

public final class GoodsLookup {
	public static GoodsTable table;
	public static final void loadFrom(String name) throws IOException {
		BinaryReader reader = new BinaryReader(name);
		table = new GoodsTable();
		table.load(reader);
		reader.close();
	}
	public static final int getExtraCount(int index) {
		return table.records[index][6];
	}
	public static final int getType(int index) {
		return table.records[index][0];
	}
	public static final String getName(int index) {
		if(index < 0)
			return "NULL";
		return table.getName(index, 1);
	}
	public static final String getDesc(int index) {
		return table.getName(index, 2);
	}
	public static final int getShopPrice(int index) {
		return table.getField(index, 3);
	}
	public static final int getPrice(int index) {
		return table.getField(index, 4);
	}
	public static final int getStackLimit(int index) {
		return table.getField(index, 5);
	}
	public static final int getRaw(int index, int key) {
		return table.getField(index, key);
	}
}
