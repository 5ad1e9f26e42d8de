/*
 * Holds one customer agreement as a flat record: member, manager, company and asset IDs with
 * names, begin and end dates, a month count, the Ice, Pile, Display, Only and Ad field groups, a
 * price, payment terms, a picture, a note, an action, a type and a product list as text. Each
 * accessor reads or writes its field directly, with no checks or conversion. Most fields are
 * public, so a value written to the field is what the getter returns, and the reverse. No
 * constructor is declared, so a new instance starts with int fields at 0 and object fields at
 * null.
 */
package com.galdalor.ruitian.model;

public class CustomerAgreement
{
    /**
     * Months is a primitive int, so an agreement whose month count was never set reports 0, not
     * null.
     */
    public int getMonths()
    {
        return Months;
    }

    public void setMonths(int months)
    {
        Months = months;
    }

    public String getProductList()
    {
        return ProductList;
    }

    public void setProductList(String productList)
    {
        ProductList = productList;
    }

    /**
     * Num has no initializer, so this returns null until setNum runs. Unboxing that result into an
     * int throws NullPointerException.
     */
    public Integer getNum()
    {
        return Num;
    }

    public void setNum(Integer num)
    {
        Num = num;
    }

    public String getAction()
    {
        return Action;
    }

    public void setAction(String action)
    {
        Action = action;
    }

    public String getDisplayNum()
    {
        return DisplayNum;
    }

    public void setDisplayNum(String displayNum)
    {
        DisplayNum = displayNum;
    }

    public String getAdPlace()
    {
        return AdPlace;
    }

    public void setAdPlace(String adPlace)
    {
        AdPlace = adPlace;
    }

    /**
     * Prices such as AdPrice are kept as Strings and never parsed, so their format is not checked.
     * Only Price holds a number, and nothing links it to these strings.
     */
    public String getAdPrice()
    {
        return AdPrice;
    }

    public void setAdPrice(String adPrice)
    {
        AdPrice = adPrice;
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

    /**
     * Dates are plain Strings, so nothing checks their format or that BeginDate comes before
     * EndDate.
     */
    public String getBeginDate()
    {
        return BeginDate;
    }

    public void setBeginDate(String beginDate)
    {
        BeginDate = beginDate;
    }

    public int getCompany_ID()
    {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID)
    {
        Company_ID = company_ID;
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

    public String getDisplayProdut()
    {
        return DisplayProdut;
    }

    public void setDisplayProdut(String displayProdut)
    {
        DisplayProdut = displayProdut;
    }

    public String getEndDate()
    {
        return EndDate;
    }

    public void setEndDate(String endDate)
    {
        EndDate = endDate;
    }

    public String getIceNum()
    {
        return IceNum;
    }

    public void setIceNum(String iceNum)
    {
        IceNum = iceNum;
    }

    public String getIcePlacel()
    {
        return IcePlacel;
    }

    public void setIcePlacel(String icePlacel)
    {
        IcePlacel = icePlacel;
    }

    public String getIcePrice()
    {
        return IcePrice;
    }

    public void setIcePrice(String icePrice)
    {
        IcePrice = icePrice;
    }

    public String getIceProdut()
    {
        return IceProdut;
    }

    public void setIceProdut(String iceProdut)
    {
        IceProdut = iceProdut;
    }

    public int getID()
    {
        return ID;
    }

    /**
     * The parameter has the same name as the field and shadows it, so this.ID is needed. A bare ID
     * = ID would assign the parameter to itself and leave the field at 0.
     */
    public void setID(int ID)
    {
        this.ID = ID;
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

    public String getNote()
    {
        return Note;
    }

    public void setNote(String note)
    {
        Note = note;
    }

    public String getOnlyPrice()
    {
        return OnlyPrice;
    }

    public void setOnlyPrice(String onlyPrice)
    {
        OnlyPrice = onlyPrice;
    }

    public String getOnlyProdut()
    {
        return OnlyProdut;
    }

    public void setOnlyProdut(String onlyProdut)
    {
        OnlyProdut = onlyProdut;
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

    public String getPileNum()
    {
        return PileNum;
    }

    public void setPileNum(String pileNum)
    {
        PileNum = pileNum;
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

    public String getPileProdut()
    {
        return PileProdut;
    }

    public void setPileProdut(String pileProdut)
    {
        PileProdut = pileProdut;
    }

    /**
     * Price is a nullable Double that starts as null, so callers doing arithmetic on it must check
     * for null first.
     */
    public Double getPrice()
    {
        return Price;
    }

    public void setPrice(Double price)
    {
        Price = price;
    }

    public String getType()
    {
        return Type;
    }

    public void setType(String type)
    {
        Type = type;
    }
    /**
     * Every field from here through ProductList is public except DisplayNum and ID, so callers may
     * skip the setters. A field and its accessor pair always share the same storage.
     */
    public String Action;
    public String AdPlace;
    public String AdPrice;
    public int Asset_ID;
    public String Asset_Name;
    public String BeginDate;
    public int Company_ID;
    public String DisplayPlace;
    public String DisplayPrice;
    public String DisplayProdut;
    public String EndDate;
    /**
     * DisplayNum is private, so unlike the Display fields around it, it can be reached only
     * through getDisplayNum and setDisplayNum.
     */
    private String DisplayNum;
    public String IceNum;
    public String IcePlacel;
    public String IcePrice;
    public String IceProdut;
    private int ID;
    public int Manager_ID;
    public String Manager_Name;
    public int Member_ID;
    public String Member_Name;
    public String Note;
    public int Months;
    public String OnlyPrice;
    public String OnlyProdut;
    public String PayCycle;
    public String PayDesc;
    public String Picture;
    public String PileNum;
    public String PilePlace;
    public String PilePrice;
    public String PileProdut;
    public Double Price;
    public String Type;
    /**
     * The product list is a single String here, while CustomerAgreement2 holds it as a List of
     * ProductList, so moving data between the two needs an explicit conversion.
     */
    public String ProductList;


    /**
     * Num is private and nullable, so it is reached only through getNum and setNum.
     */
    private Integer Num;
}
