/*
 * Holds one selection as three nullable Integers: a goods ID, a unit ID and a whole-number size,
 * each read and written unchanged. Serializable lets instances pass through Java object
 * serialization.
 */
package com.galdalor.ruitian.model;

import java.io.Serializable;

public class Choosed implements Serializable
{
    private  Integer goodsID;
    private  Integer unitID;
    private  Integer size;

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

    public Integer getSize()
    {
        return size;
    }

    public void setSize(Integer size)
    {
        this.size = size;
    }
}
