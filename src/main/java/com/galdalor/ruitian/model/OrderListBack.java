/*
 * A row of an order list, holding the order id, title, dealer, order date, amount and status. Each
 * field is a nullable wrapper or String with a plain getter and setter, and nothing is derived or
 * validated.
 */
package com.galdalor.ruitian.model;

/**
 * 订单列表（后台用）
 */
public class OrderListBack {
    private String OrderID;//订单ID
    private String Title;//订单标题
    private String MemberName;//经销商
    private String AddDateTime;//下单日期
    /**
     * PriceModify is a Float, so it can be null and holds binary floating values; for example, 0.1
     * is not stored exactly.
     */
    private Float PriceModify;//金额
    /**
     * The status codes 0 to 6 in the comment are not enforced, since setStatus accepts any
     * Integer, including null.
     */
    private Integer Status;//订单状态（0为待提交，1为待审核,2为审核不通过，3为审核通过,4为厂家发货，5为部分到货，6为全部到货）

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

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }

    public Float getPriceModify() {
        return PriceModify;
    }

    public void setPriceModify(Float priceModify) {
        PriceModify = priceModify;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer status) {
        Status = status;
    }
}
