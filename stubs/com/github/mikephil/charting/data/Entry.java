// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (not served by a registry).
package com.github.mikephil.charting.data;

/** One point of a chart: an x position and its value y. */
public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
