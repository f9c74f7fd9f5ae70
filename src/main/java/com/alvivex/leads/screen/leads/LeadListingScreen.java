/*
 * Drives an Android screen that lists leads fetched page by page from a web service, with a filter
 * panel and a sort panel above a RecyclerView. Paging, filtering and sorting each write their
 * choice into static fields of LeadListingManager and then call SyncData. SyncData's AsyncTask
 * shows a loading layer, serialises those fields to Base64 JSON, posts them, parses the reply into
 * ListingResponse and hands it to onLeadListingReceived. A successful, non-empty page refills the
 * shared Collection, recomputes paging and schedules a delayed re-sync through TheHandler, which
 * each new sync and onDestroy cancel. Opening one panel closes the other through calls with the
 * sentinel -1.
 */
package com.alvivex.leads.screen.leads;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.adapter.leads.LeadListingAdapter;
import com.alvivex.leads.common.Configs;
import com.alvivex.leads.common.DateTimeUtility;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.common.Parameters;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.json.leads.LeadDetails;
import com.alvivex.leads.manager.LeadListingManager;
import com.alvivex.leads.request.leads.LeadListingRequest;
import com.alvivex.leads.response.leads.LeadListingResponse;
import com.alvivex.leads.screen.common.ImagePreviewScreen;
import com.alvivex.leads.screen.common.MenuScreen;
import com.alvivex.leads.utility.DatePickerFragment;
import com.alvivex.leads.utility.HtmlCompat;
import com.alvivex.leads.utility.ScreenUtility;
import com.alvivex.leads.utility.TimePickerFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Inherits the menu frame from MenuScreen, inflates its own layout into FrameContainer, and acts
 * as the single click listener for every interactive view; onClick dispatches on the view id.
 */
public class LeadListingScreen extends MenuScreen implements
		android.view.View.OnClickListener {

	/**
	 * Created with the activity on the main thread, so LoadData posted to it runs there and may
	 * touch views; the LoadData poll is the only thing posted to it.
	 */
	Handler TheHandler = new Handler();

	private RecyclerView recyclerLeadListing;
	private LeadListingAdapter adapter;
	/**
	 * Backing list shared with the adapter; onLeadListingReceived clears and refills this same
	 * object before rebuilding the adapter, so the reference never changes during the screen's
	 * life.
	 */
	private List<LeadDetails> Collection = new ArrayList<>();

	private ImageButton btnPrev, btnNext, iBtnFilter, iBtnSort;
	private TextView lblPage;

	View btnFilterFiller_LeadListing, btnSortFiller_LeadListing;
	private LinearLayout llLeadListingSearch, llSort_LeadListing,
            llLeadListing_SiteName, llLeadListing_LeadDate,
			llLeadListing_Status, llLeadListing_QualityDateTime;

	private EditText edtLeadListingSearch_SiteName;

	private TextView txtLeadListing_PNDG,
			txtLeadListing_APRV, txtLeadListing_QLFY, txtLeadListing_RJCT,
			txtLeadListing_SHRT;

	private ImageView imgFromDate, imgToDate, imageFromDate, imageFromTime,
			imageToDate, imageToTime;

	private Button btnLeadListing_ApplySiteName, btnLeadListing_ApplyLeadDate,
			btnLeadListing_QualityDateTime;
	private Button btnLeadListingSort_LD, btnLeadListingSort_SN,
			btnLeadListingSort_QD, btnLeadListintSort_RD;

	private TextView txtLeadListing_Date, txtLeadListing_SiteName,
			txtLeadListing_Status, txtLeadListing_QualityDate,
			txtLeadListing_Reject, txtLeadSort, txtLeadSearch, txtFDate,
			txtTDate, txtFromDate, txtFromTime, txtToDate, txtToTime;
	private TextView btnLeadListing_ClearFilter,
			txtLeadListing_CurrentFilter;

	/**
	 * Static, so every instance shares it: holds the filter tab last chosen in onFilterSelected
	 * and is read by the apply buttons. ShowFilterState resets it to empty, and applying while it
	 * is empty clears the filter.
	 */
	public static String CurrFilterColumn = "";

	/**
	 * Written by LeadListingSyncTask, which replaces it in onPreExecute and again while parsing in
	 * the background, and read by onLeadListingReceived once onPostExecute runs.
	 */
	LeadListingResponse ListingResponse;
	private String Mode;

	Activity objActivity;

    private String SalesRegionCo, CodeType;

    /**
     * Holds the hour and minute parts of the last time text passed to
     * ShowTimePickerQualityDateTime.
     */
    public String[] arrTime;
	// ==========================================================================================================
	// Screen Layout Design Section
	// ==========================================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen's layout is inflated into the menu frame before initUIControls, because every
		// findViewById there needs these views to exist.
		getLayoutInflater().inflate(R.layout.activity_lead_listing,
				FrameContainer);
		objActivity = this;

		initUIControls(); // Initiating UI Controls of the screen
		registerForListener(); // Setting Listener Controls of the screen

		// Initializing the adapter and setting the adapter for recycler view in
		// the screen
		setAdapter();
		// The manager's Init runs before the first SyncData, so the first request is built from
		// the state Init leaves behind.
		LeadListingManager.Init();
		// execute() runs onPreExecute at once on this thread, so the loading layer appears before
		// the default texts below are set; the request reads only manager fields, not these texts.
		SyncData();
		txtFDate.setText(DateTimeUtility.GetCurrentDate());
		txtTDate.setText(DateTimeUtility.GetCurrentDate());
		txtFromDate.setText(DateTimeUtility.GetCurrentDate());
		txtToDate.setText(DateTimeUtility.GetCurrentDate());
		// The default quality range spans the whole day, 00:00 to 23:59, in the HH:mm form that
		// the apply branch parses.
		txtFromTime.setText("00:00");
		txtToTime.setText("23:59");

	}

	/*
	 * Initialize the UI Controls to the Controller Variables in this function
	 */
	private LinearLayout lyrFrameDetails;
	RelativeLayout lyrLoadingMain;
	RelativeLayout relLeadListing_ApplyLeadDate;

	/**
	 * Binds each field to its view by id; registerForListener calls methods on these references,
	 * so every lookup must succeed first.
	 */
	private void initUIControls() {

		lyrFrameDetails = (LinearLayout) findViewById(R.id.lyrFrameDetails);
		lyrLoadingMain = (RelativeLayout) findViewById(R.id.lyrLoadingMain);
		recyclerLeadListing = (RecyclerView) findViewById(R.id.recyclerLeadListing);
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		iBtnFilter = (ImageButton) findViewById(R.id.iBtnFilter);
		iBtnSort = (ImageButton) findViewById(R.id.iBtnSort);
		lblPage = (TextView) findViewById(R.id.lblPage);

		btnFilterFiller_LeadListing = findViewById(R.id.btnFilterFiller_LeadListing);
		btnSortFiller_LeadListing = findViewById(R.id.btnSortFiller_LeadListing);

		btnLeadListing_ClearFilter = (TextView) findViewById(R.id.btnLeadListing_ClearFilter);
		txtLeadListing_CurrentFilter = (TextView) findViewById(R.id.txtLeadListing_CurrentFilter);
		txtLeadListing_Date = (TextView) findViewById(R.id.txtLeadListing_Date);
		txtLeadListing_SiteName = (TextView) findViewById(R.id.txtLeadListing_SiteName);
		txtLeadListing_Status = (TextView) findViewById(R.id.txtLeadListing_Status);
		txtLeadListing_QualityDate = (TextView) findViewById(R.id.txtLeadListing_QualityDate);
		txtLeadListing_Reject = (TextView) findViewById(R.id.txtLeadListing_Reject);
		txtLeadSort = (TextView) findViewById(R.id.txtLeadSort);
		txtLeadSearch = (TextView) findViewById(R.id.txtLeadSearch);
		txtFDate = (TextView) findViewById(R.id.txtFDate);
		txtTDate = (TextView) findViewById(R.id.txtTDate);
		txtFromDate = (TextView) findViewById(R.id.txtFromDate);
		txtFromTime = (TextView) findViewById(R.id.txtFromTime);
		txtToDate = (TextView) findViewById(R.id.txtToDate);
		txtToTime = (TextView) findViewById(R.id.txtToTime);
		txtLeadListing_PNDG = (TextView) findViewById(R.id.txtLeadListing_PNDG);
		txtLeadListing_APRV = (TextView) findViewById(R.id.txtLeadListing_APRV);
		txtLeadListing_SHRT = (TextView) findViewById(R.id.txtLeadListing_SHRT);
		txtLeadListing_QLFY = (TextView) findViewById(R.id.txtLeadListing_QLFY);
		txtLeadListing_RJCT = (TextView) findViewById(R.id.txtLeadListing_RJCT);

		edtLeadListingSearch_SiteName = (EditText) findViewById(R.id.edtLeadListingSearch_SiteName);

		imgFromDate = (ImageView) findViewById(R.id.imgFromDate);
		imgToDate = (ImageView) findViewById(R.id.imgToDate);
		imageFromDate = (ImageView) findViewById(R.id.imageFromDate);
		imageFromTime = (ImageView) findViewById(R.id.imageFromTime);
		imageToDate = (ImageView) findViewById(R.id.imageToDate);
		imageToTime = (ImageView) findViewById(R.id.imageToTime);

		llLeadListing_SiteName = (LinearLayout) findViewById(R.id.llLeadListing_SiteName);
        llLeadListingSearch = (LinearLayout) findViewById(R.id.llLeadListingSearch);

		llSort_LeadListing = (LinearLayout) findViewById(R.id.llSort_LeadListing);
		llLeadListing_LeadDate = (LinearLayout) findViewById(R.id.llLeadListing_LeadDate);
		llLeadListing_Status = (LinearLayout) findViewById(R.id.llLeadListing_Status);
		llLeadListing_QualityDateTime = (LinearLayout) findViewById(R.id.llLeadListing_QualityDateTime);

		btnLeadListing_ApplyLeadDate = (Button) findViewById(R.id.btnLeadListing_ApplyLeadDate);
		btnLeadListing_ApplySiteName = (Button) findViewById(R.id.btnLeadListing_ApplySiteName);
		btnLeadListing_QualityDateTime = (Button) findViewById(R.id.btnLeadListing_QualityDateTime);

		btnLeadListingSort_LD = (Button) findViewById(R.id.btnLeadListingSort_LD);
		btnLeadListingSort_SN = (Button) findViewById(R.id.btnLeadListingSort_SN);
		btnLeadListingSort_QD = (Button) findViewById(R.id.btnLeadListingSort_QD);
		btnLeadListintSort_RD = (Button) findViewById(R.id.btnLeadListintSort_RD);

		relLeadListing_ApplyLeadDate = (RelativeLayout) findViewById(R.id.relLeadListing_ApplyLeadDate);

	}

	/*
	 * Register for listener for various action controls.
	 */
	private void registerForListener() {
		// Listener for Filter Text
		txtLeadListing_CurrentFilter.setOnClickListener(this);
		// Tapping a filler view closes its open panel through the -1 sentinel in onClick, without
		// changing the filter or the sort.
		btnSortFiller_LeadListing.setOnClickListener(this);
		btnFilterFiller_LeadListing.setOnClickListener(this);
		// Listener for Paging
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// Listener for Filter
		iBtnFilter.setOnClickListener(this);
		// Listener for Sort
		iBtnSort.setOnClickListener(this);
		lblPage.setOnClickListener(this);
		btnLeadListing_ClearFilter.setOnClickListener(this);
		txtLeadListing_Date.setOnClickListener(this);
		txtLeadListing_SiteName.setOnClickListener(this);
		txtLeadListing_Status.setOnClickListener(this);
		txtLeadListing_QualityDate.setOnClickListener(this);
		txtLeadListing_Reject.setOnClickListener(this);
		btnLeadListing_ApplyLeadDate.setOnClickListener(this);
		btnLeadListing_ApplySiteName.setOnClickListener(this);
		btnLeadListing_QualityDateTime.setOnClickListener(this);
		btnLeadListingSort_LD.setOnClickListener(this);
		btnLeadListingSort_SN.setOnClickListener(this);
		btnLeadListingSort_QD.setOnClickListener(this);
		btnLeadListintSort_RD.setOnClickListener(this);
		imgFromDate.setOnClickListener(this);
		imgToDate.setOnClickListener(this);
		imageFromDate.setOnClickListener(this);
		imageFromTime.setOnClickListener(this);
		imageToDate.setOnClickListener(this);
		imageToTime.setOnClickListener(this);
		txtLeadListing_PNDG.setOnClickListener(this);
		txtLeadListing_APRV.setOnClickListener(this);
		txtLeadListing_SHRT.setOnClickListener(this);
		txtLeadListing_QLFY.setOnClickListener(this);
		txtLeadListing_RJCT.setOnClickListener(this);

		txtLeadSort.setOnClickListener(this);
		txtLeadSearch.setOnClickListener(this);
		llLeadListingSearch.setOnClickListener(this);
	}

	/*
	 * Designing the adapter and setting the adapter for recycler view
	 */
	private void setAdapter() {
		// Builds a fresh adapter over the shared Collection with a vertical linear layout;
		// onLeadListingReceived calls this again after each refill, which also reattaches the
		// adapter it detached at the start.
		adapter = new LeadListingAdapter(this, Collection);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerLeadListing.setLayoutManager(layoutManager);
		recyclerLeadListing.setAdapter(adapter);

	}

	// ==========================================================================================================
	// Screen Interaction Section
	// ==========================================================================================================

	/*
	 * Listener for Controls
	 */
	@Override
	public void onClick(final View control) {
		if (control.getId() == R.id.txtLeadListing_CurrentFilter
				|| control.getId() == R.id.txtLeadSort
				|| control.getId() == R.id.txtLeadSearch
				|| control.getId() == R.id.llLeadListingSearch) {
			// Clicks on these controls are consumed without any action
		} else if (control.getId() == R.id.iBtnFilter) {
			onFilterButtonClick();

		} else if (control.getId() == R.id.btnPrev) {
			onPaging("P");

		} else if (control.getId() == R.id.btnNext) {
			onPaging("N");

		} else if (control.getId() == R.id.iBtnSort) {
			onSortButtonClick();

		} else if (control.getId() == R.id.btnFilterFiller_LeadListing) {
			// -1 is a sentinel: ApplyFilter only resets the button colours and hides the filter
			// panel, then returns.
			ApplyFilter("-1", "", "");

		} else if (control.getId() == R.id.btnSortFiller_LeadListing) {
			// A negative index makes ApplySort reset the colours and hide the sort panel, then
			// return with the sort unchanged.
			ApplySort(-1);

		} else if (control.getId() == R.id.btnLeadListing_ClearFilter) {
			// An empty type makes ApplyFilter clear both the server filter and its shown text,
			// then reload from page 1.
			ApplyFilter("", "", "");

		} else if (control.getId() == R.id.txtLeadListing_Date) {
			onFilterSelected("LeadDate");
		} else if (control.getId() == R.id.txtLeadListing_SiteName) {
			onFilterSelected("SiteName");
		} else if (control.getId() == R.id.txtLeadListing_Status) {
			onFilterSelected("Status");
		} else if (control.getId() == R.id.txtLeadListing_QualityDate) {
			onFilterSelected("QualifyDateTime");
		} else if (control.getId() == R.id.txtLeadListing_Reject) {
			onFilterSelected("RejectReason");
		} else if (control.getId() == R.id.imgFromDate) {
			// The picker opens on the date currently shown, so this text must be in day/month/year
			// form for the split in ShowDatePickerLead.
			ShowDatePickerLead(txtFDate.getText().toString(), true);
		} else if (control.getId() == R.id.imgToDate) {
			ShowDatePickerLead(txtTDate.getText().toString(), false);
		} else if (control.getId() == R.id.btnLeadListing_ApplyLeadDate) {
            String leadListing_ApplyLeadDate_StartDate = txtFDate.getText().toString();
            String leadListing_ApplyLeadDate_EndDate = txtTDate.getText().toString();

            // Uses the same day/month/year order that the picker split relies on; the shown dates
            // come from DateTimeUtility and must parse with this pattern.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            // Both dates default to the current time. If parsing fails, the stack trace is printed
            // and the unparsed value keeps this default, so the range check compares against now.
            Date StartDate = new Date();
            Date EndDate = new Date();

            try {
                StartDate = formatter.parse(leadListing_ApplyLeadDate_StartDate);
                EndDate = formatter.parse(leadListing_ApplyLeadDate_EndDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String ApplyLeadDate_Display = txtFDate.getText().toString() + " "
                    + "To" + " " + txtTDate.getText().toString();

            // The value joins the two dates with '^', and ApplyFilter prefixes it with
            // 'LEADDATE^', giving 'LEADDATE^<from>^<to>'.
            String ApplyLeadDate_Value = txtFDate.getText().toString() + "^"
                    + txtTDate.getText().toString();
            // A start after the end is rejected with a toast and no reload; equal dates pass, so a
            // single-day range is allowed.
            if (StartDate.compareTo(EndDate) > 0) {
                ScreenUtility.ShowToast(this,
                        "Please select valid date range!", Toast.LENGTH_LONG);
                return;
            }
            // Uses the tab stored by onFilterSelected; if ShowFilterState has since reset it to
            // empty, this call clears the filter instead.
            ApplyFilter(CurrFilterColumn, ApplyLeadDate_Display, ApplyLeadDate_Value);

        } else if (control.getId() == R.id.btnLeadListing_ApplySiteName) {
            // Blank or whitespace-only input is refused with an inline error and focus moves to
            // the field; nothing is sent.
            if(edtLeadListingSearch_SiteName.getText().toString().trim().isEmpty()){
                edtLeadListingSearch_SiteName.setError(HtmlCompat.fromHtml("<font color='white'>Value must be provided!</font>"));
                edtLeadListingSearch_SiteName.setFocusableInTouchMode(true);
                edtLeadListingSearch_SiteName.requestFocus();
                return;
            }
            // The trimmed text is passed as the display name with an empty value, because the
            // SiteName and RejectReason cases of ApplyFilter build their filter from the display
            // name.
            ApplyFilter(CurrFilterColumn, edtLeadListingSearch_SiteName.getText().toString().trim(),
                    "");

        } else if (control.getId() == R.id.txtLeadListing_PNDG) {
            // Each status button passes a label and a code: the label goes into the shown filter
            // text and the code into the filter sent to the server, e.g. 'STATUS^PNDG'.
            ApplyFilter(CurrFilterColumn, "Pending", "PNDG");
        } else if (control.getId() == R.id.txtLeadListing_APRV) {
            ApplyFilter(CurrFilterColumn, "Approve", "APRV");
        } else if (control.getId() == R.id.txtLeadListing_SHRT) {
            ApplyFilter(CurrFilterColumn, "Shortlist", "SHRT");
        } else if (control.getId() == R.id.txtLeadListing_QLFY) {
            ApplyFilter(CurrFilterColumn, "Qualify", "QLFY");
        } else if (control.getId() == R.id.txtLeadListing_RJCT) {
            ApplyFilter(CurrFilterColumn, "Reject", "RJCT");
        } else if (control.getId() == R.id.imageFromDate) {
            ShowDatePickerQualityDateTime(txtFromDate.getText().toString(), true);
        } else if (control.getId() == R.id.imageFromTime) {
            ShowTimePickerQualityDateTime(txtFromTime.getText().toString(), true);
        } else if (control.getId() == R.id.imageToDate) {
            ShowDatePickerQualityDateTime(txtToDate.getText().toString(), false);
        } else if (control.getId() == R.id.imageToTime) {
            ShowTimePickerQualityDateTime(txtToTime.getText().toString(), false);
        } else if (control.getId() == R.id.btnLeadListing_QualityDateTime) {
            // Date and time texts are joined with a space to match the 'dd/MM/yyyy HH:mm' pattern
            // below, e.g. the from-date text followed by '00:00'.
            String leadListing_QualityDateTime_StartDateTime = txtFromDate.getText().toString() + " " + txtFromTime.getText().toString();
            String leadListing_QualityDateTime_EndDateTime = txtToDate.getText().toString() + " " + txtToTime.getText().toString();

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm");
            Date StartDate = new Date();
            Date EndDate = new Date();

            try {
                StartDate = formatter.parse(leadListing_QualityDateTime_StartDateTime);
                EndDate = formatter.parse(leadListing_QualityDateTime_EndDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The range is checked before the strings are built; equal start and end pass.
            if (StartDate.compareTo(EndDate) > 0) {
                ScreenUtility.ShowToast(this, "Please select valid date range!", Toast.LENGTH_LONG);
                return;
            }
            String ApplyQualityDateTime_Display = txtFromDate.getText().toString() + " " + txtFromTime.getText().toString()
                    + " " + "To" + " " + txtToDate.getText().toString() + " " + txtToTime.getText().toString();
            // The value has the form '<fromDate> <fromTime>^<toDate> <toTime>', and ApplyFilter
            // prefixes it with 'QUALIFYDATETIME^'.
            String ApplyQualityDateTime_Value = txtFromDate.getText().toString() + " " + txtFromTime.getText().toString()
                    + "^" + txtToDate.getText().toString() + " " + txtToTime.getText().toString();
            ApplyFilter(CurrFilterColumn, ApplyQualityDateTime_Display, ApplyQualityDateTime_Value);

        } else if (control.getId() == R.id.btnLeadListingSort_LD) {
            // Sort indexes 0 to 3 map to LeadDate, SiteName, QualifyDate and RejectDateTime in
            // both ApplySort and ShowSortState; pressing the active one again reverses the order.
            ApplySort(0);
        } else if (control.getId() == R.id.btnLeadListingSort_SN) {
            ApplySort(1);
        } else if (control.getId() == R.id.btnLeadListingSort_QD) {
            ApplySort(2);
        } else if (control.getId() == R.id.btnLeadListintSort_RD) {
            ApplySort(3);
        }
	}



	/**
	 * Moves one page back for 'P' and forward for anything else, clamped to 1..TotalPages, and
	 * syncs only when the index actually changes. E.g. on page 3 of 5, next gives 4 and a sync; on
	 * page 5, next computes 6, clamps to 5 and does nothing; on page 1, prev computes 0, clamps to
	 * 1 and does nothing.
	 */
	public void onPaging(String Type) {

		int NewPageIndex = 1;

		if (Type.equalsIgnoreCase("P")) {
			NewPageIndex = LeadListingManager.PageIndex - 1;
			if (NewPageIndex <= 0)
				NewPageIndex = 1;
		} else {
			NewPageIndex = LeadListingManager.PageIndex + 1;
			if (NewPageIndex >= LeadListingManager.TotalPages)
				NewPageIndex = LeadListingManager.TotalPages;
		}

		if (NewPageIndex != LeadListingManager.PageIndex) {
			LeadListingManager.PageIndex = NewPageIndex;

			ScreenUtility.Log("PageIndex",
					String.valueOf(LeadListingManager.PageIndex));
			SyncData();
		}
	}

	// ==========================================================================================================
	// Screen Navigation Section
	// ==========================================================================================================

	/*
	 * Resuming the screen elements
	 */
	@Override
	protected void onResume() {
		// Runs on every return to the screen, marking this screen's menu entry and setting the
		// title text.
		super.onResume();

		SelectMenuItem(MENU_LEADS_LISTING);
		mTitle.setText("Lead Listing");
	}

	// ==========================================================================================================
	// Popup Listener Section
	// ==========================================================================================================

	DatePickerDialog.OnDateSetListener OnFromDateSelected = new DatePickerDialog.OnDateSetListener() {
		// Each date and time listener below only writes the picked value into one text view;
		// nothing reloads until an apply button is pressed.
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			ShowDateLead(year, month, dayOfMonth, txtFDate);
		}
	};

	DatePickerDialog.OnDateSetListener OnToDateSelected = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			ShowDateLead(year, month, dayOfMonth, txtTDate);
		}
	};

	/**
	 * The quality-range date listeners feed ShowDateQualityDateTime, which formats the same way as
	 * ShowDateLead but targets txtFromDate and txtToDate.
	 */
	DatePickerDialog.OnDateSetListener OnFromDateSelectedQualityDateTime = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			ShowDateQualityDateTime(year, month, dayOfMonth, txtFromDate);
		}
	};

	DatePickerDialog.OnDateSetListener OnToDateSelectedQualityDateTime = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			ShowDateQualityDateTime(year, month, dayOfMonth, txtToDate);
		}
	};

	/**
	 * The time listeners pass hour and minute to ShowTime. That text is later split on ':' and
	 * parsed with HH:mm, so GetFormattedShortTime must produce that form.
	 */
	TimePickerDialog.OnTimeSetListener OnFromTimeSelected = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			ShowTime(hourOfDay, minute, txtFromTime);
		}
	};

	TimePickerDialog.OnTimeSetListener OnToTimeSelected = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			ShowTime(hourOfDay, minute, txtToTime);
		}
	};

	/**
	 * Splits the shown date on '/' as day/month/year and passes the month zero-based, as Calendar
	 * and the picker expect; e.g. parts 07, 03 and the year give day 7 and month 2. MinDate, three
	 * months before now, is passed under that key. A text without three numeric parts throws here.
	 */
	private void ShowDatePickerLead(String sDate, boolean bFromDate) {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -3);

        DatePickerFragment newFragment = new DatePickerFragment();
        String[] arrDate = sDate.split("/");

        Bundle args = new Bundle();
        args.putInt("year", Integer.valueOf(arrDate[2]));
        args.putInt("month", Integer.valueOf(arrDate[1]) - 1);
        args.putInt("day", Integer.valueOf(arrDate[0]));
        args.putLong("MinDate", c.getTimeInMillis());
        newFragment.setArguments(args);

        // bFromDate picks the listener, and so decides whether txtFDate or txtTDate receives the
        // chosen date.
        if (bFromDate) {
            newFragment.setCallBack(OnFromDateSelected);
        } else {
            newFragment.setCallBack(OnToDateSelected);
        }

		newFragment.show(getSupportFragmentManager(), "Date Picker");
	}

	/**
	 * Starts from the current moment and overwrites year, month and day, so only the date part
	 * matters; the picker's month is already zero-based and goes straight into Calendar.MONTH.
	 */
	private void ShowDateLead(int nYear, int nMonth, int nDay, TextView DateControl) {

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, nYear);
		c.set(Calendar.MONTH, nMonth);
		c.set(Calendar.DATE, nDay);

		DateControl.setText(DateTimeUtility.GetFormattedDate(c.getTime()));
	}

	/**
	 * Builds the same arguments as ShowDatePickerLead, but its callbacks write into the
	 * quality-range texts txtFromDate and txtToDate.
	 */
	private void ShowDatePickerQualityDateTime(String sDate, boolean bFromDate) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -3);

		DatePickerFragment newFragment = new DatePickerFragment();
		String[] arrDate = sDate.split("/");
		Bundle args = new Bundle();
		args.putInt("year", Integer.valueOf(arrDate[2]));
		args.putInt("month", Integer.valueOf(arrDate[1]) - 1);
		args.putInt("day", Integer.valueOf(arrDate[0]));
		args.putLong("MinDate", c.getTimeInMillis());
		newFragment.setArguments(args);

		if (bFromDate) {
			newFragment.setCallBack(OnFromDateSelectedQualityDateTime);
		} else {
			newFragment.setCallBack(OnToDateSelectedQualityDateTime);
		}
		newFragment.show(getSupportFragmentManager(), "Date Picker");
	}

	private void ShowDateQualityDateTime(int nYear, int nMonth, int nDay, TextView DateControl) {

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, nYear);
		c.set(Calendar.MONTH, nMonth);
		c.set(Calendar.DATE, nDay);
		DateControl.setText(DateTimeUtility.GetFormattedDate(c.getTime()));
	}

	/**
	 * Splits 'HH:mm' text into hour and minute, requests a 24-hour picker and titles it From Time
	 * or To Time; e.g. '23:59' gives hours 23 and minutes 59. The split result is kept in arrTime.
	 */
	public void ShowTimePickerQualityDateTime(String sTime, boolean bFromTime) {
		TimePickerFragment newFragment = new TimePickerFragment();

		arrTime = sTime.split(":");
		Bundle args = new Bundle();
		args.putInt("hours", Integer.valueOf(arrTime[0]));
		args.putInt("minutes", Integer.valueOf(arrTime[1]));
		args.putBoolean("Is24Hour", true);

		if (bFromTime) {
			newFragment.setCallBack(OnFromTimeSelected);
			args.putString("Title", "From Time");
		} else {
			newFragment.setCallBack(OnToTimeSelected);
			args.putString("Title", "To Time");
		}

		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), "Time Picker");
	}

	/**
	 * Only hour and minute are set on today's calendar before formatting, so the date part of that
	 * moment plays no role in the shown text.
	 */
	private void ShowTime(int hour, int minute, TextView timeControl) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);

		timeControl.setText(DateTimeUtility.GetFormattedShortTime(c.getTime()));
	}

	// ==========================================================================================================
	// Filter / Sort Section
	// ==========================================================================================================

	/*
	 * Click on the Filter Button
	 */
	public void onFilterButtonClick() {
        // ApplySort(-1) closes the sort panel without touching the sort. The filter button is then
        // highlighted, and ShowFilterState clears any tab selection before the panel is shown.
        ApplySort(-1);
        llLeadListingSearch.setVisibility(View.VISIBLE);
        llSort_LeadListing.setVisibility(View.GONE);
        iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_line));
        iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_bg));
        ShowFilterState();
        llLeadListingSearch.setVisibility(View.VISIBLE);
	}

	/*
	 * Click on the Filter Tab
	 */
	public void onFilterSelected(String Type) {

		// Clears a pending error on the text field, resets all five tabs to black normal text and
		// hides every option area, so that only the chosen tab's state is applied below.
		edtLeadListingSearch_SiteName.setError(null);
		txtLeadListing_Date.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
		txtLeadListing_SiteName.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
		txtLeadListing_Status.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
		txtLeadListing_QualityDate.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
		txtLeadListing_Reject.setTextColor(ContextCompat.getColor(objActivity, R.color.black));

        txtLeadListing_Date.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_SiteName.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_Status.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_QualityDate.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_Reject.setTypeface(null, Typeface.NORMAL);

		edtLeadListingSearch_SiteName.setText("");
		edtLeadListingSearch_SiteName.setVisibility(View.GONE);
		btnLeadListing_ApplySiteName.setVisibility(View.GONE);
		llLeadListing_LeadDate.setVisibility(View.GONE);
		llLeadListing_SiteName.setVisibility(View.GONE);
		llLeadListing_Status.setVisibility(View.GONE);
		llLeadListing_QualityDateTime.setVisibility(View.GONE);

		// Stored for the apply buttons, which pass it to ApplyFilter as the filter type.
		CurrFilterColumn = Type;
		if (Type.equalsIgnoreCase("LeadDate")) {
            edtLeadListingSearch_SiteName.setVisibility(View.VISIBLE);
            btnLeadListing_ApplySiteName.setVisibility(View.VISIBLE);
            llLeadListing_LeadDate.setVisibility(View.VISIBLE);
            txtLeadListing_Date.setTypeface(txtLeadListing_Date.getTypeface(), Typeface.BOLD);
            txtLeadListing_Date.setTextColor(ContextCompat.getColor(objActivity, R.color.red));
        } else if (Type.equalsIgnoreCase("SiteName")) {
            edtLeadListingSearch_SiteName.setVisibility(View.VISIBLE);
            btnLeadListing_ApplySiteName.setVisibility(View.VISIBLE);
            llLeadListing_SiteName.setVisibility(View.VISIBLE);
            txtLeadListing_SiteName.setTypeface(txtLeadListing_SiteName.getTypeface(), Typeface.BOLD);
            txtLeadListing_SiteName.setTextColor(ContextCompat.getColor(objActivity, R.color.red));
		} else if (Type.equalsIgnoreCase("Status")) {
            edtLeadListingSearch_SiteName.setVisibility(View.VISIBLE);
            btnLeadListing_ApplySiteName.setVisibility(View.VISIBLE);
            llLeadListing_Status.setVisibility(View.VISIBLE);
            txtLeadListing_Status.setTypeface(txtLeadListing_Status.getTypeface(), Typeface.BOLD);
			txtLeadListing_Status.setTextColor(ContextCompat.getColor(objActivity, R.color.red));
		} else if (Type.equalsIgnoreCase("QualifyDateTime")) {
            edtLeadListingSearch_SiteName.setVisibility(View.VISIBLE);
            llLeadListing_QualityDateTime.setVisibility(View.VISIBLE);
            btnLeadListing_ApplySiteName.setVisibility(View.VISIBLE);
			txtLeadListing_QualityDate.setTypeface(txtLeadListing_QualityDate.getTypeface(), Typeface.BOLD);
			txtLeadListing_QualityDate.setTextColor(ContextCompat.getColor(objActivity, R.color.red));
		} else if (Type.equalsIgnoreCase("RejectReason")) {
			edtLeadListingSearch_SiteName.setVisibility(View.VISIBLE);
			btnLeadListing_ApplySiteName.setVisibility(View.VISIBLE);
			llLeadListing_SiteName.setVisibility(View.VISIBLE);
			txtLeadListing_Reject.setTypeface(txtLeadListing_Reject.getTypeface(), Typeface.BOLD);
			txtLeadListing_Reject.setTextColor(ContextCompat.getColor(objActivity, R.color.red));
		}
	}

	/*
	 * Click on the Sort Button
	 */
	public void onSortButtonClick() {
        // ApplyFilter("-1") closes the filter panel without changing the filter. The sort button
        // is then highlighted and the icons are redrawn from the manager's current sort before the
        // panel opens.
        ApplyFilter("-1", "", "");
        iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_bg));
        iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_line));
        recyclerLeadListing.setEnabled(false);
        ShowSortState();
        llSort_LeadListing.setVisibility(View.VISIBLE);
	}

	/*
	 * Display the Sort Item
	 */
	public void ShowSortState() {
		// Every sort button first gets the default icon, then the one matching
		// LeadListingManager.iSort gets the active icon, whose drawable depends on IsAsc. An iSort
		// outside 0 to 3 leaves all buttons on the default icon.
		Resources res = objActivity.getResources();
		Drawable DefaultIcon = res.getDrawable(R.drawable.order_blue);
		Drawable ActiveIcon = res.getDrawable(R.drawable.order_orange_n);

		if (!LeadListingManager.IsAsc) {
			ActiveIcon = res.getDrawable(R.drawable.order_orange_asc_n);
		}

		btnLeadListingSort_LD.setCompoundDrawablesWithIntrinsicBounds(null,
				DefaultIcon, null, null);
		btnLeadListingSort_SN.setCompoundDrawablesWithIntrinsicBounds(null,
				DefaultIcon, null, null);
		btnLeadListingSort_QD.setCompoundDrawablesWithIntrinsicBounds(null,
				DefaultIcon, null, null);
		btnLeadListintSort_RD.setCompoundDrawablesWithIntrinsicBounds(null,
				DefaultIcon, null, null);

		switch (LeadListingManager.iSort) {
		case 0:
			btnLeadListingSort_LD.setCompoundDrawablesWithIntrinsicBounds(null,
					ActiveIcon, null, null);
			break;
		case 1:
			btnLeadListingSort_SN.setCompoundDrawablesWithIntrinsicBounds(null,
					ActiveIcon, null, null);
			break;
		case 2:
			btnLeadListingSort_QD.setCompoundDrawablesWithIntrinsicBounds(null,
					ActiveIcon, null, null);
			break;
		case 3:
			btnLeadListintSort_RD.setCompoundDrawablesWithIntrinsicBounds(null,
					ActiveIcon, null, null);
			break;
		}
	}

	/*
	 * Click on the Sort Item
	 */
	public void ApplySort(int iSort) {

        // Always resets both button colours and hides the sort panel; a negative index stops here,
        // which is how other code closes the panel.
        iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_bg));
        iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_bg));
        llSort_LeadListing.setVisibility(View.GONE);

		// Catch to check for double click on same tab
		// Double click on same tab will change sort order
		if (iSort < 0) {
			return;
		}

		// Pressing the current sort index again flips the direction, while a new index starts
		// ascending. E.g. SiteName pressed while LeadDate is active gives 'SiteName ASC', and
		// pressing it again gives 'SiteName DESC'.
		if (LeadListingManager.iSort == iSort) {
			LeadListingManager.IsAsc = !(LeadListingManager.IsAsc);
		} else {
			LeadListingManager.IsAsc = true;
		}

		// Builds the sort string as the column name, a space, and ASC or DESC. An index above 3
		// matches no case, so Sort keeps its old text while iSort still changes.
		switch (iSort) {
		case 0:
			LeadListingManager.Sort = "LeadDate ";
			LeadListingManager.Sort += (!LeadListingManager.IsAsc) ? "DESC"
					: "ASC";
			break;
		case 1:
			LeadListingManager.Sort = "SiteName ";
			LeadListingManager.Sort += (!LeadListingManager.IsAsc) ? "DESC"
					: "ASC";
			break;
		case 2:
			LeadListingManager.Sort = "QualifyDate ";
			LeadListingManager.Sort += (!LeadListingManager.IsAsc) ? "DESC"
					: "ASC";
			break;
		case 3:
			LeadListingManager.Sort = "RejectDateTime ";
			LeadListingManager.Sort += (!LeadListingManager.IsAsc) ? "DESC"
					: "ASC";
			break;
		}

		LeadListingManager.iSort = iSort;
		ScreenUtility.Log("Sort", LeadListingManager.Sort);
		// A new order starts from the first page.
		LeadListingManager.PageIndex = 1;
		SyncData();
	}

	/*
	 * Confirming the Filter Item
	 */
	public void ApplyFilter(String Type, String DisplayName, String Value) {

        // Resets both button colours and hides the filter panel; type '-1' stops here without
        // touching the filter.
        iBtnFilter.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_bg));
        iBtnSort.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.gray_bg));
        llLeadListingSearch.setVisibility(View.GONE);

		if (Type.equalsIgnoreCase("-1")) {
			return;
		}

		// Filter strings are an upper-case column key, then '^', then the value; SiteName and
		// RejectReason use the typed display text, the other types use the coded value. E.g.
		// Status Pending gives 'STATUS^PNDG' and the shown text 'Status : Pending'.
		if (Type.isEmpty()) {
			LeadListingManager.Filter = "";
			LeadListingManager.CurrentFilter = "";
		} else if (Type.equalsIgnoreCase("LeadDate")) {
			LeadListingManager.Filter = "LEADDATE^" + Value;
			LeadListingManager.CurrentFilter = "Lead Date : " + DisplayName;
		} else if (Type.equalsIgnoreCase("SiteName")) {
			LeadListingManager.Filter = "SITENAME^" + DisplayName;
			LeadListingManager.CurrentFilter = "Site Name : " + DisplayName;
		} else if (Type.equalsIgnoreCase("Status")) {
			LeadListingManager.Filter = "STATUS^" + Value;
			LeadListingManager.CurrentFilter = "Status : " + DisplayName;
		} else if (Type.equalsIgnoreCase("QualifyDateTime")) {
			LeadListingManager.Filter = "QUALIFYDATETIME^" + Value;
			LeadListingManager.CurrentFilter = "Qualify Date Time : "
					+ DisplayName;
		} else if (Type.equalsIgnoreCase("RejectReason")) {
			LeadListingManager.Filter = "REJECTREASON^" + DisplayName;
			LeadListingManager.CurrentFilter = "Reject Reason : " + DisplayName;
		}

		// A type matching no case leaves both Filter and CurrentFilter unchanged but still reloads
		// page 1.
		ScreenUtility.Log("Filter", LeadListingManager.Filter);
		LeadListingManager.PageIndex = 1;
		SyncData();
	}

	/*
	 * Display the Current Filter item
	 */
	public void ShowFilterState() {
		// Shows the active filter text, or None when there is none, then resets the tabs and hides
		// every option area. It also clears CurrFilterColumn, so no tab is selected until one is
		// tapped.
		if (LeadListingManager.CurrentFilter.isEmpty()) {
			txtLeadListing_CurrentFilter.setText("None");
		} else {
			txtLeadListing_CurrentFilter
					.setText(LeadListingManager.CurrentFilter);
		}

        txtLeadListing_Date.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
        txtLeadListing_SiteName.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
        txtLeadListing_Status.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
        txtLeadListing_QualityDate.setTextColor(ContextCompat.getColor(objActivity, R.color.black));
        txtLeadListing_Reject.setTextColor(ContextCompat.getColor(objActivity, R.color.black));

        txtLeadListing_Date.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_SiteName.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_Status.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_QualityDate.setTypeface(null, Typeface.NORMAL);
        txtLeadListing_Reject.setTypeface(null, Typeface.NORMAL);

		llLeadListing_LeadDate.setVisibility(View.GONE);
		llLeadListing_SiteName.setVisibility(View.GONE);
		llLeadListing_Status.setVisibility(View.GONE);
		llLeadListing_QualityDateTime.setVisibility(View.GONE);
		CurrFilterColumn = "";
	}

	// ==========================================================================================================
	// Synchronize Data Section
	// ==========================================================================================================

	/*
	 * Show the loading layer while waiting
	 */
	void StartSync() {

		// Swaps the content layer for the loading layer; any exception is printed and ignored, so
		// a failed view update does not abort the sync.
		try {
			lyrFrameDetails.setVisibility(View.GONE);
			lyrLoadingMain.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Hide the loading layer after waiting
	 */
	void EndSync() {
		try {
			lyrLoadingMain.setVisibility(View.GONE);
			lyrFrameDetails.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Display the lead listing received from the server
	 */
	public void onLeadListingReceived() {

		// Detaches the adapter and clears the page label first, so after a failure or an empty
		// page the list is blank rather than showing the old rows.
		try {

			lblPage.setText("");
			recyclerLeadListing.setAdapter(null);

			// A missing response or list shows an error dialog and returns before any paging or
			// timer change.
			if (ListingResponse == null || ListingResponse.List == null) {
				ScreenUtility
						.ShowAuthErrorWithOK(
								"An error occurred while processing server response",
								this);
				return;
			}

			// A non-empty Message means the server reported something; onPostExecute shows it, and
			// the list stays blank here.
			if (ListingResponse.Message.isEmpty()) {
				// An empty list also leaves the list blank, skips StartTimer and keeps the
				// previous TotalPages and RecordCount.
				if (ListingResponse.List.size() > 0) {
					Collection.clear();
					Collection.addAll(ListingResponse.List);
					// Builds a new adapter over the refilled Collection and reattaches it.
					setAdapter();

					// Starting to Refresh the Data after a period of time
					StartTimer();

					LeadListingManager.RecordCount = ListingResponse.RecordCount;
					// Pages are rounded up: e.g. 23 records with a page size of 10 give ceil(2.3)
					// = 3. The cast to double avoids integer division, which would give 2.
					LeadListingManager.TotalPages = (int) Math
							.ceil((double) LeadListingManager.RecordCount
									/ Parameters.PAGE_SIZE);

					ScreenUtility
							.Log("TotalPages",
									String.valueOf(LeadListingManager.TotalPages));
					ShowPagingState(objActivity);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new LeadListingSyncTask; paging, sorting, filtering and the poll timer all reload
	 * through here.
	 */
	public void SyncData() {
		new LeadListingSyncTask().execute();
	}

	// ==========================================================================================================
	// Asynchronous Communication Section
	// ==========================================================================================================

	class LeadListingSyncTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on the UI thread before the request. It shows the loading layer, cancels any
		 * pending poll so none fires during this request, and replaces ListingResponse so an
		 * earlier reply is not reused.
		 */
		@Override
		protected void onPreExecute() {
			StartSync(); // Enable Wait
			CancelTimer();
			ListingResponse = new LeadListingResponse();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Posts the encoded request to the ViewLeadListing web method through
			// WebServiceHandler; a null reply is treated as a connection failure.
			String WebMethodName = "ViewLeadListing";

			String strResponse = WebServiceHandler.MakeServiceCall(
					WebMethodName, GetParametersForLeadList(),
					"https://leads-service.example/Service/LeadsService.asmx", objActivity);
			ScreenUtility.Log("Response", strResponse);

			if (strResponse == null) {
				return "Connection to Server could not be established\nTry again";
			}

			// Otherwise the parsed Message, which may be empty, becomes the result passed to
			// onPostExecute.
			return onResponseReceived(strResponse);
		}

		@Override
		protected void onPostExecute(String result) {
			// Back on the UI thread, the loading layer is removed first. The list is then rebuilt
			// unless the result is the connection-failure text returned by doInBackground.
			EndSync(); // Disable Wait
			if (result == null
					|| result != "Connection to Server could not be established\nTry again")
				onLeadListingReceived();

			// A non-empty result is shown to the user: text containing 'no record' in any case
			// appears as a short toast, and any other text in a dialog with an OK button. An empty
			// result, the normal success case, shows nothing.
			if (result != null && !result.isEmpty()) {
				if (result.toLowerCase().contains("no record")) {
					ScreenUtility.ShowToast(objActivity, result, Toast.LENGTH_SHORT);
				} else {
					ScreenUtility.ShowMessageWithOk(result, objActivity, null);
				}
			}

		}

		/*
		 * Builds the Base64-encoded JSON request parameters for the server
		 */
		public List<BasicNameValuePair> GetParametersForLeadList() {
			// Fills a LeadListingRequest from the saved UserCode and the manager's sort, page
			// index and filter, plus Mode, with Parameters.PAGE_SIZE as the page size. It
			// serialises the request with Gson and sends it Base64-encoded as the single 'Request'
			// pair.
			List<BasicNameValuePair> nameValuePair = new ArrayList<>();

			String Json = "";
			LeadListingRequest Request = new LeadListingRequest();
			Gson gson = new Gson();
			try {
				Request.UserCode = MyPreference.GetString(objActivity,
						"UserCode", "");

				Request.Sort = LeadListingManager.Sort;
				Request.PageIndex = LeadListingManager.PageIndex;
				Request.PageSize = Parameters.PAGE_SIZE;
				Request.Filter = LeadListingManager.Filter;

				Request.Mode = Mode;

				Json = gson.toJson(Request);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String Base64Request = Base64.encodeBytes(Json.getBytes());
			nameValuePair.add(new BasicNameValuePair("Request", Base64Request));

			return nameValuePair;
		}

		/*
		 * Parses the JSON response from the server
		 */
		String onResponseReceived(String JSONResponse) {
			// Starts from a generic error text, so a null result from deserialisation still yields
			// a message.
			String Result = "An error occurred in server response";

			try {
                // Gson returns null for empty input, which leaves Result at the error text.
                // Malformed JSON throws, and ListingResponse is then replaced by a fresh response
                // carrying the same error text.
                Gson gson = new Gson();
                // Deserializing the JSON string to LeadListingResponse object
                ListingResponse = gson.fromJson(JSONResponse,
                        LeadListingResponse.class);
                if (ListingResponse != null) {
                    Result = ListingResponse.Message;
                }

            } catch (Exception e) {
                e.printStackTrace();
                ListingResponse = new LeadListingResponse();
                ListingResponse.Message = "An error occurred in server response";
                Result = ListingResponse.Message;
            } catch (Throwable e) {

            }

			return Result;
		}
	}

	// ==========================================================================================================
	// Asynchronous Method Section
	// ==========================================================================================================
	public void ShowPagingState(Activity objActivity) {
		// Computes the 1-based row range of the current page, clamps its end to RecordCount and
		// shows it as 'start-end/total'. E.g. page 3, page size 10 and 23 records give EndNo 30,
		// clamped to 23, and StartNo 21, so the label reads '21-23/23'. The parameter shadows the
		// field of the same name.
		LeadListingManager.EndNo = LeadListingManager.PageIndex
				* Parameters.PAGE_SIZE;
		LeadListingManager.StartNo = LeadListingManager.EndNo
				- Parameters.PAGE_SIZE + 1;

		if (LeadListingManager.EndNo > LeadListingManager.RecordCount) {
			LeadListingManager.EndNo = LeadListingManager.RecordCount;
		}

		if (LeadListingManager.RecordCount > 0) {
			lblPage.setText(LeadListingManager.StartNo + "-"
					+ LeadListingManager.EndNo + "/"
					+ LeadListingManager.RecordCount);
		} else {
			lblPage.setText("");
		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a queued poll from starting a sync after the screen is gone.
		super.onDestroy();
		CancelTimer();
	}

	/*
	 * Calling the Timer to Refresh the Data after a period of time
	 */
	public void StartTimer() {
		// Cancels first, so at most one LoadData is ever queued on TheHandler.
		CancelTimer();
		// A listing that arrives after the screen is gone schedules no poll.
		if (isDestroyed())
			return;
		// The delay comes from Configs.LOAD_DATA_TIMER. Only a successful, non-empty load
		// reschedules, so polling continues only while loads keep returning rows.
		TheHandler.postDelayed(LoadData, Configs.LOAD_DATA_TIMER); // Polling after every 1 minute
	}

	/*
	 * Canceling the timer after getting data from the server.
	 */
	public void CancelTimer() {
		// Removes only queued LoadData posts; a sync that is already running is not affected.
		TheHandler.removeCallbacks(LoadData);
	}

	/**
	 * The poll body calls SyncData; its onPreExecute cancels the timer, and a successful result
	 * calls StartTimer again.
	 */
	Runnable LoadData = new Runnable() {

		@Override
		public void run() {
			TheHandler.removeCallbacks(LoadData); // Remove polling callback
			SyncData(); // Sync the data from the server
		}
	};

	/*
	 * Function to show image preview dialog box
	 */
	public void ShowPreview(String PreviewURL, String ClientUserCode) {

		// An empty path does nothing. A path without 'imageuploader.ashx', checked
		// case-insensitively, is taken as a local file that must exist, or a toast is shown; paths
		// containing it are passed on unchecked. Any exception, including one from a null path, is
		// printed and ignored.
		try {
			if (PreviewURL.isEmpty())
				return;

			if (!PreviewURL.toLowerCase().contains("imageuploader.ashx")) {
				File imgFile = new File(PreviewURL);
				if (!imgFile.exists()) {
					ScreenUtility.ShowToast(objActivity,
							"Oops...Image File not found!",
							Toast.LENGTH_SHORT);
					return;
				}
			}
			// Opens ImagePreviewScreen with the client code, image number 1 and the path;
			// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of that
			// screen in the task.
			Intent i = new Intent(this, ImagePreviewScreen.class);
			i.putExtra("ClientUserCode", ClientUserCode);
			i.putExtra("ImageNo", 1);
			i.putExtra("ImagePath", PreviewURL);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
