// Stand-in for the MPAndroidChart chart library, which no registry here serves: the called
// members only, with plain drawing of the data it was given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Drawn below the bars with the labels of its formatter; grid, granularity and position are not drawn. */
public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private float minimum = Float.NaN, maximum = Float.NaN;
    private ValueFormatter valueFormatter;

    public void setAxisMaximum(float max) { maximum = max; }
    public void setAxisMinimum(float min) { minimum = min; }
    public float getAxisMaximum() { return maximum; }
    public float getAxisMinimum() { return minimum; }
    public void setDrawGridLines(boolean enabled) { }
    public void setCenterAxisLabels(boolean enabled) { }
    public void setGranularity(float value) { }
    public void setGranularityEnabled(boolean enabled) { }
    public void setPosition(XAxisPosition value) { }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
