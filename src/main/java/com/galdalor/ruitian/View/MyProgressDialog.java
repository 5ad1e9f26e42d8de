/*
 * A dialog fragment that wraps CustomProgressDialog. A message set before showing is applied in
 * onCreateDialog, while updataMenssage changes the text of the dialog already created.
 */
package com.galdalor.ruitian.View;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MyProgressDialog extends DialogFragment{
	private CustomProgressDialog dialog;
	private String message;
	public void setMessage(String message){
		this.message=message;
	}
	
	/**
	 * Only valid after onCreateDialog has run, because dialog is null before then.
	 */
	public void updataMenssage(String message){
			dialog.setMessage(message);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = CustomProgressDialog.createDialog(getActivity());
	    dialog.setMessage(message);
	    return dialog;
	}
}
