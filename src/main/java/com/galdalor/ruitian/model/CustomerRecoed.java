/*
 * Holds one customer history record: a member name, a note, a visit time, an address, a head
 * picture, a voice recording with its voicelTime, and lists of pictures and reviews. Three
 * constructors fill all fields, all but voicelTime, or none, after which the setters fill the
 * rest. The argument constructors keep the passed lists by reference, so later changes by the
 * caller show in the record.
 */
package com.galdalor.ruitian.model;

import java.util.List;

/**
 * 客户历史记录类
 * 
 */
public class CustomerRecoed
{

    /**
     * ID is a nullable Integer, so a record built with the no-argument constructor has a null ID
     * until setID is called.
     */
    private Integer ID;
    //姓名
    private String member_Name;
    //备注
    private String note;
    //拜访时间
    private String belongDate;
    //客户到的地址
    private String memberAdress;
    //拜访消息头像
    private String headPicture;

    //拜访记录录音
    private String voice;

    /**
     * ID differs from the parameter iD in case, so ID = iD needs no this prefix. The other fields
     * share their parameter names and must be assigned through this.
     */
    public CustomerRecoed(Integer iD, String member_Name, String note, String belongDate, String memberAdress,
            String headPicture, String voice, String voicelTime, List<String> pictures, List<String> review)
    {
        super();
        ID = iD;
        this.member_Name = member_Name;
        this.note = note;
        this.belongDate = belongDate;
        this.memberAdress = memberAdress;
        this.headPicture = headPicture;
        this.voice = voice;
        this.voicelTime = voicelTime;
        this.pictures = pictures;
        this.review = review;
    }

    private String voicelTime;

    /**
     * Same as the full constructor but without voicelTime, which is left null; setVoicelTime can
     * supply it later.
     */
    public CustomerRecoed(Integer iD, String member_Name, String note, String belongDate, String memberAdress,
            String headPicture, String voice, List<String> pictures, List<String> review)
    {
        super();
        ID = iD;
        this.member_Name = member_Name;
        this.note = note;
        this.belongDate = belongDate;
        this.memberAdress = memberAdress;
        this.headPicture = headPicture;
        this.voice = voice;
        this.pictures = pictures;
        this.review = review;
    }

    //图片列表
    private List<String> pictures;
    //评价列表
    private List<String> review;

    public String getVoicelTime()
    {
        return voicelTime;
    }

    public void setVoicelTime(String voicelTime)
    {
        this.voicelTime = voicelTime;
    }

    /**
     * Every field is an object type, so this constructor leaves them all null, including both
     * lists.
     */
    public CustomerRecoed()
    {
        super();
    }

    public Integer getID()
    {
        return ID;
    }

    public void setID(Integer iD)
    {
        ID = iD;
    }

    public String getMember_Name()
    {
        return member_Name;
    }

    public void setMember_Name(String member_Name)
    {
        this.member_Name = member_Name;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public String getBelongDate()
    {
        return belongDate;
    }

    public void setBelongDate(String belongDate)
    {
        this.belongDate = belongDate;
    }

    public String getMemberAdress()
    {
        return memberAdress;
    }

    public void setMemberAdress(String memberAdress)
    {
        this.memberAdress = memberAdress;
    }

    public String getHeadPicture()
    {
        return headPicture;
    }

    public void setHeadPicture(String headPicture)
    {
        this.headPicture = headPicture;
    }

    public String getVoice()
    {
        return voice;
    }

    public void setVoice(String voice)
    {
        this.voice = voice;
    }

    /**
     * Returns the stored list, not a copy, or null if no list was given, so callers should check
     * before iterating.
     */
    public List<String> getPictures()
    {
        return pictures;
    }

    public void setPictures(List<String> pictures)
    {
        this.pictures = pictures;
    }

    public List<String> getReview()
    {
        return review;
    }

    public void setReview(List<String> review)
    {
        this.review = review;
    }

}
