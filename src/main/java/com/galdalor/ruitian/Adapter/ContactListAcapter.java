package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.model.ContactBean;

import java.util.List;

/**
 * Contact rows (name, and the phone for customers) under a letter heading shown on the first row
 * of each index letter. As a SectionIndexer it gives the first row of a letter to the SideBar.
 */
public class ContactListAcapter extends BaseAdapter implements SectionIndexer {
    /** Rows of customers show their phone number. */
    private static final int TYPE_CUSTOMER = 1;

    private Context context;
    private List<ContactBean> list;
    private int type;

    public ContactListAcapter(Context context, List<ContactBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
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

    class Holder {
        TextView catalog;
        TextView name;
        TextView phone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_list, parent, false);
            holder = new Holder();
            holder.catalog = (TextView) convertView.findViewById(R.id.contact_list_catalog);
            holder.name = (TextView) convertView.findViewById(R.id.contact_list_name);
            holder.phone = (TextView) convertView.findViewById(R.id.contact_list_phone);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ContactBean bean = list.get(position);
        String letter = letterOf(position);
        // The heading shows only on the first row of a letter, and never for rows without one.
        if (!TextUtils.isEmpty(letter) && (position == 0 || !letter.equals(letterOf(position - 1)))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(letter);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(bean.getName());
        if (type == TYPE_CUSTOMER && !bean.isIsgroup() && bean.getPhoneNum() != null) {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setText(bean.getPhoneNum());
        } else {
            holder.phone.setVisibility(View.GONE);
        }
        return convertView;
    }

    private String letterOf(int position) {
        String letter = list.get(position).getLetter();
        return letter == null ? "" : letter.toUpperCase();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The first row whose index letter is the given char code, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String letter = letterOf(i);
            if (!letter.isEmpty() && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = letterOf(position);
        return letter.isEmpty() ? 0 : letter.charAt(0);
    }
}
