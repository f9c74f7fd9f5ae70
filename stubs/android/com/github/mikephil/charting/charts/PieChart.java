// Stand-in for the MPAndroidChart chart library, which no registry here serves: the called
// members only, with plain drawing of the data it was given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** One slice per entry in proportion to its value, labelled with its label and its value or share. */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawHole = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() { return usePercentValues; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    /** What the slice of this entry is labelled with: its share in percent, or its value. */
    public String getValueText(PieEntry entry) {
        float total = 0;
        for (PieEntry e : getData().getDataSet().getEntries())
            total += e.getValue();
        float value = usePercentValues && total > 0 ? entry.getValue() * 100f / total : entry.getValue();
        return getData().getValueFormatter() != null ? getData().getValueFormatter().getFormattedValue(value) : String.valueOf(value);
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry e : set.getEntries())
            total += e.getValue();
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4, cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90;
        for (int i = 0; i < set.getEntries().size() && total > 0; i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = 360f * e.getValue() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, start, Math.max(sweep - set.getSliceSpace(), 0), true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            canvas.drawText(e.getLabel() + " " + getValueText(e), cx + (float) Math.cos(middle) * radius * 0.75f,
                    cy + (float) Math.sin(middle) * radius * 0.75f, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.35f, paint);
        }
    }
}
