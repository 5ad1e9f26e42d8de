/*
 * Product class list for a RecyclerView. Each row shows a ClassModel name in item_product_sale.
 * Taps on a row go to the registered OnRecyclerItemClickListener along with that row's layout
 * position.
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

public class ProductSaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String DIR_STR="ProductClass";

    private List<ClassModel> mDatas;
    private Context mContext;
    private OnRecyclerItemClickListener onRecyclerItemClickListener=null;

    public ProductSaleAdapter(Context context,List<ClassModel> datas){
        this.mContext=context;
        this.mDatas=datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView= LayoutInflater.from(mContext).inflate(R.layout.item_product_sale,parent,false);
        ItemViewHolder mItemHolder=new ItemViewHolder(mItemView);
        return mItemHolder;
    }

    /**
     * Only the name is bound, so a rebind simply overwrites the recycled row's text.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //名称
        ((ItemViewHolder) holder).mNameView.setText(mDatas.get(position).getName());
    }
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener){
        this.onRecyclerItemClickListener=onRecyclerItemClickListener;
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Makes the whole row clickable once, when the holder is created.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mNameView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            mNameView=(TextView)itemView.findViewById(R.id.product_sale);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens until setOnRecyclerItemClickListener has supplied a listener.
            if(onRecyclerItemClickListener!=null){
                onRecyclerItemClickListener.onItemClick(v,getLayoutPosition());
            }
        }
    }

}
