/*
 * Tests the forgot-password screen. Its source of the account is either the UserId extra passed
 * from the login screen or the UserCode stored at sign-in. The screen must close only after a
 * successful send; on an unknown id, a reply without a message, an empty reply or no server, it
 * shows a toast and stays open.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordScreenTest extends AppTest {

    /**
     * Opens the screen, taps the send button and waits for any toast; callers reset the toasts
     * first when an earlier toast could satisfy the wait too early.
     */
    ForgotPasswordScreen send(Intent intent) {
        ForgotPasswordScreen screen = Robolectric.buildActivity(ForgotPasswordScreen.class, intent).setup().get();
        screen.findViewById(R.id.btnEmail).performClick();
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    @Test
    public void sendsThePasswordAndLeavesOnSuccess() {
        ForgotPasswordScreen screen = send(new Intent(app, ForgotPasswordScreen.class).putExtra("Login", true).putExtra("UserId", "E1002"));
        // The id from the login screen is shown pre-filled in the field.
        assertEquals("E1002", ((TextView) screen.findViewById(R.id.txtEmailId)).getText().toString());
        assertEquals("Password has been sent to jane.doe@example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signedInUserIsSentByUserCodeAndAnUnknownOneStays() {
        // With no extras, the screen must use the signed-in user's code, which this test stores by
        // hand.
        MyPreference.SetString("U001", app, "UserCode");
        send(new Intent(app, ForgotPasswordScreen.class));
        assertEquals("Password has been sent to ravi.mehta@example.com", ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the wait in send cannot end before the second reply arrives.
        ShadowToast.reset();
        ForgotPasswordScreen unknown = send(new Intent(app, ForgotPasswordScreen.class).putExtra("Login", true).putExtra("UserId", "E9999"));
        assertEquals("Employee Id is not registered!", ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void emptyOrMessagelessRepliesAndNoServerAreReported() {
        ForgotPasswordScreen screen = Robolectric.buildActivity(ForgotPasswordScreen.class, new Intent(app, ForgotPasswordScreen.class)).setup().get();
        ForgotPasswordScreen.SaveForgotPasswordSyncTask task = screen.new SaveForgotPasswordSyncTask();
        // A success flag without a message is still treated as a bad reply and keeps the screen
        // open.
        task.onPostExecute(task.onResponseReceived("{\"IsSuccess\":true}"));
        task.onPostExecute(task.onResponseReceived(""));
        assertEquals("An error occurred in server response", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ShadowToast.reset();
        withoutServer(() -> send(new Intent(app, ForgotPasswordScreen.class).putExtra("Login", true).putExtra("UserId", "E1002")));
        assertEquals("Connection to Server could not be established\nTry again", ShadowToast.getTextOfLatestToast());
    }
}
