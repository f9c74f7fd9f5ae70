/*
 * Shows a time picker built from the argument bundle: "hours" and "minutes" give the start time, 0
 * when missing, "Is24Hour" picks the clock format, false by default, and "Title" is set only when
 * present. Call setCallBack before the dialog is created, since the listener is handed over only
 * then.
 */
package com.alvivex.leads.utility;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class TimePickerFragment extends DialogFragment {
    private int hour, minute;
    TimePickerDialog.OnTimeSetListener ontimeSet;
    private boolean Is24Hour= false;
    private String Title;
    TimePickerDialog dialog;
    public void setCallBack(TimePickerDialog.OnTimeSetListener ontime) {
        ontimeSet = ontime;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        hour = args.getInt("hours");
        minute = args.getInt("minutes");
        if(args.containsKey("Is24Hour"))
            Is24Hour = args.getBoolean("Is24Hour");
        if(args.containsKey("Title"))
            Title=args.getString("Title");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new TimePickerDialog(getActivity(),ontimeSet, hour, minute, Is24Hour);
        if(Title != null)
            dialog.setTitle(Title);
        return dialog;
    }
}
