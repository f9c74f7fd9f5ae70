/*
 * One bar-chart label with two values, carried in DashboardResponse.BarList.
 */
package com.alvivex.leads.json.common;

public class BarChartDetails {
    public String LabelText;
    public float Value1;
    public float Value2;
}
