package com.alvivex.leads.screen.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvivex.leads.R;
import com.alvivex.leads.utility.HtmlCompat;

import java.util.Calendar;

public class CopyrightFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The last two arguments ensure LayoutParams are inflated
		// properly.
		View rootView = inflater.inflate(R.layout.fragment_copyright, container, false);

		// Taken from the device's default calendar each time the view is created, not from any
		// server value.
		int inYear = Calendar.getInstance().get(Calendar.YEAR);
		TextView TvCopyright = rootView.findViewById(R.id.lblCopyright);
		TvCopyright.setText(HtmlCompat.fromHtml("&copy; Sales Tracker  " + inYear + ", Example Corp"));

		return rootView;
	}
}
