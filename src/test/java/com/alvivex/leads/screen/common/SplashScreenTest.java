/*
 * Robolectric tests of the start-up screen, launched through the manifest's launcher intent. They
 * check that a version check against the server is followed by the login screen, that an older
 * installed version asks for an update through a dialog, and that an unreachable server gives a
 * connection dialog that closes the app. They also check that runtime permissions are requested
 * one at a time and that a denial sends the user to the app's settings page. A permission whose
 * explanation is shown goes through settings first and is requested again when the screen resumes.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.common.Configs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class SplashScreenTest extends AppTest {

    /** Starts the launcher activity of the manifest, as the home screen would. */
    Activity launch() throws Exception {
        // setPackage keeps resolution to this app, so only an activity in its own manifest can
        // answer.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // asSubclass throws a ClassCastException if the launcher entry names a class that is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so any work started there
        // is already running when this returns.
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /**
     * Counts only the requests that contain CheckVersion, so other calls logged by earlier tests
     * or the app do not change the before-and-after comparison.
     */
    static long versionChecks() throws Exception {
        return serverCalls().stream().filter(c -> c.contains("CheckVersion")).count();
    }

    @Test
    public void startUpOpensLoginAfterVersionCheck() throws Exception {
        long checks = versionChecks();
        SplashScreen splash = (SplashScreen) launch();
        // The label shows the versionName of the installed package with a "v " prefix.
        assertEquals("v 1.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        // Waits until the main looper has a task queued for a future time, which is the first
        // point at which the check has finished and something is pending.
        waitFor("the version check", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // Nothing may start before the queued delay has passed.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // A second resume, with real time for background work and then two seconds of looper time,
        // still leads to exactly one login start.
        splash.onResume();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        // The splash finishes once it has started the login screen.
        assertTrue(splash.isFinishing());
        // Two more seconds of looper time start nothing else, and the version check is counted
        // once in spite of the two resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(checks + 1, versionChecks());
    }

    @Test
    public void outdatedVersionAsksForTheUpdate() throws Exception {
        // Lowering the installed versionName to 0.9 before launch makes the app older than the
        // version the server reports.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Activity splash = launch();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please, update app to new version to continue.", shadowOf(dialog).getMessage().toString());
        assertEquals("NO, THANKS", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        // The positive button opens the Play Store page for this package id and then finishes the
        // splash.
        assertEquals("https://play.google.com/store/apps/details?id=com.alvivex.leads", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noServerShowsTheConnectionDialog() {
        withoutServer(() -> {
            // The try turns checked exceptions from launch into an AssertionError, so they can
            // fail the test from inside the lambda.
            try {
                Activity splash = launch();
                waitFor("the connection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Connection to Server could not be established\nTry again", shadowOf(dialog).getMessage().toString());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(splash.isFinishing());
                // Confirming the dialog only finishes the screen and starts no other activity.
                assertNull(shadowOf(splash).getNextStartedActivity());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void permissionsAreAskedOneByOneAndADenialStopsTheStart() throws Exception {
        // Both permissions start out denied, so the screen must request each of them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        SplashScreen splash = (SplashScreen) launch();
        waitFor("the first request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered directly as the system would; granting the phone permission
        // makes the screen request the camera permission next, one permission per request.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // A denial shows the no-permission dialog, whose positive button opens the app-details
        // settings and finishes the splash.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Configs.AUTH_FAILURE_NO_PERMISSION, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aPermissionExplainedInSettingsIsAskedAgainOnReturn() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // With the rationale flag on for the phone permission, the screen shows an explanation
        // dialog instead of asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        SplashScreen splash = (SplashScreen) launch();
        waitFor("the explanation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please give all permissions.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // With the flag now off, the resume that follows the return from settings requests the
        // phone permission again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        splash.onResume();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }
}
