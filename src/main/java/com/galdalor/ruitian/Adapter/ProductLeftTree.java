/*
 * Left-hand category tree list for a RecyclerView, one ClassModel name per row. It works like the
 * sale-side category list but inflates item_listview_product with its own view IDs. The item whose
 * getIsbean() is true is painted white with a visible marker view. Every other item gets the other
 * background with the marker gone. Taps on a row are forwarded with their layout position to the
 * listener set through setOnRecyclerItemClickListener.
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

public class ProductLeftTree extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ClassModel> mDatas;
    private Context mContext;
    /**
     * Null until a listener is registered; row taps before that do nothing.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener=null;

    public ProductLeftTree(Context context,List<ClassModel> datas){
        this.mContext=context;
        this.mDatas=datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mItemView= LayoutInflater.from(mContext).inflate(R.layout.item_listview_product,parent,false);
        ItemViewHolder mItemHolder=new ItemViewHolder(mItemView);
        return mItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

       ((ItemViewHolder)holder).ProductShop.setText(mDatas.get(position).getName());
        // Setting both the colour and the marker visibility in each branch resets a recycled row
        // fully, whichever state it was last bound in.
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
     * Looks up the name text and marker view once and makes the whole row clickable.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
               public TextView ProductShop;
        private View view_tv;
        public ItemViewHolder(View itemView) {
            super(itemView);
            ProductShop=(TextView)itemView.findViewById(R.id.shop_product);
            view_tv=itemView.findViewById(R.id.view_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it stays correct even if rows moved after
            // binding.
            if(onRecyclerItemClickListener!=null){
                onRecyclerItemClickListener.onItemClick(v,getLayoutPosition());
            }
        }
    }

}
