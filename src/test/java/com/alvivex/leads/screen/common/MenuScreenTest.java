/*
 * Drives the navigation drawer and toolbar menu of the dashboard under Robolectric and checks
 * which activity each item starts, what the forgot-password and exit items send to the server, and
 * how back is confirmed. The pick helper taps one drawer item and returns the intent it started,
 * if any. The change-password intent is fed back into a new activity to check its title and
 * highlighted item. The exit intent is fed back into a fresh dashboard, which is expected to log
 * out and finish.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.screen.leads.LeadListingScreen;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuScreenTest extends AppTest {

    /**
     * Fires the item's selection handler as a tap would, then drains the main looper so any posted
     * start has run. getNextStartedActivity removes the intent it returns, so each call sees only
     * what this pick started, and it returns null when the item starts nothing.
     */
    private static Intent pick(MenuScreen screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void drawerOpensEveryScreen() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        assertEquals("Dashboard", ((TextView) dashboard.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Welcome, Ravi Mehta", ((TextView) dashboard.findViewById(R.id.lblGreeting)).getText().toString());
        // The dashboard highlights its own drawer entry.
        assertTrue(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_dashboard).isChecked());

        assertEquals(MyLeadsScreen.class.getName(), pick(dashboard, R.id.nav_my_leads).getComponent().getClassName());
        assertEquals(LeadListingScreen.class.getName(), pick(dashboard, R.id.nav_lead_listing).getComponent().getClassName());
        assertEquals(MyNotificationListingScreen.class.getName(), pick(dashboard, R.id.nav_my_notification).getComponent().getClassName());
        assertEquals(MyAccountScreen.class.getName(), pick(dashboard, R.id.nav_my_account).getComponent().getClassName());
        // Kept so the change-password screen can be launched from the very intent the drawer
        // produced.
        Intent change = pick(dashboard, R.id.nav_change_password);
        assertEquals(ChangePasswordScreen.class.getName(), change.getComponent().getClassName());

        // The toolbar's notification action leads to the same listing as the drawer entry.
        shadowOf(dashboard).clickMenuItem(R.id.action_notification);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyNotificationListingScreen.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // The screen opened from the drawer shows its own title and checks its own item.
        ChangePasswordScreen screen = org.robolectric.Robolectric.buildActivity(ChangePasswordScreen.class, change).setup().get();
        assertEquals("Change Password", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_change_password).isChecked());
    }

    @Test
    public void forgotPasswordItemSendsTheRequestForTheSignedInUser() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        // Forgot password starts no activity, so pick returns null; the result comes back later as
        // a toast, hence the wait.
        assertEquals(null, pick(dashboard, R.id.nav_forgot_password));
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password has been sent to ravi.mehta@example.com", ShadowToast.getTextOfLatestToast());
        // Clears the success toast so the wait below cannot match it and stops only on the failure
        // message.
        ShadowToast.reset();
        withoutServer(() -> {
            pick(dashboard, R.id.nav_forgot_password);
            waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Connection to Server could not be established\nTry again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheDashboardAsksBeforeLeaving() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        // The first back press only shows a confirmation dialog; the negative button must leave
        // the dashboard running.
        dashboard.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want exit from this application?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dashboard.isFinishing());
        dashboard.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void exitLogsOutAndCloses() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        // Exit finishes the dashboard at once and starts an intent carrying the boolean extra EXIT
        // set to true.
        Intent exit = pick(dashboard, R.id.nav_exit);
        assertTrue(dashboard.isFinishing());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        // A dashboard launched with that intent logs out and then finishes itself, so the test
        // polls isFinishing rather than checking it once.
        MyDashboardScreen closing = org.robolectric.Robolectric.buildActivity(MyDashboardScreen.class, exit).setup().get();
        waitFor("the logout", closing::isFinishing);
        // The logout must be the last request recorded, and it must name the signed-in user code
        // U001.
        String last = serverCalls().get(serverCalls().size() - 1);
        assertTrue(last, last.contains("Logout {\"UserCode\":\"U001\""));
    }
}
