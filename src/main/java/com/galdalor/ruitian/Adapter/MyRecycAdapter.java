/*
 * RecyclerView adapter for OrderListBack orders, followed by one extra footer row used as a
 * load-more indicator. getItemCount reports the list size plus one, getItemViewType marks the last
 * position as the footer, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * either fills an order row or shows or hides the footer content according to isLoadMore. The
 * click callback passed to setOnRecycyItemClick is handed to each ItemViewHolder when it is
 * created, so it only reaches holders built after it was set.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.TimeUtil;
import com.galdalor.ruitian.manager.EnumManager;
import com.galdalor.ruitian.model.OrderListBack;

import java.util.List;

public class MyRecycAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The two view types; getItemViewType returns only these values.
     */
    private final int TYPE_ITEM=0;
    private final int TYPE_FOOTER=1;

    private List<OrderListBack> mList;

    private Context mContext;

    /**
     * Read when the footer is bound; setLoadMore changes it and rebinds the whole list.
     */
    private boolean isLoadMore=false;

    public MyRecycAdapter(Context mContext,List<OrderListBack> mList) {
        this.mList=mList;
        this.mContext=mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // Both layouts get width-filling LinearLayout params; a view type other than the two known
        // ones returns a null holder.
        if (viewType==TYPE_FOOTER) {
            View mView=LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, parent, false);
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder=new FootViewHolder(mView);
        }else if (viewType==TYPE_ITEM) {
            View mView=LayoutInflater.from(mContext).inflate(R.layout.item_sales_news, parent, false);
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The current click callback is captured here, at creation time, and not looked up
            // again when the row is bound.
            holder=new ItemViewHolder(mView,onRecycyItemClick);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Only positions below mList.size() reach this branch, because the final position is
            // bound as the footer.
            OrderListBack orderListBack=mList.get(position);
            ((ItemViewHolder) holder).mNameView.setText(
                    (orderListBack.getMemberName()!=null&&!orderListBack.getMemberName().equals(""))?
                            orderListBack.getMemberName():"未知客户");
            ((ItemViewHolder) holder).mTitleView.setText(orderListBack.getTitle());
            ((ItemViewHolder) holder).mNumberView.setText(orderListBack.getOrderID());
            ((ItemViewHolder) holder).mMoneyView.setText("￥"+orderListBack.getPriceModify());
            ((ItemViewHolder) holder).mTimeView.setText(TimeUtil.getTimeNoT(orderListBack.getAddDateTime()));
            // Looks up the status integer, as a string key, in the OrdersStatus enum table; when
            // no entry is found the row shows an unknown-status label.
            com.galdalor.ruitian.model.Enum mEnum= EnumManager.getInstance(mContext).getEmunForIntKey("OrdersStatus", orderListBack.getStatus() + "");
            ((ItemViewHolder) holder).mStatusView.setText(mEnum==null?"未知状态":mEnum.getLab());
            // The time text acts as a group header and is hidden when the previous order formats
            // to the same getTimeNoT value, so orders must already be sorted for the groups to
            // form.
            if (position==0) {
                ((ItemViewHolder) holder).mTimeView.setVisibility(View.VISIBLE);
            }else {
                OrderListBack oldBack=mList.get(position-1);
                if (TimeUtil.getTimeNoT(oldBack.getAddDateTime()).equals(TimeUtil.getTimeNoT(orderListBack.getAddDateTime()))) {
                    ((ItemViewHolder) holder).mTimeView.setVisibility(View.GONE);
                }else {
                    ((ItemViewHolder) holder).mTimeView.setVisibility(View.VISIBLE);
                }
            }

        }else if (holder instanceof FootViewHolder) {
            // INVISIBLE rather than GONE keeps the footer's height, so the list does not jump when
            // loading starts or stops.
            if (isLoadMore) {
                ((FootViewHolder) holder).mFootContent.setVisibility(View.VISIBLE);
            }else {
                ((FootViewHolder) holder).mFootContent.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still has a count of 1, which is only the footer.
        return mList.size()+1;
    }

    public int getItemViewType(int position) {
        int viewType;
        // With 3 orders the count is 4, so position 3 is the footer and positions 0 to 2 are
        // orders.
        if ((position+1)==getItemCount()) {
            viewType=TYPE_FOOTER;
        }else {
            viewType=TYPE_ITEM;
        }
        return viewType;
    }

    class FootViewHolder extends  RecyclerView.ViewHolder {

        public RelativeLayout mFootContent;

        public FootViewHolder(View itemView) {
            super(itemView);
            mFootContent=(RelativeLayout) itemView.findViewById(R.id.xlistview_footer_content);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mNumberView,mTimeView,mTitleView,mStatusView,mMoneyView,mNameView;
        public MyRecycAdapter.OnRecycyItemClick onRecycyItemClick;

        public ItemViewHolder(View itemView,OnRecycyItemClick onRecycyItemClick) {
            super(itemView);
            mNumberView=(TextView) itemView.findViewById(R.id.item_sales_number);
            mTimeView=(TextView) itemView.findViewById(R.id.item_sales_time);
            mTitleView=(TextView) itemView.findViewById(R.id.item_sales_title);
            mStatusView=(TextView) itemView.findViewById(R.id.item_sales_status);
            mMoneyView=(TextView) itemView.findViewById(R.id.item_sales_money);
            mNameView=(TextView) itemView.findViewById(R.id.item_sales_name);
            this.onRecycyItemClick=onRecycyItemClick;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecycyItemClick!=null) {
                // getLayoutPosition matches the index in mList for order rows; footer holders have
                // no click handling.
                onRecycyItemClick.onItemClick(v, getLayoutPosition());
            }
        }

    }

    /**
     * notifyDataSetChanged rebinds every row, although only the footer depends on this flag.
     */
    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore=isLoadMore;
        notifyDataSetChanged();
    }

    public interface OnRecycyItemClick{
        void onItemClick(View v,int position);
    }

    private OnRecycyItemClick onRecycyItemClick;

    public void setOnRecycyItemClick(OnRecycyItemClick onRecycyItemClick) {
        this.onRecycyItemClick=onRecycyItemClick;
    }

}
