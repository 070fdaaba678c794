/*
 * Holds a string pool and rows of short fields read through a BinaryReader, and getName treats a
 * field as an index into the string pool. load must run before any getter, and clear drops both
 * arrays.
 */
package com.se.game.goods;

import com.se.base.BinaryReader;
import java.io.IOException;

public final class GoodsTable {
	
	public final int getField(int index, int key) {
		return this.records[index][key];
	}
	public final String getName(int index, int key) {
		return this.names[this.records[index][key]];
	}
	public final void clear() {
		if(this.names != null) {
			for(int i=0;i<this.names.length;i++) {
				if(this.names[i] != null) {
					this.names[i] = null;
				}
			}
			this.names = null;
		}
		if(this.records != null) {
			for(int i=0;i<this.records.length;i++) {
				if(this.records[i] != null) {
					this.records[i] = null;
				}
			}
			this.records = null;
		}
	}
	public final void load(BinaryReader reader) throws IOException{
		short namesLength = reader.readShort();
		if(namesLength > 0) {
			this.names = new String[namesLength];
			for(int i=0;i<namesLength;i++) {
				this.names[i] = reader.readString();
			}
		}
		short recordsLength = reader.readShort();
		this.records = new short[recordsLength][];
		for(int i=0;i<recordsLength;i++) {
			// Each row is prefixed by its field count plus one, so a prefix of 0 or 1 leaves the
			// row null and getField on it throws NullPointerException.
			int recordLength = reader.readUnsignedByte() - 1;
			if(recordLength > 0) {
				this.records[i] = new short[recordLength];
				for(int j=0;j<recordLength;j++) {
					this.records[i][j] = (short)reader.readVarInt();
				}
			}
		}
	}
	String[] names;
	short[][] records;
}
