/*
 * Runs a screen that records a sales lead: one photo, a site name, an optional mobile number with
 * a country dial code, remarks, and a checked device location drawn on a map with a buffer circle.
 * Once the map is ready, a web-service call loads the country list and buffer radius. Location
 * updates then start, and a timeout is armed. The first accurate, recent, non-mock fix that
 * reverse-geocodes to an address stops the updates and is pinned on the map. Taking a photo starts
 * a five-minute countdown. Save checks the form, uploads the photo, then posts the lead as
 * Base64-encoded JSON, with the image path map, fix, address fields and both responses held in
 * shared fields.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.Configs;
import com.alvivex.leads.common.DateTimeUtility;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.common.Parameters;
import com.alvivex.leads.common.PermissionManagerNew;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.json.common.CountryDetails;
import com.alvivex.leads.request.common.InitMyLeadsRequest;
import com.alvivex.leads.request.common.SaveMyLeadsRequest;
import com.alvivex.leads.response.common.InitMyLeadsResponse;
import com.alvivex.leads.response.common.SaveMyLeadsResponse;
import com.alvivex.leads.utility.CameraUtility;
import com.alvivex.leads.utility.HtmlCompat;
import com.alvivex.leads.utility.MultipartUtility;
import com.alvivex.leads.utility.ScreenUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The layout is inflated into FrameContainer, inherited from MenuScreen. Location fixes arrive
 * through the fused location callback, which hands each one to onLocationChanged.
 */
public class MyLeadsScreen extends MenuScreen implements OnMapReadyCallback, View.OnClickListener,
		AdapterView.OnItemSelectedListener, LocationListener{

	/**
	 * Set in onCreate so inner tasks, listeners and dialogs have the activity as their context.
	 */
	MyLeadsScreen objActivity;
	/**
	 * Filled from the form only when Save passes its checks, then read by
	 * GetParametersForSaveMyLeads; MobileCountry is also updated by the spinner.
	 */
	String MobileNo,SiteName,MobileCountry,Remarks;
	public GoogleMap TheMap;
	/**
	 * Tracks the map type the toggle last applied, "Map" or "Satellite".
	 */
	public String MapMode = "Map";
	MapFragment mapLeads;
	ToggleButton tBtnMapLeads;
	Handler TheHandler = new Handler();
	LinearLayout lyrFrameDetails;
	RelativeLayout lyrLoadingMain;
	ImageView img1;
	LinearLayout imgUpload1;
	LinearLayout imgDelete1;
	/**
	 * Set true only after onActivityResult has stored an image and false when it is deleted; Save
	 * refuses to run while it is false.
	 */
	boolean HasPhoto = false;
	/**
	 * Holds the last line of the image-upload reply and is sent with the lead.
	 */
	String LeadCode = "";
	/**
	 * The formatted time of the shown fix, set in ShowLastLocation; it stays empty until the first
	 * fix is shown.
	 */
	String AcqTime = "";
	EditText txtSiteName, txtMobileNo;
	TextView lblCode;
	LinearLayout btnSave,btnCancel;
	public String  Address;
	public String FeatureName;
	public String RoadName;
	public String SubLocality;
	public String Locality;
	public String SubAdminArea;
	public String AdminArea;
	public String Country;
	public String PostalCode;
	/**
	 * Maps an image slot number to its path, and only slot 1 is used. An empty string means no
	 * photo. A path that contains "imageuploader.ashx" is treated as a server image rather than a
	 * local file.
	 */
	public HashMap<Integer, String> ImagePathList = new HashMap<Integer, String>();
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and preview results apart.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int SELECT_FILE = 2;
	private final int PREVIEW_IMAGE = 3;
	private final String OPT_TAKE_PHOTO = "Take Photo";
	private final String OPT_SELECT_PHOTO = "Select saved photo";
	private final String OPT_CANCEL = "Cancel";
	int LastImageNo = 0;
	/**
	 * The dialog offers only these two items, and OnImageOptionSelected maps the tapped index back
	 * to its label with equals.
	 */
	final CharSequence[] arrImageSelection = { OPT_TAKE_PHOTO, OPT_CANCEL };
	/**
	 * The FileProvider URI of the pending photo. It survives activity recreation through the saved
	 * instance state.
	 */
	Uri LastURI = null;
	/**
	 * Worked out during Save from the slot-1 path: a local path sets IsSaveImage, and an empty
	 * path sets IsDeleteImage instead.
	 */
	boolean IsSaveImage = false, IsDeleteImage = false;
	/**
	 * The absolute path behind LastURI, set as a side effect of GetImageURI and read when the
	 * camera or gallery result arrives.
	 */
	String LastFilePath = null;
	Spinner spnMobileContry;
	Geocoder coder;
	RelativeLayout lyrTouch;
	/**
	 * Country code mapped to a flag-and-abbreviation label. Insertion order keeps the spinner rows
	 * in server order, so key-list indexes equal spinner positions.
	 */
	public LinkedHashMap<String, String> CountryComboList = new LinkedHashMap<String, String>();
	EditText txtRemarks;
	ImageView imgSyncLocation;
	LocationManager LocMgr;
	WifiManager WIFIMgr;
	private LocationRequest locationRequest;
	private LocationCallback locationCallback;
	/**
	 * A fix whose timestamp is older than this is rejected in onLocationChanged.
	 */
	long LocationStartTime;
	private FusedLocationProviderClient mFusedLocationClient;
	/**
	 * 1000 * 60 * 5 = 300000 ms. It sets the save countdown, the ±300 s window checked at Save,
	 * and the oldest fix age accepted.
	 */
	public int FIVE_MINUTES = 1000 * 60 * 5;
	LatLng Location;
	/**
	 * The accepted fix. It is null until one passes the filters and is cleared again on each
	 * refresh; the save request reads its coordinates, accuracy and provider.
	 */
	Location MobileLoc;
	public Marker SearchedMarker = null;
	Circle CircleBuffers;
	/**
	 * Replaced by an empty object when the init task starts, then by the parsed server reply.
	 */
	InitMyLeadsResponse LeadsResponse;
	/**
	 * Reset to an empty object when a save starts, so the dismiss listener in ShowMessageWithOk
	 * reads IsSuccess as false until a reply is parsed.
	 */
	SaveMyLeadsResponse SaveResponse;
	CheckBox chkVerifyLocation;
	TextView txtSaveTime;
	/**
	 * The photo time as "dd/MM/yyyy HH:mm:ss", set in PostActivityResult; it is the centre of the
	 * save window and is sent as the photo save time.
	 */
	String CurrentTime;
	EditText txtSyncLocation;
	Date TheDate;
	/**
	 * A single countdown of 300000 ms that ticks every 1000 ms and is reused for each photo. It is
	 * started by a new photo and cancelled by a delete, the start of an upload, or destroy.
	 */
	final CounterClass timer = new CounterClass(FIVE_MINUTES, 1000);

	//---------------- On Create -----------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// addListenerOnButton must run before the visibility calls below, because it is what
		// assigns those views.
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.screen_my_leads, FrameContainer);
		objActivity = this;
		LocMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		coder = new Geocoder(this);
		WIFIMgr = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		addListenerOnButton();
		// The delete button, save button, verify checkbox and countdown stay hidden until
		// PostActivityResult shows them for a captured photo.
		imgDelete1.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.GONE);
		chkVerifyLocation.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
		txtSaveTime.setVisibility(View.GONE);
	}

	//--------------- on Resume -------------

	@Override
	protected void onResume() {
		// The GPS and Wi-Fi check runs on every resume, so turning either off and coming back
		// leaves the screen.
		super.onResume();
		SelectMenuItem(MENU_MY_LEADS);
		onWifiGPS();
	}

	//----------------- Add Listener OnButton ------------------;

	void addListenerOnButton() {
		// getMapAsync answers later through onMapReady, which sets TheMap and only then starts
		// loading server data.
		mapLeads = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.mapLeads);
		mapLeads.getMapAsync(this);

		tBtnMapLeads = (ToggleButton) findViewById(R.id.tBtnMapLeads);

		// Checking the toggle while MapMode is "Map" switches to the normal map and records
		// "Satellite"; unchecking always switches to hybrid and records "Map".
		tBtnMapLeads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundbutton,
										 boolean isChecked) {
				if (tBtnMapLeads.isChecked()) {
					if (MapMode.equalsIgnoreCase("Map")) {
						TheMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						MapMode = "Satellite";
					}
				} else {
					TheMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					MapMode = "Map";
				}
			}
		});

		lyrFrameDetails = (LinearLayout) findViewById(R.id.lyrFrameDetails);
		lyrLoadingMain = (RelativeLayout) findViewById(R.id.lyrLoadingMain);

		img1 = (ImageView) findViewById(R.id.img1);

		imgUpload1 = (LinearLayout) findViewById(R.id.imgUpload1);

		imgDelete1 = (LinearLayout) findViewById(R.id.imgDelete1);

		img1.setOnClickListener(this);
		imgUpload1.setOnClickListener(this);
		imgDelete1.setOnClickListener(this);

		txtSiteName = (EditText) findViewById(R.id.txtSiteName);
		txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
		spnMobileContry = (Spinner) findViewById(R.id.spnMobileContry);
		txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
		lblCode = (TextView) findViewById(R.id.lblCode);
		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		btnSave = (LinearLayout) findViewById(R.id.btnSave);

		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// AllCaps upper-cases typed letters as they are entered.
		txtSiteName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		// The 10-character cap, together with the Save check that rejects fewer than 10, means a
		// non-empty number must be exactly 10 characters long.
		txtMobileNo.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(10) });

		lyrTouch = (RelativeLayout) findViewById(R.id.lyrTouch);
		lyrTouch.setOnClickListener(this);

		txtRemarks = (EditText) findViewById(R.id.txtRemarks);

		// Remarks are capped at 250 characters and upper-cased.
		txtRemarks.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(250) });

		imgSyncLocation = (ImageView) findViewById(R.id.imgSyncLocation);

		chkVerifyLocation = (CheckBox) findViewById(R.id.chkVerifyLocation);
		txtSaveTime = (TextView) findViewById(R.id.txtSaveTime);
		txtSyncLocation = (EditText) findViewById(R.id.txtSyncLocation);

		imgSyncLocation.setOnClickListener(this);

		// Only a checked box reveals the save button. Unchecking sets it INVISIBLE, which keeps
		// its space, while other code uses GONE.
		chkVerifyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (chkVerifyLocation.isChecked()) {
					btnSave.setVisibility(View.VISIBLE);
				} else {
					btnSave.setVisibility(View.INVISIBLE);
				}
			}
		});

		// FusedLocationProviderClient
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		// This request, together with the callback below, is handed to requestLocationUpdates in
		// StartLocationListeners.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// A high-accuracy update is asked for every LOCATION_UPDATE_TIME_LANDMARK (3000 ms).
		locationRequest.setInterval(Configs.LOCATION_UPDATE_TIME_LANDMARK);

		// Each location in a batch goes through onLocationChanged, so every fix meets the same
		// mock, accuracy and age filters.
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) {
					return;
				}
				for (Location loc : locationResult.getLocations()) {
					onLocationChanged(loc);
				}
			}
		};
	}

	//--------------- on Map Ready -------------

	@Override
	public void onMapReady(GoogleMap Map) {
		// InitMap turns zoom controls back off afterwards, so only the toolbar setting from here
		// stays in effect.
		Map.getUiSettings().setZoomControlsEnabled(true);
		Map.getUiSettings().setMapToolbarEnabled(true);
		TheMap = Map;
		// Shows the details form and hides the loading overlay before the init task brings the
		// overlay back.
		EndSync();
		TheMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			public void onMapLoaded() {
			}
		});
		InitMap();
		ScreenUtility.Log("Map", "Ready");
		// The init call starts only here, so TheMap is already set when a fix is later drawn.
		new InitMyLeadsTask().execute();
	}

	//--------------- Init Map -------------

	void InitMap() {
		TheMap.getUiSettings().setZoomControlsEnabled(false);
		// Fixed starting point shown at zoom 15 before any fix is known.
		LatLng StartPoint = new LatLng(23.0164810, 72.5570650);
		TheMap.moveCamera(CameraUpdateFactory.newLatLngZoom(StartPoint, 15));
		// Re-centres on the same point and keeps the zoom set by the line above.
		TheMap.moveCamera(CameraUpdateFactory.newLatLng(StartPoint));
	}

	//------------------ Start Sync --------------------

	void StartSync() {
		// Hides the form behind the loading overlay. Each caller pairs it with EndSync on its
		// success, cancel or failure path so the form comes back.
		try {

			lyrFrameDetails.setVisibility(View.GONE);

			lyrLoadingMain.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//------------------ End Sync --------------------

	void EndSync() {
		// Reverses StartSync. Exceptions are only printed, so a call made before the views exist
		// does nothing visible.
		try {

			lyrLoadingMain.setVisibility(View.GONE);
			lyrFrameDetails.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//----------------- On Click ----------------

	@Override
	public void onClick(View v) {

		// Routes clicks by view id for every view registered in addListenerOnButton.
		int id = v.getId();

		// The listener makes the overlay consume taps, and the empty branch leaves them doing
		// nothing while a fix is awaited.
		if (id == R.id.lyrTouch) {
		} else if (id == R.id.btnCancel) {
				onBackPressed();

		} else if (id == R.id.imgUpload1) {
				ShowImageSelectionOption(1);

		} else if (id == R.id.imgDelete1) {
				DeleteImage(1);

		} else if (id == R.id.img1) {
				ShowPreview(1);

		} else if (id == R.id.btnSave) {

				// Spinner items are Map.Entry objects, and the key is the country code.
				MobileCountry = ((Map.Entry<String, String>) spnMobileContry.getSelectedItem()).getKey();

				// Checks run in a fixed order: photo, site name, mobile length, verify checkbox,
				// then fix time. The first failure shows its message and returns.
				if (!HasPhoto) {
					ScreenUtility.ShowToast(objActivity,
							"Please select photo!", Toast.LENGTH_LONG);
					return;
				}

				if (txtSiteName.getText().toString().trim().isEmpty()) {
					txtSiteName.setError(HtmlCompat.fromHtml("<font color='white'>" + "Value must be provided!" + "</font>"));
					txtSiteName.setFocusableInTouchMode(true);
					txtSiteName.requestFocus();
					return;
				}
				// The mobile number is optional; if one is given, a 5-character entry such as
				// "12345" is rejected.
				if (!txtMobileNo.getText().toString().trim().isEmpty()) {
					if (txtMobileNo.getText().length() < 10) {
						txtMobileNo.setError(HtmlCompat.fromHtml("<font color='white'>" + "Mobile No. is too small" + "</font>"));
						txtMobileNo.setFocusableInTouchMode(true);
						txtMobileNo.requestFocus();
						return;
					}
				}

				SiteName = txtSiteName.getText().toString();
				// The shown dial code is prefixed, so a label of "+1" and a typed "5551234567"
				// become "+15551234567".
				MobileNo = lblCode.getText().toString() + txtMobileNo.getText().toString();
				Remarks = txtRemarks.getText().toString();

				IsSaveImage = false;
				IsDeleteImage = false;

				// A path without the server marker is a local file to upload; an empty path then
				// switches this to a delete.
				if (!ImagePathList.get(1).toLowerCase()
						.contains("imageuploader.ashx")) {
					IsSaveImage = true;
				}
				if (ImagePathList.get(1).isEmpty()) {
					IsDeleteImage = true;
					IsSaveImage = false;
				}

				if (!chkVerifyLocation.isChecked()) {
					ScreenUtility.ShowToast(this,"Please Verify Location!", Toast.LENGTH_LONG);
					return;
				}
				// Both times are parsed with DateTimeUtility, and the window runs 300 s either
				// side of the photo time.
				Date CurrentTimeD = DateTimeUtility.GetDateTime(CurrentTime);
				Date AcqTimeD = DateTimeUtility.GetDateTime(AcqTime);

				// For a photo taken at 10:00:00 the window starts at 09:55:00, so a fix acquired
				// at 09:54:30 makes the user refresh the location first.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(CurrentTimeD);
				calendar.add(Calendar.SECOND, -(FIVE_MINUTES/1000));
				Date Before5Min = calendar.getTime();

				Calendar calendar1 = Calendar.getInstance();
				calendar1.setTime(CurrentTimeD);
				calendar1.add(Calendar.SECOND, +(FIVE_MINUTES/1000));
				Date After5Min = calendar1.getTime();

				if (AcqTimeD.compareTo(Before5Min) < 0 || Before5Min.compareTo(After5Min) > 0) {
					ScreenUtility.ShowToast(objActivity, "Click refresh " + ScreenUtility.getEmojiByUnicode(0x1F503) + " to update your location!", Toast.LENGTH_LONG);
					return;
				}

				// Uploads the photo and, if that succeeds, chains the lead save.
				new SaveImageTask().execute();

		} else if (id == R.id.imgSyncLocation) {

				// After a refresh, the location timeout leaves the screen instead of only warning;
				// the flag is never reset.
				flag = true;
				txtSyncLocation.setText("");

				// Clears the address parts and the fix so nothing from the previous location can
				// be sent before a new fix is geocoded.
				Address = "";
				FeatureName = "";
				RoadName = "";
				SubLocality = "";
				Locality = "";
				SubAdminArea = "";
				AdminArea = "";
				Country = "";
				PostalCode = "";
				MobileLoc = null;

				// Removes the old pin and buffer circle from the map.
				if (SearchedMarker != null) {
					SearchedMarker.remove();
				}
				if (CircleBuffers != null) {
					CircleBuffers.remove();
				}

				// The overlay stays up until ShowLastLocation or the timeout hides it.
				lyrTouch.setVisibility(View.VISIBLE);
				// Starting the listeners cancels any timer, so the two-minute wait for a usable fix
				// (120000 ms) starts after them.
				StartLocationListeners();

				// Arms the timeout that fires onTimerOver unless a geocoded fix cancels it first.
				StartTimer(Configs.REGI_WAIT_DURATION);
		}

	}

	//--------------- Generate Country Spinner -------------

	void GenerateCountrySpinner() {
		// Clearing first means a repeat call rebuilds the list instead of appending. A null or
		// empty country list leaves the map empty.
		CountryComboList.clear();
		String CountryLabel = "";
		List<CountryDetails> Countries = LeadsResponse.CountryList;
		if (Countries == null) {
			return;
		}
		if (Countries.size() == 0) {
			return;
		}
		for (int i = 0; i < Countries.size(); i++) {
			// The label is the flag emoji for FlagCode plus the abbreviation. A repeated
			// CountryCode overwrites its label but keeps its first position.
			CountryLabel = ScreenUtility.LocaleToEmoji(Countries.get(i).FlagCode) + " " + Countries.get(i).CountryAbr;
			CountryComboList.put(Countries.get(i).CountryCode, CountryLabel);
		}
	}

	//--------------- Select Country -------------

	void GetSelectedCountryFromAbr(String selectedCountry) {
		// The first abbreviation that matches case-insensitively sets MobileCountry. With no
		// match, MobileCountry keeps its earlier value, which is null on first load.
		int i = 0;
		for (i = 0; i < LeadsResponse.CountryList.size(); i++) {
			if (LeadsResponse.CountryList.get(i).CountryAbr.equalsIgnoreCase(selectedCountry)) {
				MobileCountry = LeadsResponse.CountryList.get(i).CountryCode;
				return;
			}
		}

	}

	//--------------- Item Selected -------------

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Reacts only to the country spinner, updating the code and the shown dial prefix.
		if (parent.getId() == R.id.spnMobileContry) {
				MobileCountry = ((Map.Entry<String, String>) spnMobileContry.getSelectedItem()).getKey();
				onCountrySelected(MobileCountry);
		}
	}

	//--------------- Country Selected -------------

	public void onCountrySelected(String CountryCode) {
		// The first code that matches case-insensitively sets the label, so a DialCode of "44"
		// shows "+44"; with no match the label is left unchanged.
		ScreenUtility.Log("Country Code", CountryCode);
		for (int i = 0; i < LeadsResponse.CountryList.size(); i++) {
			if (LeadsResponse.CountryList.get(i).CountryCode.equalsIgnoreCase(CountryCode)) {

				lblCode.setText("+" + LeadsResponse.CountryList.get(i).DialCode);
				break;
			}
		}
	}

	/**
	 * Nothing is cleared when the spinner loses its selection, so the last country stays in use.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
    }

	//--------------- Image Selection Option -------------

	private void ShowImageSelectionOption(final int ImageNo) {
		// The overlay shown here is hidden again by the cancel listener, the Cancel item, a camera
		// failure, or onActivityResult.
		StartSync();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Lead Photo");
		builder.setItems(arrImageSelection,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Passes the slot number through so the result is stored in the right
						// slot.
						OnImageOptionSelected(dialog, item, ImageNo);
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				EndSync();
			}
		});
		builder.show();
	}

	/**
	 * An empty slot does nothing. A local file must still exist, and a server-style path goes to
	 * ImagePreviewScreen as it is.
	 */
	void ShowPreview(int AttachmentNo) {
		String strAttachmentPath = ImagePathList.get(AttachmentNo);
			try {
				if (strAttachmentPath.isEmpty()) {
					return;
				}
				if (!strAttachmentPath.toLowerCase().contains(
						"imageuploader.ashx")) {
					File ImageFile = new File(strAttachmentPath);
					if (!ImageFile.exists()) {
						ScreenUtility.ShowToast(objActivity,
								"Oops...Image File not found!",
								Toast.LENGTH_LONG);
						return;
					}
				}

				Intent TheIntent = new Intent(this, ImagePreviewScreen.class);
				TheIntent.putExtra("ClientUserCode", "Lead");
				TheIntent.putExtra("ImageNo", AttachmentNo);
				TheIntent.putExtra("ImagePath", strAttachmentPath);
				TheIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(TheIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	//--------------- Delete Image -------------

	void DeleteImage(final int ImageNo) {

		// The confirmation cannot be dismissed by tapping outside; only OK changes anything.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(MyLeadsScreen.this);
		alertbox.setMessage("Are you sure you want to Delete?");
		alertbox.setTitle(R.string.app_name);
		alertbox.setCancelable(false);
		alertbox.setNegativeButton("CANCEL", null);
		final Activity Me = this;
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				StartSync();
				String strImagePath = ImagePathList.get(ImageNo);
				File ImageFile = new File(strImagePath);
				// Clearing the flag and setting the slot to an empty string makes Save refuse
				// until a new photo is taken. The File object is created before the slot is
				// cleared, so the old path can still be deleted.
				HasPhoto = false;

				ImagePathList.put(ImageNo, "");

				if (ImageNo == 1) {
					imgDelete1.setVisibility(View.INVISIBLE);
					img1.setImageDrawable(ContextCompat.getDrawable(Me, R.drawable.no_image));
				}
				// These resets run once the delete is confirmed.
				timer.cancel();
				btnSave.setVisibility(View.GONE);
				chkVerifyLocation.setVisibility(View.GONE);
				txtSaveTime.setVisibility(View.GONE);
				imgUpload1.setVisibility(View.VISIBLE);

				// If Image File Exists,Delete it
				if (ImageFile.exists()) {
					// The photo state is already reset before this delete, so a failed delete only
					// shows a toast.
					boolean Deleted = ImageFile.delete();
					if (!Deleted) {
						ScreenUtility.ShowToast(Me,
								"There was some problem deleting image!",
								Toast.LENGTH_LONG);
					}
				}
				EndSync();
			}
		});
		alertbox.show();
	}

	//--------------- On Image Option Selected -------------

	void OnImageOptionSelected(DialogInterface dialog, int item, int ImageNo) {
		// Slot 1 always gets the same file name, so each new photo for that slot is written to the
		// same .jpg path.
		String FileName = "OmegaLeads_" + ImageNo;
		// Remembers the slot so PostActivityResult knows which one to fill when the result comes
		// back.
		LastImageNo = ImageNo;

		if (arrImageSelection[item].equals(OPT_TAKE_PHOTO)) {
			try {

				Intent CameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Also sets LastFilePath, which onActivityResult reads as the camera's output
				// file.
				Uri PictureURI = GetImageURI(FileName);
				LastURI = PictureURI;
				// A null URI means the images folder could not be created, so the camera is not
				// launched.
				if (PictureURI != null) {
					CameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PictureURI);
					startActivityForResult(CameraIntent, REQUEST_CAMERA);
				} else {
					ScreenUtility.ShowToast(
							this,
							"There was some problem accessing storage for saving images!",
							Toast.LENGTH_LONG);
					EndSync();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ScreenUtility.ShowToast(this, e.getMessage(),
						Toast.LENGTH_LONG);
				EndSync();
			}

		} else if (arrImageSelection[item].equals(OPT_SELECT_PHOTO)) {
			// Reserves the same destination path the gallery copy will be written to.
			LastURI = GetImageURI(FileName);
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			intent.putExtra("ImageNo", ImageNo);
			startActivityForResult(
					Intent.createChooser(intent, "Select File"), SELECT_FILE);

		} else if (arrImageSelection[item].equals(OPT_CANCEL)) {
			dialog.dismiss();
			EndSync();
		}

	}

	/**
	 * Only logs the image view size after layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ScreenUtility.Log("Size", img1.getWidth() + "X" + img1.getHeight());
	}

	/**
	 * Keeps the pending photo URI and slot if the activity is recreated while the camera is open;
	 * a slot of 0 means none is pending.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save last image URI

		super.onSaveInstanceState(outState);
		if (LastURI != null) {
			outState.putString("LastURI", LastURI.toString());
		}
		if (LastImageNo != 0) {
			outState.putInt("LastImageNo", LastImageNo);
		}
    }

	/**
	 * Each value is restored only when it was saved.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// restore last image URI

		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("LastURI")) {
			LastURI = Uri.parse(savedInstanceState.getString("LastURI"));
		}
		if (savedInstanceState.containsKey("LastImageNo")) {
			LastImageNo = savedInstanceState.getInt("LastImageNo");
		}

	}

	//--------------- On Activity Result -------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// LastURI is captured first because the scan broadcast below needs the photo's content
		// URI.
		Handler TheHandler = new Handler();
		Uri PictureURI = LastURI;
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// A cancelled camera or picker ends here and closes the overlay left by
			// ShowImageSelectionOption.
			if (resultCode != RESULT_OK) {
				EndSync();
				return;
			}
			if (requestCode == PREVIEW_IMAGE) {
				return;
			}
			{
				String strFilePath = "";
				boolean RetVal = false;
				// The camera has written straight to LastFilePath through the output URI.
				if (requestCode == REQUEST_CAMERA) {
					strFilePath = LastFilePath;
				} else if (requestCode == SELECT_FILE) {
					// A gallery pick is resolved to a file path and re-encoded into LastFilePath,
					// so both sources end up at the same local path.
					Uri selectedImageUri = intent.getData();
					String SelectedFilePath = GetPathForSelectedImage(selectedImageUri);
					String DestPath = LastFilePath;
					strFilePath = DestPath;
					// the transfer result is not checked; a selected file is always taken as saved
					TransferFile(SelectedFilePath, DestPath, false);
					RetVal = true;

				}

				ScreenUtility.Log("Image Path", PictureURI + "");
				ScreenUtility.Log("Image File Path", strFilePath + "");
				if (requestCode == REQUEST_CAMERA) {
					// For camera photos, the boolean from CameraUtility.SaveBitmap decides whether
					// the photo is kept.
					RetVal = CameraUtility.SaveBitmap(strFilePath);
				}

				// When no image was stored, the overlay closes and HasPhoto keeps its old value.
				if (!RetVal) {
					EndSync();
					return;
				}
				Intent intentScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// Asks the media scanner to index the new file at the saved URI.
				intentScanIntent.setData(PictureURI);
				sendBroadcast(intentScanIntent);
				HasPhoto = true;
				// Camera results are applied after a 500 ms delay on the main thread; gallery
				// results are applied at once.
				if (requestCode == REQUEST_CAMERA) {
					final String strPath = strFilePath;
					TheHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PostActivityResult(strPath);
						}
					}, 500);
				} else {
					PostActivityResult(strFilePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ScreenUtility.ShowToast(this,
					"There was some problem saving the image!",
					Toast.LENGTH_LONG);
			return;
		}

	}

	//--------------- Post Activity Result -------------

	void PostActivityResult(String strFilePath) {
		// Records the path for the slot, so Save and preview use this file.
		ImagePathList.put(LastImageNo, strFilePath);

		if (LastImageNo == 1) {

			imgDelete1.setVisibility(View.VISIBLE);
			ShowImage(strFilePath, img1, imgDelete1);
			imgUpload1.setVisibility(View.INVISIBLE);
			// Timer for Save Photo within 5 minute
			timer.start();

			// The current time, with day first and a 24-hour clock, becomes CurrentTime, the
			// centre of the save window.
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			CurrentTime = dateFormat.format(calendar.getTime());
			// Each new photo unchecks the verify box, so the save button stays hidden until the
			// location is confirmed again.
			chkVerifyLocation.setChecked(false);
			chkVerifyLocation.setVisibility(View.VISIBLE);
			txtSaveTime.setVisibility(View.VISIBLE);

		}

		EndSync();
	}

	//--------------- Get Image URI -------------

	Uri GetImageURI(String strFileName) {
		// Returns null when no file can be prepared. The authority has to match a FileProvider
		// declared for this app, or getUriForFile throws.
		File TheFile = GetImageFileForSave(strFileName);
		Uri TheURI = null;
		if (TheFile != null) {
			LastFilePath = TheFile.getAbsolutePath();
			TheURI = FileProvider.getUriForFile(this,
					"com.alvivex.leads.provider", TheFile);
		}
		return TheURI;
	}

	//--------------- Get Image File for Save -------------

	File GetImageFileForSave(String strFileName) {
		// Photos go in a subfolder of the app's private files directory, created on first use; the
		// result is <folder>/<name>.jpg.
		File TheFile = null;
		File imagesFolder = new File(getFilesDir(), "OmegaLeads");
		if ((!imagesFolder.exists())) {
			boolean DirectoryCreationResult = imagesFolder.mkdirs();
			if (!DirectoryCreationResult) {
				ScreenUtility.Log("Image Folder", "ERROR");
				return null;
			}
		}
		TheFile = new File(imagesFolder.getPath() + File.separator
				+ strFileName + ".jpg");
		return TheFile;
	}

	//--------------- Get Path for Selected Image -------------

	String GetPathForSelectedImage(Uri uri) {
		// Reads the DATA column of the first row of the picked URI. loadInBackground is called
		// directly, so the query runs on the calling thread.
		String[] projection = { MediaStore.MediaColumns.DATA };
		CursorLoader cursorLoader = new CursorLoader(this, uri, projection,
				null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String ReturnValue = cursor.getString(column_index);
		cursor.close();
		return ReturnValue;
	}

	//--------------- Transfer File -------------

	boolean TransferFile(String strInputFile, String strOutputFile,
						 boolean boolOverWriteFlag) {
		// Copies by decoding the source into a Bitmap and saving it through CameraUtility, so the
		// copy is re-encoded rather than byte-copied. An IOException returns false.
		try {
			ScreenUtility.Log("Source", strInputFile);
			ScreenUtility.Log("Destination", strOutputFile);
			File FromFile = new File(strInputFile);
			Bitmap bitmap = BitmapFactory
					.decodeStream(new FileInputStream(FromFile));

			return CameraUtility.SaveBitmap(strOutputFile, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	//--------------- Show Image -------------

	void ShowImage(String strImagePath, ImageView ViewToUse,
				   LinearLayout btnDelete) {
		// Server images show a placeholder first, then load with ImgType=F changed to ImgType=T.
		// Disk and memory caching are off, so each load is fetched fresh.
		if (strImagePath.toLowerCase().contains("imageuploader.ashx")) {
			btnDelete.setVisibility(View.VISIBLE);
			ViewToUse.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_image));
			strImagePath = strImagePath.replace("ImgType=F", "ImgType=T");
			Glide.with(this).load(strImagePath)
					.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
					.into(ViewToUse);
		} else {
			// Local files are decoded through CameraUtility with an argument of 2. A null bitmap
			// leaves the current drawable in place.
			Bitmap ImageBitmap = CameraUtility.GetBitmapFromPath(strImagePath, 2);
			if (ImageBitmap != null) {
				ViewToUse.setImageBitmap(ImageBitmap);
			}
		}
	}

	//--------------- Save Image -------------

	boolean SaveImage() {
		// Runs inside SaveImageTask's background step. It sends a multipart post with CodeType
		// "LD" and the slot-1 file as File1, and leaves the file part out if the file is gone.
		boolean RetVal = true;
		try {
			StartSync();
			MultipartUtility multipart = new MultipartUtility(
					"https://uploads.example/biz/ImageUploader.ashx?Action=UP",
					"UTF-8");

			multipart.addHeaderField("User-Agent", "OmegaLeads");
			multipart.addFormField("CodeType", "LD");

			String strImagePath = ImagePathList.get(1);
			File uploadFile = new File(strImagePath);
			if (uploadFile.exists()) {
				multipart.addFilePart("File1", uploadFile);
			}

			List<String> response = multipart.finish();

			System.out.println("SERVER REPLIED:");

			// Each reply line overwrites LeadCode, so the last line wins; a reply of ["", "X1"]
			// leaves "X1", and an empty reply keeps the earlier value.
			for (String line : response) {
				System.out.println(line);
				LeadCode = line;
			}
			ScreenUtility.Log("Image Upload", "Over");
		} catch (IOException ex) {
			ex.printStackTrace();
			RetVal = false;
		}

		return RetVal;
	}

	//--------------- On Details Received -------------

	public void onDetailsReceived(Activity activity) {
		// Needs a parsed LeadsResponse. It starts location updates, fills the country spinner, and
		// preselects the device's country.
		try {
			if (LeadsResponse == null) {
				ScreenUtility.ShowToast(activity, "No data available!", Toast.LENGTH_SHORT);
				return;
			}

			StartLocationListeners();

			GenerateCountrySpinner();
			ScreenUtility.BindCombo(spnMobileContry, CountryComboList, activity);

			String DeviceCountry = ScreenUtility.GetDeviceCountryAbr(activity);
			GetSelectedCountryFromAbr(DeviceCountry);
			// The key list is in the same order as the spinner rows, so the index of MobileCountry
			// is its spinner position.
			ArrayList<String> keyList = new ArrayList<String>(CountryComboList.keySet());
			int pos = keyList.indexOf(MobileCountry);
			// Passing false selects the row without animation. The item listener is attached only
			// after this programmatic selection.
			spnMobileContry.setSelection(pos,false);
			onCountrySelected(MobileCountry);
			spnMobileContry.setOnItemSelectedListener(this);

			// Marks slot 1 as empty, so Save and preview see "no photo" rather than a missing key.
			ImagePathList.put(1, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//--------------- Start Location Listeners -------------

	boolean LocationFetchStatus = false;

	/**
	 * Stopping first avoids a second registration of the same callback, and it also cancels any
	 * pending timeout.
	 */
	public void StartLocationListeners() {
		StopLocationListeners();
		// Accepts fixes up to five minutes old. At a clock of 1,000,000 ms, fixes stamped 700,000
		// ms or later pass.
		LocationStartTime = System.currentTimeMillis() - FIVE_MINUTES;

		try {
			if (PermissionManagerNew.CanUseLocation(MyLeadsScreen.this)) {
				try {
					// Updates are requested only when PermissionManagerNew allows location; a
					// SecurityException leaves LocationFetchStatus false.
					mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
					LocationFetchStatus = true;
				}catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (LocationFetchStatus) {
			ScreenUtility.Log("Start", "Loc Listener");
		}
	}

	//--------------- On Location Changed -------------

	@Override
	public void onLocationChanged(Location location) {

		// Null fixes and fixes with a latitude or longitude of exactly 0.0 are ignored.
		if(location == null){
			return;
		}
		if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
			return;
		}

		// Mock fixes are never used. Only the first one is reported in the background, because the
		// preference flag set here stops later reports.
		if(location.isFromMockProvider()){
			if(!MyPreference.GetBoolean(this, "FakeGPSPlaceCheckIn")) {
				CallSaveFakeGPSSyncTask("Check In", MyPreference.GetString(this, "UserCode", ""), location.getLatitude(), location.getLongitude());
			}
			MyPreference.SetBoolean(true,this, "FakeGPSPlaceCheckIn");
			return;
		}

		// A provider named "GPS" must meet GPS_ACCURACY, and any other provider must meet
		// NETWORK_ACCURACY; the value compared is the accuracy radius in metres.
		int ReqAccuracy = Parameters.GPS_ACCURACY;
		if (!location.getProvider().equalsIgnoreCase("GPS")) {
			ReqAccuracy = Parameters.NETWORK_ACCURACY;
		}

		// A fix must be both accurate enough and no older than LocationStartTime. One that fails
		// either test is skipped and the next update is tried.
		if (location.getAccuracy() <= ReqAccuracy && location.getTime() >= LocationStartTime) {
			MobileLoc = location;
			LastLocation();
		}

	}

	//--------------- On Destroy -------------

	@Override
	public void onDestroy() {
		// Removes location updates and the pending location timeout.
		super.onDestroy();
		StopLocationListeners();
		// The save countdown would otherwise end in a dialog on the destroyed screen.
		timer.cancel();
	}

	//--------------- On Pause -------------

	@Override
	public void onPause() {
		// Does nothing beyond the base class, so location updates keep running while paused.
		super.onPause();
	}

	//------------------ On Stop -------------------

	@Override
	public void onStop() {
		// Stops location updates and the pending timeout whenever the screen is no longer visible.
		super.onStop();
		StopLocationListeners();
	}

	//--------------- Stop Location Listeners -------------

	public void StopLocationListeners() {
		// The permission check guards only removeLocationUpdates. The timeout is cancelled and the
		// status reset unless a SecurityException is thrown first.
		try {
			if (PermissionManagerNew.CanUseLocation(MyLeadsScreen.this)) {
				mFusedLocationClient.removeLocationUpdates(locationCallback);
			}
			CancelTimer(true, "Stop Loc Listener");
			LocationFetchStatus = false;
		}catch (SecurityException e) {
			e.printStackTrace();
		}
		ScreenUtility.Log("Stop", "Loc Listener");
	}

	//--------------- On Good Location Acquired -------------

	public void LastLocation() {
		// Reverse-geocodes the accepted fix and copies the address parts that the save request
		// sends.
		Boolean Result = true;
		if (MobileLoc == null) {
			Result = false;
		} else {
			// Updates stop on the first fix that passes the accuracy and age checks and gets an
			// address, so one fix is used per sync. This also cancels the two-minute timeout. Until
			// then, each new fix tries the geocoder again.
			try {
				// Asks for at most one address. An empty result changes nothing, so updates
				// continue and the next fix retries.
				List<Address> addresses = coder.getFromLocation(MobileLoc.getLatitude(), MobileLoc.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0){
					// The display address is built by ScreenUtility from the first result and is
					// also shown in txtSyncLocation.
					Address = ScreenUtility.GetReverseGeoCoding(addresses.get(0), true);
					FeatureName = addresses.get(0).getFeatureName();
					RoadName= addresses.get(0).getThoroughfare();
					SubLocality= addresses.get(0).getSubLocality();
					Locality= addresses.get(0).getLocality();
					SubAdminArea = addresses.get(0).getSubAdminArea();
					AdminArea = addresses.get(0).getAdminArea();
					// Country holds the address's country code rather than its name.
					Country = addresses.get(0).getCountryCode();
					PostalCode = addresses.get(0).getPostalCode();

					txtSyncLocation.setText(Address);
					if (Address != null) {
						StopLocationListeners();
						ShowLastLocation();
					} else {
						Result = false;
					}
				}
			} catch (Exception e) {
				Result = false;
			}
		}
	}

	/**
	 * Turns the fix time into AcqTime, pins the fix with that time in its title, and lifts the
	 * touch overlay.
	 */
	public void ShowLastLocation() {
		if (MobileLoc != null) {
			TheDate = new Date(MobileLoc.getTime());
			ClearSearchLocation();
			Location = new LatLng(MobileLoc.getLatitude(), MobileLoc.getLongitude());
			AcqTime = DateTimeUtility.GetFormattedShortDateTime(TheDate);
			ShowSearchedLocation(Location, "You @ " + AcqTime);

			lyrTouch.setVisibility(View.GONE);
			ScreenUtility.Log("Loading", "Gone");
		}
	}

	//--------------- Clear Search Location -------------

	void ClearSearchLocation() {
		// Removes only the pin and the LatLng; the buffer circle is left in place.
		Location = null;
		if (SearchedMarker != null) {
			SearchedMarker.remove();
		}
	}

	//--------------- Show Searched Location -------------

	public void ShowSearchedLocation(LatLng TheLoc, String Title) {

		// Replaces any earlier pin with a blue one, opens its info window, and centres at zoom 15.
		if (SearchedMarker != null) {
			SearchedMarker.remove();
		}
		MarkerOptions SearchedLocMarker = new MarkerOptions();
		SearchedLocMarker.position(TheLoc);
		SearchedLocMarker.title(Title);
		SearchedLocMarker.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.placeholder_blue));
		SearchedMarker = TheMap.addMarker(SearchedLocMarker);
		SearchedMarker.showInfoWindow();

		TheMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TheLoc, 15));
		TheMap.moveCamera(CameraUpdateFactory.newLatLng(TheLoc));

		// The circle radius is the server's Buffer value, in metres as CircleOptions expects.
		int radius = LeadsResponse.Buffer;

		CircleOptions circleoptions = new CircleOptions();

		circleoptions.center(TheLoc);
		circleoptions.radius(radius);

		circleoptions.strokeColor(ContextCompat.getColor(this, R.color.dark_blue));
		circleoptions.strokeWidth(2);
		// An alpha of 20 out of 255 makes the fill about 8% opaque over the map.
		circleoptions.fillColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(this, R.color.dark_blue), 20));

		CircleBuffers = TheMap.addCircle(circleoptions);

	}

	/**
	 * False until the refresh icon is first tapped; onTimerOver reads it to decide whether to
	 * leave the screen.
	 */
	boolean flag = false;

	/**
	 * Runs when StartTimer's delay passes without a geocoded fix. It hides the overlay, leaves the
	 * screen only after a refresh, and always shows the toast.
	 */
	Runnable onTimerOver = new Runnable() {
		@Override
		public void run() {
			TheHandler.removeCallbacks(onTimerOver);
			CancelTimer(true, "Timer Over");

			lyrTouch.setVisibility(View.GONE);

			if(flag){
				onBackPressed();
			}
			ScreenUtility.ShowToast(objActivity, "Accurate location is not available! Please try again later...", Toast.LENGTH_LONG);

		}
	};

	/**
	 * Removing the runnable from TheHandler is all that cancels the timeout; Log only controls
	 * whether the cancel is logged.
	 */
	public void CancelTimer(boolean Log, String Whom) {
		TheHandler.removeCallbacks(onTimerOver);
		if (Log) {
			ScreenUtility.Log("Timer", "Cancel from " + Whom);
		}
	}

	/**
	 * Cancelling first ensures only one timeout is ever pending. TheHandler was created with the
	 * activity, so the runnable runs on the main thread.
	 */
	public void StartTimer(long Duration) {
		CancelTimer(false, "Start Timer");
		TheHandler.postDelayed(onTimerOver, Duration);
		ScreenUtility.Log("Timer", "Start for " + Duration + " ...");
	}

	//--------------- On GPS and WiFi-------------

	public void onWifiGPS() {
		// GPS is checked first, so with both off only the GPS message shows before leaving.
		boolean GPS = LocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean WIFI = WIFIMgr.isWifiEnabled();

		if (!GPS) {
			ScreenUtility.ShowToast(MyLeadsScreen.this,
					"GPS must be on", Toast.LENGTH_SHORT);

			onBackPressed();
		} else if (!WIFI) {
			ScreenUtility.ShowToast(MyLeadsScreen.this,
					"Wi-Fi must be on", Toast.LENGTH_SHORT);

			onBackPressed();
		}
	}

	/**
	 * Required by LocationListener; fixes come through the fused callback, so these stay empty.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * A blocking message whose Ok button also hides the loading overlay.
	 */
	public void ShowOK(String Message, Activity activity) {
		// prepare the alert box
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
		alertbox.setMessage(Message);
		alertbox.setTitle(R.string.app_name);
		alertbox.setCancelable(false);
		alertbox.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						EndSync();
					}
				});
		alertbox.create().show();
	}

	//------------------ Show Message With OK -------------

	void ShowMessageWithOk(String Message, Activity activity,
						   DialogInterface.OnClickListener TheMethod) {
		// Used after a save attempt, since its dismiss listener reads SaveResponse. A null
		// TheMethod gives an OK button that does nothing.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
		alertbox.setMessage(Message);
		alertbox.setTitle(R.string.app_name);
		alertbox.setCancelable(false);

		if (TheMethod == null) {
			alertbox.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
		} else {
			alertbox.setPositiveButton("OK", TheMethod);
		}

		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel ends in onBackPressed. The OK button's click handler runs first, then the
				// dismiss, which leaves only after a successful save.
				onBackPressed();
			}
		});

		alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// After an error the screen stays, so the lead can be saved again.
				if (SaveResponse.IsSuccess)
					onBackPressed();

			}
		});

		alertbox.create().show();
	}

	/**
	 * Drives the "Save in" countdown; each tick rewrites txtSaveTime, and the finish shows the
	 * timeout dialog.
	 */
	public class CounterClass extends CountDownTimer {
		public CounterClass(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Fires when the 300000 ms run out without being cancelled by a delete, an upload start,
		 * or destroy.
		 */
		@Override
		public void onFinish() {

			OnTimerEnd();
		}

		/**
		 * Shows minutes and seconds within the hour, so 185000 ms gives 3 minutes and 185 − 180 =
		 * 5 seconds, which reads "Save in : 03:05".
		 */
		@Override
		public void onTick(long millisUntilFinished) {

			String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

			txtSaveTime.setText("Save in : " + hms);
		}
	}


	//------------------ On Timer End -------------

	void OnTimerEnd() {

		// prepare the alert box
		AlertDialog.Builder alertbox = new AlertDialog.Builder(objActivity);
		// Cannot be cancelled; Ok closes the overlay and leaves the screen without saving the
		// lead.
		alertbox.setMessage("Timeout lead saving!");
		alertbox.setTitle(R.string.app_name);
		alertbox.setCancelable(false);
		alertbox.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EndSync();
						onBackPressed();
					}
				});

		alertbox.create().show();
	}

	//------------------ Init My Leads -------------

	class InitMyLeadsTask extends AsyncTask<Void, Void, String> {
		/**
		 * Loads the country list and buffer radius for the current user from the "InitMyLeads" web
		 * method.
		 */
		public String UserCode;

		/**
		 * Shows the overlay and sets a placeholder so LeadsResponse is not null while the call
		 * runs.
		 */
		protected void onPreExecute() {
			StartSync();
			LeadsResponse = new InitMyLeadsResponse();
		}

		protected String doInBackground(Void... arg0) {
			String strResponse = WebServiceHandler.MakeServiceCall(
					"InitMyLeads",
					GetParametersForInitMyLeads(),
					"https://server.example/Service/LeadsService.asmx",
					objActivity);

			// A null reply means no connection. Otherwise the parse step returns an empty string
			// on success.
			if (strResponse == null) {
				return "Connection to Server could not be established\nTry again";
			} else {
				return onResponseReceived(strResponse);
			}
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(String ErrMsg) {
			DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			};

			// An empty message means success. The timeout is armed last because the listeners
			// started in onDetailsReceived cancel any timer already pending.
			if (ErrMsg.isEmpty()) {

				onDetailsReceived(objActivity);
				lyrTouch.setVisibility(View.VISIBLE);

				EndSync();

				StartTimer(Configs.REGI_WAIT_DURATION);
			} else {
				ScreenUtility.ShowToast(objActivity, ErrMsg, Toast.LENGTH_SHORT);
				EndSync();
			}
		}

		/**
		 * The request is JSON carrying only UserCode, then Base64-encoded and sent as a single
		 * "Request" parameter.
		 */
		public List<BasicNameValuePair> GetParametersForInitMyLeads() {
			String strRequestInJSon = "";

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			InitMyLeadsRequest ObjRequest = new InitMyLeadsRequest();
			Gson gson = new Gson();

			UserCode = MyPreference.GetString(objActivity, "UserCode", "");

			try {
				ObjRequest.UserCode = UserCode;

				strRequestInJSon = gson.toJson(ObjRequest);

			} catch (Exception e) {
				e.printStackTrace();
			}
			ScreenUtility.Log("Request Register Details", strRequestInJSon);
			strRequestInJSon = Base64.encodeBytes(strRequestInJSon.getBytes());
			nameValuePairs.add(new BasicNameValuePair("Request",
					strRequestInJSon));
			return nameValuePairs;
		}

		/**
		 * Replaces LeadsResponse with the parsed reply. On a parse exception it becomes an empty
		 * object; either error message keeps onDetailsReceived from running.
		 */
		String onResponseReceived(String response) {
			String ErrorMessage = "An error occurred in server response";
			try {
				Gson gson = new Gson();
				LeadsResponse = gson.fromJson(response, InitMyLeadsResponse.class);
				if (LeadsResponse == null) {
					ErrorMessage = "An error occurred in server response";
				} else {
					ErrorMessage = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				LeadsResponse = new InitMyLeadsResponse();
				ErrorMessage = "An error occurred in server response";
			}
			return ErrorMessage;
		}
	}

	//------------------ Save Fake GPS Log Sync Task -------------

	class SaveFakeGPSSyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Reports a mock fix in the background through ScreenUtility.SaveFakeGPSLog; its fields
		 * must be set before execute.
		 */
		String Screen;
		String UserCode;
		double Lat,Lng;
		@Override
		protected Void doInBackground(Void... params) {
			ScreenUtility.SaveFakeGPSLog(Screen,UserCode,Lat,Lng);
			return null;
		}
	}

	//------------------ Call Save Fake GPS Sync Task -------------

	void CallSaveFakeGPSSyncTask(String Screen, String UserCode, double Lat, double Lng) {
		// Fills the task's fields from the arguments and then starts it.
		SaveFakeGPSSyncTask objTask = new SaveFakeGPSSyncTask();
		objTask.Screen = Screen;
		objTask.UserCode = UserCode;
		objTask.Lat = Lat;
		objTask.Lng = Lng;
		objTask.execute();
	}

	//------------------ Save Image Task -------------

	class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Shows the overlay and stops the countdown, so the timeout dialog cannot appear during
		 * the upload.
		 */
		protected void onPreExecute() {
			StartSync();
			timer.cancel();
		}

		protected Boolean doInBackground(Void... arg0) {
			return SaveImage();
		}

		/**
		 * The lead is saved only after a successful upload, because the request carries the
		 * LeadCode taken from the upload reply.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				new SaveMyLeadsSyncTask().execute();
			} else {
				EndSync();
				ShowOK("Image upload failed!",objActivity);
			}
		}

	}

	//------------------ Save Leads Sync Task -------------

	class SaveMyLeadsSyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Shows the overlay and resets SaveResponse before the "SaveMyLeads" call.
		 */
		protected void onPreExecute() {
			StartSync();
			SaveResponse = new SaveMyLeadsResponse();
		}
		protected String doInBackground(Void... arg0) {
			String strResponse = WebServiceHandler.MakeServiceCall(
					"SaveMyLeads",
					GetParametersForSaveMyLeads(),
					"https://server.example/Service/LeadsService.asmx",
					objActivity);

			if (strResponse == null) {
				return "Connection to Server could not be established\nTry again";
			} else {
				return onResponseReceived(strResponse);
			}
		}
		protected void onPostExecute(String ErrMsg) {
			EndSync();

			DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (SaveResponse.IsSuccess) {
						onBackPressed();
					}
				}
			};

			// The == comparison matches because both sides are the same interned literal that
			// doInBackground returns on a null reply.
			if(ErrMsg != null && ErrMsg == "Connection to Server could not be established\nTry again"){
				ScreenUtility.ShowMessageWithOk(
						"Connection to Server could not be established\nTry again",
						objActivity, onOK);
			}else if (!ErrMsg.isEmpty()) {
				objActivity
						.ShowMessageWithOk(ErrMsg, objActivity, onOK);
			}

		}

		/**
		 * Gathers the form values, the geocoded address parts, the fix, LeadCode, both times and
		 * device details. Any exception leaves the JSON empty, and the Base64 of an empty string
		 * is then sent.
		 */
		public List<BasicNameValuePair> GetParametersForSaveMyLeads() {
			String strRequestInJSon = "";
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			SaveMyLeadsRequest ObjRequest = new SaveMyLeadsRequest();
			Gson gson = new Gson();

			try {
				ObjRequest.UserCode = MyPreference.GetString( objActivity, "UserCode", "");
				ObjRequest.SiteName = SiteName;
				ObjRequest.CountryCode = MobileCountry;
				ObjRequest.MobileNo = MobileNo;
				ObjRequest.Country = Country;
				ObjRequest.AdminArea = AdminArea;
				ObjRequest.SubAdminArea = SubAdminArea;
				ObjRequest.PostalCode = PostalCode;
				ObjRequest.RoadName = RoadName;
				ObjRequest.Locality = Locality;
				ObjRequest.SubLocality = SubLocality;
				ObjRequest.FeatureName = FeatureName;
				ObjRequest.LeadAddress = Address;
				ObjRequest.Latitude = MobileLoc.getLatitude();
				ObjRequest.Longitude = MobileLoc.getLongitude();
				ObjRequest.Remarks = Remarks;
				ObjRequest.LeadCode = LeadCode;
				ObjRequest.AcqTime = AcqTime;
				ObjRequest.Manufacturer = ScreenUtility.GetManufacturer(getApplicationContext());
				ObjRequest.Model = ScreenUtility.GetModelName(getApplicationContext());
				ObjRequest.OsVersion = ScreenUtility.GetOSVersion(getApplicationContext());
				// The float accuracy is rounded to a whole number of metres.
				ObjRequest.Accuracy = Math.round(MobileLoc.getAccuracy());
				ObjRequest.SavePhotoTime = CurrentTime;
				ObjRequest.Provider = MobileLoc.getProvider();

				strRequestInJSon = gson.toJson(ObjRequest);

			} catch (Exception e) {
				e.printStackTrace();
			}
			ScreenUtility.Log("Request Leads Details", strRequestInJSon);
			strRequestInJSon = Base64.encodeBytes(strRequestInJSon.getBytes());
			nameValuePairs.add(new BasicNameValuePair("Request",
					strRequestInJSon));
			return nameValuePairs;
		}

		/**
		 * The server's Message becomes the text shown to the user. A null parse or an exception
		 * swaps in an empty response and a generic error.
		 */
		String onResponseReceived(String response) {
			String ErrorMessage = "An error occurred in server response";
			try {
				Gson gson = new Gson();
				SaveResponse = gson.fromJson(response, SaveMyLeadsResponse.class);

				if (SaveResponse == null) {
					SaveResponse = new SaveMyLeadsResponse();
					ErrorMessage = "An error occurred in server response";
				} else {
					ErrorMessage = SaveResponse.Message;
				}

			} catch (Exception e) {
				e.printStackTrace();
				SaveResponse = new SaveMyLeadsResponse();
				ErrorMessage = "An error occurred in server response";
			}
			return ErrorMessage;
		}
	}

}
