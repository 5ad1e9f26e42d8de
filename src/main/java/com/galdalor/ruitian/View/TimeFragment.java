/*
 * A dialog fragment that shows a date picker, initially set to today. It passes the chosen date to
 * a TimeFace as a yyyy-MM-dd string, the caller's type tag and epoch milliseconds.
 */
package com.galdalor.ruitian.View;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class TimeFragment extends DialogFragment {

	private TimeFace timeFace;
	private int type;
	public void setTimeFace(TimeFace be,int type){
		timeFace=be;
		this.type=type;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The listener set in setTimeFace is not kept when the fragment is recreated, but type is,
		// so it is restored in onCreateDialog.
		outState.putInt("type", type);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type", type);
		}
		// After recreation timeFace is null, so a host activity that implements TimeFace takes its
		// place.
		if (timeFace == null && getActivity() instanceof TimeFace) {
			timeFace = (TimeFace) getActivity();
		}
		final Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@SuppressWarnings("deprecation")
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// Date counts years from 1900 and, like DatePicker, months from zero, so
						// month 2 prints as 03. getTime() is local midnight of that day.
						Date date = new Date(year - 1900, month,
								dayOfMonth);
						SimpleDateFormat sf1 = new SimpleDateFormat(
								"yyyy-MM-dd");
						String time = sf1.format(date);
						if (timeFace != null) {
							timeFace.chooseTime(time,type, date.getTime());
						}

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}
	
	
	public interface TimeFace{
		void chooseTime(String time,int type,long l);
	}
}
