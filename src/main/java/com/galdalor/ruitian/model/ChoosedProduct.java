/*
 * Holds a goods ID, a unit ID and a size like Choosed, but the size is a nullable Float so
 * fractional amounts such as 2.5 fit. Serializable allows Java serialization.
 */
package com.galdalor.ruitian.model;

import java.io.Serializable;

public class ChoosedProduct implements Serializable
{
    private  Integer goodsID;
    private  Integer unitID;
    private  Float size;

    public Integer getGoodsID()
    {
        return goodsID;
    }

    public void setGoodsID(Integer goodsID)
    {
        this.goodsID = goodsID;
    }

    public Integer getUnitID()
    {
        return unitID;
    }

    public void setUnitID(Integer unitID)
    {
        this.unitID = unitID;
    }

    public Float getSize()
    {
        return size;
    }

    public void setSize(Float size)
    {
        this.size = size;
    }
}
