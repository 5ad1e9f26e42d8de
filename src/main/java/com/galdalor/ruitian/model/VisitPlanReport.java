/*
 * A per-row summary of visit plans, holding an id and a name with counts of plans, visits and a
 * further number, plus an average time. Nothing is computed here; each field holds whatever its
 * setter was given.
 */
package com.galdalor.ruitian.model;

/*
*
拜访计划统计，拜访的几种情况
* */
public class VisitPlanReport {
    private Integer ID;
    private String Name;
    /**
     * PlanNum and VisitNum have no initializer and so start null, unlike Num and AvgTime below.
     */
    private Integer PlanNum;
    private Integer VisitNum;
    /**
     * Num and AvgTime start at 0, but their setters accept null, so after setNum(null) the getter
     * returns null again.
     */
    private Integer Num=0;
    private Integer AvgTime=0;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getPlanNum() {
        return PlanNum;
    }

    public void setPlanNum(Integer planNum) {
        PlanNum = planNum;
    }

    public Integer getVisitNum() {
        return VisitNum;
    }

    public void setVisitNum(Integer visitNum) {
        VisitNum = visitNum;
    }

    public Integer getNum() {
        return Num;
    }

    public void setNum(Integer num) {
        Num = num;
    }

    public Integer getAvgTime() {
        return AvgTime;
    }

    public void setAvgTime(Integer avgTime) {
        AvgTime = avgTime;
    }
}
