/*
 * Works out which runtime permissions still need asking. CheckForThePermission builds the wanted
 * list for a caller code, FilterPermissions keeps only those not yet granted, and the result comes
 * back in a static list. CanUseLocation separately reports whether both location permissions are
 * held.
 */
package com.alvivex.leads.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionManagerNew {
    private static android.app.Activity CurrentActivity;
    /**
     * The same list object is returned from every call and cleared at the start of the next one,
     * so a caller that keeps a reference sees its contents change.
     */
    private static ArrayList<String> AskablePermissions = new ArrayList<String>();

    public abstract static class PermissionCodes {
        public static final int ALL = 100;
    }

    public static ArrayList<String> CheckForThePermission(android.app.Activity CurrAct, int callerCode) {
        ArrayList<String> IdealPermissions = new ArrayList<>();

        // Only PermissionCodes.ALL adds permissions; any other code yields an empty list.
        if (callerCode == PermissionCodes.ALL) {
            IdealPermissions.add(Manifest.permission.READ_PHONE_STATE);
            IdealPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            IdealPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            IdealPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            IdealPermissions.add(Manifest.permission.CAMERA);
            // POST_NOTIFICATIONS is added only from API level 33, where it became a runtime
            // permission; older devices are not asked for it.
            if (Build.VERSION.SDK_INT >= 33) {
                IdealPermissions.add("android.permission.POST_NOTIFICATIONS");
            }
        }

        // Must be set before FilterPermissions runs, since it checks grants against this activity.
        CurrentActivity = CurrAct;
        AskablePermissions.clear();

        FilterPermissions(IdealPermissions);

        return AskablePermissions;
    }

    private static void FilterPermissions(ArrayList<String> IdealPermissions) {
        for (String thePermission : IdealPermissions) {
            // Only ungranted permissions are added.
            Boolean IsGranted = HasPermission(thePermission, CurrentActivity);

            if (!IsGranted) AskablePermissions.add(thePermission);
        }
    }

    //Use Context instead of activity
    private static Boolean HasPermission(String perm, Context ctx) {
        int res = ContextCompat.checkSelfPermission(ctx, perm);
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED.
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static Boolean CanUseLocation(Context ctx) {
        Boolean CanUseLocation;

        // True only when both coarse and fine are granted; if the coarse check fails, the fine
        // check is skipped by short-circuit evaluation.
        CanUseLocation = (HasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, ctx))
                && (HasPermission(Manifest.permission.ACCESS_FINE_LOCATION, ctx));

        return CanUseLocation;
    }
}
