/*
 * A mutable bean for the filters of a member lookup: result type, sort order, line, manager,
 * departments, company, keywords and groups, plus a GeoHash location value. Nothing here checks or
 * combines the fields, so each caller must fill in the fields its request needs.
 */
package com.galdalor.ruitian.model;

/**
 * 我的上级、下级、下下级
 */
public class MyMemberList {


    private String GeoHash;//地理位置Gis值

    public String getGeoHash() {
        return GeoHash;
    }

    public void setGeoHash(String geoHash) {
        GeoHash = geoHash;
    }

    /**
     * Type : 1
     * Sort : 1
     * Line_ID : 0
     * Manager_ID : 0
     * DepartmentList :
     * Company_ID : 0
     * Keywords :
     * GroupList : 10018,
     */

    private int Type;// 0表示返回树形列表，1表示返回人员列表

    /**
     * Sort is a free String with no check, so a value other than the two codes named in its
     * comment is stored as given.
     */
    private String Sort;//排序方式：M2S表示从上到下，S2M表示从下到上

    /**
     * Line_ID and Manager_ID are Integer and stay null until set, while Type and Company_ID are
     * int and read 0 when never set.
     */
    private Integer Line_ID;//场线ID

    private Integer Manager_ID;//用户ID

    /**
     * DepartmentList and GroupList each hold a whole list as one String; the sample above shows
     * GroupList as "10018," with a trailing comma, so the separator format is up to whoever builds
     * it.
     */
    private String DepartmentList;//部门列表

    private int Company_ID;//公司ID

    private String Keywords;//关键字过滤

    private String GroupList;//群组列表


    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getSort() {
        return Sort;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    public Integer getLine_ID() {
        return Line_ID;
    }

    public void setLine_ID(Integer line_ID) {
        Line_ID = line_ID;
    }

    public Integer getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(Integer manager_ID) {
        Manager_ID = manager_ID;
    }

    public String getDepartmentList() {
        return DepartmentList;
    }

    public void setDepartmentList(String departmentList) {
        DepartmentList = departmentList;
    }

    public int getCompany_ID() {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID) {
        Company_ID = company_ID;
    }

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }

    public String getGroupList() {
        return GroupList;
    }

    public void setGroupList(String groupList) {
        GroupList = groupList;
    }
}
