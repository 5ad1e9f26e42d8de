package com.galdalor.ruitian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that can be asked whether a downward pull is allowed: only at the top, and only
 * when the CanPullDown given by the screen (if any) agrees.
 */
public class PullableScrollView extends ScrollView {

    private CanPullDown canPullDown;

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullDown(CanPullDown canPullDown) {
        this.canPullDown = canPullDown;
    }

    public boolean canPullDown() {
        return getScrollY() == 0 && (canPullDown == null || canPullDown.canPullDown());
    }

    public interface CanPullDown {
        boolean canPullDown();
    }
}
