/*
 * Dashboard chart data as pie and bar lists. Both lists start empty, so an object built with the
 * constructor never holds a null list.
 */
package com.alvivex.leads.response.common;

import com.alvivex.leads.json.common.BarChartDetails;
import com.alvivex.leads.json.common.PieChartDetails;

import java.util.ArrayList;
import java.util.List;

public class DashboardResponse extends GenericResponse {

    public List<PieChartDetails> PieList = new ArrayList<>();
    public List<BarChartDetails> BarList = new ArrayList<>();
}
