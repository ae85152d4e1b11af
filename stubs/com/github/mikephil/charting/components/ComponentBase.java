// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (not served by a registry).
package com.github.mikephil.charting.components;

/** A part of a chart (description, legend, axis) that can be switched off and has a text size. */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
