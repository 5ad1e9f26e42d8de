package com.galdalor.ruitian.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.OnDialogDown;

import java.util.HashMap;
import java.util.List;

/**
 * A single-choice list dialog over rows whose "name" entry is shown. A tap closes the dialog and
 * calls onDialogDown(position, type), so the caller can tell several dialogs apart by type. An
 * empty list shows emptyMessage instead of the dialog. checkedName, when it matches a row's name,
 * marks that row as the current choice.
 */
public class ShowDialog {
    private Context context;
    private int type;
    private List<HashMap<String, Object>> list;
    private String title;
    private OnDialogDown onDialogDown;
    private String emptyMessage;
    private String checkedName;

    public ShowDialog(Context context, int type, List<HashMap<String, Object>> list, String title,
                      OnDialogDown onDialogDown, String emptyMessage, String checkedName) {
        this.context = context;
        this.type = type;
        this.list = list;
        this.title = title;
        this.onDialogDown = onDialogDown;
        this.emptyMessage = emptyMessage;
        this.checkedName = checkedName;
    }

    public void customDialog() {
        if (list == null || list.isEmpty()) {
            ClueCustomToast.showToast(context, R.drawable.toast_warn, emptyMessage);
            return;
        }
        String[] names = new String[list.size()];
        int checked = -1;
        for (int i = 0; i < list.size(); i++) {
            names[i] = String.valueOf(list.get(i).get("name"));
            if (names[i].equals(checkedName)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDialogDown != null) {
                            onDialogDown.onDialogDown(which, type);
                        }
                    }
                })
                .create()
                .show();
    }
}
