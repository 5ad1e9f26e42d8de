/*
 * Cart list for a RecyclerView, one CartModel per row, showing the product name and a
 * price*quantity line. Each row's delete icon removes the product from CartManager by product ID
 * and drops it from the adapter's list. It then calls the IupdateNum callback so the host can
 * refresh, and rebinds the whole list. Row taps go to an optional OnRecyclerItemClickListener with
 * the layout position.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.OnRecyclerItemClickListener;
import com.galdalor.ruitian.manager.CartManager;
import com.galdalor.ruitian.model.CartModel;

import java.util.List;

public class Product_ShopList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String DIR_STR="Product_ShopList";


    private List<CartModel> mDatas;
    private Context mContext;
    private OnRecyclerItemClickListener onRecyclerItemClickListener=null;
/**
 * Supplied by the host in the constructor and called after every delete; a null value would make
 * the delete click throw.
 */
IupdateNum iupdateNum;
    public Product_ShopList(Context context, List<CartModel> datas, IupdateNum iupdateNum){
        this.mContext=context;
        this.mDatas=datas;
        this.iupdateNum=iupdateNum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView= LayoutInflater.from(mContext).inflate(R.layout.item_gouwuche,parent,false);
        ItemViewHolder mItemHolder=new ItemViewHolder(mItemView);
        return mItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Captured along with the final position so the delete click knows which product and which
        // list index to remove.
        final CartModel productList = mDatas.get(position);
        itemViewHolder.product_title.setText(productList.getProduct_Name());
        // Price and quantity are joined with a literal asterisk, so a price of 3.5 and a quantity
        // of 2 shows as 3.5*2.
        itemViewHolder.choose_product_money.setText(productList.getPrice()+"*"+productList.getQuantity());
        // The cart entry is removed before the list entry. notifyDataSetChanged then rebinds every
        // row, so each delete listener captures its new position after the shift.
        itemViewHolder.product_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartManager.getInstance(mContext).getNumbercarModel();
                CartManager.getInstance(mContext).deleteCart(productList.getProduct_ID());
                mDatas.remove(position);
                iupdateNum.updatecar();
                notifyDataSetChanged();
            }
        });
    }
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener){
        this.onRecyclerItemClickListener=onRecyclerItemClickListener;
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the title, money text and delete icon, and makes the whole row clickable.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView product_title;
        public ImageView product_del;
                public TextView choose_product_money;

        public ItemViewHolder(View itemView) {
            super(itemView);
            product_title=(TextView)itemView.findViewById(R.id.product_title);
            choose_product_money=(TextView)itemView.findViewById(R.id.choose_product_money);
            product_del=(ImageView)itemView.findViewById(R.id.product_del);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Row taps are ignored until a listener has been registered.
            if(onRecyclerItemClickListener!=null){
                onRecyclerItemClickListener.onItemClick(v,getLayoutPosition());
            }
        }
    }
    /**
     * Callback the host implements to refresh its own cart figures after a row is deleted.
     */
    public interface IupdateNum{
        public void updatecar();
    }

}
