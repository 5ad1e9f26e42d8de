/*
 * Holds the same agreement fields as CustomerAgreement, minus Action and Num. Every field here is
 * private, so access goes only through the getters and setters, and the product list is a List of
 * ProductList rather than a String. Each accessor stores or returns its value unchanged, with no
 * validation and no copying. With no declared constructor, a new instance starts with int fields
 * at 0 and object fields, including the list, at null.
 */
package com.galdalor.ruitian.model;

import java.util.List;

public class CustomerAgreement2
{
    /**
     * ID is a primitive int, so an unset ID reads as 0 and cannot signal absence with null.
     */
    public int getID()
    {
        return ID;
    }

    /**
     * The parameter shadows the field of the same name, so this.ID is required; without it the
     * field would stay 0.
     */
    public void setID(int ID)
    {
        this.ID = ID;
    }

    public String getType()
    {
        return Type;
    }

    public void setType(String type)
    {
        Type = type;
    }

    public int getMember_ID()
    {
        return Member_ID;
    }

    public void setMember_ID(int member_ID)
    {
        Member_ID = member_ID;
    }

    public String getMember_Name()
    {
        return Member_Name;
    }

    public void setMember_Name(String member_Name)
    {
        Member_Name = member_Name;
    }

    /**
     * Dates are kept as Strings and never parsed, so their format and the order of BeginDate and
     * EndDate are left to callers.
     */
    public String getBeginDate()
    {
        return BeginDate;
    }

    public void setBeginDate(String beginDate)
    {
        BeginDate = beginDate;
    }

    public String getEndDate()
    {
        return EndDate;
    }

    public void setEndDate(String endDate)
    {
        EndDate = endDate;
    }

    public String getIceProdut()
    {
        return IceProdut;
    }

    public void setIceProdut(String iceProdut)
    {
        IceProdut = iceProdut;
    }

    public String getIcePlacel()
    {
        return IcePlacel;
    }

    public void setIcePlacel(String icePlacel)
    {
        IcePlacel = icePlacel;
    }

    /**
     * Like the other price fields except Price, IcePrice is text, so a value is stored as given
     * with no numeric check.
     */
    public String getIcePrice()
    {
        return IcePrice;
    }

    public void setIcePrice(String icePrice)
    {
        IcePrice = icePrice;
    }

    public String getIceNum()
    {
        return IceNum;
    }

    public void setIceNum(String iceNum)
    {
        IceNum = iceNum;
    }

    public String getPileProdut()
    {
        return PileProdut;
    }

    public void setPileProdut(String pileProdut)
    {
        PileProdut = pileProdut;
    }

    public String getPilePlace()
    {
        return PilePlace;
    }

    public void setPilePlace(String pilePlace)
    {
        PilePlace = pilePlace;
    }

    public String getPilePrice()
    {
        return PilePrice;
    }

    public void setPilePrice(String pilePrice)
    {
        PilePrice = pilePrice;
    }

    public String getPileNum()
    {
        return PileNum;
    }

    public void setPileNum(String pileNum)
    {
        PileNum = pileNum;
    }

    public String getDisplayProdut()
    {
        return DisplayProdut;
    }

    public void setDisplayProdut(String displayProdut)
    {
        DisplayProdut = displayProdut;
    }

    public String getDisplayPlace()
    {
        return DisplayPlace;
    }

    public void setDisplayPlace(String displayPlace)
    {
        DisplayPlace = displayPlace;
    }

    public String getDisplayPrice()
    {
        return DisplayPrice;
    }

    public void setDisplayPrice(String displayPrice)
    {
        DisplayPrice = displayPrice;
    }

    public String getDisplayNum()
    {
        return DisplayNum;
    }

    public void setDisplayNum(String displayNum)
    {
        DisplayNum = displayNum;
    }

    public String getOnlyProdut()
    {
        return OnlyProdut;
    }

    public void setOnlyProdut(String onlyProdut)
    {
        OnlyProdut = onlyProdut;
    }

    public String getOnlyPrice()
    {
        return OnlyPrice;
    }

    public void setOnlyPrice(String onlyPrice)
    {
        OnlyPrice = onlyPrice;
    }

    public String getAdPlace()
    {
        return AdPlace;
    }

    public void setAdPlace(String adPlace)
    {
        AdPlace = adPlace;
    }

    public String getAdPrice()
    {
        return AdPrice;
    }

    public void setAdPrice(String adPrice)
    {
        AdPrice = adPrice;
    }

    /**
     * Price is a nullable Double, so a caller unboxing it to double before setPrice has run gets a
     * NullPointerException.
     */
    public Double getPrice()
    {
        return Price;
    }

    public void setPrice(Double price)
    {
        Price = price;
    }

    public String getPayCycle()
    {
        return PayCycle;
    }

    public void setPayCycle(String payCycle)
    {
        PayCycle = payCycle;
    }

    public String getPayDesc()
    {
        return PayDesc;
    }

    public void setPayDesc(String payDesc)
    {
        PayDesc = payDesc;
    }

    public String getPicture()
    {
        return Picture;
    }

    public void setPicture(String picture)
    {
        Picture = picture;
    }

    public String getNote()
    {
        return Note;
    }

    public void setNote(String note)
    {
        Note = note;
    }

    public int getAsset_ID()
    {
        return Asset_ID;
    }

    public void setAsset_ID(int asset_ID)
    {
        Asset_ID = asset_ID;
    }

    public String getAsset_Name()
    {
        return Asset_Name;
    }

    public void setAsset_Name(String asset_Name)
    {
        Asset_Name = asset_Name;
    }

    public int getManager_ID()
    {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID)
    {
        Manager_ID = manager_ID;
    }

    public String getManager_Name()
    {
        return Manager_Name;
    }

    public void setManager_Name(String manager_Name)
    {
        Manager_Name = manager_Name;
    }

    public int getCompany_ID()
    {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID)
    {
        Company_ID = company_ID;
    }

    /**
     * Months is a primitive int, so an unset month count reads as 0.
     */
    public int getMonths()
    {
        return Months;
    }

    public void setMonths(int months)
    {
        Months = months;
    }

    /**
     * Returns the stored list itself, not a copy, or null when setProductList has not been called,
     * so callers that iterate must check for null.
     */
    public List<ProductList> getProductList()
    {
        return ProductList;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it show through
     * getProductList. Passing null clears the list.
     */
    public void setProductList(List<ProductList> productList)
    {
        ProductList = productList;
    }
    /**
     * Field names start with capitals and differ from the setter parameters only by case, so every
     * setter other than setID can assign without this.
     */
    private int ID;
    private String Type;
    private int Member_ID;
    private String Member_Name;
    private String BeginDate;
    private String EndDate;
    private String IceProdut;
    private String IcePlacel;
    private String IcePrice;
    private String IceNum;
    private String PileProdut;
    private String PilePlace;
    private String PilePrice;
    private String PileNum;
    private String DisplayProdut;
    private String DisplayPlace;
    private String DisplayPrice;
    private String DisplayNum;
    private String OnlyProdut;
    private String OnlyPrice;
    private String AdPlace;
    private String AdPrice;
    /**
     * Price is the only numeric price field; the other price fields are Strings.
     */
    private Double Price;
    private String PayCycle;
    private String PayDesc;
    private String Picture;
    private String Note;
    private int Asset_ID;
    private String Asset_Name;
    private int Manager_ID;
    private String Manager_Name;
    private int Company_ID;
    private int Months;
    /**
     * The field is named like its element type. Java keeps type and variable names apart, so
     * List<ProductList> still means the type while ProductList in an expression means this field.
     */
    private List<ProductList> ProductList;
}
