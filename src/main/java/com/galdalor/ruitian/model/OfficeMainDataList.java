/*
 * Holds one home-page advertisement: a picture and a source URL, both plain strings stored and
 * returned unchanged by their accessors.
 */
package com.galdalor.ruitian.model;

/**
 * 首页广告
 */
public class OfficeMainDataList {

    private String Picture;
    private String SourceUrl;

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getSourceUrl() {
        return SourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        SourceUrl = sourceUrl;
    }
}
