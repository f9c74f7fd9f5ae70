/*
 * Keeps app-wide constants in one place: timer lengths in milliseconds, names used for storage and
 * preferences, server URLs, messages shown to the user, and web method names. Nothing is computed
 * at run time beyond constant arithmetic, so every value is fixed at compile time.
 */
package com.alvivex.leads.common;

public class Configs {

    //Application Constants
    public static final String DEV1 = "";
    /**
     * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    public static final int LOAD_DATA_TIMER = 1 * 60 * 1000;
    public static final String DB_NAME = "OmegaLeads";
    /**
     * Parameters.PAGE_SIZE holds its own 25; the two are separate fields, so changing one leaves
     * the other as it is.
     */
    public static final int PAGE_SIZE = 25;

    public static final String APP_NAME = "OmegaLeads";
    /**
     * The preferences file that MyPreference opens uses that class's own PREF_NAME,
     * "OmegaLeadsPref", not this value.
     */
    public static final String PREF_NAME = "OmegaLeads";

    public static final String SHOW_NOTI_SCREEN = "ShowNoti";
    /**
     * MyBroadcastReceiver matches this exact action string to reset the stored message count when
     * a notification is removed.
     */
    public static final String INTENT_ACTION_NOTIFICATION_DELETE = "com.alvivex.leads.intent.action.NOTIFICATION_DELETED";
    public static final int REGI_WAIT_DURATION = 2 * 60 * 1000; //2 Minutes
    /**
     * 3 * 1000 = 3000 ms.
     */
    public static final int LOCATION_UPDATE_TIME_LANDMARK = 3 * 1000;

    //URL Constants

    public static final String SERVER = "https://leads-server.example";
    public static final String MOBILE_SERVICE = "https://leads-server.example/LeadsService/LeadsService.asmx";
    /**
     * The lead and employee upload URLs are the same string; only the field names differ.
     */
    public static final String IMAGE_UPLOAD_LEAD_URL = "https://leads-server.example/bizportal/ImageUploader.ashx?Action=UP";
    public static final String IMAGE_UPLOAD_EMPLOYEE_URL = "https://leads-server.example/bizportal/ImageUploader.ashx?Action=UP";
    public static final String TERMS_AND_CONDITION = "https://leads-server.example/bizportal/InternetAccessTermsConditions.pdf";
    public static final String IMAGE_DOWNLOAD_URL_EMPLOYEE = "https://leads-server.example/bizportal/ImageUploader.ashx?Action=DOWN&CodeType=EMP&ImgType=";
    /**
     * Ends in "ImgType=", so callers append the image type, then "&LeadCode=" and the code.
     * LeadListingAdapter appends "T&LeadCode=" for list rows and "F&LeadCode=" for the preview.
     */
    public static final String IMAGE_DOWNLOAD_URL_LEAD = "https://leads-server.example/bizportal/ImageUploader.ashx?Action=DOWN&CodeType=LD&Ind=1&ImgType=";


    public static final String NO_INTERNET = "Internet connection is not available";
    public static final String SERVER_CONNECTION_PROB = "Connection to Server could not be established\nTry again";
    /**
     * Same text as SERVER_CONNECTION_PROB.
     */
    public static final String AUTH_FAILURE_3_MSG = "Connection to Server could not be established\nTry again";
    public static final String AUTH_FAILURE_NO_PERMISSION = "You are not authorized to use this app! Please provide all permissions to use this app.";


    public static final String BACK_CONFIRM = "Are you sure you want exit from this application?";
    public static final String DELETE_CONFIRM = "Are you sure you want to Delete?";
    public static final String UPDATE_CONFIRM = "Please, update app to new version to continue.";

    public static final String IMAGE_SAVE_ERROR = "There was some problem saving the image!";
    public static final String IMAGE_PREVIEW_ERROR = "Oops...Image File not found!";
    public static final String IMAGE_PREVIEW_PICASSO_ERROR = "There was some problem in loading the image!";
    public static final String IMAGE_DEL_ERROR = "There was some problem deleting image!";
    public static final String IMAGE_ERROR = "There was some problem accessing storage for saving images!";
    public static final String DIAL_CODE = "+91";

    /**
     * tempuri.org is the default namespace of ASP.NET ASMX services, which matches the .asmx
     * endpoint in MOBILE_SERVICE. The WEB_METHOD_ values below are plain method-name strings to
     * pair with it.
     */
    public static final String WEB_SERVICE_NAMESPACE = "http://tempuri.org/";
    public static final String WEB_METHOD_CHECK_VERSION = "CheckVersion";
    public static final String WEB_METHOD_CHECK_USER = "CheckUser";
    public static final String WEB_METHOD_DASHBOARD = "ViewDashboard";

    public static final String WEB_METHOD_INIT_MYACCOUNT = "InitMyAccount";
    public static final String WEB_METHOD_SAVE_MYACCOUNT = "SaveMyAccount";
    public static final String WEB_METHOD_CHANGE_PASSWORD = "ChangePassword";
    public static final String WEB_METHOD_INIT_CHANGE_PASSWORD = "InitChangePassword";
    public static final String WEB_METHOD_FORGOT_PASSWORD = "ForgetPassword";
    public static final String WEB_METHOD_LOGOUT = "Logout";
    public static final String WEB_METHOD_DELETE_IMAGE = "DeleteEmployeePhoto";
    public static final String WEB_METHOD_VIEW_NOTIFICATION_LIST = "ViewNotifications";
    public static final String WEB_METHOD_SAVE_FAKE_GPS_LOG = "SaveFakeGPSLog";

    public static final String WEB_METHOD_INIT_MY_LEADS = "InitMyLeads";
    public static final String WEB_METHOD_SAVE_MY_LEADS = "SaveMyLeads";


    public static final String WEB_METHOD_VIEW_LEAD_LISTING = "ViewLeadListing";


}
