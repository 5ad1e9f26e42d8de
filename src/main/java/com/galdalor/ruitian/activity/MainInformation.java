/*
 * Lists company announcements page by page on top of PlainListActivity, which calls getMethod,
 * getRequest and getResponseType to load each page and bind to fill each row. Gson fills
 * Information's private fields from JSON keys of the same names.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;

import java.lang.reflect.Type;

/**
 * 公告：公司的公告列表（GetInformationList）。
 */
public class MainInformation extends PlainListActivity<MainInformation.Information> {

    public static class Information {
        private String Title;
        private String Note;
        private String Manager_Name;
        private String AddDateTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.plain_list_title)).setText("公告");
    }

    @Override
    protected String getMethod() {
        return "GetInformationList";
    }

    /**
     * 公告是全公司的，不带 Manager_ID（带上只会查到本人发布的公告）
     */
    @Override
    protected ZJRequest getRequest(int index) {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        zjRequest.setPageIndex(index);
        zjRequest.setPageSize(pageSize);
        return zjRequest;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZJResponse<Information>>() {
        }.getType();
    }

    @Override
    protected void bind(Information item, TextView title, TextView time, TextView note) {
        title.setText(item.Title);
        // Keeps only the first 10 characters, so a 19-character timestamp shows its first 10; a
        // null or shorter value is shown unchanged.
        time.setText(item.AddDateTime == null || item.AddDateTime.length() < 10 ? item.AddDateTime : item.AddDateTime.substring(0, 10));
        note.setText(item.Note);
    }
}
