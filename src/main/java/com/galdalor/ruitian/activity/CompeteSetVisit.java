package com.galdalor.ruitian.activity;

import android.os.Bundle;

/**
 * The competitor tab's record screen (CustomerCompeteGoods' own submit button): the same screen
 * as CustomerTakePhoto, always saving a competitor record (flag 2).
 */
public class CompeteSetVisit extends CustomerTakePhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("flag", 2);
        super.onCreate(savedInstanceState);
    }
}
