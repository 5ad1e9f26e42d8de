package com.galdalor.ruitian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * AutoListView that also shows a "back to top" view (setComtotop) once the list has scrolled
 * past its first rows, and hides it again near the top.
 */
public class AutoListView2 extends AutoListView {

    private static final int SHOW_COMTOTOP_AFTER = 3;

    private View comtotop;

    public AutoListView2(Context context) {
        super(context);
    }

    public AutoListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setComtotop(View comtotop) {
        this.comtotop = comtotop;
        comtotop.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (comtotop != null) {
            comtotop.setVisibility(firstVisibleItem > SHOW_COMTOTOP_AFTER ? View.VISIBLE : View.GONE);
        }
    }
}
