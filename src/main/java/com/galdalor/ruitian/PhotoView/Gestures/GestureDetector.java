package com.galdalor.ruitian.PhotoView.Gestures;

import android.view.MotionEvent;

/**
 * 触摸事件监控类的基类
 */
public interface GestureDetector {

    /**
     * 解析触摸事件
     *
     * @param ev MotionEvent
     * @return 是否消费事件
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * 是否正在处理或处理过缩放手势
     *
     * @return boolean
     */
    boolean isScaling();

    /**
     * 设置滑动手势监听器
     *
     * @param listener OnGestureListener
     */
    void setOnGestureListener(OnGestureListener listener);
}
