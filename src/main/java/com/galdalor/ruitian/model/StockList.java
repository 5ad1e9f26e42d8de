package com.galdalor.ruitian.model;

import java.io.Serializable;

/**
 * 库存、销量的一项
 */
public class StockList implements Serializable {

    private int ID;
    private String Action;
    private int Member_ID;
    private int Product_ID;
    private String Product_Name;
    private int Unit_ID;
    private Float Quantity;
    private String Array_ID;
    private String CycleType;
    private int Company_ID;
    private int Department_ID;
    private int Manager_ID;
    private String BelongDate;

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

    public int getProduct_ID() {
        return Product_ID;
    }

    public void setProduct_ID(int product_ID) {
        Product_ID = product_ID;
    }

    public String getProduct_Name() {
        return Product_Name;
    }

    public void setProduct_Name(String product_Name) {
        Product_Name = product_Name;
    }

    public int getUnit_ID() {
        return Unit_ID;
    }

    public void setUnit_ID(int unit_ID) {
        Unit_ID = unit_ID;
    }

    public Float getQuantity() {
        return Quantity;
    }

    public void setQuantity(Float quantity) {
        Quantity = quantity;
    }

    public String getArray_ID() {
        return Array_ID;
    }

    public void setArray_ID(String array_ID) {
        Array_ID = array_ID;
    }

    public String getCycleType() {
        return CycleType;
    }

    public void setCycleType(String cycleType) {
        CycleType = cycleType;
    }

    public int getCompany_ID() {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID) {
        Company_ID = company_ID;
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

    public String getBelongDate() {
        return BelongDate;
    }

    public void setBelongDate(String belongDate) {
        BelongDate = belongDate;
    }
}
