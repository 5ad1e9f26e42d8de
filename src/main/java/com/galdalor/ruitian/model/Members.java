/*
 * Holds a customer summary. It has identity and contact fields, location, links to an area,
 * department and manager, and group membership. It also has counts of agreements, orders and
 * visits, the last visit time and a sort order. Each field is plain state behind a getter and
 * setter that pass values through unchanged. The counts are stored, not computed, so each one is
 * simply the last value set.
 */
package com.galdalor.ruitian.model;

/**
 * 客户
 */
public class Members {

    private int ID;
    private String RealName;
    private int Type;
    private String Contact;
    private String Mobile;
    private String Tel;
    private String Address;
    private String Photo;
    private String Picture;
    /**
     * OFUserName is stored apart from ID and RealName, and nothing here derives it from them.
     */
    private String OFUserName;
    /**
     * The accessors for this field are getGeohash and setGeohash, with a lower-case h, so bean
     * introspection sees the property as geohash, not geoHash.
     */
    private String GeoHash;//地理位置Gis值
    /**
     * Area_ID here is a primitive int, so it reads 0 when unset and cannot be null, unlike the
     * boxed Area_ID in MemberDetail.
     */
    private int Area_ID;
    private int Department_ID;
    private int Manager_ID;
    /**
     * Being one string, a value such as "2,5" is kept as one piece; code that needs the separate
     * ids must split it on the comma.
     */
    private String Group_ID;//分组ID，逗号分隔
    /**
     * Flag is a bare int with no range enforced here, and it reads 0 until set.
     */
    private int Flag;
    /**
     * AgreementNum, OrderNum and VisitNum start at 0 and change only through their setters; no
     * method here increments them.
     */
    private int AgreementNum;
    private int OrderNum;
    private int VisitNum;
    private String VisitTime;
    private int Sequence;
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getOFUserName() {
        return OFUserName;
    }

    public void setOFUserName(String oFUserName) {
        OFUserName = oFUserName;
    }

    public String getGeohash() {
        return GeoHash;
    }

    public void setGeohash(String geoHash) {
        GeoHash = geoHash;
    }

    public int getArea_ID() {
        return Area_ID;
    }

    public void setArea_ID(int area_ID) {
        Area_ID = area_ID;
    }

    public int getDepartment_ID() {
        return Department_ID;
    }

    public void setDepartment_ID(int department_ID) {
        Department_ID = department_ID;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public String getGroup_ID() {
        return Group_ID;
    }

    public void setGroup_ID(String group_ID) {
        Group_ID = group_ID;
    }

    public int getFlag() {
        return Flag;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }

    public int getAgreementNum() {
        return AgreementNum;
    }

    public void setAgreementNum(int agreementNum) {
        AgreementNum = agreementNum;
    }

    public int getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

    public int getVisitNum() {
        return VisitNum;
    }

    public void setVisitNum(int visitNum) {
        VisitNum = visitNum;
    }

    public String getVisitTime() {
        return VisitTime;
    }

    public void setVisitTime(String visitTime) {
        VisitTime = visitTime;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
