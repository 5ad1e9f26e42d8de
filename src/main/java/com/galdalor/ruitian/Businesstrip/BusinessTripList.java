/*
 * Turns PlainListActivity into the paged trip list. The base class drives loading and rows; this
 * subclass supplies the service name, the request for each page index, the Gson response type, the
 * row binding and the row click. Each page request carries the company, the department and the
 * base class's pageSize. onCreate sets the title after super and shows the add button.
 */
package com.galdalor.ruitian.Businesstrip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.PlainListActivity;

import java.lang.reflect.Type;

/**
 * 出差名单：本部门（含下级部门）同事的出差记录，点一行进入该同事的出差详情，"新增"填写出差。
 */
public class BusinessTripList extends PlainListActivity<BusinessTripdata> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.plain_list_title)).setText("出差");
        View add = findViewById(R.id.plain_list_add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without asking for a result, so AddBusinessTrip's RESULT_OK never
                // reaches this screen.
                startActivity(new Intent(BusinessTripList.this, AddBusinessTrip.class));
            }
        });
    }

    @Override
    protected String getMethod() {
        return "GetTravelManagerList";
    }

    @Override
    protected ZJRequest getRequest(int index) {
        ZJRequest<BusinessTripdata> zjRequest = new ZJRequest<BusinessTripdata>();
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        zjRequest.setDepartment_ID(preferences.getInt("DepartmentID", 0));
        zjRequest.setPageIndex(index);
        zjRequest.setPageSize(pageSize);
        return zjRequest;
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can build a
        // ZJResponse of BusinessTripdata.
        return new TypeToken<ZJResponse<BusinessTripdata>>() {
        }.getType();
    }

    @Override
    protected void bind(BusinessTripdata item, TextView title, TextView time, TextView note) {
        // Shows the colleague's name, two spaces, then the address. A null address shows as empty.
        title.setText(item.getManager_Name() + "  " + (item.getAddress() == null ? "" : item.getAddress()));
        time.setText(BusinessTripDetailFragment.dates(item));
        note.setText(item.getReason());
    }

    @Override
    protected void onRowClick(BusinessTripdata item) {
        Intent intent = new Intent(this, BusinessTripDetailActivity.class);
        // BusinessTripDetailFragment later reads this id through the host activity's Manager_ID
        // field.
        intent.putExtra("Manager_ID", item.getManager_ID());
        startActivity(intent);
    }
}
