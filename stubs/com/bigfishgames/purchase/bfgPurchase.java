// A stand-in for the BFG SDK, which this project does not ship: its purchase service.
package com.bigfishgames.purchase;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Every product is unpaid unless a test's own markPaid call marks it paid; cancelling drops it.
 */
public class bfgPurchase {
    private static final String TAG = "bfgPurchase";
    private static final bfgPurchase instance = new bfgPurchase();
    private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

    public static bfgPurchase sharedInstance() {
        return instance;
    }

    /** For tests only: marks the product paid, as a granted purchase would. */
    public static void markPaid(String productID) {
        paid.add(productID);
    }

    public void setupService(Activity activity) { Log.i(TAG, "setupService"); }
    public void startUsingService() { Log.i(TAG, "startUsingService"); }
    public void resumeUsingService() { Log.i(TAG, "resumeUsingService"); }
    public void stopUsingService() { Log.i(TAG, "stopUsingService"); }
    public void cleanupService() { Log.i(TAG, "cleanupService"); }

    public boolean isPurchased(String productID) {
        return paid.contains(productID);
    }

    public void completePurchase(String productID) {
        Log.i(TAG, "completePurchase " + productID);
    }

    public void cancelPurchase(String productID) {
        paid.remove(productID);
    }
}
