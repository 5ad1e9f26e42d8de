/*
 * Keeps product classes and products in two JsonTable-backed local tables and answers lookups over
 * them. Writes go through saveClass and saveProductInfo. Reads either query one row by ID or load
 * every row and filter it in memory. Unit lookups combine the rows of UnitPriceManager's units
 * table with the unit names carried on stored products, so they reflect whatever saveUnit and
 * saveProductInfo last wrote. The manager holds no state besides its two tables, and getInstance
 * hands out one shared instance.
 */
package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.galdalor.ruitian.model.ClassModel;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.model.ProductUnit;
import com.galdalor.ruitian.model.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local product classes (Com_Class) and products (Com_Product). The units come from what
 * UnitPriceManager.saveUnit stored; a unit without a name takes the name a product gives it.
 */
public class ProductManager {

    /**
     * Created lazily by the first getInstance call and then shared by every later caller.
     */
    private static ProductManager instance;

    /**
     * Besides the table name and row class, the Columns callback puts only each row's ID and
     * ParentID into ContentValues.
     */
    private final JsonTable<ClassModel> classes = new JsonTable<>("Com_Class", ClassModel.class,
            new String[]{"ID"}, new JsonTable.Columns<ClassModel>() {
        @Override
        public void put(ClassModel row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("ParentID", row.getParentID());
        }
    });

    /**
     * Only ID and Class_ID are put into ContentValues for each product. The search and unit code
     * below read Name, No and the unit fields from the rows that query returns.
     */
    private final JsonTable<Order_GoodsList> products = new JsonTable<>("Com_Product", Order_GoodsList.class,
            new String[]{"ID"}, new JsonTable.Columns<Order_GoodsList>() {
        @Override
        public void put(Order_GoodsList row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Class_ID", row.getClass_ID());
        }
    });

    private ProductManager() {
    }

    /**
     * DBHelper.getInstance(context) runs on every call, even after the manager exists. Because the
     * method is synchronized, two threads cannot each create their own manager.
     */
    public static synchronized ProductManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    public boolean saveClass(List<ClassModel> list) {
        // The table name is passed again together with the list, and the result is whatever
        // saveAll reports.
        return classes.saveAll(list, "Com_Class");
    }

    public boolean saveProductInfo(List<Order_GoodsList> list) {
        return products.saveAll(list, "Com_Product");
    }

    /**
     * Every product class, in their order.
     */
    public List<ClassModel> getClasses() {
        return classes.query(null, null, null);
    }

    /**
     * The product, or null when it is not stored.
     */
    public Order_GoodsList getGoodsList(int id) {
        // args(id) turns the int into the ? argument. When no row matches, the method returns
        // whatever queryOne returns.
        return products.queryOne("ID=?", JsonTable.args(id));
    }

    public List<Order_GoodsList> getGoodsLists() {
        return products.query(null, null, null);
    }

    /**
     * The products whose name or number contains text (all for an empty text).
     */
    public List<Order_GoodsList> searchGoodsLists(String text) {
        List<Order_GoodsList> list = new ArrayList<>();
        // Every stored product is loaded and matched here rather than in SQL, so each call costs
        // time in proportion to the whole table.
        for (Order_GoodsList p : products.query(null, null, null)) {
            // A null or empty text keeps every product. Otherwise String.contains is
            // case-sensitive: text "AB" keeps a product named "XABY" but not one named "xaby". A
            // product whose name and number are both null is dropped.
            if (TextUtils.isEmpty(text) || (p.getName() != null && p.getName().contains(text))
                    || (p.getNo() != null && p.getNo().contains(text))) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Every unit in use, once each.
     */
    public List<Unit> getproductUnits() {
        // units is the package-private field of UnitPriceManager, read here directly. getInstance
        // is called with a null context.
        return toUnits(UnitPriceManager.getInstance(null).units.query(null, null, null));
    }

    /**
     * The units of one product.
     */
    public List<Unit> getproductUnitskc(int productId) {
        return toUnits(UnitPriceManager.getInstance(null).getProductUnits(productId));
    }

    /**
     * The id of the unit with this name, 0 when there is none.
     */
    public int getProductUnitIdByName(String name) {
        // Both tables are re-queried on each call. Units come in first-seen order and the first
        // one with an equal name wins, so a duplicated name resolves to the earliest unit. A null
        // name matches nothing.
        for (Unit unit : getproductUnits()) {
            if (unit.getUnit_Name() != null && unit.getUnit_Name().equals(name)) {
                return unit.getUnit_ID();
            }
        }
        return 0;
    }

    /**
     * The name of the unit with this id, null when there is none.
     */
    public String getUnitName(int unitId) {
        // This is the same linear walk as above, and the first unit with this id wins. toUnits
        // already leaves only one unit per id.
        for (Unit unit : getproductUnits()) {
            if (unit.getUnit_ID() == unitId) {
                return unit.getUnit_Name();
            }
        }
        return null;
    }

    /**
     * Builds one Unit per distinct unit id, in the order the ProductUnit rows arrive.
     */
    private List<Unit> toUnits(List<ProductUnit> productUnits) {
        // Fallback names keyed by unit id, taken from products that carry a non-empty unit name.
        // When two products share a unit id, the later row's name overwrites the earlier one.
        Map<Integer, String> productNames = new HashMap<>();
        for (Order_GoodsList p : products.query(null, null, null)) {
            if (!TextUtils.isEmpty(p.getUnit_Name())) {
                productNames.put(p.getUnit_ID(), p.getUnit_Name());
            }
        }
        Map<Integer, Unit> units = new LinkedHashMap<>();
        for (ProductUnit pu : productUnits) {
            // Rows with no unit id are dropped, and only the first row that ends up with a name is
            // kept for each id.
            if (pu.getUnit_ID() == null || units.containsKey(pu.getUnit_ID())) {
                continue;
            }
            String name = !TextUtils.isEmpty(pu.getUnit_Name()) ? pu.getUnit_Name() : productNames.get(pu.getUnit_ID());
            // A row with no name of its own and no product fallback is skipped without being
            // recorded, so a later row with the same id can still supply the name. For example,
            // rows (5, null) then (5, "kg") give unit 5 the name "kg". Rows (3, "") then (3,
            // "box"), with a product naming unit 3 "Box", give "Box", taken while handling the
            // first row.
            if (name == null) {
                continue;
            }
            Unit unit = new Unit();
            unit.setUnit_ID(pu.getUnit_ID());
            unit.setUnit_Name(name);
            units.put(pu.getUnit_ID(), unit);
        }
        // The LinkedHashMap keeps insertion order, so the list follows each id's first kept
        // appearance.
        return new ArrayList<>(units.values());
    }
}
