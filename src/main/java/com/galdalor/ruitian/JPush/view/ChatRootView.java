/*
 * Adds nothing to LinearLayout; the two-argument constructor is the one that inflating it from XML
 * calls.
 */
package com.galdalor.ruitian.JPush.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 聊天页面的根布局
 */
public class ChatRootView extends LinearLayout {

    public ChatRootView(Context context) {
        super(context);
    }

    public ChatRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
