/*
 * Shows a date picker that starts on the date from the argument bundle and forbids dates after the
 * moment the dialog is built. Call setCallBack before the dialog is created, since the listener is
 * handed over only then.
 */
package com.alvivex.leads.utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DatePickerFragment extends DialogFragment
{
	private int year, month, day;
	DatePickerDialog.OnDateSetListener ondateSet;
	private String Title;
	DatePickerDialog datePicker;
	public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
		ondateSet = ondate;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Missing "year", "month" or "day" keys read as 0; the month goes to DatePickerDialog,
		// which counts from 0.
		year = args.getInt("year");
		month = args.getInt("month");
		day = args.getInt("day");
		if(args.containsKey("Title"))
			Title=args.getString("Title");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		datePicker = new DatePickerDialog(getActivity(), ondateSet, year, month, day);
		datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
		if(Title != null)
			datePicker.setTitle(Title);
		return datePicker;
	}
}
