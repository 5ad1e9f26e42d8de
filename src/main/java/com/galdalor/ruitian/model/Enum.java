/*
 * Plain data holder for one dictionary entry: a type, a key, an int value, a label and an
 * operation time. Inside this package the simple name Enum refers to this class, not
 * java.lang.Enum, because a same-package type takes precedence over the implicit java.lang import.
 */
package com.galdalor.ruitian.model;

/**
 * 数据字典
 */
public class Enum {

    private int ID;
    private String Type;//字典类型，如 OrdersStatus
    private String Key;
    /**
     * An int that defaults to 0, so an entry that was never set cannot be told apart from one
     * whose value is 0.
     */
    private int Value;
    private String Lab;//显示文字
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public int getValue() {
        return Value;
    }

    public void setValue(int value) {
        Value = value;
    }

    public String getLab() {
        return Lab;
    }

    public void setLab(String lab) {
        Lab = lab;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
