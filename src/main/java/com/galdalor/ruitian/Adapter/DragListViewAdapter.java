/*
 * Generic base for list adapters. It answers count, item and id from the list held in mDragDatas
 * and sends every getView call to the subclass's getItemView. Subclasses read and change
 * mDragDatas through the protected field.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter for reorderable rows. It keeps the list it was given as mDragDatas; subclasses
 * build each row in getItemView.
 */
public abstract class DragListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDragDatas;

    public DragListViewAdapter(Context mContext, List<T> mDatas) {
        this.mContext = mContext;
        this.mDragDatas = mDatas;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view.
        return mDragDatas == null ? 0 : mDragDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDragDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is built by the subclass.
        return getItemView(position, convertView, parent);
    }

    /**
     * Must return a row for position, reusing convertView when it is not null.
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
