/*
 * A shop's name, address, phone, owner, image and a single GPS number, with one constructor that
 * fills every field and one that fills none, plus a getter and a setter for each field.
 */
package com.galdalor.ruitian.model;

public class Shop {
    private String shopName;
    private String shopAdress;
    private String  shopTel;
    private String shopBoss;
    /**
     * The GPS value is one double, not a pair of coordinates, and it reads 0.0 when never set.
     */
    private double shopGPS;
    private String shopImg;

    /**
     * The no-arg constructor leaves the five String fields null and shopGPS at 0.0.
     */
    public Shop(){}
    /**
     * The order of the five String parameters is name, address, phone, owner, then image after the
     * GPS value; swapping two Strings still compiles, so call sites must keep this order.
     */
    public Shop(String shopName,String shopAdress,String shopTel,String shopBoss,double shopGPS,String shopImg){
        this.shopName = shopName;
        this.shopAdress = shopAdress;
        this.shopTel = shopTel;
        this.shopBoss = shopBoss;
        this.shopGPS = shopGPS;
        this.shopImg = shopImg;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAdress() {
        return shopAdress;
    }

    public void setShopAdress(String shopAdress) {
        this.shopAdress = shopAdress;
    }

    public String getShopTel() {
        return shopTel;
    }

    public void setShopTel(String shopTel) {
        this.shopTel = shopTel;
    }

    public String getShopBoss() {
        return shopBoss;
    }

    public void setShopBoss(String shopBoss) {
        this.shopBoss = shopBoss;
    }

    public double getShopGPS() {
        return shopGPS;
    }

    public void setShopGPS(double shopGPS) {
        this.shopGPS = shopGPS;
    }

    public String getShopImg() {
        return shopImg;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }
}
