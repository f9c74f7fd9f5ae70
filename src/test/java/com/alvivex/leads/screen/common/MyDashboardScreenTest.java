/*
 * Checks the dashboard charts against a ViewDashboard reply fetched directly from the server. The
 * bar chart keeps two datasets whose entries line up by index with BarList, Value1 in the first
 * and Value2 in the second, and its x-axis formatter maps index i to that bar's LabelText. The pie
 * chart shows each slice as a percentage of the sum. Refreshing from the toolbar repeats the
 * request or, with the server down, shows the connection toast; a second user with no leads sees
 * the no-data texts instead.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.response.common.DashboardResponse;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class MyDashboardScreenTest extends AppTest {

    @Test
    public void chartsShowTheUsersLeads() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        DashboardResponse expected = new Gson().fromJson(serverCall("ViewDashboard", "{\"UserCode\":\"U001\"}"), DashboardResponse.class);
        BarData bars = ((BarChart) dashboard.findViewById(R.id.BarChart)).getData();
        // The first dataset has one entry per BarList item; the second is checked by the same
        // index in the loop.
        assertEquals(expected.BarList.size(), bars.getDataSetByIndex(0).getEntries().size());
        for (int i = 0; i < expected.BarList.size(); i++) {
            assertEquals(expected.BarList.get(i).Value1, bars.getDataSetByIndex(0).getEntries().get(i).getY(), 0);
            assertEquals(expected.BarList.get(i).Value2, bars.getDataSetByIndex(1).getEntries().get(i).getY(), 0);
            assertEquals(expected.BarList.get(i).LabelText,
                    ((BarChart) dashboard.findViewById(R.id.BarChart)).getXAxis().getValueFormatter().getFormattedValue(i));
        }
        PieChart pie = dashboard.findViewById(R.id.pieChart);
        float total = 0;
        for (PieEntry e : pie.getData().getDataSet().getEntries())
            total += e.getValue();
        PieEntry first = pie.getData().getDataSet().getEntries().get(0);
        assertEquals(expected.PieList.get(0).LabelText, first.getLabel());
        // The slice text is its value over the sum of all slices, to one decimal place. For
        // example, slices of 3 and 1 give "75.0 %" for the first. Locale.US keeps the decimal
        // point fixed.
        assertEquals(String.format(java.util.Locale.US, "%.1f %%", first.getValue() * 100 / total), pie.getValueText(first));

        // After the refresh, the request at index `calls` is the first one it sent.
        int calls = serverCalls().size();
        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        loaded(dashboard);
        assertTrue(serverCalls().get(calls).contains("ViewDashboard {\"UserCode\":\"U001\""));

        withoutServer(() -> {
            shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
            loaded(dashboard);
        });
        assertEquals("Connection to Server could not be established\nTry again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutLeadsGetsNoStatistics() throws Exception {
        // Signs in as a second account with no leads; the dashboard is taken from the activity
        // that the login screen starts.
        LoginScreen login = signIn("jane.doe@example.com", "E1002", "secret2");
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        MyDashboardScreen dashboard = AppTest.<MyDashboardScreen>next(login).get();
        // Waits for the no-data text to change, because it is set only once the empty reply has
        // been handled.
        waitFor("the dashboard data", () -> ((BarChart) dashboard.findViewById(R.id.BarChart)).getNoDataText().startsWith("No statistics"));
        assertNull(((BarChart) dashboard.findViewById(R.id.BarChart)).getData());
        assertEquals("No statistics available!", ((PieChart) dashboard.findViewById(R.id.pieChart)).getNoDataText());
    }
}
