/*
 * Fragment whose view shows the greeting saved under the "Greetings" preference. The preference is
 * read each time the view is created, so a new value appears on the next creation, and the text is
 * empty when none is stored.
 */
package com.alvivex.leads.screen.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;

public class HeaderFragment extends Fragment {

	String Greeting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The last two arguments ensure LayoutParams are inflated
		// properly.
		View rootView = inflater.inflate(R.layout.fragment_header, container, false);

		TextView TvGreeting = rootView.findViewById(R.id.lblGreeting);

		Greeting = MyPreference.GetString(getActivity(), "Greetings", "");
		TvGreeting.setText(Greeting);

		return rootView;
	}

}
