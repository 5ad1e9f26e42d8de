/*
 * Stores product units and unit prices in two JsonTable-backed local tables behind one shared
 * instance. saveUnit and savePrice write whole lists, and getProductUnits reads the units of one
 * product. ProductManager queries the units table directly through the package-private field to
 * build its deduplicated unit lists.
 */
package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;

import com.galdalor.ruitian.model.ProductPrice;
import com.galdalor.ruitian.model.ProductUnit;

import java.util.List;

/**
 * Local product units (Sys_ProductUnit) and unit prices (Sys_ProductPrice).
 */
public class UnitPriceManager {

    private static UnitPriceManager instance;

    /**
     * Package-private rather than private so that ProductManager can query all unit rows.
     * Product_ID and Unit_ID are put besides ID, and getProductUnits filters on Product_ID.
     */
    final JsonTable<ProductUnit> units = new JsonTable<>("Sys_ProductUnit", ProductUnit.class,
            new String[]{"ID"}, new JsonTable.Columns<ProductUnit>() {
        @Override
        public void put(ProductUnit row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Product_ID", row.getProduct_ID());
            values.put("Unit_ID", row.getUnit_ID());
        }
    });

    /**
     * Written only by savePrice; nothing in this class queries prices.
     */
    private final JsonTable<ProductPrice> prices = new JsonTable<>("Sys_ProductPrice", ProductPrice.class,
            new String[]{"ID"}, new JsonTable.Columns<ProductPrice>() {
        @Override
        public void put(ProductPrice row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Product_ID", row.getProduct_ID());
            values.put("Unit_ID", row.getUnit_ID());
        }
    });

    private UnitPriceManager() {
    }

    /**
     * ProductManager calls this with a null context, and DBHelper.getInstance receives that
     * context on every call.
     */
    public static synchronized UnitPriceManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new UnitPriceManager();
        }
        return instance;
    }

    public boolean saveUnit(List<ProductUnit> list) {
        return units.saveAll(list, "Sys_ProductUnit");
    }

    public boolean savePrice(List<ProductPrice> list) {
        return prices.saveAll(list, "Sys_ProductPrice");
    }

    /**
     * The units the product is sold in.
     */
    public List<ProductUnit> getProductUnits(int productId) {
        // Filters on the Product_ID column that the callback above writes. Rows come back in the
        // order query returns them.
        return units.query("Product_ID=?", JsonTable.args(productId), null);
    }
}
