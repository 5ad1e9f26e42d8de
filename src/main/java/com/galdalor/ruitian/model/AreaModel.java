/*
 * Plain data holder for an area with a parent link, a path string and a child count, read and
 * written only through its getters and setters.
 */
package com.galdalor.ruitian.model;

/**
 * 地区
 */
public class AreaModel {

    /**
     * An Integer, so it reads null when unset, unlike ParentID and ChildsLength, which default to
     * 0.
     */
    private Integer ID;
    private String Name;
    private int ParentID;
    private String Path;
    private int ChildsLength;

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

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public int getChildsLength() {
        return ChildsLength;
    }

    public void setChildsLength(int childsLength) {
        ChildsLength = childsLength;
    }
}
