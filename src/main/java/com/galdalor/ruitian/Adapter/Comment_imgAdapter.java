/*
 * Shows each pending picture string in a grid cell through Universal Image Loader, with a delete
 * mark beside it. Tapping the mark hands that cell's position to the listener set with
 * setDeleteOnclick. The adapter changes nothing itself. It keeps the caller's list reference, so
 * the caller's changes to that list show once the adapter is notified.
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
 * Pictures waiting to be sent with a comment ("file://" paths or content URIs), each with a
 * delete mark that reports the picture's position to DeleteOnclick.
 */
public class Comment_imgAdapter extends BaseAdapter {
    private Context context;
    private List<String> images;
    private DeleteOnclick deleteOnclick;
    private DisplayImageOptions options;

    /**
     * Receives the list position of the picture whose delete mark was tapped.
     */
    public interface DeleteOnclick {
        void deleteOnclick(int position);
    }

    public Comment_imgAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        // A placeholder is shown while loading, for an empty string and on failure. Decoded
        // bitmaps are cached only in memory, not on disk, and EXIF orientation is applied so
        // photos appear upright.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_placeholder)
                .showImageForEmptyUri(R.drawable.bg_pic_placeholder)
                .showImageOnFail(R.drawable.bg_pic_placeholder)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
    }

    public void setDeleteOnclick(DeleteOnclick deleteOnclick) {
        this.deleteOnclick = deleteOnclick;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells instead of failing.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is. The two ImageViews are looked up again on every bind
        // because no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_img, parent, false);
        }
        ImageView pic = (ImageView) convertView.findViewById(R.id.comment_img_pic);
        ImageView delete = (ImageView) convertView.findViewById(R.id.comment_img_delete);
        // Calling displayImage on a recycled ImageView replaces any load still pending for its
        // previous picture.
        ImageLoader.getInstance().displayImage(images.get(position), pic, options);
        // The listener is replaced on every bind so that the captured position belongs to the row
        // now shown, not to the row this view last showed.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (deleteOnclick != null) {
                    deleteOnclick.deleteOnclick(position);
                }
            }
        });
        return convertView;
    }
}
