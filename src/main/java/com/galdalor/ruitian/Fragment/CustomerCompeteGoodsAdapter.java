/*
 * Binds a list of CompeteGoods records to list rows showing date, customer, brand, goods name,
 * strategy and a grid of pictures. Row views are reused through a Holder kept in each view's tag.
 * The picture grid is hidden when a record has no pictures, and tapping a picture opens an
 * ImagPagerUtil viewer at that picture.
 */
package com.galdalor.ruitian.Fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.ruitian.Adapter.GridViewPicAdapter;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.model.CompeteGoods;
import com.galdalor.ruitian.widget.MyGridView;

import java.util.List;

public class CustomerCompeteGoodsAdapter extends BaseAdapter {


    private MediaPlayer mMediaPlayer;

    private Context context;
    /**
     * Held by reference and never copied, so getCount and getView always read the caller's current
     * list; a null list makes getCount throw.
     */
    private List<CompeteGoods> competeGoods;

    public CustomerCompeteGoodsAdapter(Context context, List<CompeteGoods> competeGoods) {
        this.context = context;
        this.competeGoods = competeGoods;
    }

    @Override
    public int getCount() {
        return competeGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return competeGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row is inflated only when there is no recycled view; otherwise the Holder stored
        // in its tag skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customercomptegoods, null);
            holder = new Holder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.customer = (TextView) convertView.findViewById(R.id.customer);
            holder.brand = (TextView) convertView.findViewById(R.id.Brand);
            holder.goodName = (TextView) convertView.findViewById(R.id.goodName);
            holder.strategy = (TextView) convertView.findViewById(R.id.Strategy);
            holder.pictures = (MyGridView) convertView.findViewById(R.id.pictures);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Declared final so the click listener below captures this row's record rather than
        // whatever the recycled view showed before.
        final CompeteGoods competeGood = competeGoods.get(position);
        holder.date.setText(competeGood.getDate());
        holder.customer.setText(competeGood.getCustomerName());
        holder.brand.setText(competeGood.getBrand());
        holder.goodName.setText(competeGood.getGoodName());
        holder.strategy.setText(competeGood.getStrategy());

        holder.pictures.setAdapter(new GridViewPicAdapter(context, competeGood.getPictures()));
        // Visibility is set in both branches because a recycled row may still carry the previous
        // record's state.
        if (competeGood.getPictures() != null && competeGood.getPictures().size() > 0) {
            holder.pictures.setVisibility(View.VISIBLE);

            holder.pictures.setAdapter(new GridViewPicAdapter(context, competeGood.getPictures()));
            // The listener is replaced on every bind so taps open the current record's pictures.
            // Its position parameter is the picture's index in the grid, not the list row.
            holder.pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The context passed to the constructor must be an Activity, or this cast
                    // throws ClassCastException on the first tap.
                    ImagPagerUtil pager = new ImagPagerUtil((Activity) context, competeGood.getPictures(), position);

                    // The caption is the picture entry's string form, produced by concatenating it
                    // with an empty string.
                    pager.setContentText(competeGood.getPictures().get(position) + "");

                    pager.show();
                }
            });
        } else {
            holder.pictures.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches one row's child views, so the findViewById lookups run once per inflated row instead
     * of once per bind.
     */
    class Holder {
        TextView date;
        TextView customer;
        TextView brand;
        TextView goodName;
        TextView strategy;
        MyGridView pictures;
    }
}
