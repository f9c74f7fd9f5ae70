/*
 * One labelled pie value, carried in DashboardResponse.PieList.
 */
package com.alvivex.leads.json.common;

public class PieChartDetails {
    public String LabelText;
    public float Value;
}
