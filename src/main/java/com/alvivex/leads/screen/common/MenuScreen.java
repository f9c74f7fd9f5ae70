/*
 * Provides a navigation-drawer base activity whose subclasses share one toolbar, drawer, options
 * menu and back-button policy, all keyed by the static navItemIndex. Drawer taps and LoadScreen
 * calls both go through onNavigationItemSelected, which either starts the target activity through
 * a posted Runnable or, for forgot password, runs ForgotPasswordSyncTask in place. SelectMenuItem
 * is what records the current screen in navItemIndex and sets the toolbar title and icon, and
 * onBackPressed and the options-menu methods branch on that value. The background task shows a
 * loading layout, posts the user code to the leads web service, and shows the server's message as
 * a toast.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.ForgetPasswordRequest;
import com.alvivex.leads.response.common.ForgetPasswordResponse;
import com.alvivex.leads.screen.leads.LeadListingScreen;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses are expected to call SelectMenuItem with their own constant so that navItemIndex
 * matches the activity actually on screen; the casts in onOptionsItemSelected and the back-button
 * branches rely on that match.
 */
public class MenuScreen extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener {	

	// index to identify current nav menu item
    protected static double navItemIndex;   
    
	/**
	 * These values double as positions in the drawer menu: SelectMenuItem floors them to an int
	 * and checks the item at that index, so the menu order must match (for example MENU_MY_ACCOUNT
	 * = 4 checks the fifth item).
	 */
	public static final double MENU_DASHBOARD = 0;
	public static final double MENU_MY_LEADS = 1;
	public static final double MENU_LEADS_LISTING = 2;
	public static final double MENU_VIEW_NOTIFICATION = 3;
	public static final double MENU_MY_ACCOUNT = 4;
	public static final double MENU_FORGOT_PASSWORD = 5;
	public static final double MENU_CHANGE_PASSWORD = 6;
	public static final double MENU_Exit = 7;

	/**
	 * Set from the "ShowNoti" intent extra and cleared as soon as it is acted on in onCreate, so
	 * the notification screen is opened only once per launch.
	 */
	boolean ShowNoti = false;
	/**
	 * Lets the exit dialog's "Yes" re-enter onBackPressed and fall through to the system back
	 * instead of showing the dialog again; it is reset to false each time the dialog is shown.
	 */
	boolean CanExit = false;

	Toolbar toolbar;

	public FrameLayout FrameContainer;
	public TextView mTitle;
	public AppCompatImageView toolbar_icon;
	DrawerLayout drawer;
	ActionBarDrawerToggle toggle;

	/**
	 * Created on the UI thread in onCreate, so posted Runnables run on the main looper after the
	 * current callback finishes.
	 */
	private Handler mHandler;

	/**
	 * Kept as a field because the posted Runnable reads it later, when it runs, not when it is
	 * created.
	 */
	Intent ScreenIntent = null;

	// Response Data
	ForgetPasswordResponse ForgetResponse;

	NavigationView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass shares the activity_main layout; the subclass content is expected to go
		// into FrameContainer.
		super.setContentView(R.layout.activity_main);

		// Kept for ForgotPasswordSyncTask, which needs a Context in its background and
		// post-execute steps.
		objActivity = this;

		try {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			FrameContainer = (FrameLayout) findViewById(R.id.frame);

			drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
					R.string.navigation_drawer_open,
					R.string.navigation_drawer_close);
			drawer.addDrawerListener(toggle);
			toggle.syncState();

			navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);

			// A notification launch takes priority over the default dashboard load below.
			if (getIntent().getBooleanExtra("ShowNoti", false))
				ShowNoti = true;

			mHandler = new Handler();

			toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
			toolbar_icon = (AppCompatImageView) toolbar
					.findViewById(R.id.toolbar_icon);

			// The built-in title is hidden because mTitle inside the toolbar layout shows the
			// screen name instead.
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			// initializing navigation menu
			if (savedInstanceState == null) {
				// Only on a fresh start, so that a recreated activity does not overwrite the index
				// another screen has since set.
				if (this instanceof ForgotPasswordScreen)
					navItemIndex = MENU_FORGOT_PASSWORD;
				else if (this instanceof ChangePasswordScreen)
					navItemIndex = MENU_CHANGE_PASSWORD;
			}

			if (savedInstanceState == null) {				
				if (ShowNoti) {
					ShowNoti = false;
					LoadScreen(MENU_VIEW_NOTIFICATION);					
				} else if (navItemIndex == -1) {
					navItemIndex = MENU_DASHBOARD;
					LoadScreen(MENU_DASHBOARD);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is checked in this order: open drawer, confirmed exit, screens opened from login,
		// then per-screen handling based on navItemIndex.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
			hideUpButton();
		} else {
			// True only after the user tapped "Yes" in the exit dialog, which calls back into this
			// method.
			if (CanExit) {
				hideUpButton();
				super.onBackPressed();
			} else {
				// Forgot and change password screens opened from the login screen return there
				// with the normal system back.
				if (IsNormalBack())
					super.onBackPressed();
				else {
					if (navItemIndex == MENU_FORGOT_PASSWORD) {
						hideUpButton();
						LoadScreen(MENU_DASHBOARD);
					} else if (navItemIndex == MENU_CHANGE_PASSWORD) {
						hideUpButton();
						LoadScreen(MENU_DASHBOARD);

					} else if (navItemIndex == MENU_DASHBOARD) {
						hideUpButton();

						// Only BUTTON_POSITIVE acts; "No" just lets the dialog close with CanExit
						// still false.
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									CanExit = true;
									onBackPressed();
								}
							}
						};

						CanExit = false;
						new AlertDialog.Builder(this)
								.setMessage(
										"Are you sure you want exit from this application?")
								.setTitle(R.string.app_name)
								.setIcon(R.drawable.ic_launcher)
								.setPositiveButton("Yes", listener)
								.setNegativeButton("No", listener).show();
					} else {
						hideUpButton();
						LoadScreen(MENU_DASHBOARD);
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		MenuItem notificationItem = menu.findItem(R.id.action_notification);
		MenuItem refreshItem = menu.findItem(R.id.action_refresh);

		// Defaults are notification shown and refresh hidden; the checks below then adjust them,
		// e.g. the dashboard shows both and the notification screen hides the bell.
		notificationItem.setVisible(true);
		refreshItem.setVisible(false);

		if (navItemIndex == MENU_VIEW_NOTIFICATION)
			notificationItem.setVisible(false);

		if (navItemIndex == MENU_CHANGE_PASSWORD)
			notificationItem.setVisible(false);

		if (navItemIndex == MENU_DASHBOARD)
			refreshItem.setVisible(true);

		if (navItemIndex == MENU_LEADS_LISTING) {
			refreshItem.setVisible(true);
			notificationItem.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_notification) {
			LoadScreen(MENU_VIEW_NOTIFICATION);
			return true;
		} else if (id == R.id.action_refresh && navItemIndex == MENU_DASHBOARD) {
			((MyDashboardScreen) this).SyncData();
			return true;
		} else if (id == R.id.action_refresh
				&& navItemIndex == MENU_LEADS_LISTING) {
			((LeadListingScreen) this).SyncData();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Tapping the already checked entry just closes the drawer and reopens nothing; this also
		// makes LoadScreen a no-op for the current screen.
		if (item.isChecked()) {
			drawer.closeDrawer(GravityCompat.START);
			return false;
		}

		if (id == R.id.nav_my_account) {
			ScreenIntent = new Intent(this, MyAccountScreen.class);
		} else if (id == R.id.nav_forgot_password) {
			drawer.closeDrawer(GravityCompat.START);

			// Forgot password does not open a screen from the drawer; it sends the request
			// directly and reports the result as a toast.
			ForgotPasswordSyncTask syncTask = new ForgotPasswordSyncTask();
			syncTask.execute();
			return false;

		} else if (id == R.id.nav_change_password) {
			ScreenIntent = new Intent(this, ChangePasswordScreen.class);
		} else if (id == R.id.nav_my_leads) {
			ScreenIntent = new Intent(this, MyLeadsScreen.class);
		} else if (id == R.id.nav_lead_listing) {
			ScreenIntent = new Intent(this, LeadListingScreen.class);
		} else if (id == R.id.nav_my_notification) {
			ScreenIntent = new Intent(this, MyNotificationListingScreen.class);
		} else if (id == R.id.nav_exit) {
			// Exit clears the task, starts a fresh dashboard with the "EXIT" extra and finishes
			// this activity, so the dashboard is left to act on that flag.
			Intent intent = new Intent(this, MyDashboardScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("EXIT", true);
			finish();
			startActivity(intent);
			return false;
		} else {
			ScreenIntent = new Intent(this, MyDashboardScreen.class);
		}

		// The start is posted rather than called directly so that the drawer closes in this
		// callback first; CLEAR_TOP reuses an existing instance of the target instead of stacking
		// a duplicate.
		Runnable mPendingRunnable = new Runnable() {
			@Override
			public void run() {
				ScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ScreenIntent);
			}
		};

		mHandler.post(mPendingRunnable);

		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public void SelectMenuItem(double MenuItem) {

		// The greeting comes from stored preferences, with an empty default when no greeting is
		// saved.
		TextView tvG = (TextView) findViewById(R.id.lblGreeting);
		tvG.setText(MyPreference.GetString(this, "Greetings", ""));

		// Floors the double constant to an int menu position.
		int index = (int) Math.floor(MenuItem);

		navigationView.getMenu().getItem(index).setChecked(true);

		if (MenuItem == MENU_DASHBOARD) {
			mTitle.setText(getString(R.string.nav_dashboard));
			toolbar_icon.setImageResource(R.drawable.dash_n_w);
		} else if (MenuItem == MENU_MY_ACCOUNT) {
			mTitle.setText(getString(R.string.nav_my_account));
			toolbar_icon.setImageResource(R.drawable.avatar_n_w);
		} else if (MenuItem == MENU_CHANGE_PASSWORD) {
			mTitle.setText(getString(R.string.nav_change_password));
			toolbar_icon.setImageResource(R.drawable.chang_n_w);
		} else if (MenuItem == MENU_FORGOT_PASSWORD) {
			mTitle.setText(getString(R.string.nav_forgot_password));
			toolbar_icon.setImageResource(R.drawable.forgot_n_w);
		} else if (MenuItem == MENU_MY_LEADS) {
			mTitle.setText(getString(R.string.nav_my_leads));
			toolbar_icon.setImageResource(R.drawable.lead_white);
		} else if (MenuItem == MENU_LEADS_LISTING) {
			mTitle.setText(getString(R.string.nav_lead_listing));
			toolbar_icon.setImageResource(R.drawable.listing);
			// Only the listing icon gets a white tint; the other icons use drawables that are
			// already white.
			toolbar_icon.setColorFilter(getResources()
					.getColor(R.color.white));
		} else if (MenuItem == MENU_VIEW_NOTIFICATION) {
			mTitle.setText(getString(R.string.nav_notifications));
			toolbar_icon.setImageResource(R.drawable.bell_white_n);
		}

		// Recorded last, so the options menu and back handling see the newly shown screen.
		navItemIndex = MenuItem;
	}

	/**
	 * Turns a MENU_ constant into the matching drawer item and routes it through
	 * onNavigationItemSelected, so code and drawer taps take the same path; MENU_Exit goes through
	 * onBackPressed instead, and unknown values do nothing.
	 */
	public void LoadScreen(double MenuItem) {

		if (MenuItem == MENU_DASHBOARD)
			onNavigationItemSelected(navigationView.getMenu().findItem(
					R.id.nav_dashboard));
		else if (MenuItem == MENU_CHANGE_PASSWORD)
			onNavigationItemSelected(navigationView.getMenu().findItem(
					R.id.nav_change_password));
		else if (MenuItem == MENU_FORGOT_PASSWORD)
			onNavigationItemSelected(navigationView.getMenu().findItem(
					R.id.nav_forgot_password));
		else if (MenuItem == MENU_Exit)
			onBackPressed();
		else if (MenuItem == MENU_MY_ACCOUNT)
			onNavigationItemSelected(navigationView.getMenu().findItem(
					R.id.nav_my_account));
		else if (MenuItem == MENU_MY_LEADS)
			onNavigationItemSelected(navigationView.getMenu().findItem(
					R.id.nav_my_leads));
		else if (MenuItem == MENU_LEADS_LISTING)
			onNavigationItemSelected(navigationView.getMenu().findItem(
					R.id.nav_lead_listing));
		else if (MenuItem == MENU_VIEW_NOTIFICATION)
			onNavigationItemSelected(navigationView.getMenu().findItem(
					R.id.nav_my_notification));
	}

	/**
	 * Replaces the hamburger with an up arrow; the listener set in onCreate sends clicks on it to
	 * onBackPressed.
	 */
	public void showUpButton() {
		toggle.setDrawerIndicatorEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void hideUpButton() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		toggle.setDrawerIndicatorEnabled(true);
	}

	/**
	 * Returns true only for forgot or change password screens whose IsFromLoginScreen flag is set.
	 */
	boolean IsNormalBack() {
		if (this instanceof ForgotPasswordScreen)
			if (((ForgotPasswordScreen) this).IsFromLoginScreen)
				return true;

		if (this instanceof ChangePasswordScreen)
			if (((ChangePasswordScreen) this).IsFromLoginScreen)
				return true;

		return false;
	}

	// PROGRESS METHODS
	void StartLoadingSync() {
		// If the current layout lacks either view, findViewById returns null, and the resulting
		// exception is caught here, so the call then has no effect.
		try {
			LinearLayout lyrFrameDetails = (LinearLayout) findViewById(R.id.lyrFrameDetails);
			RelativeLayout lyrLoadingMain = (RelativeLayout) findViewById(R.id.lyrLoadingMain);

			lyrFrameDetails.setVisibility(View.GONE);
			lyrLoadingMain.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void EndLoadingSync() {
		try {
			LinearLayout lyrFrameDetails = (LinearLayout) findViewById(R.id.lyrFrameDetails);
			RelativeLayout lyrLoadingMain = (RelativeLayout) findViewById(R.id.lyrLoadingMain);

			lyrLoadingMain.setVisibility(View.GONE);
			lyrFrameDetails.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Activity objActivity;

	/**
	 * Runs on a background thread between StartLoadingSync and EndLoadingSync, storing the parsed
	 * result in the outer ForgetResponse field.
	 */
	class ForgotPasswordSyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			StartLoadingSync();
			// Resets the response field so a previous result is not reused if parsing fails.
			ForgetResponse = new ForgetPasswordResponse();
		}

		@Override
		protected String doInBackground(Void... params) {

			String vResponse = WebServiceHandler.MakeServiceCall(
					"ForgetPassword", GetParametersForgotPassword(),
					"https://service.example/LeadsService/LeadsService.asmx", objActivity);

			ScreenUtility.Log("Password Response", vResponse);

			// A null result from the service call is reported to the user as a connection failure
			// instead of being parsed.
			if (vResponse == null)
				return "Connection to Server could not be established\nTry again";
			else
				return onResponseReceived(vResponse);
		}

		@Override
		protected void onPostExecute(String vMessage) {
			EndLoadingSync();

			// A null or empty message, for example a response without a Message field, shows no
			// toast.
			if (vMessage != null && !vMessage.isEmpty()) {
				ScreenUtility.ShowToast(objActivity, vMessage, Toast.LENGTH_LONG);
			}
		}

		/**
		 * Serializes a request holding only the stored UserCode, with an empty default, to JSON,
		 * Base64-encodes the bytes, and sends them as the single "Request" parameter.
		 */
		public List<BasicNameValuePair> GetParametersForgotPassword() {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			ForgetPasswordRequest request = new ForgetPasswordRequest();
			Gson gson = new Gson();
			String vJson = "";

			try {
				request.UserCode = MyPreference.GetString(objActivity, "UserCode", "");

				vJson = gson.toJson(request);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ScreenUtility.Log("Password JSON", vJson);

			String encodedRequest = Base64.encodeBytes(vJson.getBytes());
			nameValuePairs.add(new BasicNameValuePair("Request", encodedRequest));
			return nameValuePairs;
		}

		String onResponseReceived(String vResponse) {
			// This default is returned when parsing throws; if Gson yields null, this text is also
			// kept.
			String vMessage = "An error occurred in server response";

			try {
				Gson gson = new Gson();
				ForgetResponse = gson.fromJson(vResponse,
						ForgetPasswordResponse.class);
				if (ForgetResponse != null) {
					vMessage = ForgetResponse.Message;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the field is given an empty response object, so it is not
				// left holding a half-parsed result.
				ForgetResponse = new ForgetPasswordResponse();
			}
			return vMessage;
		}
	}

}
