/*
 * Wraps one SharedPreferences file behind static getters and setters keyed by the names in
 * Settings. Each accessor first calls InitPreference, which opens the file on the first call in
 * the process and writes defaults for absent keys, so later reads see seeded values rather than
 * type defaults. Setters use apply, which updates the in-memory values at once and writes to disk
 * in the background. SetIsSendLocData couples two keys: changing IsSendLocData through it also
 * clears PrevLocation.
 */
package com.alvivex.leads.common;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
    /**
     * One shared handle for the process; it stays null until the first accessor runs and is then
     * reused for every later call.
     */
    static SharedPreferences ThePref;
    static final String PREF_NAME = "OmegaLeadsPref";

    /**
     * Holds key names only. The setter that writes a key fixes its value type, and
     * SharedPreferences throws ClassCastException when a key is read as another type; e.g.
     * LocTrackingDuration is stored as a long and must be read with GetLong.
     */
    public abstract static class Settings {

        public static final String ClientUserCode = "ClientUserCode";
        public static final String Password = "Password";
        public static final String EmailId = "EmailId";
        public static final String SystemUserCode = "SystemUserCode";
        public static final String UserLoginType = "UserLoginType";
        public static final String IsSendLocData = "IsSendLocData";
        public static final String PrevLocation = "PrevLocation";

        public static final String BufferTime = "BufferTime";
        public static final String WorkingHoursFrom = "WorkingHoursFrom";
        public static final String WorkingHoursTo = "WorkingHoursTo";
        public static final String IsWorkingHourAppl = "IsWorkingHourAppl";
        public static final String KeepWIFIOn = "KeepWIFIOn";
        public static final String LocTrackingDuration = "LocTrackingDuration";
        public static final String FakeGPSPlaceCheckIn = "FakeGPSPlaceCheckIn";
        public static final String LocLogDays = "LocLogDays";

        public static final String SeqNo = "SeqNo";
        public static final String MessageCount = "MessageCount";
        public static final String Privileges = "Privileges";
        public static final String Greetings = "Greetings";
        public static final String Messages = "Messages";
        public static final String SOS = "SOS";
        public static final String LastNewsNo = "LastNewsNo";
        public static final String UserCode = "UserCode";
        public static final String UserId = "UserId";

        public static  String IsMyAccountSetup = "IsMyAccountSetup";
    }

    static void InitPreference(Context ctx) {
        // The seeding block runs once per process, so a key removed later is not seeded again
        // until the process restarts.
        if (ThePref == null) {
            ThePref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = ThePref.edit();
            // Each key is written only when absent, so values already stored are kept and only
            // missing keys get defaults.
            if (!ThePref.contains(Settings.MessageCount)) {
                editor.putInt(Settings.MessageCount, 0);
            }
            if (!ThePref.contains(Settings.ClientUserCode)) {
                editor.putString(Settings.ClientUserCode, "");
            }
            if (!ThePref.contains(Settings.Password)) {
                editor.putString(Settings.Password, "");
            }
            if (!ThePref.contains(Settings.EmailId)) {
                editor.putString(Settings.EmailId, "");
            }
            if (!ThePref.contains(Settings.SystemUserCode)) {
                editor.putString(Settings.SystemUserCode, "");
            }

            if (!ThePref.contains(Settings.UserLoginType)) {
                editor.putString(Settings.UserLoginType, "");
            }
            if (!ThePref.contains(Settings.IsSendLocData)) {
                editor.putBoolean(Settings.IsSendLocData, false);
                // PrevLocation is seeded only together with IsSendLocData, getting "" when
                // IsSendLocData is first created.
                editor.putString(Settings.PrevLocation, "");
            }

            if (!ThePref.contains(Settings.BufferTime)) {
                editor.putInt(Settings.BufferTime, 3600);
            }
            if (!ThePref.contains(Settings.WorkingHoursFrom)) {
                editor.putInt(Settings.WorkingHoursFrom, 0);
            }
            if (!ThePref.contains(Settings.WorkingHoursTo)) {
                // With WorkingHoursFrom at 0, the seeded range is 0 to 86399.
                editor.putInt(Settings.WorkingHoursTo, 86399);
            }
            if (!ThePref.contains(Settings.IsWorkingHourAppl)) {
                editor.putBoolean(Settings.IsWorkingHourAppl, false);
            }
            if (!ThePref.contains(Settings.KeepWIFIOn)) {
                editor.putBoolean(Settings.KeepWIFIOn, false);
            }
            if (!ThePref.contains(Settings.LocTrackingDuration)) {
                // 3 * 60 * 1000 = 180000, written as a long.
                editor.putLong(Settings.LocTrackingDuration, 3 * 60 * 1000);
            }

            if (!ThePref.contains(Settings.LocLogDays)) {
                editor.putInt(Settings.LocLogDays, 1);
            }

            if (!ThePref.contains(Settings.SeqNo)) {
                editor.putInt(Settings.SeqNo, 0);
            }
            if (!ThePref.contains(Settings.UserCode)) {
                editor.putString(Settings.UserCode, "");
            }
            if (!ThePref.contains(Settings.UserId)) {
                editor.putString(Settings.UserId, "");
            }
            if (!ThePref.contains(Settings.EmailId)) {
                editor.putString(Settings.EmailId, "");
            }
            // apply commits all seeded keys in one batch. Keys not seeded here, such as
            // FakeGPSPlaceCheckIn, fall back to the getter's default.
            editor.apply();
        }
    }

    public static void SetInteger(int value, Context ctx, String Variable) {
        InitPreference(ctx);
        SharedPreferences.Editor editor = ThePref.edit();
        editor.putInt(Variable, value);
        editor.apply();
    }

    public static void SetBoolean(boolean value, Context ctx, String Variable) {
        InitPreference(ctx);
        SharedPreferences.Editor editor = ThePref.edit();
        editor.putBoolean(Variable, value);
        editor.apply();
    }

    public static int GetInteger(Context ctx, String Variable) {
        InitPreference(ctx);
        // An absent key gives 0; a key stored as another type throws instead.
        return ThePref.getInt(Variable, 0);
    }

    public static boolean GetBoolean(Context ctx, String Variable) {
        InitPreference(ctx);
        return ThePref.getBoolean(Variable, false);
    }

    public static void SetLong(long value, Context ctx, String Variable) {
        InitPreference(ctx);
        SharedPreferences.Editor editor = ThePref.edit();
        editor.putLong(Variable, value);
        editor.apply();
    }

    public static long GetLong(Context ctx, String Variable) {
        InitPreference(ctx);
        return ThePref.getLong(Variable, 0);
    }

    public static void SetString(String value, Context ctx, String Variable) {
        InitPreference(ctx);
        SharedPreferences.Editor editor = ThePref.edit();
        editor.putString(Variable, value);
        editor.apply();
    }

    /**
     * Seeded string keys return "" rather than DefaultValue, since the default is used only when
     * the key is absent.
     */
    public static String GetString(Context ctx, String Variable, String DefaultValue) {
        InitPreference(ctx);
        return ThePref.getString(Variable, DefaultValue);
    }


    public static void SetIsSendLocData(boolean value, Context ctx) {
        InitPreference(ctx);
        SharedPreferences.Editor editor = ThePref.edit();
        // The old value is read before the edit is applied, so it reflects what was stored before
        // this call.
        boolean prevValue = ThePref.getBoolean(Settings.IsSendLocData, false);
        editor.putBoolean(Settings.IsSendLocData, value);
        // Switching the value, e.g. false to true, clears PrevLocation in the same batch; writing
        // the same value again leaves it as it is.
        if (value != prevValue) {
            editor.putString(Settings.PrevLocation, "");
        }
        editor.apply();
    }

    public static boolean GetIsSendLocData(Context ctx) {
        InitPreference(ctx);
        return ThePref.getBoolean(Settings.IsSendLocData, false);
    }

}
