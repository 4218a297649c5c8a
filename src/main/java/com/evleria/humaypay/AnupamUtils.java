/*
 * Static helpers that take a Context from the calling screen: a connectivity check, a fixed
 * no-internet toast, short toasts and an alert dialog with only an OK button.
 */
package com.evleria.humaypay;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Shared helpers of the screens: the network check, its message, toasts and alert dialogs.
 */
public class AnupamUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and the case of no active network both count as offline, so
        // the method returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void networkErrorMessage(Context context) {
        showToastMessage(context, "No internet connection");
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertMessageInDialog(Context context, String message) {
        // OK only dismisses the dialog, and no result is passed back to the caller.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
