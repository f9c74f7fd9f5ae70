/*
 * Supplies a fragment whose view is inflated from the search-and-sort layout without attaching it
 * to the container, which the fragment manager does; it also declares string fields for filter,
 * sort and paging state.
 */
package com.alvivex.leads.screen.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvivex.leads.R;

public class SearchSortFragment extends Fragment
{
	String Filter, CurrentFilter;
	String Sort, iSort, IsAsc;
	String PageIndex, StartNo, EndNo;
	String RecordCount, TotalPages;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater
				.inflate(R.layout.fragment_search_sort, container, false);
	}
}
