// Stand-in for the MPAndroidChart chart library, which no registry here serves: the called
// members only, with plain drawing of the data it was given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Grouped bars scaled to the largest value, the legend on top and the x labels below. */
public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        getData().groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        float text = paint.getTextSize(), top = text * 2, bottom = getHeight() - text * 1.5f;
        float maxY = 0, minX = xAxis.getAxisMinimum(), maxX = xAxis.getAxisMaximum();
        for (BarDataSet set : data.getDataSets())
            for (BarEntry e : set.getEntries()) {
                maxY = Math.max(maxY, e.getY());
                if (Float.isNaN(xAxis.getAxisMaximum()))
                    maxX = Math.max(Float.isNaN(maxX) ? 0 : maxX, e.getX() + data.getBarWidth());
            }
        if (Float.isNaN(minX))
            minX = 0;
        float scaleX = getWidth() / Math.max(maxX - minX, 1f), scaleY = (bottom - top) / Math.max(maxY, 1f);
        float legendX = 0;
        for (int s = 0; s < data.getDataSets().size(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor(0));
            canvas.drawRect(legendX, text * 0.3f, legendX + text, text * 1.3f, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), legendX + text * 1.3f, text * 1.2f, paint);
            legendX += text * 2 + paint.measureText(set.getLabel());
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float left = (e.getX() - data.getBarWidth() / 2 - minX) * scaleX;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, bottom - e.getY() * scaleY, left + data.getBarWidth() * scaleX, bottom, paint);
                // Labels come from the formatter called with the entry's index in the first data
                // set and are drawn at the bar's left edge, while MPAndroidChart formats axis
                // positions by their x value.
                if (s == 0 && xAxis.getValueFormatter() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i), left, getHeight() - text * 0.3f, paint);
                }
            }
        }
    }
}
