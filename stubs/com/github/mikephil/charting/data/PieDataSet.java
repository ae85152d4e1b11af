// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (not served by a registry).
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of one pie. */
public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        this.sliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
