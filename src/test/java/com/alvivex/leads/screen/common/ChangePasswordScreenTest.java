/*
 * Drives the change-password screen both from the login screen and from the signed-in drawer.
 * Local field checks must reject bad input before any server call. A valid change must really
 * change the account's password at the service. Each success path restores the old password in a
 * finally block so that later tests and reruns start from the seeded account again.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordScreenTest extends AppTest {

    /**
     * Fills in the three fields and taps Save, so any validation error is set before this returns.
     */
    static void enter(ChangePasswordScreen screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.txtOldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.txtNewPassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.txtCnfrmPassword)).setText(confirm);
        screen.findViewById(R.id.btnSave).performClick();
    }

    static String error(ChangePasswordScreen screen, int field) {
        // String.valueOf turns a missing error into the text "null", so an assertion fails
        // readably instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(field)).getError());
    }

    static boolean signsIn(String password) {
        // Signs in at the service directly, so the check does not depend on the screen; the reply
        // names the account's user code only when the password matches.
        return serverCall("CheckUser", "{\"EmailId\":\"JANE.DOE@EXAMPLE.COM\",\"UserId\":\"E1002\",\"Password\":\"" + password + "\"}")
                .contains("\"UserCode\":\"U002\"");
    }

    @Test
    public void fromTheLoginScreenAChangedPasswordSignsIn() throws Exception {
        Intent intent = new Intent(app, ChangePasswordScreen.class).putExtra("Login", true).putExtra("UserId", "E1002");
        ChangePasswordScreen screen = Robolectric.buildActivity(ChangePasswordScreen.class, intent).setup().get();
        loaded(screen);
        // When opened from the login screen, the greeting row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.trGreeting).getVisibility());
        int calls = serverCalls().size();
        enter(screen, "wrong", "newpass22", "newpass22");
        // The old password is rejected without a server call, which shows that the screen compares
        // it with the password it loaded on start.
        assertEquals("Invalid Password!", error(screen, R.id.txtOldPassword));
        enter(screen, "secret2", "abc", "abc");
        // New passwords shorter than 5 or longer than 25 characters are refused; "abc" has 3.
        assertEquals("Minimum 5 and maximum 25 characters are allowed", error(screen, R.id.txtNewPassword));
        enter(screen, "secret2", "newpass22", "newpass23");
        assertEquals("Password do not match!", error(screen, R.id.txtCnfrmPassword));
        // All three rejected attempts left the service's call log unchanged.
        assertEquals(calls, serverCalls().size());
        try {
            enter(screen, "secret2", "newpass22", "newpass22");
            waitFor("the change", screen::isFinishing);
            assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
            // Both halves are needed: the new password must work and the old one must no longer
            // work.
            assertTrue(signsIn("newpass22") && !signsIn("secret2"));
        } finally {
            // Runs even when an assertion fails, so a changed password never outlives this test.
            serverCall("ChangePassword", "{\"UserId\":\"E1002\",\"OldPwd\":\"newpass22\",\"NewPwd\":\"secret2\"}");
        }
    }

    @Test
    public void repliesWithoutAMessageOrAServerAreHandled() {
        Intent intent = new Intent(app, ChangePasswordScreen.class).putExtra("Login", true).putExtra("UserId", "E1002");
        ChangePasswordScreen screen = loaded(Robolectric.buildActivity(ChangePasswordScreen.class, intent).setup().get());
        // Runs the tasks' reply handling directly on the main thread, so the replies can be shaped
        // freely without the service.
        ChangePasswordScreen.InitPasswordTask init = screen.new InitPasswordTask();
        init.onPostExecute(init.onResponseReceived("{\"Password\":\"secret2\"}"));
        enter(screen, "secret2", "abc", "abc");
        assertEquals("Minimum 5 and maximum 25 characters are allowed", error(screen, R.id.txtNewPassword));
        ChangePasswordScreen.SaveChangePasswordSyncTask save = screen.new SaveChangePasswordSyncTask();
        // A failure without a message and an empty reply must both end in the generic error toast
        // and keep the screen open.
        save.onPostExecute(save.onResponseReceived("{\"IsSuccess\":false}"));
        save.onPostExecute(save.onResponseReceived(""));
        assertEquals("An error occurred in server response", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        withoutServer(() -> {
            // With the service out of reach, the password load on start fails, and the screen
            // closes with the connection message.
            ChangePasswordScreen offline = Robolectric.buildActivity(ChangePasswordScreen.class, intent).setup().get();
            waitFor("the failure", offline::isFinishing);
            assertEquals("Connection to Server could not be established\nTry again", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void signedInTheNewPasswordIsAlsoStored() throws Exception {
        LoginScreen login = signIn("jane.doe@example.com", "E1002", "secret2");
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        MyDashboardScreen dashboard = AppTest.<MyDashboardScreen>next(login).get();
        ChangePasswordScreen screen = open(dashboard, R.id.nav_change_password);
        // Opened from the drawer, Cancel is invisible, while Save still works.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnCancel).getVisibility());
        try {
            enter(screen, "secret2", "newpass33", "newpass33");
            // A signed-in change must also update the password stored in the preferences, so the
            // check waits for that value.
            waitFor("the change", () -> "newpass33".equals(MyPreference.GetString(screen, "Password", "")));
            assertTrue(signsIn("newpass33"));
        } finally {
            serverCall("ChangePassword", "{\"UserId\":\"E1002\",\"OldPwd\":\"newpass33\",\"NewPwd\":\"secret2\"}");
        }
    }
}
