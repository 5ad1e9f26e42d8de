/*
 * Shows each OnlineModel as a row with a rounded photo, a name, a department and a login time,
 * reusing views through a Holder kept as the tag. Photo URLs are built from a fixed image host,
 * the company ID from MyApplication's preferences and the photo file name, then passed through
 * OosUtils.getImageURL100. A row with no photo shows the default head picture.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.model.OnlineModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Recent sign-ins: photo, name, department and the last login time of each colleague.
 */
public class OnlineAdapter extends BaseAdapter {
    private Context context;
    private List<OnlineModel> list;
    private DisplayImageOptions options;

    public OnlineAdapter(Context context, List<OnlineModel> list) {
        this.context = context;
        this.list = list;
        // The default head appears while loading, for an empty URL and on failure. Photos are
        // cached in memory and on disk and drawn with rounded corners of radius 20 pixels.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head_defaultm)
                .showImageForEmptyUri(R.mipmap.head_defaultm)
                .showImageOnFail(R.mipmap.head_defaultm)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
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
        ImageView head;
        TextView name;
        TextView department;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A Holder is built once per inflated row; a recycled row gets it back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_online, parent, false);
            holder = new Holder();
            holder.head = (ImageView) convertView.findViewById(R.id.online_head);
            holder.name = (TextView) convertView.findViewById(R.id.online_name);
            holder.department = (TextView) convertView.findViewById(R.id.online_department);
            holder.time = (TextView) convertView.findViewById(R.id.online_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        OnlineModel model = list.get(position);
        holder.name.setText(model.getRealName());
        // A null department or login time shows blank, so a recycled row keeps no stale text; in
        // the time, the "T" between date and time becomes a space.
        holder.department.setText(model.getDepartment_Name() == null ? "" : model.getDepartment_Name());
        holder.time.setText(model.getLoginTime() == null ? "" : model.getLoginTime().replace("T", " "));
        // Both null and empty photo names count as no photo.
        if (model.getPhoto() != null && !model.getPhoto().isEmpty()) {
            // The path is the image host, then the company ID, then "/Photo/", then the stored
            // file name.
            String url = OosUtils.getImageURL100("http://img.example/"
                    + MyApplication.getInstance().getCompanyID() + "/Photo/" + model.getPhoto());
            ImageLoader.getInstance().displayImage(url, holder.head, options);
        } else {
            // Cancelling matters on a recycled row: a load still running for the previous person's
            // photo would otherwise land on top of the default head.
            ImageLoader.getInstance().cancelDisplayTask(holder.head);
            holder.head.setImageResource(R.mipmap.head_defaultm);
        }
        return convertView;
    }
}
