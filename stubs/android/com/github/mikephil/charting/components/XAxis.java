// Stand-in for the MPAndroidChart chart library, which no registry here serves: the called
// members only, with plain drawing of the data it was given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private float minimum = Float.NaN, maximum = Float.NaN, granularity = 1f;
    private boolean drawGridLines = true, centerAxisLabels, granularityEnabled;
    private XAxisPosition position = XAxisPosition.TOP;
    private ValueFormatter valueFormatter;

    public void setAxisMaximum(float max) { maximum = max; }
    public void setAxisMinimum(float min) { minimum = min; }
    public float getAxisMaximum() { return maximum; }
    public float getAxisMinimum() { return minimum; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setCenterAxisLabels(boolean enabled) { centerAxisLabels = enabled; }
    public void setGranularity(float value) { granularity = value; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public void setPosition(XAxisPosition value) { position = value; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
