/*
 * Holds the full editable profile of one customer. It covers identity and login fields, links to a
 * company, department, manager, group, level and parent, contact details, and location data. The
 * location runs from province and city down to area, zone, coordinates and a free-form address.
 * Each field sits behind a getter and setter that store and return it unchanged, so the object
 * only holds values. Area_ID is an Integer and can be null, while the other numeric fields are
 * primitives that default to 0.
 */
package com.galdalor.ruitian.model;

/**
 * 客户详情
 */
public class MemberDetail {

    private int ID;
    /**
     * Action is a string with no allowed values enforced here, and it reads null on a new object.
     */
    private String Action;
    private int Company_ID;
    private String RealName;
    private int Type;
    private String Job;
    private int Department_ID;
    private String Department_Name;
    private int Manager_ID;
    private String Manager_Name;
    /**
     * Group_ID is a String while Department_ID, Manager_ID and Level_ID are ints, so only the
     * group reference can carry text beyond a single number.
     */
    private String Group_ID;
    private String Group_Name;
    private int Level_ID;
    private String Level_Name;
    private String Contact;
    private String Mobile;
    private String Photo;
    /**
     * LoginName, Password and ApiID are stored exactly as given: the setters do no hashing,
     * trimming or format checks.
     */
    private String LoginName;
    private String Password;
    private String ApiID;
    private String IDNumber;
    private String Picture;
    /**
     * ProvinceID and CityID default to 0, so these fields alone cannot tell an unset value from an
     * explicit 0.
     */
    private int ProvinceID;
    private int CityID;
    /**
     * Area_ID is the only boxed field. It reads null until set, and unboxing a null into an int
     * throws NullPointerException, so check it before using it as a number.
     */
    private Integer Area_ID;
    private String Area_Name;
    private int Zone_ID;
    private String Zone_Name;
    /**
     * Lat and Lng default to 0.0 and are kept apart from the text in Loc and Address. Nothing here
     * derives one from the other, so changing the coordinates leaves Loc as it was.
     */
    private double Lat;
    private double Lng;
    private String Loc;
    private String Address;
    private String Tel;
    /**
     * Range and AreaList are strings that nothing here parses, so any structure inside them is up
     * to the code that reads them.
     */
    private String Range;
    private String AreaList;
    /**
     * Parent_ID and Parent_Name are set independently, and Parent_ID reads 0 until it is set.
     */
    private int Parent_ID;
    private String Parent_Name;
    private String Note;
    /**
     * This is a primitive boolean, so it reads false unless setVisitAsTravel(true) is called.
     * Because the getter uses the is prefix, the bean property name is visitAsTravel.
     */
    private boolean VisitAsTravel;//巡店即拜访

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

    public int getCompany_ID() {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID) {
        Company_ID = company_ID;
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

    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public int getDepartment_ID() {
        return Department_ID;
    }

    public void setDepartment_ID(int department_ID) {
        Department_ID = department_ID;
    }

    public String getDepartment_Name() {
        return Department_Name;
    }

    public void setDepartment_Name(String department_Name) {
        Department_Name = department_Name;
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

    public String getGroup_ID() {
        return Group_ID;
    }

    public void setGroup_ID(String group_ID) {
        Group_ID = group_ID;
    }

    public String getGroup_Name() {
        return Group_Name;
    }

    public void setGroup_Name(String group_Name) {
        Group_Name = group_Name;
    }

    public int getLevel_ID() {
        return Level_ID;
    }

    public void setLevel_ID(int level_ID) {
        Level_ID = level_ID;
    }

    public String getLevel_Name() {
        return Level_Name;
    }

    public void setLevel_Name(String level_Name) {
        Level_Name = level_Name;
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

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getApiID() {
        return ApiID;
    }

    public void setApiID(String apiID) {
        ApiID = apiID;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String iDNumber) {
        IDNumber = iDNumber;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public int getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(int provinceID) {
        ProvinceID = provinceID;
    }

    public int getCityID() {
        return CityID;
    }

    public void setCityID(int cityID) {
        CityID = cityID;
    }

    public Integer getArea_ID() {
        return Area_ID;
    }

    public void setArea_ID(Integer area_ID) {
        Area_ID = area_ID;
    }

    public String getArea_Name() {
        return Area_Name;
    }

    public void setArea_Name(String area_Name) {
        Area_Name = area_Name;
    }

    public int getZone_ID() {
        return Zone_ID;
    }

    public void setZone_ID(int zone_ID) {
        Zone_ID = zone_ID;
    }

    public String getZone_Name() {
        return Zone_Name;
    }

    public void setZone_Name(String zone_Name) {
        Zone_Name = zone_Name;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public String getLoc() {
        return Loc;
    }

    public void setLoc(String loc) {
        Loc = loc;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getRange() {
        return Range;
    }

    public void setRange(String range) {
        Range = range;
    }

    public String getAreaList() {
        return AreaList;
    }

    public void setAreaList(String areaList) {
        AreaList = areaList;
    }

    public int getParent_ID() {
        return Parent_ID;
    }

    public void setParent_ID(int parent_ID) {
        Parent_ID = parent_ID;
    }

    public String getParent_Name() {
        return Parent_Name;
    }

    public void setParent_Name(String parent_Name) {
        Parent_Name = parent_Name;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public boolean isVisitAsTravel() {
        return VisitAsTravel;
    }

    public void setVisitAsTravel(boolean visitAsTravel) {
        VisitAsTravel = visitAsTravel;
    }
}
