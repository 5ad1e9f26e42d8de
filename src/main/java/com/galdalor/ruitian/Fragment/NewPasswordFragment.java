/*
 * save checks that neither field is empty, then disables the button so the request cannot be sent
 * twice, and calls the service. The callback first picks the message and the success flag. On
 * success it stores the new password under "password" in the shared preferences, and it does this
 * whether or not the fragment is still attached. Only after that does it touch the UI: it
 * re-enables the button, shows a toast and, on success, finishes the host activity.
 */
package com.galdalor.ruitian.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;


/**
 * Change password: the old and the new one, saved on the server with SetPassword (Password = old,
 * Data = new); the stored sign-in password follows.
 */
public class NewPasswordFragment extends Fragment {
    private EditText oldText, newText;
    private Button saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_password, container, false);
        oldText = (EditText) view.findViewById(R.id.psd_old);
        newText = (EditText) view.findViewById(R.id.psd_new);
        saveButton = (Button) view.findViewById(R.id.psd_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        String oldPassword = oldText.getText().toString();
        final String newPassword = newText.getText().toString();
        // Neither value is trimmed, so spaces count as characters. Only an empty field is
        // rejected.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            ((BaseActivity) getActivity()).showCustomToast("请输入原密码和新密码", false);
            return;
        }
        // Re-enabled in the callback only while the fragment still has an activity.
        saveButton.setEnabled(false);
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        zjRequest.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
        // Password carries the old value, and Data carries the new one.
        zjRequest.setPassword(oldPassword);
        zjRequest.setData(newPassword);
        final String json = JsonUtil.toJson(zjRequest);
        webServiceHelp<String> webService = new webServiceHelp<String>("SetPassword",
                new TypeToken<ZJResponse<String>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<String>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<String> response) {
                // Needs a reply with code 0. When haveCallBack is false, response is not touched.
                boolean success = haveCallBack && response.getCode() == 0;
                String text;
                if (!haveCallBack) {
                    text = "网络超时，请重试。。。";
                } else if (success) {
                    // commit writes synchronously, and it runs before the activity check, so the
                    // stored password changes even if the user has left the screen.
                    MyApplication.preferences.edit().putString("password", newPassword).commit();
                    text = "修改成功";
                } else {
                    text = response.getDesc();
                }
                BaseActivity activity = (BaseActivity) getActivity();
                // Once the fragment is detached, the UI is left alone; the preference was already
                // written above.
                if (activity == null) {
                    return;
                }
                saveButton.setEnabled(true);
                // The success flag is passed as the toast's second argument, the same way other
                // screens pass it.
                activity.showCustomToast(text, success);
                if (success) {
                    activity.finish();
                }
            }
        });
        webService.start(json);
    }
}
