/*
 * Stand-in for the Toaster library (com.hjq.toast): what one toast shows.
 */
package com.hjq.toast;

import com.hjq.toast.style.CustomToastStyle;

public class ToastParams {

    public CharSequence text;

    public CustomToastStyle style;
}
