/*
 * Gives the horizontal scroll view one listener slot that hears every change of scroll position,
 * so another view can copy the offsets as this one moves.
 */
package com.galdalor.ruitian.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change to a listener, so other views can follow
 * it.
 */
public class ObservableHScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableHScrollView(Context context) {
        super(context);
    }

    public ObservableHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null stops the reports.
     */
    public void setOnScrollChangeListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first, so the view's own scroll handling is done before the listener
        // reacts.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(ObservableHScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
