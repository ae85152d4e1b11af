/*
 * Stand-in for the Toaster library (com.hjq.toast): a toast drawn from a layout resource.
 */
package com.hjq.toast.style;

public class CustomToastStyle {

    private final int layoutId;

    public CustomToastStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
