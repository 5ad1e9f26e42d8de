package com.galdalor.ruitian.PhotoView.Gestures;

/**
 * 监控滑动手势的回调
 */
public interface OnGestureListener {

    /**
     * 被缩放了
     * @param scaleFactor 缩放系数
     * @param focusX 缩放指点x偏移
     * @param focusY 缩放指点Y偏移
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * 被拖动了
     * @param dx x偏移
     * @param dy y偏移
     */
    void onDrag(float dx, float dy);

    /**
     * 投掷到图片上
     * @param startX 投掷时指点所在的X
     * @param startY 投掷时指点所在的Y
     * @param velocityX 投掷X速度
     * @param velocityY 投掷Y速度
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
