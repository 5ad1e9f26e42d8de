/*
 * Carries one customer agreement as mutable fields with plain getters and setters. It records who
 * the agreement is with (Member_ID, Member_Name) and its term (BeginDate and EndDate as strings).
 * It also records what it covers (product, quantity, place, price, payment terms, asset) and which
 * company and manager it belongs to. The accessors store and return values unchanged, so no field
 * is computed from another and nothing keeps the fields consistent with each other.
 */
package com.galdalor.ruitian.model;

/**
 * 客户协议
 */
public class MemberAgreementModel {

    private int ID;
    /**
     * Action and Type are plain strings with no allowed set of values enforced here, and both read
     * null on a new object.
     */
    private String Action;
    private String Type;
    private int Member_ID;
    private String Member_Name;
    /**
     * The dates are kept as text, not date types, so nothing parses or orders them, and EndDate
     * can be set earlier than BeginDate.
     */
    private String BeginDate;
    private String EndDate;
    private String Product_Name;
    /**
     * Num is an int and Price a double, and nothing here multiplies them: a total such as Num 3 at
     * Price 12.5, giving 37.5, has to be worked out where the values are used.
     */
    private int Num;
    private String Place;
    private double Price;
    private String PayCycle;
    private String PayDesc;
    private String Note;
    /**
     * Asset_ID and Asset_Name are set independently, like the member and manager pairs, so the
     * default ID 0 sits beside a null name until both setters run.
     */
    private int Asset_ID;
    private String Asset_Name;
    private String Picture;
    private int Company_ID;
    private int Manager_ID;
    private String Manager_Name;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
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

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String beginDate) {
        BeginDate = beginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getProduct_Name() {
        return Product_Name;
    }

    public void setProduct_Name(String product_Name) {
        Product_Name = product_Name;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public String getPlace() {
        return Place;
    }

    public void setPlace(String place) {
        Place = place;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getPayCycle() {
        return PayCycle;
    }

    public void setPayCycle(String payCycle) {
        PayCycle = payCycle;
    }

    public String getPayDesc() {
        return PayDesc;
    }

    public void setPayDesc(String payDesc) {
        PayDesc = payDesc;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public int getAsset_ID() {
        return Asset_ID;
    }

    public void setAsset_ID(int asset_ID) {
        Asset_ID = asset_ID;
    }

    public String getAsset_Name() {
        return Asset_Name;
    }

    public void setAsset_Name(String asset_Name) {
        Asset_Name = asset_Name;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public int getCompany_ID() {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID) {
        Company_ID = company_ID;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public String getManager_Name() {
        return Manager_Name;
    }

    public void setManager_Name(String manager_Name) {
        Manager_Name = manager_Name;
    }
}
