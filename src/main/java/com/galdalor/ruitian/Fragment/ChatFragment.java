/*
 * Inflates the message tab layout and wires three rows to open other screens. The search row opens
 * CharHistory, and the notice and announcement rows both open Chat. None of the intents carries
 * any extras.
 */
package com.galdalor.ruitian.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galdalor.ruitian.CharHistory;
import com.galdalor.ruitian.Chat;
import com.galdalor.ruitian.R;

public class ChatFragment  extends BaseFragment {
    private RelativeLayout search,tongzhi,gonggao;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated with a null parent, so no layout params from container are
        // applied to the root view.
        View view=inflater.inflate(R.layout.fragment_message,null);

        search=(RelativeLayout)view.findViewById(R.id.search);
        tongzhi=(RelativeLayout)view.findViewById(R.id.tongzhi);
        gonggao=(RelativeLayout)view.findViewById(R.id.gonggao);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getActivity(),CharHistory.class);

                startActivity(i);
            }
        });
        // tongzhi and gonggao start Chat with identical intents, so Chat gets nothing that tells
        // it which row was tapped.
        tongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getActivity(), Chat.class);
                startActivity(i);
            }
        });
        gonggao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getActivity(), Chat.class);
                startActivity(i);
            }
        });
        return view;
    }
}
