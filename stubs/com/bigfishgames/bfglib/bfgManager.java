// A stand-in for the BFG SDK, which this project does not ship: its manager.
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;

/**
 * Follows the game's activity: its first resume after activityCreated posts the cold-start
 * notification, later ones the warm-start one. Its screens are plain dialogs whose closing posts
 * the matching notification.
 */
public class bfgManager {
    private static final String TAG = "bfgManager";
    public static final String BFGPROMODASHBOARD_NOTIFICATION_COLDSTART = "coldstart";
    public static final String BFGPROMODASHBOARD_NOTIFICATION_WARMSTART = "warmstart";
    public static final String BFGPROMODASHBOARD_NOTIFICATION_MAINMENU = "mainmenu";
    public static final String BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED = "moregames_closed";
    public static final String BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED = "webbrowser_closed";
    private static bfgManager instance;
    Activity activity;
    private boolean started;

    /** Starts the SDK afresh: a new manager and a notification center without observers. */
    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        instance = new bfgManager();
        instance.activity = activity;
        NSNotificationCenter.defaultCenter = new NSNotificationCenter();
    }

    public static bfgManager sharedInstance() {
        return instance;
    }

    public void activityCreated(Activity activity) {
        this.activity = activity;
        started = false;
    }

    public void resume(Class activityClass) {
        post(started ? BFGPROMODASHBOARD_NOTIFICATION_WARMSTART : BFGPROMODASHBOARD_NOTIFICATION_COLDSTART);
        started = true;
    }

    public void pause(Class activityClass) {
        Log.i(TAG, "pause " + activityClass.getName());
    }

    public void activityFinished(Class activityClass) {
        Log.i(TAG, "activityFinished " + activityClass.getName());
    }

    public void destroy() {
        instance = null;
    }

    public void startBranding() {
        Log.i(TAG, "startBranding");
    }

    public void showMoreGames() {
        showScreen("More Games", BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED);
    }

    public void showTerms() {
        showScreen("Terms of Use", BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED);
    }

    public void showPrivacy() {
        showScreen("Privacy Policy", BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED);
    }

    public void showSupport() {
        showScreen("Support", BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED);
    }

    public Hashtable productInformation(String productID) {
        Hashtable information = new Hashtable();
        information.put("productID", productID);
        return information;
    }

    /** Shows a dialog titled title on the UI thread; closing it posts closedNotification. */
    private void showScreen(final String title, final String closedNotification) {
        activity.runOnUiThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setPositiveButton("Close", null).create();
            dialog.setOnDismissListener(d -> post(closedNotification));
            dialog.show();
        });
    }

    private void post(String name) {
        NSNotificationCenter.defaultCenter().postNotification(new NSNotification(name, this));
    }
}
