/*
 * Carries the data for creating or changing an order. It holds an action string, type codes, order
 * and sub-order ids, and the buyer and seller customer pairs. It also holds the receiver's name,
 * mobile, address and date, a note, price, status, Array_ID, and the manager and operator ids.
 * Every field is plain state behind a getter and setter that assign and return values unchanged.
 * No rule linking the fields, such as which ones a given Action needs, is enforced here.
 */
package com.galdalor.ruitian.model;

/**
 * 订单
 */
public class Order_SetOrder {

    private String Action;
    /**
     * Type is an int and OrderType a String; they are separate fields, and setting one does not
     * change the other.
     */
    private int Type;
    private String OrderID;
    /**
     * Nothing here checks SubOrderID against OrderID.
     */
    private String SubOrderID;
    private String OrderType;
    private int Member_ID;
    private String Member_Name;
    /**
     * The receive fields are independent of Member_ID and Member_Name, so they can differ from
     * that customer's own details.
     */
    private String ReceiveName;
    private String ReceiveMobile;
    private String ReceiveAddress;
    private String ReceiveDate;
    /**
     * SellMember_ID and SellMember_Name form a second customer pair next to Member_ID and
     * Member_Name; both ids default to 0.
     */
    private int SellMember_ID;
    private String SellMember_Name;
    private String Note;
    /**
     * Price is a float stored as given; it is not computed from anything else here.
     */
    private float Price;
    private int Status;
    /**
     * Array_ID is one String field, so any multiple values it carries stay as one unsplit text
     * here.
     */
    private String Array_ID;
    private int Manager_ID;
    /**
     * OperationID and OperationName are separate from Manager_ID, so the operator recorded can
     * differ from the manager.
     */
    private int OperationID;
    private String OperationName;

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getSubOrderID() {
        return SubOrderID;
    }

    public void setSubOrderID(String subOrderID) {
        SubOrderID = subOrderID;
    }

    public String getOrderType() {
        return OrderType;
    }

    public void setOrderType(String orderType) {
        OrderType = orderType;
    }

    public int getMember_ID() {
        return Member_ID;
    }

    public void setMember_ID(int member_ID) {
        Member_ID = member_ID;
    }

    public String getMember_Name() {
        return Member_Name;
    }

    public void setMember_Name(String member_Name) {
        Member_Name = member_Name;
    }

    public String getReceiveName() {
        return ReceiveName;
    }

    public void setReceiveName(String receiveName) {
        ReceiveName = receiveName;
    }

    public String getReceiveMobile() {
        return ReceiveMobile;
    }

    public void setReceiveMobile(String receiveMobile) {
        ReceiveMobile = receiveMobile;
    }

    public String getReceiveAddress() {
        return ReceiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        ReceiveAddress = receiveAddress;
    }

    public String getReceiveDate() {
        return ReceiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        ReceiveDate = receiveDate;
    }

    public int getSellMember_ID() {
        return SellMember_ID;
    }

    public void setSellMember_ID(int sellMember_ID) {
        SellMember_ID = sellMember_ID;
    }

    public String getSellMember_Name() {
        return SellMember_Name;
    }

    public void setSellMember_Name(String sellMember_Name) {
        SellMember_Name = sellMember_Name;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getArray_ID() {
        return Array_ID;
    }

    public void setArray_ID(String array_ID) {
        Array_ID = array_ID;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public int getOperationID() {
        return OperationID;
    }

    public void setOperationID(int operationID) {
        OperationID = operationID;
    }

    public String getOperationName() {
        return OperationName;
    }

    public void setOperationName(String operationName) {
        OperationName = operationName;
    }
}
