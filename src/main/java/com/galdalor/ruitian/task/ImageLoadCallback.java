package com.galdalor.ruitian.task;

/**
 * Called when a load ends; success says whether imgUrl loaded.
 */
public interface ImageLoadCallback {
    /**
     * 图片载入完成时回调
     *
     * @param imgUrl  图片URL
     * @param success 是否载入成功
     */
    void LoadImgCallback(String imgUrl, boolean success);
}
