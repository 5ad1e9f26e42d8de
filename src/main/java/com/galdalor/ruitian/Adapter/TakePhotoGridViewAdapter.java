/*
 * Feeds a grid of picture cells from a list of image paths, adding one trailing add-picture cell
 * while there are fewer than maxCount pictures and hasAdd is true. Each picture cell's delete icon
 * is recorded in deletebutton under its position tag, so showDeletebutton and cancelDeletebutton
 * can switch icons already on screen, while showDelete makes cells built later follow the same
 * mode. Tapping a delete icon only reports the cell position to the registered DeleteOnclick; the
 * adapter never removes entries from pictures itself.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传照片的适配器，
 * 照片上传和查看公用
 */
public class TakePhotoGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Cap on picture cells; once pictures reaches this size the add cell is no longer counted.
     */
    private int maxCount = 6;
    private List<String> pictures;
    /**
     * Holds at most one icon per position, because trackDelete drops an older icon with the same
     * tag before adding the new one.
     */
    private List<ImageView> deletebutton = new ArrayList<>();
    private boolean hasAdd = true;
    private boolean showDelete = false;
    private DeleteOnclick deleteOnclick;

    public interface DeleteOnclick {
        void deleteOnclick(int position);
    }

    public TakePhotoGridViewAdapter(Context context,List<String> pictures){
        this.context =context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // For example, 3 pictures with hasAdd gives 4 cells (the last is the add cell), while 6
        // pictures gives 6 cells and no add cell.
        if (pictures.size() < maxCount && hasAdd)
            return pictures.size() + 1;
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so an icon for the same position may already be
        // tracked and must be replaced in trackDelete.
        View view = LayoutInflater.from(context).inflate(R.layout.item_create, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.customer_pic);
        ImageView delete = (ImageView) view.findViewById(R.id.delete_img);
        // Every delete icon starts hidden. Picture cells then follow the current delete mode.
        delete.setVisibility(View.GONE);
        // position is final and captured here, so the callback receives the index this cell was
        // built for.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteOnclick != null){
                    deleteOnclick.deleteOnclick(position);
                }
            }
        });
        if (pictures.size() < maxCount){
            // Below the cap, index pictures.size() is the add cell; with 2 pictures, position 2
            // shows the add icon.
            if (position == pictures.size() && hasAdd){
                imageView.setImageResource(R.mipmap.visit_img);
            }else {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(5)).build();
                if (pictures.size() > 0){
                    ImageLoader.getInstance().displayImage(pictures.get(position),imageView,options);
                    trackDelete(delete, position);
                }

            }
        }else {
            // At or above the cap there is no add cell, so every position indexes a picture; these
            // cells load without the rounded-corner options.
            ImageLoader.getInstance().displayImage(pictures.get(position),imageView);
            trackDelete(delete, position);
        }
        return view;
    }

    private void trackDelete(ImageView delete, int position) {
        // Walks backward so that removing an entry does not shift the indices still to be checked.
        for (int i = deletebutton.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(position).equals(deletebutton.get(i).getTag())) {
                deletebutton.remove(i);
            }
        }
        delete.setTag(position);
        delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        deletebutton.add(delete);
    }

    //展示删除按钮方法
    public void showDeletebutton(){
        // The flag is set before the loop so cells built afterwards also show their icon.
        showDelete = true;
        for(int i = 0 ; i < deletebutton.size();i++){
            deletebutton.get(i).setVisibility(View.VISIBLE);
        }
    }

    //取消删除按钮方法
    public void cancelDeletebutton(){
        showDelete = false;
        for(int i = 0 ; i < deletebutton.size();i++){
            deletebutton.get(i).setVisibility(View.GONE);
        }
    }

    //给删除按钮的点击事件
    public void setDeleteOnclick(DeleteOnclick deleteOnclick){
        this.deleteOnclick = deleteOnclick;
    }

    //是否有添加图片按钮
    public void hasAdd(boolean hasAdd){
        this.hasAdd = hasAdd;
    }
}
