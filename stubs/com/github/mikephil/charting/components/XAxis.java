// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (not served by a registry).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** The horizontal axis of a line chart; its formatter gives the label under each x value. */
public class XAxis extends ComponentBase {

    private ValueFormatter valueFormatter;

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
