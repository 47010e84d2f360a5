/*
 * Wraps a Material Snackbar: it is made on the given view, which Snackbar uses to find a parent to
 * attach to, then coloured by type and shown for the long duration.
 */
package com.mirilor.special;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a short message in a bar over the given view. Errors are red, information is dark grey.
 */
public class MessageBar {

    public enum MessageType {
        INFO,
        ERROR
    }

    public static void show(Activity activity, View view, String message, MessageType type) {
        Snackbar bar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        bar.getView().setBackgroundColor(type == MessageType.ERROR ? Color.rgb(183, 28, 28) : Color.rgb(50, 50, 50));
        bar.setTextColor(Color.WHITE);
        bar.show();
    }
}
