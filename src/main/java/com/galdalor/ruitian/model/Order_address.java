/*
 * Holds one delivery address for a customer. It stores the receiver's name, job and mobile, the
 * address text, an area id, whether it is the default, and an action string, all in plain fields
 * behind pass-through accessors.
 */
package com.galdalor.ruitian.model;

/**
 * 收货地址
 */
public class Order_address {

    private int ID;
    private String Action;
    private int Member_ID;
    private String Name;
    private String Job;
    private String Mobile;
    private String Address;
    /**
     * A boxed Integer, so it can be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer Area_ID;
    /**
     * A primitive boolean that defaults to false. Nothing here limits each Member_ID to one
     * default address. Because the getter is isIsDefault, bean introspection names the property
     * isDefault.
     */
    private boolean IsDefault;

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

    public int getMember_ID() {
        return Member_ID;
    }

    public void setMember_ID(int member_ID) {
        Member_ID = member_ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public Integer getArea_ID() {
        return Area_ID;
    }

    public void setArea_ID(Integer area_ID) {
        Area_ID = area_ID;
    }

    public boolean isIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        IsDefault = isDefault;
    }
}
