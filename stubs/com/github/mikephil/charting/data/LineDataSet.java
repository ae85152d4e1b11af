// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (not served by a registry).
package com.github.mikephil.charting.data;

import java.util.List;

/** One line of a line chart. */
public class LineDataSet extends DataSet<Entry> {

    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Line width in dp. */
    public void setLineWidth(float widthDp) {
        this.lineWidth = widthDp;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
