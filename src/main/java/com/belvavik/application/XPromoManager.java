/*
 * initialize looks up the class by name and calls its static initialize with the activity. The
 * class is kept only when both steps succeed, and isAvailable reports exactly that. release calls
 * the static release once and clears the class even if that call fails, so a second release does
 * nothing.
 */
package com.belvavik.application;

import android.app.Activity;
import android.util.Log;

/**
 * Reaches the optional XPromo SDK only through reflection, so the app builds and runs without its
 * jar. isAvailable says whether the SDK was found and started.
 */
public class XPromoManager {
    private static final String TAG = "XPromoManager";
    private static final String XPROMO_CLASS = "com.xpromo.XPromo";

    private final Activity activity;
    private Class xpromoClass;

    public XPromoManager(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        try {
            Class found = Class.forName(XPROMO_CLASS);
            found.getMethod("initialize", Activity.class).invoke(null, activity);
            // Assigned last, so an exception in forName, getMethod or invoke leaves the manager
            // unavailable.
            xpromoClass = found;
        } catch (Exception e) {
            Log.w(TAG, "XPromo SDK not available: " + e);
        }
    }

    public boolean isAvailable() {
        return xpromoClass != null;
    }

    public void release() {
        if (xpromoClass != null) {
            try {
                xpromoClass.getMethod("release").invoke(null);
            } catch (Exception e) {
                Log.w(TAG, "XPromo release failed: " + e);
            }
            xpromoClass = null;
        }
    }
}
