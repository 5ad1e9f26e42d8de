package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;

import com.galdalor.ruitian.model.CartModel;

import java.util.List;

/**
 * The shopping cart, one line per product, kept on the phone only.
 */
public class CartManager {

    private static CartManager instance;

    private final JsonTable<CartModel> cart = new JsonTable<>("Cart", CartModel.class,
            new String[]{"Product_ID"}, new JsonTable.Columns<CartModel>() {
        @Override
        public void put(CartModel row, ContentValues values) {
            values.put("Product_ID", row.getProduct_ID());
        }
    });

    private CartManager() {
    }

    public static synchronized CartManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    /**
     * Puts the line in the cart, replacing the product's earlier line.
     */
    public boolean saveCarts(CartModel model) {
        return cart.save(model);
    }

    public List<CartModel> getCartModels() {
        return cart.query(null, null, "rowid");
    }

    /**
     * The product's line, or null when it is not in the cart.
     */
    public CartModel getModelForID(int productId) {
        return cart.queryOne("Product_ID=?", JsonTable.args(productId));
    }

    /**
     * The cart's total: Quantity the number of items, Price the sum of price times quantity.
     */
    public CartModel getNumbercarModel() {
        float quantity = 0;
        float money = 0;
        for (CartModel line : getCartModels()) {
            float q = line.getQuantity() == null ? 0 : line.getQuantity();
            quantity += q;
            money += q * line.getPrice();
        }
        CartModel total = new CartModel();
        total.setQuantity(quantity);
        total.setPrice(money);
        return total;
    }

    public int deleteCart(int productId) {
        return cart.delete("Product_ID=?", JsonTable.args(productId));
    }

    /**
     * Empties the cart; returns the number of lines removed.
     */
    public long deleteAll() {
        return cart.delete("1", null);
    }
}
