/*
 * Binds a list of customer agreements to list rows: start and end date, amount, a status label, an
 * optional note and one tag per agreement category. getView inflates item_agreement_list only when
 * no row is offered for reuse, and keeps the row's text views in a Holder stored as its tag. Rows
 * are recycled, so each call sets the text, visibility and status colour again; otherwise a reused
 * row would keep the previous agreement's state. The list is kept by reference, so changes the
 * caller makes show up after notifyDataSetChanged.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.model.CustomerAgreement;

import java.util.Date;
import java.util.List;

/**
 * 客户协议列表
 */
public class AgreementAdapter extends BaseAdapter {
    private Context context;
    private List<CustomerAgreement> customerAgreements;

    public AgreementAdapter(Context context, List<CustomerAgreement> customerAgreements) {
        this.context = context;
        this.customerAgreements = customerAgreements;
    }

    @Override
    public int getCount() {
        return customerAgreements.size();
    }

    @Override
    public Object getItem(int i) {
        return customerAgreements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_agreement_list, null);
            holder = new Holder();
            holder.start_date = (TextView) view.findViewById(R.id.start_date);
            holder.end_date = (TextView) view.findViewById(R.id.end_date);
            holder.fee = (TextView) view.findViewById(R.id.pay);
            holder.pay_desc = (TextView) view.findViewById(R.id.payDesc);
            holder.note = (TextView) view.findViewById(R.id.note);

            holder.huojia = (TextView) view.findViewById(R.id.huojia);
            holder.guangxuan = (TextView) view.findViewById(R.id.guangxuan);
            holder.bingdonghua = (TextView) view.findViewById(R.id.bingdonghua);
            holder.zhuanmai = (TextView) view.findViewById(R.id.zhuanmai);
            holder.duixiang = (TextView) view.findViewById(R.id.duixiang);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        CustomerAgreement customerAgreement = customerAgreements.get(i);
        // Keeps the first ten characters, so a value shaped yyyy-MM-dd HH:mm:ss shows as
        // yyyy-MM-dd; a null or shorter string throws.
        holder.start_date.setText(customerAgreement.getBeginDate().substring(0, 10));
        holder.end_date.setText(customerAgreement.getEndDate().substring(0,10));
        holder.fee.setText(customerAgreement.getNum() + "");


        Date date = DateUtil.str2Date(customerAgreement.getEndDate());
        // Formats today's date with a fixed time part and parses it back, giving a cutoff one
        // second after today's midnight.
        String time = DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy-MM-dd 00:00:01");
        Date datenow = DateUtil.str2Date(time);
        // Only an agreement whose end is before that cutoff shows as ended; an end of exactly
        // today 00:00:01 is not less, so it and any later end show as normal.
        if (date.getTime() < datenow.getTime()) {
            holder.pay_desc.setText("已结束");
            holder.pay_desc.setTextColor(Color.parseColor("#8e8787"));
        } else {
            holder.pay_desc.setText("正常");
            holder.pay_desc.setTextColor(Color.parseColor("#ff669900"));
        }
        // A note of only whitespace counts as missing, and the view is collapsed.
        if (customerAgreement.getNote() == null || customerAgreement.getNote().trim().equals("")) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(customerAgreement.getNote());
        }

        //按协议类型中包含的名称显示对应标签
        if (customerAgreement.getType().contains("货架")) {
            // The five substring checks are independent, so a type naming several categories shows
            // several tags; getType must not return null.
            holder.huojia.setVisibility(View.VISIBLE);
        } else {
            holder.huojia.setVisibility(View.GONE);
        }
        if (customerAgreement.getType().contains("堆箱")) {
            holder.duixiang.setVisibility(View.VISIBLE);
        } else {
            holder.duixiang.setVisibility(View.GONE);
        }
        if (customerAgreement.getType().contains("冰冻化")) {
            holder.bingdonghua.setVisibility(View.VISIBLE);
        } else {
            holder.bingdonghua.setVisibility(View.GONE);
        }
        if (customerAgreement.getType().contains("广宣")) {
            holder.guangxuan.setVisibility(View.VISIBLE);
        } else {
            holder.guangxuan.setVisibility(View.GONE);
        }
        if (customerAgreement.getType().contains("专卖")) {
            holder.zhuanmai.setVisibility(View.VISIBLE);
        } else {
            holder.zhuanmai.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
     */
    class Holder {
        TextView start_date, end_date, fee, pay_desc, note, huojia, duixiang, bingdonghua, guangxuan, zhuanmai;
    }
}
