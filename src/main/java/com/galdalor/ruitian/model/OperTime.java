/*
 * A plain record that pairs a table name with the time an operation was done on it, keyed by a
 * nullable Integer ID.
 */
package com.galdalor.ruitian.model;

public class OperTime {

    private Integer ID;
    private String Table_Name;//表名
    /**
     * The time is kept as a String, and no parsing or format check is done here.
     */
    private String OperationTime;//操作时间

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getTable_Name() {
        return Table_Name;
    }

    public void setTable_Name(String table_Name) {
        Table_Name = table_Name;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
