/*
 * Fills visit report rows from VisitMemberModel items, reusing each row's TextViews through a
 * Holder kept as the view's tag. A missing department or time shows blank, the count gets a unit
 * suffix, and the time's "T" separator becomes a space.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.model.VisitMemberModel;

import java.util.List;

/**
 * Visit report rows: the person, the department, the number of visits and the visit time.
 */
public class JiluAdapter extends BaseAdapter {
    private Context context;
    private List<VisitMemberModel> list;

    public JiluAdapter(Context context, List<VisitMemberModel> list) {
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

    class Holder {
        TextView name;
        TextView department;
        TextView num;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A Holder is built once per inflated row; a recycled row gets it back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jilu, parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.jilu_name);
            holder.department = (TextView) convertView.findViewById(R.id.jilu_department);
            holder.num = (TextView) convertView.findViewById(R.id.jilu_num);
            holder.time = (TextView) convertView.findViewById(R.id.jilu_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        VisitMemberModel model = list.get(position);
        holder.name.setText(model.getRealName());
        // A null department shows blank, which also clears any text left from a recycled row.
        holder.department.setText(model.getDepartment_Name() == null ? "" : model.getDepartment_Name());
        // The count is joined to the unit suffix as text: a count of 3 shows "3次".
        holder.num.setText(model.getVisitNum() + "次");
        // VisitTime arrives as "yyyy-MM-ddTHH:mm:ss"; the T is shown as a space.
        holder.time.setText(model.getVisitTime() == null ? "" : model.getVisitTime().replace("T", " "));
        return convertView;
    }
}
