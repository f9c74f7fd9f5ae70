/*
 * Static helpers shared by screens: filling views and spinners, showing dialogs and toasts,
 * reading device, SIM and package details, checking numbers and e-mail text, building addresses
 * and flag emoji, pricing an item and posting a location log to a web service. Each method stands
 * alone and reads no shared state. Several print and swallow exceptions, handing back a default
 * such as an empty string instead of failing.
 */
package com.alvivex.leads.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.PermissionManagerNew;
import com.alvivex.leads.adapter.common.LinkedHashMapAdapter;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.SaveFakeGPSLogRequest;
import com.alvivex.leads.screen.common.MyDashboardScreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenUtility {

    private static LinkedHashMap<String, Integer> PlaceCategoryIconList =new LinkedHashMap<>();
    /**
     * The id must name a TextView or the cast throws; null text becomes an empty string.
     */
    public static TextView GenerateTextView(View rootView, int resourceID, String text)
    {
        TextView txtview = (TextView) rootView.findViewById(resourceID);
        if(text == null)
            text ="";
        txtview.setText(text);
        return txtview;
    }
    public static ImageView GenerateImageView(View rootView, int resourceID, int image)
    {
        ImageView imgview = (ImageView) rootView.findViewById(resourceID);
        imgview.setImageResource(image);
        return imgview;
    }
    /**
     * Recurses depth first so every descendant gets the same state; the group passed in is itself
     * left as it was.
     */
    public static void EnableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                EnableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }
    public static void Log(String title, String message){
        Log.d("OmegaLeads",title+" : "+message);
    }
    public static void ShowAuthErrorWithOK(String message, Activity ContextScreen) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ContextScreen);
        builder.setMessage(message);
        builder.setTitle(R.string.app_name);
        // Not cancelable, so only the button closes it; the empty Ok handler still dismisses,
        // since a positive button closes the dialog after its listener runs.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }

        });
        builder.create().show();
    }
    public static void ShowMessageWithOk(String Message, Activity ContextScreen, DialogInterface.OnClickListener callback)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ContextScreen,R.style.DialogStyle);
            builder.setMessage(Message);
            builder.setTitle(R.string.app_name);
            builder.setCancelable(false);
            // Without a callback an empty listener is used, so OK just closes the dialog; any
            // failure building or showing it is printed and dropped.
            if(callback == null) {
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }

                });
            }
            else {
                builder.setPositiveButton("OK", callback);
            }
            builder.create().show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public static void BindCombo(Spinner spinner, LinkedHashMap SourceList, Context currentScreen)
    {
        LinkedHashMapAdapter Adapter = new LinkedHashMapAdapter<>(currentScreen, R.layout.spinner_item, SourceList);
        Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(Adapter);
    }

    /**
     * Joins the parts from most to least specific with ", ", skipping nulls and repeats; the
     * country code is added only when asked. Feature "A Plaza", thoroughfare "B Road" and locality
     * "C Town" give "A Plaza, B Road, C Town".
     */
    public static String GetReverseGeoCoding(android.location.Address address, boolean CountryCode)
    {
        String returnAddr = null;
        ArrayList<String> alist = new ArrayList<String>();

        if(address.getFeatureName()!= null && !alist.contains(address.getFeatureName()))
            alist.add(address.getFeatureName());
        if(address.getThoroughfare()!= null && !alist.contains(address.getThoroughfare()))
            alist.add(address.getThoroughfare());
        if(address.getSubLocality()!= null && !alist.contains(address.getSubLocality()))
            alist.add(address.getSubLocality());
        if(address.getLocality()!= null && !alist.contains(address.getLocality()))
            alist.add(address.getLocality());
        if(address.getSubAdminArea()!= null && !alist.contains(address.getSubAdminArea()))
            alist.add(address.getSubAdminArea());
        if(address.getAdminArea()!= null && !alist.contains(address.getAdminArea()))
            alist.add(address.getAdminArea());
        if(CountryCode)
            if(address.getCountryCode()!= null && !alist.contains(address.getCountryCode()))
                alist.add(address.getCountryCode());
        returnAddr = TextUtils.join(", ", alist);

        // A result that is just a positive number, such as a lone feature name "12", is dropped:
        // "" when the country code was asked for, null otherwise. No parts at all gives "", which
        // fails to parse and is returned as is.
        if(isValidNumeric(returnAddr, false))
            if(CountryCode)
                returnAddr = "";
            else	returnAddr = null;

        return returnAddr;
    }
    /**
     * True only when the text, after removing every "+91" if asked, parses as a long above zero:
     * "9876543210" is true; "0", "-5", "12a" and values past Long.MAX_VALUE are false.
     */
    public static boolean isValidNumeric(String value, boolean ReplaceCode)
    {
        long longvalue =0;
        if(ReplaceCode)
            value = value.replace("+91", "");
        try
        {
            longvalue = Long.parseLong((value));
            if(longvalue > 0)
                return true;
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return false;
    }

    /**
     * A SecurityException from the telephony call is printed and turned into "".
     */
    public static String ReadIMEI(Context context)
    {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns "" when there is no SIM serial number or a SecurityException is thrown.
     */
    public static String ReadSIM(Context context)
    {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simSerialNumber = telephonyManager.getSimSerialNumber();
            if (simSerialNumber == null)
                return "";
            simSerialNumber = simSerialNumber.trim();

            return simSerialNumber;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Each letter is shifted from 'A' (0x41) onto the Unicode regional indicators starting at
     * 0x1F1E6, and a pair of indicators renders as a flag: for "IN", 'I' (0x49) becomes 0x1F1EE
     * and 'N' (0x4E) becomes 0x1F1F3.
     */
    private static String localeToEmojiWithLocal(Locale locale){
        String countryCode = locale.getCountry();
        int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }
    /**
     * Same mapping for a code given as text; with fewer than two characters the exception is
     * printed and the input comes back unchanged, so "I" stays "I".
     */
    public static String LocaleToEmoji(String countryCode){
        try {
            int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
            int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
            countryCode = new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }
    public static String GetDeviceCountryAbr(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cases the SIM's ISO country, "in" to "IN", the form LocaleToEmoji maps onto
        // indicators.
        return tm.getSimCountryIso().toUpperCase();
    }
    public static int GetDeviceTimeZoneMins()
    {
        TimeZone tz = TimeZone.getDefault();
        // Uses the raw offset, so daylight saving is ignored: UTC+05:30 is 19,800,000 ms / 60,000
        // = 330 minutes, and zones west of UTC are negative.
        return tz.getRawOffset()/(60 * 1000);//since milli seconds
    }
    public static String GetVersionNo(Context context)
    {
        String Version = "";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Version;
    }
    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        return matcher.matches();
    }
    public static void ShowToast(Activity ContextScreen, String Message, int duration)
    {
        Toast toast = Toast.makeText(ContextScreen, Message, duration);
        // Only API 28 and 29 restyle the view; other versions show the toast as made.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
                View view = toast.getView();
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(ContextCompat.getColor(ContextScreen, R.color.white));
                text.setShadowLayer(0, 0, 0, 0);
                view.setBackgroundResource(R.drawable.toast_drawable);
            }
        }
        toast.show();
    }

    public static String GetModelName(Context context)
    {
        String MobileModel ="";
        try {
            MobileModel = android.os.Build.MODEL;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return MobileModel;
    }
    public static String GetOSVersion(Context context)
    {
        String OSVersion ="";
        try {
            OSVersion = android.os.Build.VERSION.RELEASE;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return OSVersion;
    }
    public static String GetManufacturer(Context context)
    {
        String Manufacturer ="";
        try {
            Manufacturer = android.os.Build.MANUFACTURER;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return Manufacturer;
    }

    /**
     * Code points above U+FFFF become a surrogate pair; an invalid code point throws
     * IllegalArgumentException.
     */
    public static String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }
    /**
     * Serializes screen, user code and coordinates to JSON with Gson, logs it, Base64-encodes it
     * and posts it as the single "Request" parameter of the SaveFakeGPSLog call; any exception,
     * the call's included, is printed and the caller gets no result.
     */
    public static void SaveFakeGPSLog(String Screen, String MobileUserCode, double Latitude, double Longitude)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        Gson gson = new Gson();
        SaveFakeGPSLogRequest InputRequest = new SaveFakeGPSLogRequest();
        try {
            InputRequest.MobileUserCode = MobileUserCode;
            InputRequest.Screen = Screen;
            InputRequest.Latitude = Latitude;
            InputRequest.Longitude = Longitude;
            String InputJson = gson.toJson(InputRequest);
            ScreenUtility.Log("Loc Request", InputJson);
            // DEFAULT mode wraps the encoded text with line breaks, so the parameter can span
            // several lines.
            InputJson = Base64.encodeToString(InputJson.getBytes(), Base64.DEFAULT);
            params.add(new BasicNameValuePair("Request", InputJson));
            WebServiceHandler.MakeServiceCall("SaveFakeGPSLog", params,
                    "https://service-host.example/Service/LeadsService.asmx");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Each unit past the first takes Slab1Percentage of Amount off the unit price and each count
     * past the first takes Slab2Percentage off, both as fractions; the unit price is then
     * multiplied by Quantity. Quantity 3, Count 2, slabs 0.05 and 0.1, Amount 100: 2*0.05*100 = 10
     * and 1*0.1*100 = 10, so 3*(100-10-10) = 240.
     */
    public static float CalculateItemAmount(int Quantity, int Count, float Slab1Percentage, float Slab2Percentage, float Amount)
    {
        float ItemAmount = 0.0f,Slab2Amount = 0.0f, Slab1Amount =0.0f;
        Slab1Amount = (Quantity-1) * Slab1Percentage * Amount;
        Slab2Amount = (Count-1) * Slab2Percentage * Amount;
        ItemAmount =  Quantity * (Amount - Slab2Amount - Slab1Amount);
        // Rounds to two decimals through text; Locale.US writes a dot, which Float.valueOf parses,
        // where a comma-decimal default locale would make the parse fail. Zero or negative
        // Quantity gives 0.
        if(Quantity>0)
            ItemAmount = Float.valueOf(String.format(Locale.US, "%.2f", ItemAmount));
        else ItemAmount =  0.0f;
        return ItemAmount;
    }
    public static void OnExitClick(Activity ContextScreen)
    {
        // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task with every other activity
        // cleared, carrying EXIT true for it to read; the caller then finishes.
        Intent exit = new Intent(ContextScreen, MyDashboardScreen.class);
        exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        exit.putExtra("EXIT", true);
        ContextScreen.startActivity(exit);
        ContextScreen.finish();
    }

    public static void OpenPermissionScreen(Activity ContextScreen) {
        Intent intent = new Intent();
        // Opens this app's system details page, where permissions can be changed by hand.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", ContextScreen.getPackageName(), null);
        intent.setData(uri);
        // The settings result returns to this activity's onActivityResult with request code ALL.
        ContextScreen.startActivityForResult(intent, PermissionManagerNew.PermissionCodes.ALL);
    }

}
