/*
 * Hosts six competitor-goods tabs as child fragments and opens the matching entry screen for
 * whichever tab is showing. A checked radio button goes through selectMenu, which passes a submit
 * label and index to the host Customer2 activity. setFragment then hides the current child, shows
 * or adds the chosen one, and records its position in fragmentIndex. The submit button (onClick)
 * or an outside call to submitCilck builds an Intent from that index, copies the member details
 * from the host activity's own Intent, and starts it for a result with request code index + 100.
 * onActivityResult subtracts the offset again to find which child to refresh.
 */
package com.galdalor.ruitian.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.activity.CompeteSetVisit;
import com.galdalor.ruitian.activity.CompeteXiaoliang;
import com.galdalor.ruitian.activity.Compete_Agreement_Add;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.CustomerTakePhoto;
import com.galdalor.ruitian.activity.KucunJActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerCompeteGoods extends Fragment implements View.OnClickListener {
    private Button submit;
    private RadioGroup radioGroup;

    /**
     * One shared listener serves all six tab buttons; selectMenu tells them apart by view id.
     */
    private CompoundButton.OnCheckedChangeListener mClickListener;
    /**
     * Position in this list is the tab index used everywhere else: 0 to 2 are CompeteDisplay, 3
     * ComepteAgreement, 4 CompeteKucun, 5 CompeteXiaoliangc. The casts in onClick, submitCilck and
     * onActivityResult depend on this order.
     */
    private List<Fragment> mList = new ArrayList<>();
    /**
     * -1 means no child is shown yet, which tells setFragment to add the first child without
     * hiding anything.
     */
    private int fragmentIndex = -1;


    private RadioButton disPlay, duixiang, bingdonghua, material, OnlySell, xiaoLiang;

    public CustomerCompeteGoods() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_competegoods, null);
        // initView must run first, because initEvents wires the submit Button it looks up.
        // initData fills mList before it shows index 0.
        initView(view);
        initData();
        initEvents();
        return view;
    }

    void initView(View view) {
        disPlay = (RadioButton) view.findViewById(R.id.disPlay);
        duixiang = (RadioButton) view.findViewById(R.id.duixiang);
        bingdonghua = (RadioButton) view.findViewById(R.id.bingdonghua);
        material = (RadioButton) view.findViewById(R.id.material);
        OnlySell = (RadioButton) view.findViewById(R.id.OnlySell);
        xiaoLiang = (RadioButton) view.findViewById(R.id.xiaoLiang);
        submit = (Button) view.findViewById(R.id.submit);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

        // A RadioGroup fires this for the button being unchecked as well as the one being checked;
        // acting only when arg1 is true makes each switch call selectMenu once.
        mClickListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    selectMenu(arg0);
                }
            }
        };

        disPlay.setOnCheckedChangeListener(mClickListener);
        duixiang.setOnCheckedChangeListener(mClickListener);
        bingdonghua.setOnCheckedChangeListener(mClickListener);
        material.setOnCheckedChangeListener(mClickListener);
        OnlySell.setOnCheckedChangeListener(mClickListener);
        xiaoLiang.setOnCheckedChangeListener(mClickListener);
    }

    /**
     * Maps each button id to its mList index and passes that same index to setSubmitText, so the
     * host and this fragment agree on the current tab. Ids are not in layout order: material maps
     * to 4 (CompeteKucun) and OnlySell to 3.
     */
    private void selectMenu(CompoundButton compoundButton) {
        switch (compoundButton.getId()) {
            case R.id.disPlay:{ //创建陈列

                ((Customer2) getActivity()).setSubmitText("创建记录", 0);
                setFragment(0);
            }
            break;
            case R.id.duixiang: {//堆箱
                ((Customer2) getActivity()).setSubmitText("创建记录", 1);
                setFragment(1);
            }
            break;

            case R.id.bingdonghua: {//冰冻化
                ((Customer2) getActivity()).setSubmitText("创建记录", 2);
                setFragment(2);
            }

            break;

            case R.id.OnlySell:

                ((Customer2) getActivity()).setSubmitText("创建协议", 3);
                setFragment(3);

                break;
            case R.id.material: { //库存
                ((Customer2) getActivity()).setSubmitText("库存上报", 4);
                setFragment(4);
            }

            break;
            case R.id.xiaoLiang: {//销量
                ((Customer2) getActivity()).setSubmitText("销量上报", 5);
                setFragment(5);

            }
            break;

        }
    }

    void initData() {
        // The three display tabs share one class and differ only by the label passed to
        // newInstance.
        mList.add(CompeteDisplay.newInstance("货架"));
        mList.add(CompeteDisplay.newInstance("堆箱"));
        mList.add(CompeteDisplay.newInstance("冰冻化"));
        mList.add(new ComepteAgreement());
        mList.add(new CompeteKucun());
        mList.add(new CompeteXiaoliangc());

        // With fragmentIndex still -1, this takes setFragment's add-only path and puts the first
        // display child in the container.
        setFragment(0);
        ((Customer2) getActivity()).setSubmitText("创建记录", 0);

    }

    void initEvents() {
        submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                Intent intent;
                // Chooses the target screen from the visible tab. Example: with material selected,
                // fragmentIndex is 4, so KucunJActivity opens with CompeteKucun's list and request
                // code 104.
                if (fragmentIndex == 4) {
                    intent = new Intent(getActivity(), KucunJActivity.class);
                    CompeteKucun competeKucun = (CompeteKucun) mList.get(fragmentIndex);
                    // The cast to Serializable throws ClassCastException at runtime if the list
                    // getList returns is not serializable.
                    intent.putExtra("list", (Serializable) competeKucun.getList());
                } else if (fragmentIndex == 5) {
                    intent = new Intent(getActivity(), CompeteXiaoliang.class);
                    CompeteXiaoliangc competeXiaoliangc = (CompeteXiaoliangc) mList.get(fragmentIndex);
                    intent.putExtra("list", (Serializable) competeXiaoliangc.getList());
                } else if (fragmentIndex == 3) {
                    intent = new Intent(getActivity(), Compete_Agreement_Add.class);
                    intent.putExtra("Member_Id", getActivity().getIntent().getIntExtra("Member_Id", 0));
                    intent.putExtra("Member_Name", getActivity().getIntent().getStringExtra("Member_Name"));
                    intent.putExtra("updata", 0);
                } else {
                    intent = new Intent(getActivity(), CompeteSetVisit.class);
                }
                // These extras are added on every branch. For index 3 they rewrite Member_Id and
                // Member_Name with the same values already set above.
                intent.putExtra("Member_Id", getActivity().getIntent().getIntExtra("Member_Id", 0));
                intent.putExtra("Member_Name", getActivity().getIntent().getStringExtra("Member_Name"));
                intent.putExtra("Member_Address", getActivity().getIntent().getStringExtra("Member_Address"));
                intent.putExtra("Manager_ID", getActivity().getIntent().getIntExtra("Manager_ID", 0));

                String Type = "";

                // Indexes 3 and 5 have no case, so Type keeps its initial value for them.
                switch (fragmentIndex) {
                    case 0:
                        Type = "货架";
                        break;
                    case 1:
                        Type = "堆箱";
                        break;
                    case 2:
                        Type = "冰冻化";
                        break;
                    case 4:
                        Type = "库存";
                        break;
                }
                intent.putExtra("Type", Type);
                // Adding 100 encodes the tab index in the request code so onActivityResult can
                // route the result back, e.g. index 5 becomes 105.
                startActivityForResult(intent, fragmentIndex + 100);
                break;
        }
    }

    /**
     * Switches the visible child in the container R.id.fragment inside one transaction and updates
     * fragmentIndex.
     */
    void setFragment(int i) {//fragment切换规则
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // Picking the tab that is already showing changes nothing, and the commit below then
        // applies an empty transaction.
        if (i != fragmentIndex) {
            fragment = mList.get(i);
            // An added child means an earlier call already set fragmentIndex to a valid position,
            // so hiding mList.get(fragmentIndex) is safe to index here.
            if (fragment.isAdded()) {
                fragmentTransaction.hide(mList.get(fragmentIndex)).show(mList.get(i));
            } else {
                if (fragmentIndex == -1) {
                    fragmentTransaction.add(R.id.fragment, fragment);
                } else {
                    // A child added for the first time is stacked on top while the previous one is
                    // hidden rather than removed. This keeps every visited tab's fragment and its
                    // state alive.
                    fragmentTransaction.add(R.id.fragment, fragment).hide(mList.get(fragmentIndex));
                }
            }
            fragmentIndex = i;
        }

        fragmentTransaction.commit();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.e("requestCode:" + requestCode + ",resultCode：" + resultCode);

        // -1 is Activity.RESULT_OK; a cancelled or failed result refreshes nothing.
        if (resultCode == -1) {

            if (requestCode == 104) {//库存

                // Subtracting 100 undoes the offset added when the activity was started: 104 gives
                // index 4, the CompeteKucun child.
                CompeteKucun kucun = (CompeteKucun) mList.get(requestCode - 100);

                kucun.refrash();
            } else if (requestCode == 105) {//销量
                CompeteXiaoliangc competeXiaoliangc = (CompeteXiaoliangc) mList.get(requestCode - 100);
                competeXiaoliangc.refrash();
            } else if (requestCode == 103) { //协议
                ComepteAgreement comepteAgreement = (ComepteAgreement) mList.get(requestCode - 100);
                comepteAgreement.refrash();
            } else {//陈列

                // Every other request code is treated as a display tab, e.g. 101 gives index 1,
                // the second CompeteDisplay.
                CompeteDisplay competeDisplay = (CompeteDisplay) mList.get(requestCode - 100);
                competeDisplay.refrash();
            }
        }

    }


    /**
     * Same flow as the submit button, but it takes the tab index as tag rather than reading
     * fragmentIndex. Tabs 0 to 2 open CustomerTakePhoto instead of CompeteSetVisit, and every
     * intent also carries flag 2.
     */
    public void submitCilck(int tag) {
        // With no attached activity, both getIntent and the Intent constructor would fail, so the
        // call silently does nothing.
        if (getActivity() == null) {//有时空指针

        } else {
            Intent intent;
            if (tag == 4) {
                intent = new Intent(getActivity(), KucunJActivity.class);
                CompeteKucun competeKucun = (CompeteKucun) mList.get(tag);
                intent.putExtra("list", (Serializable) competeKucun.getList());
            } else if (tag == 5) {
                intent = new Intent(getActivity(), CompeteXiaoliang.class);
                CompeteXiaoliangc competeXiaoliangc = (CompeteXiaoliangc) mList.get(tag);
                intent.putExtra("list", (Serializable) competeXiaoliangc.getList());
            } else if (tag == 3) {
                intent = new Intent(getActivity(), Compete_Agreement_Add.class);
                intent.putExtra("Member_Id", getActivity().getIntent().getIntExtra("Member_Id", 0));
                intent.putExtra("Member_Name", getActivity().getIntent().getStringExtra("Member_Name"));
                intent.putExtra("updata", 0);
            } else {
                intent = new Intent(getActivity(), CustomerTakePhoto.class);
            }
            intent.putExtra("Member_Id", getActivity().getIntent().getIntExtra("Member_Id", 0));
            intent.putExtra("Member_Name", getActivity().getIntent().getStringExtra("Member_Name"));
            intent.putExtra("Member_Address", getActivity().getIntent().getStringExtra("Member_Address"));
            intent.putExtra("Manager_ID", getActivity().getIntent().getIntExtra("Manager_ID", 0));
            intent.putExtra("flag", 2);
            String Type = "";

            switch (tag) {
                case 0:
                    Type = "货架";
                    break;
                case 1:
                    Type = "堆箱";
                    break;
                case 2:
                    Type = "冰冻化";
                    break;
                case 4:
                    Type = "库存";
                    break;

            }
            intent.putExtra("Type", Type);

            // The request code uses the same index + 100 scheme as onClick, so onActivityResult
            // handles results from both paths alike.
            startActivityForResult(intent, tag + 100);
        }
    }

    /**
     * Requires setFragment to have run at least once; while fragmentIndex is -1, mList.get throws
     * IndexOutOfBoundsException.
     */
    public Fragment getFragmentIsShowing() {
        Fragment fragment = mList.get(fragmentIndex);
        return fragment;
    }
}
