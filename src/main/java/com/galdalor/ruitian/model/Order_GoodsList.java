/*
 * Holds one product entry: name, spec text, class id, picture, description, sale price and unit,
 * each in a plain field behind pass-through accessors.
 */
package com.galdalor.ruitian.model;

/**
 * 产品
 */
public class Order_GoodsList {

    private int ID;
    private String Name;
    /**
     * The value is kept exactly as entered, and nothing here parses it.
     */
    private String No;//规格
    private int Class_ID;
    private String Picture;
    private String Info;
    /**
     * SalePrice is a float, so multiplying it by a quantity in float arithmetic keeps only about
     * seven significant digits of the result.
     */
    private float SalePrice;
    /**
     * Unit_ID and Unit_Name are set separately, and nothing here keeps them matching.
     */
    private int Unit_ID;
    private String Unit_Name;
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public int getClass_ID() {
        return Class_ID;
    }

    public void setClass_ID(int class_ID) {
        Class_ID = class_ID;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public float getSalePrice() {
        return SalePrice;
    }

    public void setSalePrice(float salePrice) {
        SalePrice = salePrice;
    }

    public int getUnit_ID() {
        return Unit_ID;
    }

    public void setUnit_ID(int unit_ID) {
        Unit_ID = unit_ID;
    }

    public String getUnit_Name() {
        return Unit_Name;
    }

    public void setUnit_Name(String unit_Name) {
        Unit_Name = unit_Name;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
