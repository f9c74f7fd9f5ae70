// Stand-in for the MPAndroidChart chart library, which no registry here serves: the called
// members only, with plain drawing of the data it was given.
package com.github.mikephil.charting.data;

/** Bars of several sets side by side in groups, one group per x index. */
public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) { barWidth = width; }
    public float getBarWidth() { return barWidth; }

    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSets().size() * (barWidth + barSpace) + groupSpace;
    }

    /** Moves the bars of group i to fromX + i * group width, each set beside the one before. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int set = 0; set < getDataSets().size(); set++) {
            java.util.List<BarEntry> entries = getDataSetByIndex(set).getEntries();
            for (int i = 0; i < entries.size(); i++)
                entries.get(i).setX(fromX + i * groupWidth + groupSpace / 2
                        + set * (barWidth + barSpace) + (barWidth + barSpace) / 2);
        }
    }
}
