/*
 * Hosts the password-change screen: onCreate sets the layout, status-bar color and back title,
 * then places a NewPasswordFragment into the forget_layout container through one fragment
 * transaction.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.Fragment.NewPasswordFragment;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.TranslucentUtils;

public class NewPasswordActivity extends BaseActivity {
    private FragmentTransaction transaction;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        TranslucentUtils.setColor(this);
        initBackTitle("修改密码");
        transaction = getSupportFragmentManager().beginTransaction();
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // earlier one, so adding again would stack a duplicate.
        if (savedInstanceState == null) transaction.add(R.id.forget_layout, new NewPasswordFragment());
        transaction.commitAllowingStateLoss();
    }

}
