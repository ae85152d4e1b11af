// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (not served by a registry).
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The data of a line chart: its lines. */
public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }
}
