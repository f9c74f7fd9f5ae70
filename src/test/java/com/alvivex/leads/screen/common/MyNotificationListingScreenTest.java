/*
 * Robolectric tests open the notification listing from the dashboard menu and check what it shows
 * and sends. They cover today's notifications with the newest first, toggling the date-time sort,
 * filtering by a from date and message text, an empty result and clearing the filter. They also
 * cover paging through a month of notifications, date-range checks that reject a range without
 * sending anything, and the date and time pickers writing their fields. Request counts from
 * serverCalls() are taken before and after an action to show whether that action reached the
 * server.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.json.common.NotificationList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyNotificationListingScreenTest extends AppTest {

    /**
     * Idling the main looper after the menu click runs the posted activity start, so
     * next(dashboard) can pick up the activity the dashboard started; it is passed through loaded
     * before any test reads it.
     */
    MyNotificationListingScreen open() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.action_notification);
        shadowOf(Looper.getMainLooper()).idle();
        return loaded(AppTest.<MyNotificationListingScreen>next(dashboard).get());
    }

    /**
     * Reads the Message of the NotificationList item straight from the adapter, so it checks data
     * order rather than drawn rows; it throws a NullPointerException when the adapter is null, as
     * it is after a filter that finds nothing.
     */
    static String message(MyNotificationListingScreen screen, int row) {
        return ((NotificationList) ((ListView) screen.findViewById(R.id.lstNoti)).getAdapter().getItem(row)).Message;
    }

    /**
     * Calendar.add rolls over month and year boundaries, so day(28) early in a month gives a date
     * in the month before, in the dd/MM/yyyy form the screen's date fields and rows use.
     */
    static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /**
     * Expects exactly two notifications dated today on the server, with the 11:40:00 meeting
     * message the newest.
     */
    @Test
    public void todaysNotificationsNewestFirstThenSortedFilteredAndCleared() throws Exception {
        MyNotificationListingScreen screen = open();
        assertEquals("Notifications", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = screen.findViewById(R.id.lstNoti);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Monthly meeting at 4 pm", message(screen, 0));
        // The page label reads first shown-last shown/total, here rows 1 to 2 of 2.
        assertEquals("1-2/2", ((TextView) screen.findViewById(R.id.lblPage)).getText().toString());
        // getView with a null convertView inflates a fresh row, so its date label can be read
        // without laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(day(0) + " 11:40:00", ((TextView) row.findViewById(R.id.lblDate)).getText().toString());

        // The first press of the date-time sort reverses the order and puts the lead message
        // first; the second press restores newest first.
        click(screen, R.id.iBtnSort);
        click(screen, R.id.btnSort_NotiDataeTime);
        assertEquals("Your lead CITY HOSPITAL is shortlisted", message(screen, 0));
        click(screen, R.id.iBtnSort);
        click(screen, R.id.btnSort_NotiDataeTime);
        assertEquals("Monthly meeting at 4 pm", message(screen, 0));

        // From 25 days back with the text "lead", two notifications match and the shortlisted-lead
        // message comes first.
        click(screen, R.id.iBtnFilter);
        ((TextView) screen.findViewById(R.id.txtFDate)).setText(day(25));
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("lead");
        click(screen, R.id.btnApplyFilter_Noti);
        assertEquals(2, ((ListView) screen.findViewById(R.id.lstNoti)).getAdapter().getCount());
        assertEquals("Your lead CITY HOSPITAL is shortlisted", message(screen, 0));

        // A text that no notification contains shows a toast and sets the adapter to null rather
        // than to an empty one, so message() cannot be used after this.
        click(screen, R.id.iBtnFilter);
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("no such text");
        click(screen, R.id.btnApplyFilter_Noti);
        assertEquals("No record found!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) screen.findViewById(R.id.lstNoti)).getAdapter());

        // Clearing restores today's two rows and empties the message field that the last filter
        // filled.
        click(screen, R.id.iBtnFilter);
        click(screen, R.id.btnClearFilter_Noti);
        assertEquals(2, ((ListView) screen.findViewById(R.id.lstNoti)).getAdapter().getCount());
        assertEquals("", ((EditText) screen.findViewById(R.id.txtMessage)).getText().toString());
    }

    /**
     * With a from date 28 days back, 30 notifications come back in pages of 25, so page two holds
     * rows 26 to 30, 5 rows in all.
     */
    @Test
    public void pagesOfAMonth() throws Exception {
        MyNotificationListingScreen screen = open();
        click(screen, R.id.iBtnFilter);
        ((TextView) screen.findViewById(R.id.txtFDate)).setText(day(28));
        click(screen, R.id.btnApplyFilter_Noti);
        assertEquals("1-25/30", ((TextView) screen.findViewById(R.id.lblPage)).getText().toString());
        click(screen, R.id.btnNext);
        assertEquals("26-30/30", ((TextView) screen.findViewById(R.id.lblPage)).getText().toString());
        assertEquals(5, ((ListView) screen.findViewById(R.id.lstNoti)).getAdapter().getCount());
        // Next on the last page sends no request, so the count stays the same.
        int calls = serverCalls().size();
        click(screen, R.id.btnNext);
        assertEquals(calls, serverCalls().size());
        // Prev is pressed while the server is out of reach; the Next after it still sends exactly
        // one request and lands on the last page again.
        withoutServer(() -> click(screen, R.id.btnPrev));
        click(screen, R.id.btnNext);
        assertEquals(calls + 1, serverCalls().size());
        assertEquals("26-30/30", ((TextView) screen.findViewById(R.id.lblPage)).getText().toString());
        click(screen, R.id.btnPrev);
        assertEquals("1-25/30", ((TextView) screen.findViewById(R.id.lblPage)).getText().toString());
    }

    @Test
    public void rangeIsCheckedBeforeSending() throws Exception {
        // The fields are set directly, without opening the filter panel, and neither invalid range
        // may reach the server.
        MyNotificationListingScreen screen = open();
        int calls = serverCalls().size();
        ((TextView) screen.findViewById(R.id.txtFDate)).setText(day(0));
        ((TextView) screen.findViewById(R.id.txtTDate)).setText(day(1));
        click(screen, R.id.btnApplyFilter_Noti);
        assertEquals("Please select valid date range!", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.txtFDate)).setText(day(40));
        ((TextView) screen.findViewById(R.id.txtTDate)).setText(day(0));
        // With the from date 40 days back, the range is in order but longer than a month, which
        // gives a second, different toast.
        click(screen, R.id.btnApplyFilter_Noti);
        assertEquals("Max. 1 Month can be selected!", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, serverCalls().size());
    }

    @Test
    public void pickersSetTheFields() throws Exception {
        MyNotificationListingScreen screen = open();
        screen.findViewById(R.id.imgFromDate).performClick();
        // The picker dialog is shown from posted work, so the looper must idle before
        // getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 11 shows as 12 in the field.
        date.updateDate(2026, 11, 3);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/12/2026", ((TextView) screen.findViewById(R.id.txtFDate)).getText().toString());

        screen.findViewById(R.id.imgToTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time field is written in 24-hour form with the minutes zero-padded, so 5 minutes
        // shows as 05.
        assertEquals("18:05", ((TextView) screen.findViewById(R.id.txtTTime)).getText().toString());
    }
}
