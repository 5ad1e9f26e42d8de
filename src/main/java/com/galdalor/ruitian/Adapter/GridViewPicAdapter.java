/*
 * Loads each picture URL into a grid cell with Universal Image Loader. Each inflated cell stores
 * its ImageView as its tag, so recycled cells skip the lookup. Cell positions match list indexes
 * one to one, so a click position can index straight into the list.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdalor.ruitian.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of picture thumbnails, one cell per URL, in list order, so a cell's position is the
 * picture's index. A null list shows no cells.
 */
public class GridViewPicAdapter extends BaseAdapter {
    private Context context;
    private List<String> pictures;
    private DisplayImageOptions options;

    public GridViewPicAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
        // A placeholder is shown while loading, for an empty URL and on failure. Images are cached
        // in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_placeholder)
                .showImageForEmptyUri(R.drawable.bg_pic_placeholder)
                .showImageOnFail(R.drawable.bg_pic_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list gives zero cells.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the URL string at position.
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // The ImageView itself serves as the tag, with no separate holder class.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_pic, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.grid_pic_img);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // Displaying into a recycled ImageView replaces the load that was pending for its previous
        // URL.
        ImageLoader.getInstance().displayImage(pictures.get(position), imageView, options);
        return convertView;
    }
}
