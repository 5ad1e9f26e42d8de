/*
 * Write-only request body: each caller sets just the fields its web method reads, then serializes
 * the object. Apart from Data, the generic payload of type T, no field can be read back through
 * this class.
 */
package com.galdalor.ruitian.Util;

/**
 * Body of every web service call. Field names are the JSON keys; unset strings are left out of
 * the JSON, unset numbers are sent as 0.
 */
public class ZJRequest<T> {
    /**
     * Company_ID and the other int IDs cannot be left out of the body; a caller that skips
     * setCompany_ID sends 0 for it.
     */
    private int Company_ID;
    private int Manager_ID;
    private String Manager_Name;
    private int Member_ID;
    private int Department_ID;
    private String DepartmentList;
    private String GroupList;
    private int Line_ID;
    private int Area_ID;
    private int ID;
    /**
     * OrderID is a String while the other IDs are ints, so it is left out of the JSON when unset
     * rather than sent as 0.
     */
    private String OrderID;
    private String Keywords;
    private String GeoHash;
    private String Filter;
    private String Sort;
    private String ManagerType;
    private String Action;
    private String Note;
    private String OperationName;
    private String OperationTime;
    private int Type;
    private int Status;
    private int Flag;
    private int Stage;
    /**
     * Year and Month are plain ints with no range check; whatever the caller sets, for example 13,
     * is sent unchanged.
     */
    private int Year;
    private int Month;
    /**
     * A caller that never calls setPageSize sends a page size of 0 to a paged method.
     */
    private int PageIndex;
    private int PageSize;
    private String UserName;
    private String Password;
    /**
     * The JSON shape of Data follows T; for example, a ZJRequest<VisitDetails> nests the visit's
     * fields under the key Data.
     */
    private T Data;

    public void setCompany_ID(int company_ID) {
        Company_ID = company_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public void setManager_Name(String manager_Name) {
        Manager_Name = manager_Name;
    }

    public void setMember_ID(int member_ID) {
        Member_ID = member_ID;
    }

    public void setDepartment_ID(int department_ID) {
        Department_ID = department_ID;
    }

    public void setDepartmentList(String departmentList) {
        DepartmentList = departmentList;
    }

    public void setGroupList(String groupList) {
        GroupList = groupList;
    }

    public void setLine_ID(int line_ID) {
        Line_ID = line_ID;
    }

    public void setArea_ID(int area_ID) {
        Area_ID = area_ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }

    public void setGeoHash(String geoHash) {
        GeoHash = geoHash;
    }

    public void setFilter(String filter) {
        Filter = filter;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    public void setManagerType(String managerType) {
        ManagerType = managerType;
    }

    public void setAction(String action) {
        Action = action;
    }

    public void setNote(String note) {
        Note = note;
    }

    public void setOperationName(String operationName) {
        OperationName = operationName;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }

    public void setStage(int stage) {
        Stage = stage;
    }

    public void setYear(int year) {
        Year = year;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setData(T data) {
        Data = data;
    }

    public T getData() {
        return Data;
    }
}
