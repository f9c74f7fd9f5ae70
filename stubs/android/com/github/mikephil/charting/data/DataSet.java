// Stand-in for the MPAndroidChart chart library, which no registry here serves: the called
// members only, with plain drawing of the data it was given.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Entries under a legend label; colours are used in turn, one per entry. */
public abstract class DataSet<E> {
    private final List<E> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    protected DataSet(List<E> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    public List<E> getEntries() { return entries; }
    public String getLabel() { return label; }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) { this.colors = colors; }
    public int getColor(int index) { return colors.get(index % colors.size()); }
}
