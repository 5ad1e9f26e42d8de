/*
 * Side menu offering logout, password change, data sync and app update. Clicks on the four rows
 * all go to one onClick that switches on the view id. The view is inflated once and kept, so its
 * listeners are set only on first creation.
 */
package com.galdalor.ruitian.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.LandActivity;
import com.galdalor.ruitian.MainNewActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.activity.NewPasswordActivity;
import com.galdalor.ruitian.service.HSChatService;
import com.galdalor.ruitian.widget.RoundImageView;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {


    private View mview;


    private LinearLayout exit;
    private LinearLayout finance_wu;
    private Intent intent;
    private LinearLayout layout, lin_fragmegnt;
    private String pathString = "";

    private RoundImageView img;
    private TextView name, company, text;
    private int member_ID;
    private boolean flag = true;

    private LinearLayout info, banben, about, re_psd, tongbu, yingye, zhuxiao;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls return the same cached view without inflating or binding it again.
        if (mview == null) {
            mview = inflater.inflate(R.layout.layout_menu, container, false);
            initview();
            initlister();
        }
        return mview;
    }

    private void initview() {


        zhuxiao= (LinearLayout) mview.findViewById(R.id.zhuxiao);
        re_psd= (LinearLayout) mview.findViewById(R.id.re_psd);
        tongbu= (LinearLayout) mview.findViewById(R.id.tongbu);
        banben= (LinearLayout) mview.findViewById(R.id.banben);


    }

    private void initlister() {
        zhuxiao.setOnClickListener(this);
        re_psd.setOnClickListener(this);
        tongbu.setOnClickListener(this);
        banben.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Logout ends the chat login, stops the chat service, turns off auto login and clears
            // the stored password, then finishes the current activity before opening the login
            // screen.
            case R.id.zhuxiao:
                MyApplication.getInstance().getGotyeAPI().logout();
                getActivity().stopService(new Intent(getActivity(), HSChatService.class));
                MyApplication.preferences.edit().putBoolean("isAutoLogin", false).commit();
                MyApplication.preferences.edit().putString("password", "").commit();
                intent=new Intent(getActivity(),LandActivity.class);
                getActivity().finish();
                startActivity(intent);
                break;
            case R.id.re_psd:
                startActivity(new Intent(getActivity(), NewPasswordActivity.class));
                break;
            // Both sync and update cast the host to MainNewActivity, so this menu has to sit
            // inside that activity.
            case R.id.tongbu:
                ((MainNewActivity) getActivity()).updataInfo();
                break;
            case R.id.banben:
                ((MainNewActivity) getActivity()).upLoadApp();
                break;


        }
    }
}
