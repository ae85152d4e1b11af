/*
 * Stand-in for the Toaster library (com.hjq.toast), which no registry serves: shows an Android
 * toast with the layout of the given style, its text in the view with id android:id/message.
 */
package com.hjq.toast;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class Toaster {

    private static Application application;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void show(ToastParams params) {
        Toast toast = new Toast(application);
        View view = LayoutInflater.from(application).inflate(params.style.getLayoutId(), null);
        ((TextView) view.findViewById(android.R.id.message)).setText(params.text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
