/*
 * Holds one row of an order list: order id, title, customer name, status code, receive date and
 * price, in plain fields behind pass-through accessors.
 */
package com.galdalor.ruitian.model;

/**
 * 订单列表的一项
 */
public class Order_GetOrderList {

    /**
     * OrderID is a String, unlike the int ids in the other records, so it can keep letters or
     * leading zeros.
     */
    private String OrderID;
    private String Title;
    private String Member_Name;
    private int Status;
    private String ReceiveDate;
    /**
     * Price is a float, which holds only about seven significant digits; for example, 123456.78 is
     * stored as 123456.78125.
     */
    private float Price;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMember_Name() {
        return Member_Name;
    }

    public void setMember_Name(String member_Name) {
        Member_Name = member_Name;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getReceiveDate() {
        return ReceiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        ReceiveDate = receiveDate;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }
}
