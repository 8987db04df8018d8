/*
 * Builds and shows AlertDialogs from a context and strings. The message-only overloads chain down
 * to the four-argument form with a single OK button, while showAlertWithAction adds a cancelable
 * flag and an optional negative button.
 */
package com.prilatia.ut.tarbiyah.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.prilatia.ut.tarbiyah.R;

/**
 * Plain alert dialogs; an empty negative label leaves that button out.
 */
public class AppAlerts {

    public void show(Context context, String message) {
        // Uses an empty title, with OK as the only button.
        showAlertMessage(context, "", message);
    }

    public void showAlertMessage(Context context, String title, String message) {
        // A null listener leaves OK doing nothing beyond closing the dialog.
        showAlertMessage(context, title, message, null);
    }

    public void showAlertMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.positive_btn_ok), listener)
                .show();
    }

    public void showAlertWithAction(Context context, String title, String message, String positive, String negative,
                                    DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, listener);
        // negative must be non-null; its button, when present, only closes the dialog.
        if (!negative.isEmpty()) builder.setNegativeButton(negative, null);
        builder.show();
    }
}
