/*
 * Left-hand category list for a RecyclerView, showing one ClassModel name per row. The row whose
 * getIsbean() is true is drawn as selected: white background and a visible marker view. All other
 * rows get the other background colour and a hidden marker. Row taps reach the registered
 * OnRecyclerItemClickListener with the tapped row's layout position.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.OnRecyclerItemClickListener;
import com.galdalor.ruitian.model.ClassModel;

import java.util.List;

public class ProductLeftSale extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ClassModel> mDatas;
    private Context mContext;
    /**
     * Stays null until setOnRecyclerItemClickListener is called; until then taps are ignored.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener=null;

    public ProductLeftSale(Context context,List<ClassModel> datas){
        this.mContext=context;
        this.mDatas=datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView= LayoutInflater.from(mContext).inflate(R.layout.item_saleleft_product,parent,false);
        ItemViewHolder mItemHolder=new ItemViewHolder(mItemView);
        return mItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       ((ItemViewHolder)holder).ProductShop.setText(mDatas.get(position).getName());
        // Both branches set the background and the marker visibility, so a recycled row never
        // keeps the selected look from a different item.
        if(mDatas.get(position).getIsbean()){
            ((ItemViewHolder) holder).ProductShop.setBackgroundColor(mContext.getResources().getColor(R.color.h_white));
            ((ItemViewHolder) holder).view_tv.setVisibility(View.VISIBLE);
        }else {
            ((ItemViewHolder) holder).ProductShop.setBackgroundColor(mContext.getResources().getColor(R.color.holo_left));
            ((ItemViewHolder) holder).view_tv.setVisibility(View.GONE);
        }
    }
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener){
        this.onRecyclerItemClickListener=onRecyclerItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Registers itself as the whole row's click handler once, at creation, so rebinding adds no
     * listeners.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView ProductShop;
        private View view_tv;
        public ItemViewHolder(View itemView) {
            super(itemView);
            ProductShop=(TextView)itemView.findViewById(R.id.shop_products);
            view_tv=itemView.findViewById(R.id.view_tvs);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current on-screen position, which the listener can
            // use as an index into the same data list.
            if(onRecyclerItemClickListener!=null){
                onRecyclerItemClickListener.onItemClick(v,getLayoutPosition());
            }
        }
    }
}
