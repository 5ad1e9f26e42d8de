/*
 * Visit figures for a customer line, pairing an area value with a visit count.
 */
package com.galdalor.ruitian.model;

/**
 * 线路客户拜访情况
 */
public class VisitCustomerInfo {
    private String AreaList;//区域
    /**
     * VisitNum is an Integer, so it stays null until set, and unboxing it while null throws a
     * NullPointerException.
     */
    private Integer VisitNum;//拜访次数

    public Integer getVisitNum() {
        return VisitNum;
    }

    public void setVisitNum(Integer visitNum) {
        VisitNum = visitNum;
    }

    public String getAreaList() {
        return AreaList;
    }

    public void setAreaList(String areaList) {
        AreaList = areaList;
    }
}
