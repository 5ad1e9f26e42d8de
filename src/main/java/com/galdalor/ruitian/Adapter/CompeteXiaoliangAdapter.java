/*
 * Fills product and quantity rows from StockList items. Each inflated row stores its two TextViews
 * in a Holder kept as the view's tag, so recycled rows skip the lookups. Quantities are turned
 * into text by formatQuantity, and a missing quantity shows as "0".
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.model.StockList;

import java.util.List;

/**
 * Product / quantity rows, used for stock and competitor sales lists.
 */
public class CompeteXiaoliangAdapter extends BaseAdapter {
    private Context context;
    private List<StockList> list;

    public CompeteXiaoliangAdapter(Context context, List<StockList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        TextView name;
        TextView quantity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A Holder is built once per inflated row and stored as its tag; a recycled row gets it
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_compete_xiaoliang, parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.xiaoliang_name);
            holder.quantity = (TextView) convertView.findViewById(R.id.xiaoliang_quantity);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        StockList stock = list.get(position);
        holder.name.setText(stock.getProduct_Name());
        // The quantity is a boxed Float, so it can be null. A null shows "0" rather than being
        // unboxed into formatQuantity.
        Float quantity = stock.getQuantity();
        holder.quantity.setText(quantity == null ? "0" : formatQuantity(quantity));
        return convertView;
    }

    /** Whole quantities show without decimals: 5.0 as "5", 2.5 as "2.5". */
    private static String formatQuantity(float quantity) {
        // A value equals its long cast only when it has no fraction: 5.0f matches 5L and prints
        // "5", while 2.5f does not match 2L and falls through to "2.5". A value beyond the long
        // range, such as 1e20f, casts to Long.MAX_VALUE, does not match, and prints "1.0E20".
        if (quantity == (long) quantity) {
            return String.valueOf((long) quantity);
        }
        return String.valueOf(quantity);
    }
}
