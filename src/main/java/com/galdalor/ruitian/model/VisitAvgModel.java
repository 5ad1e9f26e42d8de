package com.galdalor.ruitian.model;

/**
 * 拜访频率统计的一行
 */
public class VisitAvgModel {

    private int ID;
    private String Name;
    private int Num;
    private int VisitNum;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public int getVisitNum() {
        return VisitNum;
    }

    public void setVisitNum(int visitNum) {
        VisitNum = visitNum;
    }
}
