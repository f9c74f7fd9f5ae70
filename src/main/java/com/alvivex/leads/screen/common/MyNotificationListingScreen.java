/*
 * An Android screen that lists notifications fetched page by page from a web service, with a sort
 * panel and a filter panel. Query state (page, sort column and direction, message and date-time
 * range, counts) lives as text in TextViews that every handler reads and writes. Each handler
 * first updates that state, then starts a NotiListSyncTask. The task copies the state in
 * onPreExecute, posts a Base64-encoded JSON request, parses the reply into NotiListResponse, and
 * then onNotiListReceived rebinds the list and refreshes the paging label. addListenerOnButton
 * must run before the first task, because the task reads those views.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.adapter.common.NotificationListAdapter;
import com.alvivex.leads.common.DateTimeUtility;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.common.Parameters;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.NotificationRequest;
import com.alvivex.leads.response.common.NotificationResponse;
import com.alvivex.leads.utility.DatePickerFragment;
import com.alvivex.leads.utility.ScreenUtility;
import com.alvivex.leads.utility.TimePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyNotificationListingScreen extends MenuScreen implements
		View.OnClickListener {


	TextView lblCurrentFilter_Noti;
	LinearLayout lyrFilter_Noti;
	LinearLayout lyrSort_Noti;
	LinearLayout lyrFrameDetails;
	RelativeLayout lyrLoadingMain;
	ListView lstNoti;
	/**
	 * The latest parsed reply. NotiListSyncTask writes it and onNotiListReceived reads it, so it
	 * is only valid between those two steps of one request.
	 */
	NotificationResponse NotiListResponse;
	ImageButton btnNext, btnPrev;
	View btnSortFiller_Noti;
	Activity objActivity;
	ImageButton iBtnSort;
	ImageButton iBtnFilter;
	Button btnSort_NotiDataeTime;

	// Sort/Filter/Page Identification Parameters
	TextView txtFilter;
	/**
	 * The TextViews from here to txtToDateTime act as the query state store. Readers parse them
	 * with Integer.parseInt and Boolean.parseBoolean, so page and count fields must always hold
	 * whole numbers and txtIsAsc must hold "true" or "false".
	 */
	TextView txtCurrentFilter;
	TextView txtSort;
	TextView txtiSort;
	TextView txtIsAsc;
	TextView txtPageIndex;
	TextView txtTotalPages;
	TextView txtStartNo;
	TextView txtEndNo;
	TextView txtRecordCount;
	TextView txtSenderFilter;
	TextView txtAlertFilter;
	TextView txtMessageFilter;
	TextView txtFromDateTime;
	TextView txtToDateTime;

	TextView lblPage;

	// Filter View
	View btnFilterFiller_Noti;
	TextView btnClearFilter_Noti;
	TextView btnApplyFilter_Noti;
	TextView txtFDate, txtFTime, txtTDate, txtTTime;
	ImageView imgFromDate, imgFromTime, imgToDate, imgToTime;
	Calendar calendar;
	/**
	 * Written only when ApplyFilter clears the filter, which rebuilds today's date from these
	 * values.
	 */
	int year, month, day;
	/**
	 * Keeps the pieces of the last time string split by ShowTimePicker: hours in index 0 and
	 * minutes in index 1.
	 */
	public String[] arrTime;
	EditText txtMessage;
	/**
	 * Replaced by a new adapter each time a non-empty page arrives. Until then it holds an adapter
	 * over an empty list that is never attached to the ListView.
	 */
	public static NotificationListAdapter adapter;

	/**
	 * Returns 1 only when first is strictly later than second. Equal dates and null arguments both
	 * give -1, so it never returns 0. Callers that test "> 0" and "== 1" therefore both mean
	 * "strictly after".
	 */
	public static int compareTwoDates(Date first, Date second) {
		if (first != null && second != null) {
			if (first.compareTo(second) > 0) {
				return 1;
			} else {
				return -1;
			}
		}

		return -1;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content layout is inflated into FrameContainer, the menu host's container, rather
		// than set as the whole window.
		getLayoutInflater().inflate(R.layout.screen_my_notification,
				FrameContainer);
		objActivity = this;
		addListenerOnButton();
		// The first load runs with the defaults written in addListenerOnButton: page 1, today's
		// full day, newest first.
		new NotiListSyncTask().execute();
	}

	protected void onResume() {
		super.onResume();
		this.SelectMenuItem(MENU_VIEW_NOTIFICATION);
	}

	void addListenerOnButton() {

		// The adapter starts from an empty response's list, so it exists before any server data
		// arrives.
		NotificationResponse emptyResponse = new NotificationResponse();
		adapter = new NotificationListAdapter(this, emptyResponse.List);
		lstNoti = (ListView) findViewById(R.id.lstNoti);

		iBtnSort = (ImageButton) findViewById(R.id.iBtnSort);
		iBtnSort.setOnClickListener(this);

		iBtnFilter = (ImageButton) findViewById(R.id.iBtnFilter);
		iBtnFilter.setOnClickListener(this);

		btnSortFiller_Noti = findViewById(R.id.btnSortFiller_Noti);
		btnSortFiller_Noti.setOnClickListener(this);

		btnSort_NotiDataeTime = (Button) findViewById(R.id.btnSort_NotiDataeTime);
		btnSort_NotiDataeTime.setOnClickListener(this);

		btnClearFilter_Noti = (TextView) findViewById(R.id.btnClearFilter_Noti);
		btnApplyFilter_Noti = (TextView) findViewById(R.id.btnApplyFilter_Noti);
		btnFilterFiller_Noti = findViewById(R.id.btnFilterFiller_Noti);

		imgFromDate = (ImageView) findViewById(R.id.imgFromDate);
		imgFromTime = (ImageView) findViewById(R.id.imgFromTime);
		
		imgToDate = (ImageView) findViewById(R.id.imgToDate);
		imgToTime = (ImageView) findViewById(R.id.imgToTime);

		btnClearFilter_Noti.setOnClickListener(this);
		btnApplyFilter_Noti.setOnClickListener(this);
		btnFilterFiller_Noti.setOnClickListener(this);
		
		imgFromDate.setOnClickListener(this);
		imgFromTime.setOnClickListener(this);
		imgToDate.setOnClickListener(this);
		imgToTime.setOnClickListener(this);
		
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		lblCurrentFilter_Noti = (TextView) findViewById(R.id.lblCurrentFilter_Noti);
		lyrFilter_Noti = (LinearLayout) findViewById(R.id.lyrFilter_Noti);
		lyrSort_Noti = (LinearLayout) findViewById(R.id.lyrSort_Noti);
		lyrFrameDetails = (LinearLayout) findViewById(R.id.lyrFrameDetails);
		lyrLoadingMain = (RelativeLayout) findViewById(R.id.lyrLoadingMain);

		lblPage = (TextView) findViewById(R.id.lblPage);

		txtMessage = (EditText) findViewById(R.id.txtMessage);
		txtFDate = (TextView) findViewById(R.id.txtFDate);
		txtFTime = (TextView) findViewById(R.id.txtFTime);
		txtTDate = (TextView) findViewById(R.id.txtTDate);
		txtTTime = (TextView) findViewById(R.id.txtTTime);

		// The filter panel's inputs default to today from 00:00 to 23:59, matching the first
		// request's range.
		txtFDate.setText(DateTimeUtility.GetCurrentDate());
		txtTDate.setText(DateTimeUtility.GetCurrentDate());
		txtFTime.setText("00:00");
		txtTTime.setText("23:59");

		lstNoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				onListItemClick(parent, itemView, position, id, objActivity);
			}
		});

		txtFilter = (TextView) findViewById(R.id.txtFilter);
		txtSort = (TextView) findViewById(R.id.txtSort);
		txtiSort = (TextView) findViewById(R.id.txtiSort);
		txtIsAsc = (TextView) findViewById(R.id.txtIsAsc);
		txtCurrentFilter = (TextView) findViewById(R.id.txtCurrentFilter);

		txtPageIndex = (TextView) findViewById(R.id.txtPageIndex);
		txtTotalPages = (TextView) findViewById(R.id.txtTotalPages);
		txtStartNo = (TextView) findViewById(R.id.txtStartNo);
		txtEndNo = (TextView) findViewById(R.id.txtEndNo);
		txtRecordCount = (TextView) findViewById(R.id.txtRecordCount);
		txtSenderFilter = (TextView) findViewById(R.id.txtSenderFilter);
		txtAlertFilter = (TextView) findViewById(R.id.txtAlertFilter);
		txtMessageFilter = (TextView) findViewById(R.id.txtMessageFilter);
		txtToDateTime = (TextView) findViewById(R.id.txtToDateTime);
		txtFromDateTime = (TextView) findViewById(R.id.txtFromDateTime);

		txtPageIndex.setText("1");
		txtTotalPages.setText("1");
		txtStartNo.setText("0");
		txtEndNo.setText("0");
		txtRecordCount.setText("0");
		// Initial state: column 0 with isAsc false. The first tap on the date sort button
		// therefore flips it to ascending. txtSort starts as the bare column name, with no
		// ASC/DESC suffix.
		txtIsAsc.setText("false");
		txtSort.setText("NotificationDateTime");
		txtiSort.setText("0");
		txtSenderFilter.setText("");
		txtAlertFilter.setText("");
		txtMessageFilter.setText("");
		// The first request's range carries seconds. Ranges built later by ApplyFilter use hours
		// and minutes only, so the server receives both shapes.
		txtFromDateTime.setText(DateTimeUtility.GetCurrentDate() + " 00:00:00");
		txtToDateTime.setText(DateTimeUtility.GetCurrentDate() + " 23:59:59");
	}

	public void onClick(View v) {
		int ID = v.getId();

		if (ID == R.id.iBtnFilter) {
			onFilterButtonClick();
		} else if (ID == R.id.iBtnSort) {
			onSortButtonClick();
		} else if (ID == R.id.btnSortFiller_Noti) {
			// Tapping the filler outside a panel only closes it. The negative or "-1" arguments
			// make ApplySort and ApplyFilter return before starting a request.
			ApplySort(-1);
		} else if (ID == R.id.btnSort_NotiDataeTime) {
			ApplySort(0);
		}  else if (ID == R.id.btnFilterFiller_Noti) {
			ApplyFilter("-1", "", "");
		} else if (ID == R.id.imgFromDate) {
			ShowDatePicker(txtFDate.getText().toString(), true);
		} else if (ID == R.id.imgFromTime) {
			ShowTimePicker(txtFTime.getText().toString(), true);
		} else if (ID == R.id.imgToDate) {
			ShowDatePicker(txtTDate.getText().toString(), false);
		} else if (ID == R.id.imgToTime) {
			ShowTimePicker(txtTTime.getText().toString(), false);
		} else if (ID == R.id.btnClearFilter_Noti) {
			ApplyFilter("", "", "");
		} else if (ID == R.id.btnApplyFilter_Noti) {
			String FDate = txtFDate.getText().toString();
			String TDate = txtTDate.getText().toString();
			
			// Both dates must be in day/month/year form. If parsing fails, the matching variable
			// keeps its initial value of the current instant, and the checks below run on that.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy" );
			Date startdate = new Date();
			Date enddate = new Date();
			Calendar max_date_c = Calendar.getInstance();
			try
			{
				startdate = formatter.parse(FDate);				
				enddate = formatter.parse(TDate);
			}catch(ParseException pe){
				pe.printStackTrace();
			}
			
	    	// Only calendar dates are compared here. A from-time later than the to-time on the
	    	// same day passes this check.
	    	if(compareTwoDates(startdate, enddate) > 0)
			{
				ScreenUtility.ShowToast(MyNotificationListingScreen.this,"Please select valid date range!",Toast.LENGTH_LONG);
				return;
			}
			
		    // The limit is the start date plus one calendar month. A start on the 10th gives a
		    // limit of the 10th of the next month. An end on the 11th is refused, while an end on
		    // the 10th itself passes, because equal dates compare as -1.
		    max_date_c.setTime(startdate);
		    max_date_c.add(Calendar.MONTH, 1);  	
		    Date dt3 = max_date_c.getTime(); 
		    
		    if(compareTwoDates(enddate, dt3) == 1)
			{
				ScreenUtility.ShowToast(objActivity,"Max. 1 Month can be selected!",Toast.LENGTH_SHORT);
				return;
			}	    
				    
			ApplyFilter("Search", "", "");
		} else if (ID == R.id.btnPrev) {
			onPaging("P");
		} else if (ID == R.id.btnNext) {
			onPaging("N");
		}
	}

	/**
	 * Date picker callbacks route the chosen date into the from or to field. ShowDatePicker picks
	 * which callback to attach.
	 */
	DatePickerDialog.OnDateSetListener OnFromDateSelected = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			ShowDate(selectedYear, selectedMonth, selectedDay, txtFDate);
		}
	};

	DatePickerDialog.OnDateSetListener OnToDateSelected = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			ShowDate(selectedYear, selectedMonth, selectedDay, txtTDate);
		}
	};

	private void ShowDate(int selectedYear, int selectedMonth, int selectedDay,
			TextView txtDt) {
		// The calendar starts at the current instant and only year, month and day are replaced.
		// Only the date part is formatted, so the leftover time of day has no effect.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, selectedYear);
		calendar.set(Calendar.MONTH, selectedMonth);
		calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

		txtDt.setText(DateTimeUtility.GetFormattedDate(calendar.getTime()));
	}

	/**
	 * Time picker callbacks write the chosen time into the from or to time field, chosen in
	 * ShowTimePicker.
	 */
	TimePickerDialog.OnTimeSetListener OnFromTimeSelected = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			ShowTime(selectedHour, selectedMinute, txtFTime);
		}
	};

	TimePickerDialog.OnTimeSetListener OnToTimeSelected = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			ShowTime(selectedHour, selectedMinute, txtTTime);
		}
	};

	private void ShowTime(int selectedHour, int selectedMinute, TextView txtTi) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
		calendar.set(Calendar.MINUTE, selectedMinute);
		// The short time format gives the HH:mm text that ShowTimePicker later splits on ':'.
		txtTi.setText(DateTimeUtility.GetFormattedShortTime(calendar.getTime()));
	}

	private void ShowDatePicker(String strCurDate, boolean bIsFromDat) {
		final DatePickerFragment dtf = new DatePickerFragment();
		// Expects "day/month/year" text. Text with fewer than three parts or non-numeric parts
		// throws here. The month is reduced by one because Calendar months start at 0, so
		// "05/03/…" opens on day 5 with month index 2.
		String[] arrDt = strCurDate.split("/");
		Bundle args = new Bundle();
		args.putInt("year", Integer.valueOf(arrDt[2]));
		args.putInt("month", Integer.valueOf(arrDt[1]) - 1);
		args.putInt("day", Integer.valueOf(arrDt[0]));
		dtf.setArguments(args);

		if (bIsFromDat) {
			dtf.setCallBack(OnFromDateSelected);
		} else {
			dtf.setCallBack(OnToDateSelected);
		}
		dtf.show(getSupportFragmentManager(), "Date Picker");
	}

	public void ShowTimePicker(String strCurTime, boolean bIsFromTi) {
		final TimePickerFragment tpf = new TimePickerFragment();
		arrTime = strCurTime.split(":");
		Bundle args = new Bundle();
		args.putInt("hours", Integer.valueOf(arrTime[0]));
		args.putInt("minutes", Integer.valueOf(arrTime[1]));
		// Always opens in 24-hour mode, matching the "00:00" to "23:59" defaults.
		args.putBoolean("Is24Hour", true);

		if (bIsFromTi) {
			tpf.setCallBack(OnFromTimeSelected);
			args.putString("Title", "From Time");
		} else {
			tpf.setCallBack(OnToTimeSelected);
			args.putString("Title", "To Time");
		}

		tpf.setArguments(args);
		tpf.show(getSupportFragmentManager(), "Time Picker");
	}

	/**
	 * Row taps from the list listener land here. The body is empty, so a tap on a row has no
	 * effect.
	 */
	public void onListItemClick(AdapterView<?> parent, View v, int index, long id,
			Activity curActivity) {

	}

	public void onFilterButtonClick() {
		// Closes the sort panel first, through the early-return path of ApplySort, so only one
		// panel is open. The list is disabled while the filter panel covers it.
		ApplySort(-1);
		lyrFilter_Noti.setVisibility(View.VISIBLE);
		lyrSort_Noti.setVisibility(View.GONE);
		iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.rc));
		iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity,R.color.gray_bg));
		lstNoti.setEnabled(false);
		lyrFilter_Noti.setVisibility(View.VISIBLE);
	}

	public void onSortButtonClick() {
		// Closes the filter panel without a request, then refreshes the sort icon before showing
		// the sort panel.
		ApplyFilter("-1", "", "");
		iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity,R.color.gray_bg));
		iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity,R.color.rc));
		lstNoti.setEnabled(false);
		ShowSortState(objActivity);
		lyrSort_Noti.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggling and loading both run only for a SortName of 0 or more. Any call first closes the
	 * sort panel and re-enables the list.
	 */
	public void ApplySort(int SortName) {
		iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity,R.color.gray_bg));
		iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity,R.color.gray_bg));
		int iSort = Integer.parseInt(txtiSort.getText().toString());
		boolean bIsAsc = Boolean.parseBoolean(txtIsAsc.getText().toString());
		String sSort = txtSort.getText().toString();
		int pageIndex = Integer.parseInt(txtPageIndex.getText().toString());

		lyrSort_Noti.setVisibility(View.GONE);
		lstNoti.setEnabled(true);

		if (SortName < 0) {
			return;
		}
		// Same column toggles the direction, a new column starts ascending
		if (iSort == SortName) {
			// Example from the defaults: column 0 with isAsc false. The first tap gives
			// "NotificationDateTime ASC" and the second gives "NotificationDateTime DESC".
			bIsAsc = !bIsAsc;
		} else {
			bIsAsc = true;
		}

		if (SortName == 0) {
			sSort = "NotificationDateTime " + (bIsAsc ? "ASC" : "DESC");
		}

		ScreenUtility.Log("Sort", sSort);

		txtiSort.setText(String.valueOf(SortName));
		txtIsAsc.setText(String.valueOf(bIsAsc));
		// A new sort order resets to page 1, so a page number from the old order is not reused.
		txtPageIndex.setText(String.valueOf(1));
		txtSort.setText(sSort);
		new NotiListSyncTask().execute();
	}

	/**
	 * Filter selects the mode. "-1" only closes the panel. An empty string resets to today's full
	 * day and clears the message. "Search" takes the message and the date-time range from the
	 * panel inputs. Every other value resends the stored state unchanged.
	 */
	public void ApplyFilter(String Filter, String Sender, String Alert) {
		String sFilter = txtFilter.getText().toString();
		String sCurFilter = txtCurrentFilter.getText().toString();
		int pageIndex = Integer.parseInt(txtPageIndex.getText().toString());
		String sMessage = txtMessageFilter.getText().toString();
		String sFromDateTime = txtFromDateTime.getText().toString();
		String sToDateTime = txtToDateTime.getText().toString();
		iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity,R.color.gray_bg));
		iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity,R.color.gray_bg));

		lyrFilter_Noti.setVisibility(View.GONE);
		lstNoti.setEnabled(true);

		if (Filter.equalsIgnoreCase("-1")) {
			return;
		}

		if (Filter.isEmpty()) {
			// The reset range is built without seconds, unlike the initial range set in
			// addListenerOnButton.
			sFromDateTime = DateTimeUtility.GetCurrentDate() + " 00:00";
			sToDateTime = DateTimeUtility.GetCurrentDate() + " 23:59";
			sCurFilter = "";
			txtMessage.setText("");
			// Get Current Date
			calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);

			// This local calendar hides the field of the same name. It is rebuilt from the year,
			// month and day just stored, so both hold today.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);

			txtFDate.setText(DateTimeUtility.GetFormattedDate(calendar.getTime()));
			txtTDate.setText(DateTimeUtility.GetFormattedDate(calendar.getTime()));
			txtFTime.setText("00:00");
			txtTTime.setText("23:59");
			sMessage = "";
			
		} else if (Filter.equalsIgnoreCase("Search")) {
			sMessage = txtMessage.getText().toString().trim();
			// Builds "date time" strings, for example the from date followed by " 00:00", in the
			// form sent as FromDateTime and TodateTime.
			sFromDateTime = txtFDate.getText().toString().trim() + " "+ txtFTime.getText().toString().trim();
			sToDateTime = txtTDate.getText().toString().trim() + " "+ txtTTime.getText().toString().trim();
		}

		txtCurrentFilter.setText(sCurFilter);
		// Any filter change goes back to page 1. txtFilter is written back with its own earlier
		// value.
		txtPageIndex.setText(String.valueOf(1));
		txtFilter.setText(sFilter);
		txtMessageFilter.setText(sMessage);
		txtFromDateTime.setText(sFromDateTime);
		txtToDateTime.setText(sToDateTime);
		new NotiListSyncTask().execute();
	}

	/**
	 * Hides the content and shows the loading overlay. EndSync reverses this in onPostExecute.
	 */
	void StartSync() {
		try {
			lyrFrameDetails.setVisibility(View.GONE);
			lyrLoadingMain.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void EndSync() {
		try {
			lyrLoadingMain.setVisibility(View.GONE);
			lyrFrameDetails.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One request per instance. Each trigger creates a new task, so overlapping taps can run
	 * several tasks that all write the shared NotiListResponse.
	 */
	class NotiListSyncTask extends AsyncTask<Void, Void, String> {
		String Filter;
		String Sort;
		int PageIndex;
		String MessageFilter;
		String ToDateTime;
		String FromDateTime;

		protected void onPreExecute() {
			// All view state is copied here on the UI thread, so doInBackground works only with
			// these fields. NotiListResponse is reset first, so a failed call leaves an empty
			// reply, not the previous page.
			StartSync();
			NotiListResponse = new NotificationResponse();
			Filter = txtFilter.getText().toString();
			Sort = txtSort.getText().toString();
			PageIndex = Integer.parseInt(txtPageIndex.getText().toString());
			FromDateTime = txtFromDateTime.getText().toString();
			ToDateTime = txtToDateTime.getText().toString();
			MessageFilter = txtMessageFilter.getText().toString();
		}

		protected String doInBackground(Void... params) {
			String response = WebServiceHandler
					.MakeServiceCall("ViewNotifications", GetParametersForNotiList(),
							"https://leads-service.example/Service/LeadsService.asmx", objActivity);

			ScreenUtility.Log("Response", response);
			if (response == null) {
				// A null reply from the service call is treated as no connection. onPostExecute
				// recognises this exact literal.
				return "Connection to Server could not be established\nTry again";

			} else {
				return onResponseReceived(response);
			}
		}

		protected void onPostExecute(String result) {
			EndSync();
			
			// This uses reference equality. It matches because doInBackground returns the same
			// interned literal. On a connection failure the list is left as it was and only the
			// toast is shown.
			if (result != null && result == "Connection to Server could not be established\nTry again") {

			} else {
				onNotiListReceived();
			}

			// Any non-empty message is shown as a toast: the server's Message, the parse-error
			// text or the connection text. On success the server message is expected to be empty.
			if (result != null && !result.isEmpty()) {
				ScreenUtility.ShowToast(objActivity, result, Toast.LENGTH_SHORT);
			}
		}

		/**
		 * Sends a single "Request" parameter: the NotificationRequest serialised with Gson, then
		 * Base64-encoded from the platform's default-charset bytes. The Filter copy taken in
		 * onPreExecute is not placed in the request.
		 */
		List<BasicNameValuePair> GetParametersForNotiList() {
			List<BasicNameValuePair> Parameter = new ArrayList<BasicNameValuePair>();

			NotificationRequest Request = new NotificationRequest();
			Gson gson = new Gson();
			String Json = "";

			try {
				Request.UserCode = MyPreference.GetString(objActivity,"UserCode", "");
				Request.PageIndex = PageIndex;
				Request.Sort = Sort;
				// Page counts and row ranges are computed with the same Parameters.PAGE_SIZE.
				Request.PageSize = Parameters.PAGE_SIZE;
				Request.MessageFilter = MessageFilter;
				Request.TodateTime = ToDateTime;
				Request.FromDateTime = FromDateTime;
				ScreenUtility.Log("FromDateTime", FromDateTime);
				ScreenUtility.Log("ToDateTime", ToDateTime);

				// If anything above throws, Json stays "" and an encoded empty string is still
				// sent.
				Json = gson.toJson(Request);

			} catch (Exception e) {
				e.printStackTrace();
			}
			String value = Base64.encodeBytes(Json.getBytes());

			ScreenUtility.Log("value", value);
			ScreenUtility.Log("Json", Json);

			Parameter.add(new BasicNameValuePair("Request", value));
			return Parameter;
		}

		String onResponseReceived(String response) {
			String Message = "";
			try {
				Gson gson = new Gson();
				// Gson returns null for an empty body, which is handled by the branch below.
				// Malformed JSON throws and is replaced by a fresh response that carries the error
				// text.
				NotiListResponse = gson.fromJson(response,NotificationResponse.class);

				if (NotiListResponse != null) {
					Message = NotiListResponse.Message;
				} else {
					Message = "An error occurred in server response";
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				NotiListResponse = new NotificationResponse();
				NotiListResponse.Message = "An error occurred in server response";
				Message = "An error occurred in server response";
			}
			return Message;
		}
	}

	public void onNotiListReceived() {
		// The previous record count and page count are kept when the reply has no rows, so paging
		// still works against the earlier totals.
		int iRecCount = Integer.parseInt(txtRecordCount.getText().toString());
		int iTotPages = Integer.parseInt(txtTotalPages.getText().toString());

		try {
			lblPage.setText("");
			// The list and the page label are cleared before any check. A reply that carries a
			// message or no rows therefore shows an empty list.
			lstNoti.setAdapter(null);

			if (NotiListResponse != null && NotiListResponse.List != null) {
				if (NotiListResponse.Message.isEmpty()
						&& NotiListResponse.List.size() > 0) {
					adapter = new NotificationListAdapter(objActivity, NotiListResponse.List);
					lstNoti.setAdapter(adapter);

					iRecCount = NotiListResponse.RecordCount;
					// Pages are rounded up. If PAGE_SIZE were 20, 45 records would give ceil(2.25)
					// = 3 pages.
					iTotPages = (int) Math.ceil((double) iRecCount/ Parameters.PAGE_SIZE);

					txtRecordCount.setText(String.valueOf(iRecCount));
					txtTotalPages.setText(String.valueOf(iTotPages));

					ScreenUtility.Log("TotalPages", String.valueOf(iTotPages));

					ShowPagingState(objActivity);
					// Clearing the field drops only this reference. The adapter keeps the list
					// object it was given.
					NotiListResponse.List = null;
				}
			} else {
				// This dialog appears only when the reply or its list is null. An empty list or a
				// server message falls through silently, apart from the toast.
				ScreenUtility
						.ShowAuthErrorWithOK(
								"An error occurred while processing server response",
								this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void ShowSortState(Activity curActivity) {

		boolean bIsAsc = Boolean.parseBoolean(txtIsAsc.getText().toString());
		int iSort = Integer.parseInt(txtiSort.getText().toString());

		Drawable DefaultIcon = ContextCompat.getDrawable(this, R.drawable.order_blue);
		Drawable drwndateup = ContextCompat.getDrawable(this, R.drawable.order_orange_n);

		// Ascending shows order_orange_n and descending shows order_orange_asc_n. Only the
		// direction is used; iSort does not select a button.
		Drawable ActiveIcon = !bIsAsc ? ContextCompat.getDrawable(this, R.drawable.order_orange_asc_n) : drwndateup;

		btnSort_NotiDataeTime.setCompoundDrawablesWithIntrinsicBounds(null,DefaultIcon, null, null);
		// This replaces the default icon set on the line above, so the button always ends with the
		// direction icon.
		btnSort_NotiDataeTime.setCompoundDrawablesWithIntrinsicBounds(null,ActiveIcon, null, null);
		
		txtIsAsc.setText(String.valueOf(bIsAsc));
		txtiSort.setText(String.valueOf(iSort));
	}

	public void onPaging(String sPaging) {
		int pageIndex = Integer.parseInt(txtPageIndex.getText().toString());
		int totpages = Integer.parseInt(txtTotalPages.getText().toString());
		// Starts at the last page, so "Next" from a page without a following inner page jumps to
		// totpages. With 3 pages, page 1 goes to 2, page 2 goes to 3 through this default, and
		// page 3 stays at 3.
		int newPageIndex = totpages;

		if (sPaging.equalsIgnoreCase("P")) {
			newPageIndex = pageIndex - 1;
			// "Previous" is clamped at page 1, so pressing it on the first page changes nothing.
			if (newPageIndex <= 0) {
				newPageIndex = 1;
			}

		} else {
			if (pageIndex + 1 < totpages) {
				newPageIndex = pageIndex + 1;
			}
		}
		// A request is made only when the index actually changes, which stops repeat taps at
		// either end from reloading.
		if (newPageIndex != pageIndex) {
			ScreenUtility.Log("PageIndex", String.valueOf(newPageIndex));
			txtPageIndex.setText(String.valueOf(newPageIndex));

			new NotiListSyncTask().execute();
		}
	}

	public void ShowPagingState(Activity curActivity) {
		int PageIndex = Integer.parseInt(txtPageIndex.getText().toString());
		int EndNo = Integer.parseInt(txtEndNo.getText().toString());
		int StartNo = Integer.parseInt(txtStartNo.getText().toString());
		int RecCount = Integer.parseInt(txtRecordCount.getText().toString());

		// The row range comes from the page index and PAGE_SIZE, then the end is capped at the
		// record count. If PAGE_SIZE were 20, page 3 of 45 records gives 41 to 60, capped to 45,
		// shown as "41-45/45".
		int iEndNo = (PageIndex * Parameters.PAGE_SIZE);
		int iStartNo = iEndNo - Parameters.PAGE_SIZE + 1;

		iEndNo = iEndNo > RecCount ? RecCount : iEndNo;

		if (RecCount > 0) {
			lblPage.setText(iStartNo + "-" + iEndNo + "/" + RecCount);
		} else {
			lblPage.setText("");
		}

		// The values are written back so the next call and onPaging see the capped end and the
		// computed start.
		txtPageIndex.setText(String.valueOf(PageIndex));
		txtEndNo.setText(String.valueOf(iEndNo));
		txtStartNo.setText(String.valueOf(iStartNo));
		txtRecordCount.setText(String.valueOf(RecCount));

	}
}
