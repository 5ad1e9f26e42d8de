/*
 * Shows a list of strings in cell_visit_customer rows, with BaseQuickAdapter handling holder
 * creation and recycling.
 */
package com.galdalor.ruitian.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdalor.ruitian.R;

import java.util.List;

public class CustomerVisitInDayAdapter extends BaseQuickAdapter<String ,BaseViewHolder> {
    public CustomerVisitInDayAdapter(@Nullable List<String> data) {
        super(R.layout.cell_visit_customer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Each string is written as it is into the customer name text.
        helper.setText(R.id.customer_item_name,item);
    }
}
