/*
 * Plain data holder for one cart line, carrying product, picture, unit and price fields through
 * plain accessors.
 */
package com.galdalor.ruitian.model;

/**
 * 购物车里的一项（本地）
 */
public class CartModel {

    private int ID;
    private int Product_ID;
    private String Product_Name;
    private String Picture;
    /**
     * Unit_ID and Unit_Name are separate fields, and setting one does not update the other.
     */
    private int Unit_ID;
    private String Unit_Name;
    /**
     * A primitive, so it reads 0 until set. Quantity beside it is a boxed Float and stays null
     * until set.
     */
    private float Price;
    private Float Quantity;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getProduct_ID() {
        return Product_ID;
    }

    public void setProduct_ID(int product_ID) {
        Product_ID = product_ID;
    }

    public String getProduct_Name() {
        return Product_Name;
    }

    public void setProduct_Name(String product_Name) {
        Product_Name = product_Name;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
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

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    /**
     * May return null. Unboxing it into a float, for example to multiply by the price, throws
     * NullPointerException when it is unset.
     */
    public Float getQuantity() {
        return Quantity;
    }

    public void setQuantity(Float quantity) {
        Quantity = quantity;
    }
}
