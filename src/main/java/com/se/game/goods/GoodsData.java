package com.se.game.goods;

import java.io.IOException;

import com.se.base.BinaryReader;

public final class GoodsData {

    public static GoodsStock table;

    public static final void loadGoods(
            final String path) throws IOException {
        if (table != null) {
            releaseGoods();
        }
        short count;
        BinaryReader reader = new BinaryReader(path);
        if ((count = reader.readShort()) > 0) {
            table = new GoodsStock(count);
            for (int i = 0; i < count; i++) {
                table.addItems(reader.readShort(), 1);
            }
        }
        reader.close();
    }

    public static final void resetGoods() {
        table = new GoodsStock(134);
        for (int i = 0; i < 134; i++) {
            table.addItems(i, 1);
        }
    }

    public static final void releaseGoods() {
        if (table != null) {
            table.clear();
            table = null;
        }
    }

    public static final int getCurrentPrice() {
        return GoodsLookup.getWeight(table.currentItemId());
    }

    public static final int getCurrentCount() {
        return table.currentItemId();
    }

}
