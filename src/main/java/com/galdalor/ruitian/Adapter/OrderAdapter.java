/*
 * ListView adapter that shows Order_GetOrderList entries in item_dingdan rows and turns the
 * numeric status into a colored label. getView reuses a Holder through the view tag and fills
 * title, member name, order ID, price and the date part of the receive date. A row click is passed
 * on to the AdapterItemClickListener given to setOnItemClickListener, together with the row
 * position.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.model.Order_GetOrderList;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	/**
	 * Read at click time, so it can be set after the list is shown.
	 */
	private AdapterItemClickListener onItemClickListener;
	private Context context;
	private List<Order_GetOrderList> mList;

	public OrderAdapter(Context context, List<Order_GetOrderList> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// Captured by the click listener below, so a tap reports the position of this bind and not
		// the row the recycled view showed earlier.
		final int itemPosition=position;
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dingdan, null);
			holder = new Holder();
			holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
			holder.member = (TextView) convertView.findViewById(R.id.member);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.receivedate = (TextView) convertView.findViewById(R.id.receivedate);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.adddatetime = (TextView) convertView.findViewById(R.id.adddatetime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A new listener is attached on each bind, replacing the one left on a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.itemClickListenner(v, itemPosition);
				}
			}
		});

		Order_GetOrderList order_getorderlist = mList.get(position);
		holder.member_name.setText("" + order_getorderlist.getTitle());
		holder.member.setText("" + order_getorderlist.getMember_Name());
		// Status codes 0 and 7 both show the same voided label with the over color, 1 to 4 use the
		// early color, 5 uses late and 6 uses over.
		switch (order_getorderlist.getStatus()) {
		case 0:
			holder.status.setText("已作废");
			holder.status.setTextColor(context.getResources().getColor(R.color.over));
			break;
		case 1:
			holder.status.setText("新订单");
			holder.status.setTextColor(context.getResources().getColor(R.color.early));
			break;
		case 2:
			holder.status.setText("已付款");
			holder.status.setTextColor(context.getResources().getColor(R.color.early));
			break;
		case 3:
			holder.status.setText("已分配");
			holder.status.setTextColor(context.getResources().getColor(R.color.early));
			break;
		case 4:
			holder.status.setText("已发货");
			holder.status.setTextColor(context.getResources().getColor(R.color.early));
			break;
		case 5:
			holder.status.setText("已收货");
			holder.status.setTextColor(context.getResources().getColor(R.color.late));
			break;
		case 6:
			holder.status.setText("已完成");
			holder.status.setTextColor(context.getResources().getColor(R.color.over));
			break;
		case 7:
			holder.status.setText("已作废");
			holder.status.setTextColor(context.getResources().getColor(R.color.over));
			break;
		default:
			break;
		}
		// Concatenating with an empty string turns a null receive date into "null", whose length
		// of 4 falls into the empty-text branch.
		String Date = order_getorderlist.getReceiveDate() + "";
		// Despite the view's name, this text shows the order ID, while the adddatetime view below
		// shows the receive date.
		holder.receivedate.setText("" + order_getorderlist.getOrderID());
		holder.price.setText("" + order_getorderlist.getPrice());
		// A date longer than 10 characters, such as yyyy-MM-dd HH:mm:ss, keeps only its yyyy-MM-dd
		// prefix; shorter values show an empty text.
		if (Date.length() > 10) {
			holder.adddatetime.setText(Date.substring(0, 10));
		} else {
			holder.adddatetime.setText("");
		}
		return convertView;
	}

	/**
	 * Cached child views, stored as the row's tag so the lookups run only when a row is inflated.
	 */
	class Holder {
		TextView member_name, member, status, receivedate, price, adddatetime;
	}

	public void setOnItemClickListener(AdapterItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
