/*
 * Sends a password-reset request to the mobile service for the user whose id is shown on the
 * screen. The id comes from the intent extras when the "Login" extra is set, and otherwise from
 * the stored user code. Tapping the email button runs SaveForgotPasswordSyncTask, which hides the
 * form behind a loading panel and posts the id. On return it shows the service's message and goes
 * back if the reply reports success.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.ForgetPasswordRequest;
import com.alvivex.leads.response.common.ForgetPasswordResponse;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordScreen extends MenuScreen implements OnClickListener {

	Activity objActivity;
	RelativeLayout lyrLoadingMain, trGreeting;
	LinearLayout btnEmail, btnCancel;
	LinearLayout lyrFrameDetails;
	TextView txtEmailId, txtQuestion;
	EditText txtAnswer;
	ImageView btnHelpMe;
	boolean IsFromLoginScreen = false;
	float x1, y1, x2, y2, dY, dX, dx, dy;
	int lastAction;
	long startClickTime;
	int MAX_CLICK_DURATION = 400;
	int MAX_CLICK_DISTANCE = 5;

	ForgetPasswordResponse ForgotResponse;
	String UserId;
	String Ans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.screen_forgot_password, FrameContainer);

		objActivity = this;

		// From login the up button is shown and the id is taken from the extras; it is null if no
		// UserId extra was passed.
		if (getIntent().getBooleanExtra("Login", false)) {
			showUpButton();
			IsFromLoginScreen = true;
			Bundle b = getIntent().getExtras();
			if (b != null) {
				UserId = b.getString("UserId");
			}
		} else {
			// Outside login, the stored user code, defaulting to empty, is what gets sent as
			// UserId.
			UserId = MyPreference.GetString(this, "UserCode", "");
		}

		addListenerOnButton();

		// Needs txtEmailId, which is bound in addListenerOnButton above.
		txtEmailId.setText(UserId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SelectMenuItem(MENU_FORGOT_PASSWORD);
	}

	void addListenerOnButton() {
		lyrFrameDetails = findViewById(R.id.lyrFrameDetails);
		lyrLoadingMain = findViewById(R.id.lyrLoadingMain);

		txtEmailId = findViewById(R.id.txtEmailId);

		btnCancel = findViewById(R.id.btnCancel);
		btnEmail = findViewById(R.id.btnEmail);

		btnCancel.setOnClickListener(this);
		btnEmail.setOnClickListener(this);

		// Cancel stays in the layout but is invisible unless the screen was opened from login.
		if (!IsFromLoginScreen) {
			btnCancel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCancel) {
			onBackPressed();
		} else if (id == R.id.btnEmail) {
			// No check is made on the device; the id is sent as it is.
			new SaveForgotPasswordSyncTask().execute();
		}

	}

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

	class SaveForgotPasswordSyncTask extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
			StartSync();

			// Reset before each run so that IsSuccess from an earlier reply is not read again.
			ForgotResponse = new ForgetPasswordResponse();
		}

		protected String doInBackground(Void... urls) {

			String result = WebServiceHandler.MakeServiceCall("ForgetPassword", GetParametersForgotPassword(),
					"https://service.example/MobileService/MobileService.asmx",
					objActivity);
			// A null result means no reply was obtained; the connection message is shown and,
			// since IsSuccess stays false, the screen stays open.
			if (result == null) {
				return "Connection to Server could not be established\nTry again";
			} else {
				return onResponseReceived(result);
			}
		}

		protected void onPostExecute(String Response) {

			EndSync();

			// Nothing is shown for a null or empty message; the screen goes back only when the
			// reply reports IsSuccess.
			if (Response != null) {

				if (!Response.isEmpty()) {
					ScreenUtility.ShowToast(objActivity, Response, Toast.LENGTH_LONG);

					if (ForgotResponse.IsSuccess)
						onBackPressed();
				}
			}

		}

		public List<BasicNameValuePair> GetParametersForgotPassword() {

			String PostString = "";

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			ForgetPasswordRequest ObjRequest = new ForgetPasswordRequest();

			Gson gson = new Gson();

			try {

				ObjRequest.UserId = UserId;

				PostString = gson.toJson(ObjRequest);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			ScreenUtility.Log("Request Register Details", PostString);

			// The JSON is encoded in the platform default charset, Base64-encoded, and sent as the
			// single Request parameter.
			PostString = Base64.encodeBytes(PostString.getBytes());

			params.add(new BasicNameValuePair("Request", PostString));

			return params;
		}

		String onResponseReceived(String response) {
			String Response = "";

			try {
				try {
					Gson gson = new Gson();

					// Gson returns null for an empty body; that case and parse exceptions both
					// leave an empty response, so onPostExecute can read IsSuccess without a null
					// check.
					ForgotResponse = gson.fromJson(response, ForgetPasswordResponse.class);

					if (ForgotResponse != null)
						Response = ForgotResponse.Message;
					else {
						ForgotResponse = new ForgetPasswordResponse();
						Response = "An error occurred in server response";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ForgotResponse = new ForgetPasswordResponse();
					Response = "An error occurred in server response";
				}
			} catch (Throwable ex) {
				Response = "An error occurred in server response";
			}
			return Response;
		}
	}
}
