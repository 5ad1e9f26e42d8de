/*
 * Reads and edits CustomerInfoActivity's static path and path_serve lists directly, indexed by its
 * static currentItem, so currentItem must be set before this screen opens and the caller must
 * redraw from path when it returns.
 */
package com.galdalor.ruitian.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.TranslucentUtils;

/**
 * Shows the customer photo in slot CustomerInfoActivity.currentItem and lets the user delete it.
 * A delete removes the entry from CustomerInfoActivity.path and path_serve together, so the two
 * lists stay paired. The screen always returns RESULT_OK, and the caller redraws its slots from
 * path.
 */
public class Customer_Photo3 extends BaseActivity {
    private ImageView photo;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_photo3);
        TranslucentUtils.setColor(this);
        // Set before anything else, so back, delete and the early finish in showPhoto all return
        // RESULT_OK.
        setResult(RESULT_OK);
        photo = (ImageView) findViewById(R.id.photo);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = CustomerInfoActivity.currentItem;
                // Each removal checks its own list's size, so when path_serve is shorter only path
                // loses the entry.
                if (i < CustomerInfoActivity.path.size()) {
                    CustomerInfoActivity.path.remove(i);
                }
                if (i < CustomerInfoActivity.path_serve.size()) {
                    CustomerInfoActivity.path_serve.remove(i);
                }
                finish();
            }
        });
        showPhoto();
    }

    private void showPhoto() {
        int i = CustomerInfoActivity.currentItem;
        // An index past the end, such as currentItem 3 with three photos, closes the screen before
        // anything is drawn.
        if (i >= CustomerInfoActivity.path.size()) {
            finish();
            return;
        }
        // For example, index 1 of five photos shows "2/5".
        title.setText((i + 1) + "/" + CustomerInfoActivity.path.size());
        Bitmap bitmap = BitmapFactory.decodeFile(CustomerInfoActivity.path.get(i));
        // decodeFile gives null for a file it cannot read or decode; the placeholder drawable is
        // shown instead.
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            photo.setImageResource(R.drawable.visit_img);
        }
    }
}
