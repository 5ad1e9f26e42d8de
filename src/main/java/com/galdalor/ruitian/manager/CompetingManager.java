/*
 * Keeps the competitor products in the local Com_Compete table, one row per ID, through a single
 * shared manager.
 */
package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;

import com.galdalor.ruitian.model.CompeteProductList;

import java.util.List;

/**
 * Local competitor products (Com_Compete).
 */
public class CompetingManager {

    private static CompetingManager instance;

    private final JsonTable<CompeteProductList> products = new JsonTable<>("Com_Compete", CompeteProductList.class,
            new String[]{"ID"}, new JsonTable.Columns<CompeteProductList>() {
        @Override
        public void put(CompeteProductList row, ContentValues values) {
            values.put("ID", row.getID());
        }
    });

    private CompetingManager() {
    }

    public static synchronized CompetingManager getInstance(Context context) {
        // Runs on every call, before the singleton check, so the database helper follows the
        // running application even when this manager already exists.
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new CompetingManager();
        }
        return instance;
    }

    public boolean saveCompeteProductList(List<CompeteProductList> list) {
        return products.saveAll(list, "Com_Compete");
    }

    public List<CompeteProductList> getCompeteProduct() {
        // Neither a filter nor an order is given, so every stored row is returned in whatever
        // order the query yields.
        return products.query(null, null, null);
    }
}
