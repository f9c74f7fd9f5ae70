/*
 * Tests the login screen against the service. A valid sign-in must store the user's details and
 * start the dashboard. A wrong password must show the server's message and store nothing. The
 * field checks must stop bad input before any server call. The forgot-password, change-password
 * and terms links must each act on the id that was entered.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends AppTest {

    @Test
    public void signInStoresTheUserAndOpensTheDashboard() {
        LoginScreen login = signIn("ravi.mehta@example.com", "E1001", "secret1");
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MyDashboardScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored user code, ids, password and greeting come from the server's reply and the
        // entered fields; the email is stored upper-cased.
        assertEquals("U001", MyPreference.GetString(login, "UserCode", ""));
        assertEquals("RAVI.MEHTA@EXAMPLE.COM", MyPreference.GetString(login, "EmailId", ""));
        assertEquals("E1001", MyPreference.GetString(login, "UserId", ""));
        assertEquals("secret1", MyPreference.GetString(login, "Password", ""));
        assertEquals("Welcome, Ravi Mehta", MyPreference.GetString(login, "Greetings", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginScreen login = signIn("ravi.mehta@example.com", "E1001", "wrong-one");
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid Password!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in must leave no user code behind; "" is the default when the key is
        // absent.
        assertEquals("", MyPreference.GetString(login, "UserCode", ""));
    }

    @Test
    public void fieldChecksStopTheSignIn() throws Exception {
        // The call log counts the service calls, so an unchanged size proves that no check reached
        // the server.
        int calls = serverCalls().size();
        assertError(signIn("", "E1001", "secret1"), R.id.txtUserEmailId, "Value must be provided!");
        // An address without a top-level part after its final dot is rejected as an invalid email.
        assertError(signIn("ravi.mehta@example", "E1001", "secret1"), R.id.txtUserEmailId, "Enter Valid Email Id!");
        assertError(signIn("ravi.mehta@example.com", "E1001", ""), R.id.txtPassword, "Value must be provided!");
        // A four-character password is too short, while an empty one gets the separate "must be
        // provided" error.
        assertError(signIn("ravi.mehta@example.com", "E1001", "abcd"), R.id.txtPassword, "Password is too small");
        assertEquals(calls, serverCalls().size());
    }

    private static void assertError(LoginScreen login, int field, String error) {
        assertEquals(error, String.valueOf(((EditText) login.findViewById(field)).getError()));
        // Each rejected sign-in must also start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordHelpAndTerms() {
        // Tapping the forgot-password link with no employee id must flag that field instead of
        // sending anything.
        LoginScreen login = signIn("", "", "");
        login.findViewById(R.id.lnkForgetPwd).performClick();
        assertEquals("Value must be provided!", String.valueOf(((EditText) login.findViewById(R.id.txtEmployeeId)).getError()));

        ((EditText) login.findViewById(R.id.txtEmployeeId)).setText("E1001");
        login.findViewById(R.id.lnkForgetPwd).performClick();
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password has been sent to ravi.mehta@example.com", ShadowToast.getTextOfLatestToast());
        // Clears the success toast, or the wait below would end at once on the old toast.
        ShadowToast.reset();
        withoutServer(() -> {
            login.findViewById(R.id.lnkForgetPwd).performClick();
            waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Connection to Server could not be established\nTry again", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.lnkChangePwd).performClick();
        Intent change = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePasswordScreen.class.getName(), change.getComponent().getClassName());
        // The change-password screen is told it comes from the login screen and which employee id
        // to use.
        assertTrue(change.getBooleanExtra("Login", false));
        assertEquals("E1001", change.getStringExtra("UserId"));

        login.findViewById(R.id.lnkTermsAndCond).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        // The terms link opens the document in a viewer activity rather than inside the app.
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://leads-portal.example/docs/InternetAccessTermsConditions.pdf", terms.getDataString());
    }
}
