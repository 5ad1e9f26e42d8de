/*
 * Shows the picture whose address comes in the "imgUri" extra in one ImageView and closes the
 * screen when that picture is tapped.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 看大图："imgUri" 是图片地址（file:// 或 http://），点图片关闭。
 */
public class PictureSkim extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_skim);
        ImageView imageView = (ImageView) findViewById(R.id.picture_skim_img);
        // displayImage only starts the load through the shared Universal Image Loader instance and
        // returns at once, so the picture appears later.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgUri"), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen.
                finish();
            }
        });
    }
}
