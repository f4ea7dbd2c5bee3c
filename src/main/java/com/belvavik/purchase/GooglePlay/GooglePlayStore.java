/*
 * Only fixes the service name GooglePlay for BillingPurchaseStore; all purchase, restore and
 * cancel behavior comes from the base class.
 */
package com.belvavik.purchase.GooglePlay;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.BillingPurchaseStore;

import java.util.HashMap;

/**
 * Store type 5: purchases through the Google Play billing service.
 */
public class GooglePlayStore extends BillingPurchaseStore {
    public GooglePlayStore(EngineJNIActivity activity, long nativeHandle, HashMap properties) {
        super(activity, nativeHandle, "GooglePlay");
    }
}
