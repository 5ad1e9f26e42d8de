/*
 * Keeps a horizontal LinearLayout as the scroll view's only child and fills it with the adapter's
 * views. setAdapter moves the data-set observer from the old adapter to the new one. Both
 * onChanged and onInvalidated call rebuild, which offers the existing children back to the adapter
 * as convert views and trims any left over.
 */
package com.galdalor.ruitian.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A single row of adapter views that scrolls sideways. The row is rebuilt from the adapter each
 * time the adapter reports a change.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Width wraps content so the row can grow past the screen and scroll; height fills the
        // scroll view.
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter from still rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Example: with 3 children and a count of 5, positions 0 to 2 get their current child as
     * convertView and 3 to 4 get null and are added; with 4 children and a count of 2, two are
     * reused and the while loop drops the last two.
     */
    private void rebuild() {
        int old = container.getChildCount();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convert = i < old ? container.getChildAt(i) : null;
            View child = adapter.getView(i, convert, container);
            // When the adapter returns a different view from the one offered, it takes the old
            // child's place at the same index.
            if (child != convert) {
                if (convert != null) {
                    container.removeViewAt(i);
                }
                container.addView(child, i);
            }
        }
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
    }
}
