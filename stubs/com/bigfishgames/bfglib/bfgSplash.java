// A stand-in for the BFG SDK, which this project does not ship: its newsletter splash.
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Offers the newsletter sign-up until the player signs up, which marks the newsletter sent.
 */
public class bfgSplash {
    private static boolean newsletterSent;

    public static void setNewsletterSent(boolean sent) {
        newsletterSent = sent;
    }

    public static void displayNewsletter(final Activity activity) {
        if (newsletterSent) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle("Newsletter").setMessage("Sign up for news?")
                .setPositiveButton("Sign up", (dialog, which) -> newsletterSent = true)
                .setNegativeButton("Not now", null).show());
    }
}
