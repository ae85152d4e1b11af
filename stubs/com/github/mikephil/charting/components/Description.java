// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not served by a registry).
package com.github.mikephil.charting.components;

/** The chart's description text; the charts here draw none, so only the switch remains. */
public class Description extends ComponentBase {
}
