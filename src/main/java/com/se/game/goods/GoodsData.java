/*
 * Keeps the shop's item list as a static GoodsStock, filled either from a data file or with one of
 * each id from 0 to 133. loadGoods reads a short count and then that many short item ids, adding
 * each with quantity 1. A count of 0 or less leaves stock null once any earlier list is released.
 * Price and item queries act on the stock's current item.
 */
package com.se.game.goods;

import java.io.IOException;

import com.se.base.BinaryReader;

public final class GoodsData {

    public static GoodsStock stock;

    public static final void loadGoods(
            final String path) throws IOException {
        if (stock != null) {
            releaseGoods();
        }
        short count;
        BinaryReader reader = new BinaryReader(path);
        if ((count = reader.readShort()) > 0) {
            stock = new GoodsStock(count);
            for (int i = 0; i < count; i++) {
                stock.addItems(reader.readShort(), 1);
            }
        }
        reader.close();
    }

    public static final void resetGoods() {
        stock = new GoodsStock(134);
        for (int i = 0; i < 134; i++) {
            stock.addItems(i, 1);
        }
    }

    public static final void releaseGoods() {
        if (stock != null) {
            stock.clear();
            stock = null;
        }
    }

    public static final int getCurrentPrice() {
        return GoodsLookup.getShopPrice(stock.currentItemId());
    }

    public static final int getCurrentItemId() {
        return stock.currentItemId();
    }

}
