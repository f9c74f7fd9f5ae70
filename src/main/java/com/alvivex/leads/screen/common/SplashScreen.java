/*
 * Runs at app start: it shows the version name, gets the Firebase messaging token, then asks for
 * each missing permission one at a time before checking the app version with the service.
 * Depending on the reply it shows a connection error, an update prompt, or opens LoginScreen after
 * two seconds as the root of a new task. InstanceIdAvailable gates onResume until the token
 * arrives, PermissionOngoing stops a second permission walk from starting, PermissionInd indexes
 * AskablePermissions, and OkDialog holds the one permission dialog at a time.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.common.Parameters;
import com.alvivex.leads.common.PermissionManagerNew;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.CheckUserRequest;
import com.alvivex.leads.response.common.CheckUserResponse;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends Activity
{
	private Activity me;

	TextView txtVersion;
	CheckUserResponse objResponse;
	boolean ShowNoti = false;
	private String InstanceId = "";
	ArrayList<String> AskablePermissions;
	int PermissionInd = 0;
	boolean PermissionOngoing = false;
	AlertDialog OkDialog = null;
	boolean InstanceIdAvailable = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_splash);
		me = this;
		AskablePermissions = new ArrayList<String>();
		// Forwarded unchanged to LoginScreen when the splash finishes.
		if (getIntent().getBooleanExtra("ShowNoti", false))
			ShowNoti = true;

		try
		{
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			txtVersion = (TextView) findViewById(R.id.txtVersion);
			txtVersion.setText("v " + versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Firebase is set up before the token is requested from it.
		FirebaseApp.initializeApp(this);
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>()
				{
					@Override
					public void onComplete(Task<String> task)
					{
						// On failure a message is shown and the flow stops there;
						// InstanceIdAvailable stays false, so onResume will not start the
						// permission walk either.
						if (!task.isSuccessful())
						{
							ScreenUtility.ShowMessageWithOk(
									"Fetching FCM registration token failed",
									me, null);
							return;
						}

						InstanceId = task.getResult();
						ScreenUtility.Log("Instance Id", InstanceId);
						InstanceIdAvailable = true;
						// Set before the walk starts, so a resume during the permission prompts
						// does not begin a second walk.
						PermissionOngoing = true;
						CheckForPermissionNew();
					}
				});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ScreenUtility.Log("Splash", "start");

		// Created once per activity instance; the listener closes the splash screen.
		if (OKButtonListener == null)
		{
			OKButtonListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					SplashScreen.this.finish();
				}
			};
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
		// ALL is the same request code used in requestPermission and passed to
		// CheckForThePermission. Only a single granted result advances to the next permission; an
		// empty array or a denial goes to PermissionDenied.
		case PermissionManagerNew.PermissionCodes.ALL:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				AskForNextPermission();
			}
			else
			{
				PermissionDenied();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ScreenUtility.Log("Splash", "Pause");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Before the token arrives a resume does nothing, since the token callback starts the walk
		// itself.
		if (!InstanceIdAvailable)
			return;

		// PermissionOngoing is cleared only on the rationale path, so returning from the settings
		// screen rebuilds the missing list and walks it again.
		if (!PermissionOngoing)
		{
			PermissionOngoing = true;
			CheckForPermissionNew();
		}
		ScreenUtility.Log("Splash", "Resume");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ScreenUtility.Log("Splash", "Destroy");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onDetailsReceived(String message)
	{
		try
		{
			// Only these two connection messages get a blocking dialog whose Ok closes the splash
			// screen.
			if ((message
					.equalsIgnoreCase("Connection to Server could not be established\nTry again"))
					|| (message
							.equalsIgnoreCase("Internet connection is not available")))
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage(message);
				dlg.setTitle(R.string.app_name);
				dlg.setCancelable(false);

				dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						finish();
					}
				});
				dlg.create().show();
			}
			else
			{
				// Any other message, "" included, is decided by IsSuccess; when parsing failed,
				// objResponse keeps the onPreExecute defaults, so IsSuccess is false and the
				// update prompt appears.
				if (!objResponse.IsSuccess)
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
								// UPDATE opens the store page and then backs out; NO, THANKS only
								// backs out, so neither button continues to login.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("https://play.google.com/store/apps/details?id=com.alvivex.leads"));
								startActivity(intent);
								onBackPressed();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								onBackPressed();
								break;
							}
						}
					};
					AlertDialog.Builder ad = new AlertDialog.Builder(me)
							.setMessage("Please, update app to new version to continue.")
							.setTitle(R.string.app_name)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("UPDATE", dialogClickListener)
							.setNegativeButton("NO, THANKS",
									dialogClickListener).setCancelable(false);
					ad.show();
				}
				else
				{
					// The Handler posts to the main thread, and the two-second delay keeps the
					// splash visible. NEW_TASK with CLEAR_TASK removes the splash, so back from
					// LoginScreen does not return here.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(SplashScreen.this,
									LoginScreen.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("ShowNoti", ShowNoti);
							startActivity(intent);
							finish();
						}
					}, 2000);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	class SplashSyncTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			// These defaults stand when the call or parse fails, so onDetailsReceived then takes
			// the update branch.
			objResponse = new CheckUserResponse();
			objResponse.IsSuccess = false;
			objResponse.Message = "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			onDetailsReceived(result);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			CheckUserRequest obj = new CheckUserRequest();

			Gson gson = new Gson();
			String Data = "";
			String Message = "";

			try
			{
				// The stored user code and the app version go out as one Base64-encoded JSON
				// "Request" pair to CheckVersion.
				obj.UserCode = MyPreference.GetString(me, "UserCode", "");
				obj.VersionNo = ScreenUtility.GetVersionNo(me);

				Data = gson.toJson(obj);
				ScreenUtility.Log("Request-CheckUser", Data);

				String Base64String = Base64.encodeBytes(Data.getBytes());

				nameValuePairs.add(new BasicNameValuePair("Request",
						Base64String));

				String Response = WebServiceHandler.MakeServiceCall(
						"CheckVersion", nameValuePairs,
						"https://leads-service.example/Service/LeadsService.asmx");
				if (Response == null)
				{
					ScreenUtility.Log("Splash-Res", "NULL");
					return "Connection to Server could not be established\nTry again";
				}
				ScreenUtility.Log("Splash-Res", Response);

				objResponse = gson.fromJson(Response, CheckUserResponse.class);
				// The message is taken before the UserCode check, so an exception from the lines
				// below still returns the server's message.
				Message = objResponse.Message;

				if(!objResponse.UserCode.isEmpty())
				{
					// The accuracy values are copied into the shared Parameters fields only when
					// the reply names a user.
					Parameters.GPS_ACCURACY = objResponse.GPSAccuracy ;
					Parameters.NETWORK_ACCURACY = objResponse.NetworkAccuracy;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return Message;
		}
	}

	DialogInterface.OnClickListener OKButtonListener;

	/**
	 * A null or empty list means nothing is missing, so the version check starts at once.
	 */
	void CheckForPermissionNew()
	{
		// The list is built anew from what is still missing, so the walk starts at its head.
		PermissionInd = 0;
		AskablePermissions = PermissionManagerNew.CheckForThePermission(this,
				PermissionManagerNew.PermissionCodes.ALL);
		if (AskablePermissions == null || AskablePermissions.size() == 0)
			this.PostPermission();
		else
			AskForNextPermission();
	}

	/**
	 * The index is advanced before asking, so the grant callback's AskForNextPermission moves on
	 * to the next entry. When a rationale is due, the walk pauses with PermissionOngoing cleared
	 * and a dialog opens the settings screen; the next resume restarts the walk.
	 */
	private void requestPermission(String permission)
	{
		PermissionInd++;

		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				permission))
		{
			PermissionOngoing = false;

			ShowPermissionDialog("Please give all permissions.",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							try
							{
								if (OkDialog != null)
									OkDialog.dismiss();
								ScreenUtility.OpenPermissionScreen(me);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					});
		}
		else
		{
			// just request the permission
			ActivityCompat.requestPermissions(this,
					new String[] { permission }, PermissionManagerNew.PermissionCodes.ALL);
		}
	}

	void PostPermission()
	{
		// Permission granted. PermissionOngoing stays set, so a resume during the version check or
		// the delay before LoginScreen starts no second walk.
		new SplashSyncTask().execute();
	}

	/**
	 * With two missing permissions: index 0 asks the first and becomes 1, a grant asks the second
	 * and makes it 2, and a further grant finds 2 equal to the size and calls PostPermission.
	 */
	void AskForNextPermission()
	{
		if (PermissionInd < AskablePermissions.size())
		{
			String Permission = AskablePermissions.get(PermissionInd);
			requestPermission(Permission);
		}
		else
		{
			this.PostPermission();
		}
	}

	/**
	 * A denial or cancelled request leads to a dialog that opens the settings screen and closes
	 * the splash screen.
	 */
	void PermissionDenied()
	{
		ShowPermissionDialog(
				"You are not authorized to use this app! Please provide all permissions to use this app.",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							if (OkDialog != null)
								OkDialog.dismiss();
							ScreenUtility.OpenPermissionScreen(me);
							finish();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
	}

	/**
	 * A dialog still showing is dismissed first, so only one permission dialog is up at a time. A
	 * null listener gives an OK button that only closes the dialog, and setCancelable(false) stops
	 * back from closing it.
	 */
	public void ShowPermissionDialog(String message,
			DialogInterface.OnClickListener listener)
	{
		try
		{
			if (OkDialog != null && OkDialog.isShowing())
				OkDialog.dismiss();
			AlertDialog.Builder dlg = new AlertDialog.Builder(me);
			dlg.setMessage(message);
			dlg.setTitle(R.string.app_name);
			dlg.setIcon(R.drawable.ic_launcher);
			dlg.setCancelable(false);
			if (listener == null)
				dlg.setPositiveButton("OK",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{

							}
						});
			else
				dlg.setPositiveButton("OK", listener);
			OkDialog = dlg.create();
			OkDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
