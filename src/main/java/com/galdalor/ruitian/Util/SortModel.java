/*
 * Plain mutable holder pairing an int ID with a Company_name; it has no logic, and both stay 0 or
 * null until set.
 */
package com.galdalor.ruitian.Util;

/**
 * 上级经销商选择项
 */
public class SortModel {

    private int ID;
    private String Company_name;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getCompany_name() {
        return Company_name;
    }

    public void setCompany_name(String company_name) {
        Company_name = company_name;
    }
}
