// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (not served by a registry).
package com.github.mikephil.charting.data;

/** One slice of a pie: its value and the label shown in the legend. */
public class PieEntry extends Entry {

    private String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    /** A slice without a label; nothing in the app reads the attached object back. */
    public PieEntry(float value, Object data) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
