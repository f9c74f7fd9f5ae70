/*
 * Android sign-in activity: it restores saved credentials into the form, fetches a Firebase
 * messaging token in the background, and validates the email and password before running an
 * AsyncTask that sends a Base64-encoded JSON CheckUser request. A non-empty UserCode in the reply
 * saves the credentials and opens the dashboard, optionally after a maintenance notice. The same
 * screen starts a forgot-password request, opens the change-password screen and opens a terms
 * document. onClick copies input into fields that the tasks' doInBackground methods read later,
 * and StartSync and EndSync bracket each task by disabling and re-enabling the controls.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.common.Parameters;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.CheckUserRequest;
import com.alvivex.leads.request.common.ForgetPasswordRequest;
import com.alvivex.leads.response.common.CheckUserResponse;
import com.alvivex.leads.response.common.ForgetPasswordResponse;
import com.alvivex.leads.utility.HtmlCompat;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.ArrayList;
import java.util.List;

public class LoginScreen extends Activity implements View.OnClickListener {

	Activity context = this;
	ProgressBar prgLogin;
	TextView btnLogin;
	EditText txtUserEmailId;
	EditText txtEmployeeId;
	EditText txtPassword;
	CheckUserResponse objResponse;
    String EmployeeId;
    String UserID;
    String EmailId;
    String PassWord;
    TextView lnkTermsAndCond, lnkForgetPwd, lnkChangePwd;
    ForgetPasswordResponse ForgetResponse;
    RelativeLayout lyrLoading;
    /**
     * Stays empty until the token callback in onCreate fills it, and LoginSyncTask refuses to send
     * a request while it is empty, so a login tapped before the token arrives fails with the
     * connection message.
     */
    private String InstanceId = "";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_login);
        ScreenUtility.Log("Login Screen", "Loaded");
		// Must run after setContentView and before the setText calls below, because it is what
		// assigns the view fields; calling it later would leave them null here.
		addListenerOnButton();
		
		// Reads the same preference keys that LoginSyncTask writes after a successful login, so a
		// returning user sees their last credentials.
		txtEmployeeId.setText(MyPreference.GetString(this,"UserId",""));
		txtUserEmailId.setText(MyPreference.GetString(this,"EmailId",""));
		txtPassword.setText(MyPreference.GetString(this,"Password",""));

        // Initialize Firebase App
        FirebaseApp.initializeApp(this);

        // Fetch the FCM registration token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure InstanceId keeps its empty value, so every later login
                        // attempt stops in doInBackground with the connection message.
                        if (!task.isSuccessful()) {
                            // Handle error
                            ScreenUtility.ShowMessageWithOk("Fetching FCM registration token failed", context, null);
                            return;
                        }

                        // Get the FCM token.
                        InstanceId = task.getResult();
                        ScreenUtility.Log("Instance Id", InstanceId);
                    }
                });

	}

	public void addListenerOnButton() {

		btnLogin = (TextView) findViewById(R.id.btnLogin);
		txtUserEmailId = (EditText) findViewById(R.id.txtUserEmailId);
		txtEmployeeId = (EditText) findViewById(R.id.txtEmployeeId);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		lnkTermsAndCond = (TextView)findViewById(R.id.lnkTermsAndCond);
		lnkForgetPwd = (TextView)findViewById(R.id.lnkForgetPwd);
		lnkChangePwd = (TextView)findViewById(R.id.lnkChangePwd);
		
		// Upper-cases the email as it is typed; onClick also upper-cases it before sending, so the
		// sent and stored email is uppercase either way.
		txtUserEmailId.setFilters(new InputFilter[] { new InputFilter.AllCaps() } );

		lyrLoading = (RelativeLayout) findViewById(R.id.lyrLoading);
		prgLogin = (ProgressBar) findViewById(R.id.prgLogin);
		
		btnLogin.setOnClickListener(this);	
		lnkChangePwd.setOnClickListener(this);	
		lnkForgetPwd.setOnClickListener(this);
		lnkTermsAndCond.setOnClickListener(this);
	}
	
	/**
	 * Disables all four clickable views and shows the loading overlay, so the login and password
	 * actions cannot be tapped again while a task runs; EndSync undoes exactly these steps.
	 * Exceptions are printed and swallowed.
	 */
	void StartSync() {
        try{
            btnLogin.setEnabled(false);
            lnkTermsAndCond.setEnabled(false);
            lnkForgetPwd.setEnabled(false);
            lnkChangePwd.setEnabled(false);
            lyrLoading.setVisibility(View.VISIBLE);
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	void EndSync() {
        try{
            btnLogin.setEnabled(true);
            lnkTermsAndCond.setEnabled(true);
            lnkForgetPwd.setEnabled(true);
            lnkChangePwd.setEnabled(true);
            lyrLoading.setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnLogin) {

                // Checks run in order (email empty, email format, password empty, password
                // length), and the first failure marks its field, focuses it and returns, so no
                // task starts.
                if (txtUserEmailId.getText().toString().trim().isEmpty()) {
                    txtUserEmailId.setError(HtmlCompat.fromHtml("<font color='white'>Value must be provided!</font>"));
                    txtUserEmailId.setFocusableInTouchMode(true);
                    txtUserEmailId.requestFocus();
                    return;
                }

                if (!ScreenUtility.isEmailValid(txtUserEmailId.getText().toString())) {
                    txtUserEmailId.setError(HtmlCompat.fromHtml("<font color='white'>Enter Valid Email Id!</font>"));
                    txtUserEmailId.setFocusableInTouchMode(true);
                    txtUserEmailId.requestFocus();
                    return;
                }

                if (txtPassword.getText().toString().trim().isEmpty()) {
                    txtPassword.setError(HtmlCompat.fromHtml("<font color='white'>Value must be provided!</font>"));
                    txtPassword.setFocusableInTouchMode(true);
                    txtPassword.requestFocus();
                    return;
                }

                // The length is untrimmed and must be at least 5: "abcd" (4) is rejected, "abcde"
                // (5) passes, and spaces count toward the length.
                if (txtPassword.getText().length() <= 4) {
                    txtPassword.setError(HtmlCompat.fromHtml("<font color='white'>Password is too small</font>"));
                    txtPassword.setFocusableInTouchMode(true);
                    txtPassword.requestFocus();
                    return;
                }

                // These copies are taken on the UI thread because doInBackground reads the fields
                // instead of the views.
                EmailId = txtUserEmailId.getText().toString().toUpperCase();
                EmployeeId = txtEmployeeId.getText().toString();
                PassWord = txtPassword.getText().toString();

                new LoginSyncTask().execute();

        } else if (id == R.id.lnkTermsAndCond) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://leads-portal.example/docs/InternetAccessTermsConditions.pdf")));

        } else if (id == R.id.lnkChangePwd) {

                // Changing and recovering a password need only the employee ID; the email and
                // password fields are not checked on these paths.
                if (txtEmployeeId.getText().toString().trim().isEmpty()) {
                    txtEmployeeId.setError(HtmlCompat.fromHtml("<font color='white'>Value must be provided!</font>"));
                    txtEmployeeId.setFocusableInTouchMode(true);
                    txtEmployeeId.requestFocus();
                    return;
                }

                UserID = txtEmployeeId.getText().toString();

                Intent intentChangePwd = new Intent(LoginScreen.this, ChangePasswordScreen.class);
                intentChangePwd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the typed ID and a Login flag so the change-password screen knows it was
                // opened from sign-in.
                intentChangePwd.putExtra("Login", true);
                intentChangePwd.putExtra("UserId", UserID);
                startActivity(intentChangePwd);

        } else if (id == R.id.lnkForgetPwd) {

                if (txtEmployeeId.getText().toString().trim().isEmpty()) {
                    txtEmployeeId.setError(HtmlCompat.fromHtml("<font color='white'>Value must be provided!</font>"));
                    txtEmployeeId.setFocusableInTouchMode(true);
                    txtEmployeeId.requestFocus();
                    return;
                }

                // Read later by GetParametersForgotPassword on the background thread.
                UserID = txtEmployeeId.getText().toString();

                new ForgotPasswordSyncTask().execute();
        }

    }

	@Override
    protected void onResume() {
        super.onResume();
		// Runs after onCreate too, and again when returning from another screen, replacing
		// anything typed with the stored values.
		txtEmployeeId.setText(MyPreference.GetString(this,"UserId",""));
		txtUserEmailId.setText(MyPreference.GetString(this,"EmailId",""));
		txtPassword.setText(MyPreference.GetString(this,"Password",""));
    }
	
	/**
	 * doInBackground returns an empty string to signal the success path; any non-empty string is a
	 * message that onPostExecute shows as a toast.
	 */
	class LoginSyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {			
			StartSync();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			String strMessage = "";			
	        List<BasicNameValuePair> Params = new ArrayList<BasicNameValuePair>();
	        CheckUserRequest objRequest = new CheckUserRequest();
			Gson gson = new Gson();

			try {

				if (!WebServiceHandler.IsNetworkAvailable(context)) {
					return "Internet connection is not available";
				}

				// A missing messaging token is reported with the same text as a missing network.
				if(InstanceId == null || InstanceId.isEmpty()){
                    return "Internet connection is not available";
                }

                objRequest.UserId = EmployeeId;
                objRequest.EmailId = EmailId;
                objRequest.Password = PassWord;
                objRequest.InstanceId = InstanceId;
                objRequest.VersionNo = ScreenUtility.GetVersionNo(context);

                // The request is serialized with the password first; the password is then nulled
                // only for the logged copy, which Gson omits by default, and restored afterwards.
                String RequestParameter = gson.toJson(objRequest);
                objRequest.Password = null;
                ScreenUtility.Log("Request-CheckUser", gson.toJson(objRequest));
                objRequest.Password = PassWord;
                // getBytes uses the platform default charset; the bytes are Base64-encoded and
                // sent as the single "Request" parameter.
                byte[] ByteRequest = RequestParameter.getBytes();
                String Base64Request = Base64.encodeBytes(ByteRequest);

                Params.add(new BasicNameValuePair("Request", Base64Request));

                String strResult = WebServiceHandler.MakeServiceCall(
                        "CheckUser", Params, "https://leads-portal.example/Service/LeadsService.asmx");

                // A null result from the service call means no reply, which is distinct from an
                // error reported by the server.
                if (strResult == null) {
                    return "Connection to Server could not be established\nTry again";
                }
                ScreenUtility.Log("Response", strResult);
                objResponse = gson.fromJson(strResult, CheckUserResponse.class);
                // If the server sends a non-empty Message, onPostExecute shows it as a toast and
                // does not navigate, even when the block below has already saved the credentials.
                strMessage = objResponse.Message;

                // A non-empty UserCode means success: the accuracy settings go into the static
                // Parameters, and the credentials and greeting are persisted for onCreate and
                // onResume to restore.
                if (!objResponse.UserCode.isEmpty()) {

                    Parameters.GPS_ACCURACY = objResponse.GPSAccuracy;
                    Parameters.NETWORK_ACCURACY = objResponse.NetworkAccuracy;

                    MyPreference.SetString(objResponse.UserCode, context, "UserCode");
                    MyPreference.SetString(EmailId, context, "EmailId");
                    MyPreference.SetString(EmployeeId, context, "UserId");
                    MyPreference.SetString(PassWord, context, "Password");
                    MyPreference.SetString(objResponse.Greeting, context, "Greetings");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception, including a parse failure or a missing field in the reply,
                // replaces the server message with this generic one.
                strMessage = "An error occurred in server response";
            }

            return strMessage;
        }

        @Override
        protected void onPostExecute(String result) {

            // Used only when a maintenance message is shown, so the dashboard opens after the user
            // taps OK.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(LoginScreen.this, MyDashboardScreen.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // dashboard does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            };

            // An empty result reaches the else branch, where objResponse is the reply parsed in
            // doInBackground.
            if (!result.isEmpty()) {
                EndSync();
                ScreenUtility.ShowToast(context, result, Toast.LENGTH_SHORT);
            } else {
                if (!objResponse.UserCode.isEmpty()) {
                    if (!objResponse.MaintenanceMsg.isEmpty()) {
                        ScreenUtility.ShowMessageWithOk(objResponse.MaintenanceMsg, context, listener);
                    } else {
						Intent intent = new Intent(LoginScreen.this, MyDashboardScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
                    }
                }
                // Runs on the empty-result path whether or not navigation happened, re-enabling
                // the controls if the user stays on this screen.
                EndSync();
            }
        }
    }
	
	/****
	 * Forgot Password 
	 */
	class ForgotPasswordSyncTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			StartSync();
			// Starts each request from a fresh response object, so a reply from an earlier run is
			// never reused.
			ForgetResponse = new ForgetPasswordResponse();
		}

		@Override
		protected String doInBackground(Void... arg0) {
	        // Builds its parameters on the background thread and calls the same endpoint as login,
	        // with the "ForgetPassword" method.
	        String strResult= WebServiceHandler.MakeServiceCall("ForgetPassword", GetParametersForgotPassword(), "https://leads-portal.example/Service/LeadsService.asmx");

	        if(strResult == null){
	        	return "Connection to Server could not be established\nTry again";
			}else{
				return onResponseReceived(strResult);
	        }
		}
		
		@Override
		protected void onPostExecute(String result) {	
			EndSync();
			// Checks for null because onResponseReceived returns the server's Message as-is, which
			// can be null.
			if (result != null && !result.isEmpty()) {
				ScreenUtility.ShowToast(context, result, Toast.LENGTH_LONG);
			}
		}
		
		/**
		 * Uses the same encoding as login: JSON with only UserId set, turned into bytes,
		 * Base64-encoded and sent under "Request". If serialization throws, an empty string is
		 * encoded instead.
		 */
		public List<BasicNameValuePair> GetParametersForgotPassword() {
			List<BasicNameValuePair> Params = new ArrayList<BasicNameValuePair>();
			  
			String Base64Request = "";      
			ForgetPasswordRequest objRequest = new ForgetPasswordRequest();
			Gson gson = new Gson();
			String RequestParameter;
			try{
                objRequest.UserId = UserID;
                RequestParameter = gson.toJson(objRequest);
            }catch(Exception e){
				e.printStackTrace();
				RequestParameter = "";
			}
	        ScreenUtility.Log("Request Register Details", RequestParameter);        
	            
	        byte[] ByteRequest = RequestParameter.getBytes();
	        Base64Request = Base64.encodeBytes(ByteRequest);
	        
	        Params.add(new BasicNameValuePair("Request", Base64Request));
	        
			return Params;      
		}
		
		String onResponseReceived(String Response){			
			// This default is returned when parsing throws or yields null; otherwise the server's
			// Message replaces it.
			String strMessage = "An error occurred in server response";			
			Gson gson = new Gson();
			
			try{ 
				ForgetResponse = gson.fromJson(Response, ForgetPasswordResponse.class);

				// Response received successfully
				if (ForgetResponse != null)
					strMessage =  ForgetResponse.Message;
				
			}
			catch (Exception e) {
				e.printStackTrace();
				// Replaced with an empty object after a parse failure, so the field never keeps a
				// partial result.
				ForgetResponse = new ForgetPasswordResponse();
			}
			return strMessage;					
		}		
	}
}
