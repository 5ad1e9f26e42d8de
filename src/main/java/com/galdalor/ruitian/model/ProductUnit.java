package com.galdalor.ruitian.model;

/**
 * 产品单位
 */
public class ProductUnit {

    private int ID;
    private int Product_ID;
    private Integer Unit_ID;
    private String Unit_Name;
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getProduct_ID() {
        return Product_ID;
    }

    public void setProduct_ID(int product_ID) {
        Product_ID = product_ID;
    }

    public Integer getUnit_ID() {
        return Unit_ID;
    }

    public void setUnit_ID(Integer unit_ID) {
        Unit_ID = unit_ID;
    }

    public String getUnit_Name() {
        return Unit_Name;
    }

    public void setUnit_Name(String unit_Name) {
        Unit_Name = unit_Name;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
