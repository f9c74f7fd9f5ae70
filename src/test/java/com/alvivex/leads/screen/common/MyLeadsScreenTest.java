/*
 * Exercises the lead-capture screen reached from the drawer. The tests cover location fixes fed
 * through the LocationManager and geocoder shadows, a camera photo that the test itself writes,
 * the order of checks on save, the five-minute save countdown, location refresh, GPS switched off
 * and mock locations. startScreen sets the SIM country before the screen starts and waits for its
 * server data. locate supplies a fix that passes the screen's filters, and takePhoto is also used
 * by the account tests. Most tests call locate before saving, because save checks the location.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

public class MyLeadsScreenTest extends AppTest {

    /** Signs in and opens "My Leads" from the drawer, with the SIM in India; waits for the screen's data. */
    MyLeadsScreen open() throws Exception {
        return startScreen().get();
    }

    /** The same, returning the screen's lifecycle. */
    ActivityController<MyLeadsScreen> startScreen() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        // Set before the screen starts, so the country prefix it picks comes from the SIM;
        // captureALead expects +91.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        ActivityController<MyLeadsScreen> controller = start(dashboard, R.id.nav_my_leads);
        MyLeadsScreen screen = controller.get();
        // Both conditions are needed: the country list arrives from the server, and the overlay
        // hides only when loading ends.
        waitFor("the lead data", () -> !screen.LeadsResponse.CountryList.isEmpty() && screen.findViewById(R.id.lyrLoadingMain).getVisibility() == View.GONE);
        return controller;
    }

    /**
     * Builds a fix from a provider, coordinates, accuracy in metres and a time in milliseconds;
     * the filter test changes one of these at a time.
     */
    static Location fix(String provider, double lat, double lng, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /** A GPS fix that the device reports, with the address the geocoder gives for it. */
    static void locate(MyLeadsScreen screen) {
        Address address = new Address(Locale.US);
        address.setFeatureName("12");
        address.setThoroughfare("Ashram Road");
        address.setLocality("Ahmedabad");
        address.setAdminArea("Gujarat");
        address.setCountryCode("IN");
        // The geocoder shadow returns this one address for any lookup; the screen joins its parts
        // with commas into the text asserted in captureALead.
        shadowOf(screen.coder).setFromLocation(Collections.singletonList(address));
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix(LocationManager.GPS_PROVIDER, 23.0305, 72.5800, 10, System.currentTimeMillis()));
        // Delivers the location callback and any work it posts, including the address lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the photo as the camera app would: it writes the picture to the file it was given. */
    static void takePhoto(Activity screen) throws Exception {
        takePhoto(screen, 64, 48);
    }

    /**
     * Width and height set the size of the JPEG that the test writes, so orientation handling can
     * be checked.
     */
    static void takePhoto(Activity screen, int width, int height) throws Exception {
        screen.findViewById(R.id.imgUpload1).performClick();
        // Entry 0 of the source dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera;
        // Other for-result starts may be queued first; each call removes one, until the
        // image-capture intent is found.
        do
            camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // The photo is written under OmegaLeads in the files directory, named after the last
        // segment of the EXTRA_OUTPUT URI, which is where the screen looks for it.
        File photo = new File(screen.getFilesDir(), "OmegaLeads/" + ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // An all-black RGB image encoded with ImageIO, since the test runs on the JVM.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result intent is null, as the picture is already in the output file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Advances the clock only 500 ms so the screen can process the photo, without reaching the
        // five-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void captureALead() throws Exception {
        MyLeadsScreen screen = open();
        assertEquals("+91", ((TextView) screen.findViewById(R.id.lblCode)).getText().toString());
        ToggleButton mapType = screen.findViewById(R.id.tBtnMapLeads);
        // Checking first makes the following uncheck a real change, so the listener fires:
        // unchecked gives hybrid and checked gives normal.
        mapType.setChecked(true);
        mapType.setChecked(false);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, screen.TheMap.getMapType());
        mapType.setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, screen.TheMap.getMapType());
        locate(screen);
        Marker marker = screen.TheMap.getMarkers().get(0);
        // The marker title carries the acquisition time that the screen recorded for the fix.
        assertEquals("You @ " + screen.AcqTime, marker.getTitle());
        // The circle radius is 100 m even though the fix is accurate to 10 m.
        assertEquals(100, screen.TheMap.getCircles().get(0).getRadius(), 0);
        assertEquals("12, Ashram Road, Ahmedabad, Gujarat, IN", ((EditText) screen.findViewById(R.id.txtSyncLocation)).getText().toString());

        takePhoto(screen);
        // The first photo is stored as OmegaLeads_1.jpg.
        assertTrue(new File(screen.getFilesDir(), "OmegaLeads/OmegaLeads_1.jpg").exists());
        // The verify-location checkbox appears only after a photo is taken.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chkVerifyLocation).getVisibility());
        ((EditText) screen.findViewById(R.id.txtSiteName)).setText("Ocean Plaza");
        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("9812345678");
        ((CheckBox) screen.findViewById(R.id.chkVerifyLocation)).setChecked(true);
        screen.findViewById(R.id.btnSave).performClick();
        // The result dialog is awaited until its message is non-empty, which happens once the save
        // reply arrives.
        waitFor("the save", () -> !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().isEmpty());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.matches("Lead LD\\d+ saved successfully\\."));
        // The site name is sent upper-cased, and the mobile number with the +91 prefix.
        assertTrue(serverCalls().get(serverCalls().size() - 1).contains("\"SiteName\":\"OCEAN PLAZA\""));
        assertTrue(serverCalls().get(serverCalls().size() - 1).contains("\"MobileNo\":\"+919812345678\""));
        // A listing filtered by the site name shows the lead stored as pending with a photo.
        String listing = serverCall("ViewLeadListing", "{\"UserCode\":\"U001\",\"Filter\":\"SITENAME^OCEAN PLAZA\",\"Sort\":\"LeadDate DESC\",\"PageIndex\":1,\"PageSize\":25}");
        assertTrue(listing, listing.contains("\"SiteName\":\"OCEAN PLAZA\"") && listing.contains("\"StatusAbv\":\"P\"") && listing.contains("\"HasPhoto\":true"));
    }

    @Test
    public void onlyAccurateFreshFixesAreTaken() throws Exception {
        MyLeadsScreen screen = open();
        // Each rejected fix differs in one respect: GPS at 60 m, network at 250 m, a GPS fix six
        // minutes old, and latitude 0. A network fix at 150 m is then accepted, so GPS is held to
        // a stricter accuracy than network.
        long now = System.currentTimeMillis();
        screen.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 23.03, 72.58, 60, now));
        screen.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 23.03, 72.58, 250, now));
        screen.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 23.03, 72.58, 10, now - 6 * 60 * 1000));
        screen.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 0.0, 72.58, 10, now));
        // None of the four rejected fixes was stored.
        assertNull(screen.MobileLoc);
        screen.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 23.03, 72.58, 150, now));
        assertEquals(LocationManager.NETWORK_PROVIDER, screen.MobileLoc.getProvider());
    }

    @Test
    public void saveChecksTheLeadFirst() throws Exception {
        MyLeadsScreen screen = open();
        locate(screen);
        screen.findViewById(R.id.btnSave).performClick();
        // Checks run in a fixed order: photo, site name, mobile length, location verification,
        // then freshness of the acquisition time.
        assertEquals("Please select photo!", ShadowToast.getTextOfLatestToast());
        takePhoto(screen);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Value must be provided!", String.valueOf(((EditText) screen.findViewById(R.id.txtSiteName)).getError()));
        ((EditText) screen.findViewById(R.id.txtSiteName)).setText("Ocean Plaza");
        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("98123");
        screen.findViewById(R.id.btnSave).performClick();
        // A five-digit number fails, while the empty number below passes this check and reaches
        // the location check.
        assertEquals("Mobile No. is too small", String.valueOf(((EditText) screen.findViewById(R.id.txtMobileNo)).getError()));
        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Verify Location!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.chkVerifyLocation)).setChecked(true);
        // An old acquisition time makes the screen ask for a location refresh, and nothing is
        // sent.
        screen.AcqTime = "01/01/2026 10:00:00";
        int calls = serverCalls().size();
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Click refresh \uD83D\uDD03 to update your location!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, serverCalls().size());

        // The save task's steps are run directly on an empty reply, which produces the
        // server-error dialog.
        MyLeadsScreen.SaveMyLeadsSyncTask save = screen.new SaveMyLeadsSyncTask();
        // Pending starts are cleared so the final assertion sees only what the dialog's OK button
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        save.onPostExecute(save.onResponseReceived(""));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An error occurred in server response", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void photoCanBePreviewedAndDeletedAndMustBeSavedInFiveMinutes() throws Exception {
        MyLeadsScreen screen = open();
        locate(screen);
        takePhoto(screen);
        String photo = screen.ImagePathList.get(1);
        screen.findViewById(R.id.img1).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePreviewScreen.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo, preview.getStringExtra("ImagePath"));
        // A local photo is previewed by its file path, with "Lead" passed as the code.
        assertEquals("Lead", preview.getStringExtra("ClientUserCode"));

        screen.findViewById(R.id.imgDelete1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the file, empties the slot and hides the delete icon again.
        assertFalse(new File(photo).exists());
        assertEquals("", screen.ImagePathList.get(1));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgDelete1).getVisibility());

        // A 48x64 portrait photo is stored at 2448x3264, the same 3:4 portrait shape. Only the
        // bounds are decoded to read that size.
        takePhoto(screen, 48, 64);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(screen.ImagePathList.get(1), saved);
        assertEquals(2448 + "x" + 3264, saved.outWidth + "x" + saved.outHeight);
        // Five minutes after the photo, the timeout dialog appears, and its OK button returns to
        // the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Timeout lead saving!", shadowOf(timeout).getMessage().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyDashboardScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingAfterAPhotoStopsTheCountdown() throws Exception {
        ActivityController<MyLeadsScreen> controller = startScreen();
        takePhoto(controller.get());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The screen is destroyed before the countdown ends; the unchanged latest dialog proves
        // that no timeout dialog appeared.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refreshFindsTheLocationAgain() throws Exception {
        MyLeadsScreen screen = open();
        locate(screen);
        // Refresh clears the address, the map overlays and the stored fix.
        screen.findViewById(R.id.imgSyncLocation).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.txtSyncLocation)).getText().toString());
        assertTrue(screen.TheMap.getMarkers().isEmpty() && screen.TheMap.getCircles().isEmpty());
        assertNull(screen.MobileLoc);
        // With no address from the geocoder, a network fix leaves the lyrTouch overlay showing;
        // the GPS fix with an address that follows hides it.
        shadowOf(screen.coder).setFromLocation(Collections.emptyList());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 23.0305, 72.5800, 150, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyrTouch).getVisibility());
        locate(screen);
        assertEquals(1, screen.TheMap.getMarkers().size());
        assertNotNull(screen.MobileLoc);
        assertEquals(View.GONE, screen.findViewById(R.id.lyrTouch).getVisibility());

        screen.findViewById(R.id.imgSyncLocation).performClick();
        // If no fix arrives within two minutes of a refresh, the screen shows a toast and returns
        // to the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("Accurate location is not available! Please try again later...", ShadowToast.getTextOfLatestToast());
        assertEquals(MyDashboardScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gpsOffClosesTheScreen() throws Exception {
        MyLeadsScreen screen = open();
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Pending starts are drained so the assertion below sees only the start triggered by
        // onResume.
        shadowOf(screen).getNextStartedActivity();
        // Calling onResume directly re-runs the GPS-enabled check.
        screen.onResume();
        assertEquals("GPS must be on", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyDashboardScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mockLocationsAreReportedAndNotUsed() throws Exception {
        MyLeadsScreen screen = open();
        // The fix is fresh and accurate to 5 m; only the mock flag sets it apart from an accepted
        // fix.
        Location mock = fix(LocationManager.GPS_PROVIDER, 23.03, 72.58, 5, System.currentTimeMillis());
        mock.setMock(true);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(mock);
        waitFor("the report", () -> {
            try {
                // The report carries the fix's coordinates, the user code and the screen name.
                return serverCalls().get(serverCalls().size() - 1).contains("SaveFakeGPSLog {\"Longitude\":72.58,\"Latitude\":23.03,\"MobileUserCode\":\"U001\",\"Screen\":\"Check In\"}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(screen.MobileLoc);
        // The mock fix is not used, and a preference flag records that one was seen.
        assertTrue(MyPreference.GetBoolean(screen, "FakeGPSPlaceCheckIn"));
    }
}
