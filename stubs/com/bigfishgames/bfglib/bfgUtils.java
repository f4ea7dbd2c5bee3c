// A stand-in for the BFG SDK, which this project does not ship: its helpers.
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows alerts on the UI thread.
 */
public class bfgUtils {
    public static void displayAlertWithTitle(final Activity activity, final String title, final String message) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show());
    }
}
