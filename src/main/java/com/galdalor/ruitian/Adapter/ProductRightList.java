/*
 * Product list for a RecyclerView, one Order_GoodsList item per row. Each row shows the product
 * image, its name and a spec label. onBindViewHolder also fetches the product's units from
 * UnitPriceManager. It then checks the selection list by goods ID: a matching entry shows the
 * bottom panel, ticks the checkbox and displays the chosen quantity. Taps on a row's checkbox area
 * are passed with the layout position to the registered OnRecyclerItemClickListener.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OnRecyclerItemClickListener;
import com.galdalor.ruitian.manager.UnitPriceManager;
import com.galdalor.ruitian.model.Choosed;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.model.ProductUnit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单品列表
 *
 */
public class ProductRightList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Order_GoodsList> mList;
    private Context mContext;
    private OnRecyclerItemClickListener onRecyclerItemClickListener=null;
    private final int TYPE_ITEM=0;
    private final int TYPE_FOOTER=1;
    private  boolean isLoadMore=false;
    /**
     * Chosen products. A row counts as selected when an entry's goods ID equals the row's product
     * ID.
     */
    private List<Choosed> mSelectList=new ArrayList<Choosed>();
    public ProductRightList(Context mContext, List<Order_GoodsList> mList){
        this.mContext=mContext;
        this.mList=mList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView= LayoutInflater.from(mContext).inflate(R.layout.item_product_goods,parent,false);
        ItemViewHolder mItemHolder=new ItemViewHolder(mItemView);
        return mItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The image folder comes from the application by the product's class ID, the Product
        // folder and the 100x100 size, and the picture file name is appended to it.
        final ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);
        //加载图片
        ImageLoader.getInstance().displayImage(MyApplication.getInstance().getPic_path(mList.get(position).getClass_ID(),
                "Product","100x100") + mList.get(position).getPicture(),itemViewHolder.mImagView);
        //商品名称
        itemViewHolder.mNameView.setText(mList.get(position).getName());
        //商品规格
        itemViewHolder.mSpecView.setText(mList.get(position).getNo()==null ? "规格：" : "规格：" + mList.get(position).getNo());
        // A recycled row may still be ticked from another product, so the checkbox is cleared
        // before the selection check runs.
        itemViewHolder.mCheckBox.setChecked(false);

        // Units are fetched again from UnitPriceManager on every bind, keyed by the product ID.
        final List<ProductUnit> data_unit =  UnitPriceManager.getInstance(mContext).getProductUnits(mList.get(position).getID());
        // Tapping the checkbox itself always leaves it ticked, so the user cannot untick it from
        // here.
        itemViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemViewHolder.mCheckBox.setChecked(true);
            }
        });
        //编辑状态
        for(int i = 0; i < mSelectList.size(); i++){
            // Only the first entry with a matching goods ID is used, because the outer loop breaks
            // after it; the quantity shown is that entry's getSize() as text.
            Choosed choosed = mSelectList.get(i);
            if(choosed.getGoodsID().equals(mList.get(position).getID())){
                itemViewHolder.mBottonLayout.setVisibility(View.VISIBLE);
                itemViewHolder.mCheckBox.setChecked(true);
                for(int k = 0; k < data_unit.size(); k ++){
                    if(choosed.getUnitID().equals(data_unit.get(k).getUnit_ID())){
                        break;
                    }
                }
                LogUtil.e("choosed.getSize() = ", choosed.getSize() + "");
                //数量
                itemViewHolder.mNumberView.setText(choosed.getSize() + "");

                break;
            }
        }
    }
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener){
        this.onRecyclerItemClickListener=onRecyclerItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's views: image, name, spec, checkbox, bottom panel, three unit slots, minus
     * and plus buttons, count, money and the top and checkbox layouts.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImagView;
        public TextView mNameView;
        public TextView mSpecView;
        public CheckBox mCheckBox;
        public LinearLayout mBottonLayout;

        public LinearLayout mUnitLayout1,mUnitLayout2,mUnitLayout3;
        public TextView mUnitNameView1,mUnitNameView2,mUnitNameView3;
        public ImageView mUnitOKView1,mUnitOKView2,mUnitOKView3;

        public ImageView mDelView;
        public TextView mNumberView;
        public ImageView mAddView;
        public TextView mMoneyView;
        public LinearLayout mTopLayout;

        public LinearLayout mCheckLayout;

        public MyRecycAdapter.OnRecycyItemClick onRecycyItemClick;
        public Boolean isGetView=false;
        public ItemViewHolder(View itemView) {
            super(itemView);
            mImagView=(ImageView)itemView.findViewById(R.id.choose_goods_img);
            mNameView=(TextView)itemView.findViewById(R.id.choose_goods_name);
            mSpecView=(TextView)itemView.findViewById(R.id.choose_goods_spec);
            mCheckBox=(CheckBox)itemView.findViewById(R.id.choose_goods_checkbox);
            mBottonLayout=(LinearLayout)itemView.findViewById(R.id.choose_goods_botton_layout);
            mUnitLayout1=(LinearLayout)itemView.findViewById(R.id.choose_goods_unit_layout_1);
            mUnitLayout2=(LinearLayout)itemView.findViewById(R.id.choose_goods_unit_layout_2);
            mUnitLayout3=(LinearLayout)itemView.findViewById(R.id.choose_goods_unit_layout_3);
            mUnitNameView1=(TextView)itemView.findViewById(R.id.choose_goods_unit_name_1);
            mUnitNameView2=(TextView)itemView.findViewById(R.id.choose_goods_unit_name_2);
            mUnitNameView3=(TextView)itemView.findViewById(R.id.choose_goods_unit_name_3);
            mUnitOKView1=(ImageView)itemView.findViewById(R.id.choose_goods_unit_ok_1);
            mUnitOKView2=(ImageView)itemView.findViewById(R.id.choose_goods_unit_ok_2);
            mUnitOKView3=(ImageView)itemView.findViewById(R.id.choose_goods_unit_ok_3);
            mDelView=(ImageView)itemView.findViewById(R.id.choose_goods_del);
            mNumberView=(TextView)itemView.findViewById(R.id.choose_goods_number);
            mAddView=(ImageView)itemView.findViewById(R.id.choose_goods_add);
            mMoneyView=(TextView)itemView.findViewById(R.id.choose_goods_money);
            mTopLayout=(LinearLayout)itemView.findViewById(R.id.choose_goods_top_layout);
            mCheckLayout=(LinearLayout)itemView.findViewById(R.id.choose_goods_checkbox_layout);

            isGetView = false;
            onRecycyItemClick = onRecycyItemClick;
            // Only the checkbox area forwards clicks to the list listener; the rest of the row has
            // no click handler here.
            mCheckLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onRecyclerItemClickListener!=null){
                onRecyclerItemClickListener.onItemClick(v,getLayoutPosition());
            }
        }
    }
}
