/*
 * Stand-in for the XPromo SDK (xpromo_android.jar), which this project does not ship.
 * XPromoManager finds it by reflection; it only keeps the activity it was started for.
 */
package com.xpromo;

import android.app.Activity;

public final class XPromo {
    private static Activity activity;

    private XPromo() {
    }

    public static void initialize(Activity host) {
        activity = host;
    }

    public static void release() {
        activity = null;
    }
}
