/*
 * Plain data holder for one record with a date, customer, brand, goods name, strategy and a list
 * of pictures.
 */
package com.galdalor.ruitian.model;

import java.util.List;

/**
 * 竞品记录
 */
public class CompeteGoods {

    /**
     * Kept as a String, with no parsing or format check here.
     */
    private String Date;
    private String CustomerName;
    private String Brand;
    private String GoodName;
    private String Strategy;
    private List<String> Pictures;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getGoodName() {
        return GoodName;
    }

    public void setGoodName(String goodName) {
        GoodName = goodName;
    }

    public String getStrategy() {
        return Strategy;
    }

    public void setStrategy(String strategy) {
        Strategy = strategy;
    }

    /**
     * Returns the stored list reference itself, not a copy, so a caller's changes show up in this
     * object. It is null until setPictures is called.
     */
    public List<String> getPictures() {
        return Pictures;
    }

    public void setPictures(List<String> pictures) {
        Pictures = pictures;
    }
}
