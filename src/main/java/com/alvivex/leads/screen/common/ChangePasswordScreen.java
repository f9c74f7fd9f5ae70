/*
 * Lets a user change their password in two calls to the mobile service. onCreate takes the user id
 * from the intent when the "Login" extra is set, or else the user code and id from preferences. It
 * then binds the views and runs InitPasswordTask, which fetches the current password into Pass.
 * Save checks the old password against Pass, and the new password's length and confirmation, on
 * the device before SaveChangePasswordSyncTask posts the change. Each task shows a loading panel
 * while it runs and leaves its parsed reply in a field of the activity.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.ChangePasswordRequest;
import com.alvivex.leads.request.common.InitChangePasswordRequest;
import com.alvivex.leads.response.common.ChangePasswordResponse;
import com.alvivex.leads.response.common.InitChangePasswordResponse;
import com.alvivex.leads.utility.HtmlCompat;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordScreen extends MenuScreen implements OnClickListener {

    Activity objActivity;
    String UserCode;
    RelativeLayout lyrLoadingMain, trGreeting;
    LinearLayout btnSave, btnCancel;
    LinearLayout lyrFrameDetails;
    EditText txtCnfrmPassword, txtNewPassword, txtOldPassword;
    /**
     * True when opened from login: the greeting is hidden, Cancel is shown, and a successful
     * change is not written back to the stored password.
     */
    boolean IsFromLoginScreen = false;

    InitChangePasswordResponse PasswordResponse;
    ChangePasswordResponse ChangeResponse;
    /**
     * Current password as returned by the init call; it stays null until that call succeeds, so
     * Save reports the old password as invalid until then.
     */
    String Pass;
    /**
     * Sent in both requests; from login it comes from the intent extras and is null if no UserId
     * extra was passed.
     */
    String UserId = "";
    /**
     * Copied from the text boxes on Save and read later by the background save task to build its
     * request.
     */
    String OldPassword, NewPassword, ConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.screen_change_password, FrameContainer);

        objActivity = this;
        UserCode = "";

        // Login path: the up button is shown and UserCode stays empty, so the init request carries
        // only the user id from the extras; otherwise both values come from preferences,
        // defaulting to empty.
        if (getIntent().getBooleanExtra("Login", false)) {
            showUpButton();
            IsFromLoginScreen = true;
            Bundle b = getIntent().getExtras();
            if (b != null) {
                UserId = b.getString("UserId");
            }
        } else {
            UserCode = MyPreference.GetString(this, "UserCode", "");
            UserId = MyPreference.GetString(this, "UserId", "");
        }

        addListenerOnButton();

        // Started after the views are bound because its onPreExecute shows the loading panel
        // through those views.
        new InitPasswordTask().execute();
    }

    void addListenerOnButton() {
        lyrFrameDetails = findViewById(R.id.lyrFrameDetails);
        lyrLoadingMain = findViewById(R.id.lyrLoadingMain);

        trGreeting = findViewById(R.id.trGreeting);

        txtOldPassword = findViewById(R.id.txtOldPassword);
        txtNewPassword = findViewById(R.id.txtNewPassword);
        txtCnfrmPassword = findViewById(R.id.txtCnfrmPassword);
        btnCancel = findViewById(R.id.btnCancel);
        btnSave = findViewById(R.id.btnSave);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // From login the greeting row is removed; elsewhere Cancel is made invisible but still
        // takes up its space in the layout.
        if (IsFromLoginScreen) {
            trGreeting.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            onBackPressed();
        } else if (id == R.id.btnSave) {
            OldPassword = txtOldPassword.getText().toString();
            NewPassword = txtNewPassword.getText().toString();
            ConfirmPassword = txtCnfrmPassword.getText().toString();

            // Pass is null until init succeeds, and equals(null) is false, so any entry fails here
            // during that window.
            if (!OldPassword.equals(Pass)) {
                txtOldPassword.setError(HtmlCompat.fromHtml(
                        "<font color='white'>Invalid Password!</font>"));
                txtOldPassword.setFocusableInTouchMode(true);
                txtOldPassword.requestFocus();
            } else if (NewPassword.length() <= 5 || NewPassword.length() >= 25) {
                txtNewPassword.setError(HtmlCompat.fromHtml(
                        "<font color='white'>Minimum 5 and maximum 25 characters are allowed</font>"));
                txtNewPassword.setFocusableInTouchMode(true);
                txtNewPassword.requestFocus();
            } else if (!NewPassword.equals(ConfirmPassword)) {
                txtCnfrmPassword.setError(HtmlCompat.fromHtml(
                        "<font color='white'>Password do not match!</font>"));
                txtCnfrmPassword.setFocusableInTouchMode(true);
                txtCnfrmPassword.requestFocus();
            } else
                new SaveChangePasswordSyncTask().execute();
        }

    }

    /**
     * Hides the form behind the loading panel; any failure is printed and ignored so that a task
     * callback cannot crash on it.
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
     * Fetches the current password for the user; a reply with a non-empty message is treated as
     * failure and closes the screen.
     */
    class InitPasswordTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            StartSync();

            // Reset before each run so that a reply from an earlier run is not read again.
            PasswordResponse = new InitChangePasswordResponse();
        }

        protected String doInBackground(Void... urls) {

            String result = WebServiceHandler.MakeServiceCall("InitChangePassword", GetParametersForInitPassword(),
                    "https://service.example/MobileService/MobileService.asmx",
                    objActivity);
            // A null result from the handler means no reply was obtained; the connection message
            // is then shown and the screen closed.
            if (result == null) {
                return "Connection to Server could not be established\nTry again";
            } else {
                return onResponseReceived(result);
            }
        }

        protected void onPostExecute(String Response) {

            EndSync();

            // Success is signalled by a null or empty message; only then is the returned password
            // kept in Pass for the Save check.
            if (Response != null && !Response.isEmpty()) {
                ScreenUtility.ShowToast(objActivity, Response, Toast.LENGTH_SHORT);

                finish();
            } else {
                Pass = PasswordResponse.Password;
            }

        }

        public List<BasicNameValuePair> GetParametersForInitPassword() {

            String PostString = "";

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            InitChangePasswordRequest ObjRequest = new InitChangePasswordRequest();

            Gson gson = new Gson();

            try {

                ObjRequest.UserId = UserId;
                ObjRequest.UserCode = UserCode;

                PostString = gson.toJson(ObjRequest);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            ScreenUtility.Log("Request Register Details", PostString);

            // The JSON is turned into bytes in the platform default charset, Base64-encoded, and
            // sent as the single Request parameter.
            PostString = Base64.encodeBytes(PostString.getBytes());

            params.add(new BasicNameValuePair("Request", PostString));

            return params;
        }

        /**
         * Parses the reply into PasswordResponse and returns its message; a parse failure resets
         * PasswordResponse and returns a generic error, which onPostExecute treats as failure.
         */
        String onResponseReceived(String response) {
            String Response = "";

            try {
                try {
                    Gson gson = new Gson();

                    PasswordResponse = gson.fromJson(response, InitChangePasswordResponse.class);

                    // Gson yields null for an empty body; the generic message then makes
                    // onPostExecute close the screen without reading PasswordResponse.
                    if (PasswordResponse != null)
                        Response = PasswordResponse.Message;
                    else
                        Response = "An error occurred in server response";
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PasswordResponse = new InitChangePasswordResponse();
                    Response = "An error occurred in server response";
                }
            } catch (Throwable ex) {
                Response = "An error occurred in server response";
            }
            return Response;
        }
    }

    /**
     * Posts the old password, the new password and the user id; it goes back only when the reply
     * reports IsSuccess.
     */
    class SaveChangePasswordSyncTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            StartSync();

            // Reset so that IsSuccess from a previous attempt cannot close the screen for this
            // one.
            ChangeResponse = new ChangePasswordResponse();
        }

        protected String doInBackground(Void... urls) {

            String result = WebServiceHandler.MakeServiceCall("ChangePassword", GetParametersChangePassword(),
                    "https://service.example/MobileService/MobileService.asmx",
                    objActivity);
            if (result == null) {
                return "Connection to Server could not be established\nTry again";
            } else {
                return onResponseReceived(result);
            }
        }

        protected void onPostExecute(String Response) {

            EndSync();

            // A null or empty message shows nothing and keeps the screen open, whatever IsSuccess
            // says.
            if (Response != null) {

                if (!Response.isEmpty()) {
                    ScreenUtility.ShowToast(objActivity, Response, Toast.LENGTH_LONG);

                    if (ChangeResponse.IsSuccess) {
                        if (!IsFromLoginScreen) {
                            // The stored password is replaced with the new one only outside the
                            // login flow.
                            MyPreference.SetString(NewPassword, objActivity, "Password");
                        }

                        onBackPressed();
                    }
                }
            }

        }

        public List<BasicNameValuePair> GetParametersChangePassword() {

            String PostString = "";

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            ChangePasswordRequest ObjRequest = new ChangePasswordRequest();

            Gson gson = new Gson();

            try {

                ObjRequest.OldPwd = OldPassword;
                ObjRequest.NewPwd = NewPassword;
                ObjRequest.UserId = UserId;

                PostString = gson.toJson(ObjRequest);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            PostString = Base64.encodeBytes(PostString.getBytes());

            params.add(new BasicNameValuePair("Request", PostString));

            return params;
        }

        String onResponseReceived(String response) {
            String Response = "";

            try {
                try {
                    Gson gson = new Gson();

                    // A null parse result or an exception is replaced by an empty response, so
                    // onPostExecute can read IsSuccess without a null check.
                    ChangeResponse = gson.fromJson(response, ChangePasswordResponse.class);

                    if (ChangeResponse != null)
                        Response = ChangeResponse.Message;
                    else {
                        ChangeResponse = new ChangePasswordResponse();
                        Response = "An error occurred in server response";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ChangeResponse = new ChangePasswordResponse();
                    Response = "An error occurred in server response";
                }
            } catch (Throwable ex) {
                Response = "An error occurred in server response";
            }
            return Response;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this screen's entry in the menu each time the screen comes back to the front.
        SelectMenuItem(MENU_CHANGE_PASSWORD);
    }
}
