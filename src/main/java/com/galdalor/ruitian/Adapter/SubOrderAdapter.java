/*
 * Shows SubOrderGet entries in the item_dingdan row layout, one row per entry, with the price
 * icon, member line and price hidden. The title, quantity, order ID and the first part of the add
 * time fill the remaining fields.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.model.SubOrderGet;

import java.util.List;

public class SubOrderAdapter extends BaseAdapter {

    /**
     * The list is stored by reference, so the rows follow the caller's list.
     */
    public SubOrderAdapter(Context ctx, List<SubOrderGet> list) {
        this.context = ctx;
        this.mList = list;

    }

    private List<SubOrderGet> mList;
    private Context context;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dingdan, null);
            holder = new Holder();
            holder.price_i = (ImageView) view.findViewById(R.id.price_i);
            // Hidden once when the row is inflated; no bind step shows them again, so recycled
            // rows keep them hidden.
            holder.price_i.setVisibility(View.GONE);
            holder.member_name = (TextView) view.findViewById(R.id.member_name);
            holder.member = (TextView) view.findViewById(R.id.member);
            holder.member.setVisibility(View.GONE);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.receivedate = (TextView) view.findViewById(R.id.receivedate);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.price.setVisibility(View.GONE);
            holder.adddatetime = (TextView) view.findViewById(R.id.adddatetime);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (mList.size() > 0) {
            SubOrderGet order_getorderlist = mList.get(i);


            holder.member_name.setText(order_getorderlist.getTitle() + "");
            // String concatenation turns a null add time into "null".
            String Date = "" + order_getorderlist.getAddDateTime();
            // The status view shows the quantity in the "over" colour, and the receivedate view
            // shows the order ID.
            holder.status.setText(order_getorderlist.getQty() + "");
            holder.status.setTextColor(context.getResources().getColor(R.color.over));
            holder.receivedate.setText(order_getorderlist.getOrderID() + "");
            // Only the first ten characters are kept, so a 19-character timestamp shows characters
            // 0 to 9. A value of ten characters or fewer, including "null", leaves the field
            // blank.
            if(Date.length() > 10)
                holder.adddatetime.setText(Date.substring(0, 10));
            else
                holder.adddatetime.setText("");
        }
        return view;
    }

    class Holder {
        TextView member_name, member, status, price, receivedate, adddatetime;
        ImageView price_i;
    }
}
