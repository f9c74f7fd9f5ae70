/*
 * Exercises the My Account screen opened from the drawer: showing the stored account, saving a new
 * mobile number with a camera photo, previewing and deleting that photo, and the failure paths for
 * photo picks, server replies and mobile-number validation. The helpers open, text and server are
 * shared by the tests. server() asks the test server for the account directly, so assertions check
 * what was stored rather than what the form shows. PickedImages is registered under the media
 * store authority so a gallery pick resolves to a file path chosen by the test.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.response.common.InitMyAccountResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class MyAccountScreenTest extends AppTest {

    /**
     * Opens the screen through its drawer entry, using the inherited open helper.
     */
    static MyAccountScreen open(MenuScreen from) throws Exception {
        return open(from, R.id.nav_my_account);
    }

    static String text(MyAccountScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sends a fresh InitMyAccount request for U001 on each call and parses the reply. This reads
     * the server's current state after a save or delete, independent of any screen.
     */
    static InitMyAccountResponse server() {
        return new Gson().fromJson(serverCall("InitMyAccount", "{\"UserCode\":\"U001\"}"), InitMyAccountResponse.class);
    }

    @Test
    public void accountIsShownSavedWithANewPhotoAndThePhotoDeleted() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        MyAccountScreen screen = open(dashboard);
        assertEquals("Ravi Mehta", text(screen, R.id.txtEmployeeName));
        assertEquals("E1001", text(screen, R.id.txtEmpId));
        assertEquals("ravi.mehta@example.com", text(screen, R.id.txtEmail));
        assertEquals("+91", text(screen, R.id.lblCode));
        // The country spinner holds map entries keyed by country code; IN matches the +91 prefix
        // shown above it.
        assertEquals("IN", ((Map.Entry<?, ?>) ((Spinner) screen.findViewById(R.id.spnMobileContry)).getSelectedItem()).getKey());
        // The delete icon stays hidden while the account has no photo.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgDelete1).getVisibility());

        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("9123456780");
        // Reuses the camera helper from the leads tests; it works here because this screen uses
        // the same upload view and camera flow.
        MyLeadsScreenTest.takePhoto(screen);
        screen.findViewById(R.id.btnSave).performClick();
        waitFor("the save", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Account details saved successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("9123456780", server().UserMobileNo);
        assertTrue(server().HasPhoto);

        // A second screen loads from the server, so the saved number and the now-visible delete
        // icon prove the save was stored.
        MyAccountScreen again = open(dashboard);
        assertEquals("9123456780", text(again, R.id.txtMobileNo));
        assertEquals(View.VISIBLE, again.findViewById(R.id.imgDelete1).getVisibility());
        again.findViewById(R.id.img1).performClick();
        Intent preview = shadowOf(again).getNextStartedActivity();
        assertEquals("U001", preview.getStringExtra("ClientUserCode"));
        // A photo already on the server is previewed through a URL keyed by the user code, not
        // through a local file path.
        assertTrue(preview.getStringExtra("ImagePath").endsWith("CodeType=EMP&ImgType=T&UserCode=U001"));

        again.findViewById(R.id.imgDelete1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions are awaited so that server() below runs only after the delete request
        // has finished.
        waitFor("the delete", () -> again.findViewById(R.id.imgDelete1).getVisibility() == View.INVISIBLE
                && again.findViewById(R.id.lyrLoadingMain).getVisibility() == View.GONE);
        assertFalse(server().HasPhoto);

        // The toast is reset so the wait sees the new message. A second delete, with no photo left
        // on the server, must report a failure.
        ShadowToast.reset();
        again.findViewById(R.id.imgDelete1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the failed delete", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There was some problem deleting image!", ShadowToast.getTextOfLatestToast());
    }

    /** A media store that finds every picked image at the same path. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static so the test can set it before the provider is created. Every query returns this
         * single path, whatever the URI, projection or selection.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with only the DATA column, which is the column the screen reads the file
            // path from.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taps the upload view, picks entry `option` in the source dialog and answers the request the
     * screen just started with RESULT_OK and `result`. In this file, option 0 is answered with no
     * data and option 1 with a content URI. After the looper is drained, the loading overlay must
     * be hidden whether or not the image was kept.
     */
    static void pickPhoto(MyAccountScreen screen, int option, Intent result) {
        screen.findViewById(R.id.imgUpload1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.lyrLoadingMain).getVisibility());
    }

    @Test
    public void photosThatCannotBeSavedChangeNothingAndTheFormStays() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        MyAccountScreen screen = open(dashboard);
        // Slot 1 of ImagePathList holds the first photo; its value is recorded to prove the failed
        // picks below leave it unchanged.
        String photo = screen.ImagePathList.get(1);
        // A camera answer with no file written is ignored.
        pickPhoto(screen, 0, null);
        // The path points into the cache directory at a file that is never created, so the media
        // store resolves the pick to a missing file.
        PickedImages.path = new File(screen.getCacheDir(), "removed.jpg").getAbsolutePath();
        Robolectric.setupContentProvider(PickedImages.class, MediaStore.AUTHORITY);
        pickPhoto(screen, 1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(photo, screen.ImagePathList.get(1));
        // A content URI whose authority has no provider cannot be resolved, and the screen reports
        // that it could not save the image.
        pickPhoto(screen, 1, new Intent().setData(Uri.parse("content://nowhere/7")));
        assertEquals("There was some problem saving the image!", ShadowToast.getTextOfLatestToast());

        // Runs the load task's steps directly on a hand-made reply: onResponseReceived parses it
        // and onPostExecute fills the form. A null CountryList must not stop the email from being
        // shown.
        MyAccountScreen.InitMyAccountTask init = screen.new InitMyAccountTask();
        init.onPostExecute(init.onResponseReceived("{\"UserName\":\"Ravi Mehta\",\"UserEmailId\":\"ravi@example.org\",\"CountryList\":null}"));
        assertEquals("ravi@example.org", text(screen, R.id.txtEmail));
        withoutServer(() -> {
            // open throws checked exceptions, which the lambda cannot declare, so they are
            // rethrown as AssertionError.
            try {
                open(dashboard);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Connection to Server could not be established\nTry again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileNumberIsRequiredWithTenDigits() throws Exception {
        MyAccountScreen screen = open(dashboard());
        // The call count is taken before validation, to prove that neither rejected save reaches
        // the server.
        int calls = serverCalls().size();
        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Value must be provided!", String.valueOf(((EditText) screen.findViewById(R.id.txtMobileNo)).getError()));
        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("98765");
        screen.findViewById(R.id.btnSave).performClick();
        // Five digits fail the ten-digit rule with a different message than the empty field.
        assertEquals("Mobile No. is too small!", String.valueOf(((EditText) screen.findViewById(R.id.txtMobileNo)).getError()));
        // The looper is drained first, so a request that had been posted would show up in the
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, serverCalls().size());
    }
}
