/*
 * Shows the name of each chosen contact, one cell per ContactBean in list order.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.model.ContactBean;

import java.util.List;

/**
 * The row of chosen customers shown above the picker list, one name per cell.
 */
public class HMemberListViewAdapter extends BaseAdapter {
    private Context context;
    private List<ContactBean> list;

    public HMemberListViewAdapter(Context context, List<ContactBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and its TextView is found again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hmember, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.hmember_name);
        // Only the name is shown; other ContactBean fields are ignored.
        name.setText(list.get(position).getName());
        return convertView;
    }
}
